/*
 * Shows a profile picture, either the signed-in user's or a contact's, chosen by the boolean "me"
 * intent extra. For the user, a base64 photo kept in default shared preferences is decoded and
 * shown, and tapping the image offers camera or gallery. A picked image is re-encoded, saved to
 * preferences, marks every Realm Contact as needing the new image, and is sent to the server
 * through ApiRequests. For a contact, the photo comes from the Contact row whose jid matches
 * "b_from", and tapping it opens a full-screen viewer. The Realm instance opened in onCreate is
 * kept for the activity's life and closed in onDestroy.
 */
package com.selrelio.chatapp.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.R;
import com.selrelio.chatapp.api.ApiRequests;
import com.selrelio.chatapp.api.model.GenericResponse;
import com.selrelio.chatapp.helper.AppLog;
import com.selrelio.chatapp.helper.Utils;
import com.selrelio.chatapp.mediapicker.PickerBuilder;
import com.selrelio.chatapp.realm.Contact;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.FileNotFoundException;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {
    Realm realm;
    ImageView ivProfile;
    FloatingActionButton fab;
    String contactJid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_account_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        realm = Realm.getDefaultInstance();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        ivProfile = (ImageView) findViewById(R.id.imageView);


        // Own profile: the back button is hidden. For a contact it is shown and acts as Back.
        if (getIntent().getBooleanExtra("me", false)) {
            checkProfilePhoto();
            // Set after checkProfilePhoto, so it replaces any viewer listener that call installed;
            // on the own profile a tap always opens the picker.
            ivProfile.setOnClickListener(this);
            // The title is the username part of the stored "xmpp_jid"; null is passed if none is
            // stored.
            setTitle(Utils.getUsername(PreferenceManager.getDefaultSharedPreferences(this).getString("xmpp_jid", null)));
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.VISIBLE);
            contactJid = getIntent().getStringExtra("b_from");
            getFriendDetails();
            setTitle(Utils.getUsername(contactJid));
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // The dialog lists two entries, and the chosen index picks the source: 0 is the camera and
        // 1 is the gallery. Both pickers save under the image name "tempImage", tint the crop
        // screen with the primary colour, and hand the result Uri to setProfile.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{"Camera", "Gallery"}), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            new PickerBuilder(ProfileActivity.this, PickerBuilder.SELECT_FROM_CAMERA)
                                    .setOnImageReceivedListener(new PickerBuilder.onImageReceivedListener() {
                                        @Override
                                        public void onImageReceived(Uri imageUri) {
                                            AppLog.Log("ProfileActivity", "onClick", "onImageReceived");
                                            try {
                                                setProfile(imageUri);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .setImageName("tempImage")
                                    .setImageFolderName("MobilDefter")
                                    .withTimeStamp(false)
                                    .setOnPermissionRefusedListener(new PickerBuilder.onPermissionRefusedListener() {
                                        @Override
                                        public void onPermissionRefused() {
                                            AppLog.Log("ProfileActivity", "onClick", "onPermissionRefused");
                                        }
                                    })
                                    .setCropScreenColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                                    .start();
                        } else if (which == 1) {
                            new PickerBuilder(ProfileActivity.this, PickerBuilder.SELECT_FROM_GALLERY)
                                    .setOnImageReceivedListener(new PickerBuilder.onImageReceivedListener() {
                                        @Override
                                        public void onImageReceived(Uri imageUri) {
                                            AppLog.Log("ProfileActivity", "onClick", "onImageReceived");
                                            try {
                                                setProfile(imageUri);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .setImageName("tempImage")
                                    .setImageFolderName("MobilDefter")
                                    .setCropScreenColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                                    .setOnPermissionRefusedListener(new PickerBuilder.onPermissionRefusedListener() {
                                        @Override
                                        public void onPermissionRefused() {
                                            AppLog.Log("ProfileActivity", "onClick", "onPermissionRefused");
                                        }
                                    }).start();
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * A null base64 result changes nothing. Otherwise the order is: update the view, commit the
     * preference at once, flag contacts, then call the server. The server reply only decides which
     * message the user sees; local changes are kept even when the request fails.
     */
    private void setProfile(Uri imageUri) throws FileNotFoundException {
        final String image = Utils.imageToBase64(imageUri, ChatLibrary.getContext());
        if (image != null) {
            ivProfile.setImageURI(imageUri);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChatLibrary.getContext());
            prefs.edit().putString("profile_photo", image).commit();

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Every Contact is flagged, not just one, so each one is marked as still
                    // needing the new image.
                    RealmResults<Contact> results = realm.where(Contact.class).findAll();
                    for (Contact contact : results) {
                        contact.realmSet$needToSendProfileImage(true);
                    }
                }
            });

            // Missing credentials are sent as empty strings, along with the current Firebase token
            // and the new base64 image.
            ApiRequests.changeProfileImage(this, prefs.getString("xmpp_jid", ""), prefs.getString("xmpp_password", ""), FirebaseInstanceId.getInstance().getToken(), image, new Response.Listener<GenericResponse>() {
                @Override
                public void onResponse(GenericResponse response) {
                    Utils.messageToUser(ProfileActivity.this, "Profil resmi de\u011fi\u015ftirildi.");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.messageToUser(ProfileActivity.this, "Profil resmi de\u011fi\u015ftirilirken hata olu\u015ftu.");
                }
            });
        }
    }

    private void checkProfilePhoto() {
        // With no stored photo, the default image stays and no viewer listener is set.
        String image = PreferenceManager.getDefaultSharedPreferences(this).getString("profile_photo", null);
        if (image != null) {
            byte[] imageByteArray = Base64.decode(image, Base64.DEFAULT);
            ChatLibrary.getGlide().load(imageByteArray).asBitmap().into(ivProfile);
            setClickListener(image);
        }
    }

    private void setClickListener(final String base) {
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same base64 string is stored on ChatLibrary and also passed straight to the
                // viewer.
                ChatLibrary.setBase64Image(base);
                ImageViewerActivity.start(ProfileActivity.this, base, ivProfile);
            }
        });
    }

    private void getFriendDetails() {
        // Looks up the Contact whose jid equals contactJid. A null or empty profile_photo leaves
        // the default image and no click action.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Contact friend = realm.where(Contact.class).equalTo("jid", contactJid).findAll().first();
                if (friend.realmGet$profile_photo() != null && !friend.realmGet$profile_photo().equalsIgnoreCase("")) {
                    byte[] imageByteArray = Base64.decode(friend.realmGet$profile_photo(), Base64.DEFAULT);
                    ChatLibrary.getGlide().load(imageByteArray).asBitmap().into(ivProfile);
                    setClickListener(friend.realmGet$profile_photo());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes the instance only if still open, before the activity itself is destroyed.
        if (realm != null && !realm.isClosed())
            realm.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // As in the map screen, every item reports as handled and Up acts as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
