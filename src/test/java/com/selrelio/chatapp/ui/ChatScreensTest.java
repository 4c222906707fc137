/*
 * Drives the chat screens end to end under Robolectric. Contacts and messages are written straight
 * into the default Realm, and each activity is built with Robolectric. Every intent a screen
 * starts is caught through its shadow and fed into the next screen by hand, including results,
 * which go back through receiveResult. Tests that send attachments first log a new firm in through
 * LoginActivity, so an authenticated XMPP connection exists. The @Before hook waits for
 * ChatLibrary's setup and the @After hook destroys the library, so the calls are always wait,
 * test, destroy. Every test makes its names and JIDs distinct with TestSupport.unique().
 */
package com.selrelio.chatapp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.TestSupport;
import com.lorritia.mobildefter.activities.LoginActivity;
import com.lorritia.mobildefter.activities.UserProfile;
import com.lorritia.mobildefter.models.Person;
import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.Constants;
import com.selrelio.chatapp.R;
import com.selrelio.chatapp.helper.PlaceModel;
import com.selrelio.chatapp.helper.Utils;
import com.selrelio.chatapp.mediapicker.PickerActivity;
import com.selrelio.chatapp.realm.ChatMessage;
import com.selrelio.chatapp.realm.Contact;
import com.selrelio.chatapp.xmpp.XmppManager;
import com.yalantis.ucrop.UCrop;
import com.zenrovia.ask.AskActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import io.realm.Realm;

import static com.lorritia.mobildefter.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat list, image and location messages, chat profile photo, camera permission (Ask). */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /**
     * The application under test, set before each test and used for permissions, resources,
     * preferences and intents.
     */
    private Application app;

    /**
     * App.onCreate initialises ChatLibrary on AsyncTask's serial executor: wait until that task is done (behind an
     * XMPP connect of the previous test, whose timeout is 50 s).
     */
    @Before
    public void chatLibraryReady() {
        app = RuntimeEnvironment.getApplication();
        // The no-op task on SERIAL_EXECUTOR runs only after every task queued ahead of it, so
        // passed becomes true once App.onCreate's ChatLibrary task has run. The getContext() check
        // makes sure the library was initialised with this test's application. The 60 s wait
        // covers the 50 s XMPP connect timeout that may still be ahead in the queue.
        final AtomicBoolean passed = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> passed.set(true));
        waitFor("ChatLibrary.initialize", 60_000, () -> passed.get() && ChatLibrary.getContext() == app);
    }

    // ---- chat list ----

    @Test
    public void chatListNewestFirstOpensChatAndOwnProfile() {
        String u = TestSupport.unique();
        String older = "eski" + u + ChatLibrary.server, newer = "yeni" + u + ChatLibrary.server;
        // The older contact (time 1000) has a text message. The newer one (time 2000) has a
        // location message whose media is "lat;lng". The list sorts newest first, so the 2000 row
        // must come out on top.
        addContact("Eski " + u, older, "11", 1_000L, null, Constants.Type.TEXT, "merhaba", null);
        addContact("Yeni " + u, newer, "22", 2_000L, null, Constants.Type.LOCATION, "Moda", "40.98;29.02");

        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.chat_list_recycler);
        // Exactly two rows are expected: the two contacts seeded just above.
        waitFor("rows", () -> rows.getChildCount() == 2);
        assertEquals("Yeni " + u, text(rows.getChildAt(0), R.id.chat_list_name));
        // A location message is listed with the fixed label "Konum", not with its text "Moda".
        assertEquals("Konum", text(rows.getChildAt(0), R.id.chat_list_last_message));
        assertEquals("merhaba", text(rows.getChildAt(1), R.id.chat_list_last_message));

        // Tapping the top row must start ChatActivity with that contact's JID and user_id ("22")
        // as extras.
        rows.getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newer, open.getStringExtra("EXTRA_CONTACT_JID"));
        assertEquals("22", open.getStringExtra("b_from_user_id"));
        // The captured intent is built into the chat screen itself, which then shows the one
        // seeded message.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertEquals("Yeni " + u, text(chat.findViewById(R.id.toolbar), R.id.action_bar_title_1));
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.chat_messages)).getAdapter().getItemCount());

        // The own-profile menu item opens ProfileActivity with "me" set to true.
        shadowOf(list).clickMenuItem(R.id.action_my_profile);
        Intent profile = shadowOf(list).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("me", false));
    }

    // ---- image and location messages ----

    @Test
    public void cameraImageAndPickedVenueBecomeMessagesAndLocationOpensDetail() throws Exception {
        String u = TestSupport.unique();
        String friend = "arkadas" + u + ChatLibrary.server;
        // Attachments need an authenticated XMPP login (see attachmentsNeedLoginAndPermission), so
        // the test logs in first.
        loginThroughApp();
        // A type of null seeds no message, so the chat starts empty and the image becomes item 0.
        addContact("Arkadaş", friend, "0", 0L, null, null, null, null);
        // All four permissions are granted up front, so the picker goes straight to the camera and
        // the location screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("EXTRA_CONTACT_JID", friend).putExtra("b_from_user_id", "0")).setup().get();
        RecyclerView shown = chat.findViewById(R.id.chat_messages);

        // camera -> crop -> compress -> image message
        chat.findViewById(R.id.captureImage).performClick();
        PickerActivity picker = picker(chat);
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("the camera app gets a content Uri", "content", shot.getScheme());
        // Plays the camera app's part: a 40x30 JPEG is written into the content Uri the picker
        // passed as EXTRA_OUTPUT.
        try (OutputStream out = app.getContentResolver().openOutputStream(shot)) {
            out.write(jpeg(40, 30));
        }
        // The result carries no data, so the picker has to read the photo from its own
        // EXTRA_OUTPUT Uri.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        Uri cropped = crop(picker, shot);
        // After cropping, the picker keeps only a compressed copy in the cache directory. Exactly
        // one compressed_ file must remain there.
        assertFalse("the cropped file gives way to its compressed copy", new File(cropped.getPath()).exists());
        File[] compressed = app.getCacheDir().listFiles((d, n) -> n.startsWith("compressed_"));
        assertEquals(1, compressed.length);
        // The message media must equal the Base64 (DEFAULT flags) of that compressed file's bytes.
        String media = Base64.encodeToString(Files.readAllBytes(compressed[0].toPath()), Base64.DEFAULT);
        waitFor("image message shown", () -> shown.getAdapter().getItemCount() == 1);
        ChatMessage image = messages(friend).get(0);
        assertEquals(Constants.Type.IMAGE.getType(), image.realmGet$type());
        assertEquals(media, image.realmGet$media());

        // location -> LocationActivity with the venue search -> location message
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // This fix gives LocationActivity a position from which to look up nearby venues.
        here.setLatitude(40.99);
        here.setLongitude(29.02);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(here);
        chat.findViewById(R.id.pickLocation).performClick();
        picker = picker(chat);
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, pick).setup().get();
        // More than one venue must come back for the unfiltered search around the fix.
        waitFor("venues near me", () -> location.adapter.list.size() > 1);
        // the user moves the map to a spot of their own; the next fix leaves it there
        location.map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(40.985, 29.03)));
        shadowOf(Looper.getMainLooper()).idle();
        Location later = new Location(here);
        later.setLatitude(41.01);
        later.setTime(here.getTime() + 10000);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(later);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40.985, location.map.getCameraPosition().target.latitude, 1e-9);
        SearchView search = (SearchView) ((Toolbar) location.findViewById(R.id.action_bar)).getMenu()
                .findItem(R.id.search).getActionView();
        // The query "Moda" must narrow the venues to exactly one, with one row shown.
        search.setQuery("Moda", false);
        waitFor("venues named Moda", () -> location.adapter.list.size() == 1 && location.rvPlaces.getChildCount() == 1);
        // Tapping the venue finishes LocationActivity with a PlaceModel under "location".
        location.rvPlaces.getChildAt(0).performClick();
        assertTrue(location.isFinishing());
        PlaceModel place = (PlaceModel) shadowOf(location).getResultIntent().getSerializableExtra("location");
        assertEquals("Moda Parkı", place.name);
        // Robolectric does not route results between separately built activities, so
        // LocationActivity's result is handed to the picker by hand.
        shadowOf(picker).receiveResult(pick, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        assertTrue(picker.isFinishing());
        waitFor("location message shown", () -> shown.getAdapter().getItemCount() == 2);
        ChatMessage sent = messages(friend).get(1);
        assertEquals(Constants.Type.LOCATION.getType(), sent.realmGet$type());
        // The message stores "Moda Caddesi" as its text, while the picked place's name is "Moda
        // Parkı". The media is lat;lng to three decimals, in the same form as the seeded
        // "40.98;29.02".
        assertEquals("Moda Caddesi", sent.realmGet$message());
        assertEquals("40.983;29.026", sent.realmGet$media());

        // a location message opens its detail
        waitFor("location bubble", () -> shown.findViewHolderForAdapterPosition(1) != null);
        shown.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bubble).performClick();
        Intent detailIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(LocationDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        LocationDetailActivity detail = Robolectric.buildActivity(LocationDetailActivity.class, detailIntent).setup().get();
        // The map and its marker arrive later, so both are polled for.
        waitFor("marker", () -> detail.map != null && detail.map.getMarkers().size() == 1);
        // The marker title and the toolbar subtitle both carry the message text, and the marker
        // sits at the message's latitude.
        assertEquals("Moda Caddesi", detail.map.getMarkers().get(0).getTitle());
        assertEquals(40.983, detail.map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals("Moda Caddesi", detail.getSupportActionBar().getSubtitle());
        // without any location permission the place is shown all the same
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationDetailActivity noLocation = Robolectric.buildActivity(LocationDetailActivity.class, detailIntent).setup().get();
        waitFor("marker without location permission", () -> noLocation.map != null && noLocation.map.getMarkers().size() == 1);
    }

    /** No attachment without an XMPP login; a refused camera permission closes the picker and takes no photo. */
    @Test
    public void attachmentsNeedLoginAndPermission() {
        // There is no loginThroughApp here, so ChatLibrary has no authenticated connection.
        String friend = "kimse" + TestSupport.unique() + ChatLibrary.server;
        addContact("Kimse", friend, "0", 0L, null, null, null, null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("EXTRA_CONTACT_JID", friend)).setup().get();
        chat.findViewById(R.id.captureImage).performClick();
        // Without the login, the attach button only toasts error_trying_to_reconnect and starts
        // nothing.
        assertEquals(app.getString(R.string.error_trying_to_reconnect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chat).getNextStartedActivity());

        ProfileActivity me = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)
                .putExtra("me", true)).setup().get();
        me.ivProfile.performClick();
        // Row 0 of the photo dialog is Camera.
        chooseListItem(0); // Camera
        PickerActivity picker = picker(me);
        String[] asked = shadowOf(picker).getLastRequestedPermission().requestedPermissions;
        // The camera path asks for CAMERA and READ_EXTERNAL_STORAGE together.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, asked);
        // Request code 201 is the one the picker asks with. Denying only READ_EXTERNAL_STORAGE is
        // enough to make the picker finish.
        picker.onRequestPermissionsResult(201, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(picker.isFinishing());
        ShadowActivity.IntentForResult started;
        // Drains every intent the picker started for a result; none of them may be an image
        // capture.
        while ((started = shadowOf(picker).getNextStartedActivityForResult()) != null) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        }
    }

    // ---- chat profile photo ----

    /**
     * Robolectric's (legacy graphics) ImageDecoder shadow lacks API 35's nCreate(FileDescriptor, long, boolean, Source),
     * which ImageView.setImageURI reaches for a file: this one reads the file as a stream instead.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        /**
         * Answers the FileDescriptor variant by wrapping the descriptor in a FileInputStream and
         * calling the stream variant with an 8192-byte buffer. The length argument is not passed
         * on.
         */
        @Implementation(minSdk = 31)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }

    /**
     * The shadow is registered only for this test, which shows pictures from files.
     */
    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void ownPhotoFromGalleryIsStoredFlaggedUploadedAndContactPhotoOpensViewer() throws Exception {
        String u = TestSupport.unique();
        String user = loginThroughApp();
        String friend = "foto" + u + ChatLibrary.server;
        // The contact's photo is a 37x23 JPEG. Its width of 37 is what the image viewer must show
        // at the end.
        String friendPhoto = Base64.encodeToString(jpeg(37, 23), Base64.DEFAULT);
        addContact("Fotoğraflı", friend, "5", 0L, friendPhoto, null, null, null);
        // This second contact shows that the upload flags every contact, not only those with a
        // chat open.
        addContact("Diğer", "diger" + u + ChatLibrary.server, "6", 0L, null, null, null, null);

        ProfileActivity me = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)
                .putExtra("me", true)).setup().get();
        assertEquals(user, me.getTitle().toString());
        me.ivProfile.performClick();
        // Row 1 of the photo dialog is Gallery, which asks only for READ_EXTERNAL_STORAGE.
        chooseListItem(1); // Gallery
        PickerActivity picker = picker(me);
        String[] asked = shadowOf(picker).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked);
        picker.onRequestPermissionsResult(201, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The picked file is a 50x50 JPEG under filesDir. Its file Uri must reach uCrop unchanged
        // as the input.
        File picked = new File(app.getFilesDir(), "galeri.jpg");
        writeJpeg(picked, 50, 50);
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(picker, Uri.fromFile(picked));

        // This toast marks the server's answer to the upload, so everything checked after it is
        // already stored.
        waitFor("upload answer", () -> "Profil resmi değiştirildi.".equals(ShadowToast.getTextOfLatestToast()));
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("profile_photo", null);
        assertNotNull(stored);
        // Every contact, though seeded with the flag false, must now have needToSendProfileImage
        // set.
        for (Contact c : Realm.getDefaultInstance().where(Contact.class).findAll()) {
            assertTrue(c.realmGet$needToSendProfileImage());
        }
        // The chatusers row whose username is this user must hold exactly the Base64 stored under
        // "profile_photo".
        JSONArray users = TestSupport.table("chatusers");
        String uploaded = null;
        for (int i = 0; i < users.length(); i++) {
            JSONObject row = users.getJSONObject(i);
            if (user.equals(row.getString("username"))) uploaded = row.getString("image");
        }
        assertEquals(stored, uploaded);

        // a tap on the chat's toolbar opens the contact's profile, which shows its photo; a tap shows it large
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("EXTRA_CONTACT_JID", friend).putExtra("b_from_user_id", "5")).setup().get();
        chat.findViewById(R.id.toolbar).performClick();
        ProfileActivity contact = Robolectric.buildActivity(ProfileActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        contact.ivProfile.performClick();
        Intent viewer = shadowOf(contact).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        ImageViewerActivity large = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get();
        ImageView image = large.findViewById(R.id.image_viewer_image);
        // A width of 37 is friendPhoto's, so the viewer shows the contact's photo, taken from the
        // Realm contact.
        assertEquals(37, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    // ---- camera permission ----

    @Test
    public void cameraPermissionGrantedCallsAskGranted() {
        AskActivity ask = askForCamera();
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        // Ask requests CAMERA and WRITE_EXTERNAL_STORAGE under request code 1.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        ask.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The outcome is read from log tag "test". The strings match what is logged, including the
        // double space and "DENiED".
        waitFor("@AskGranted", () -> askLog().contains("FILE  GRANTED"));
        assertFalse(askLog().contains("FILE  DENiED"));
        assertTrue(ask.isFinishing());
    }

    @Test
    public void cameraPermissionDeniedShowsRationaleAsksAgainThenCallsAskDenied() {
        AskActivity ask = askForCamera();
        Object first = shadowOf(ask).getLastRequestedPermission();
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        // Denying CAMERA alone is enough to trigger the rationale.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        ask.onRequestPermissionsResult(1, asked, denied);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fotoğraf çekebilmek için kamera izni vermelisiniz.", shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the new request queued by the dialog button, so a new permission
        // request object must appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame("asked again", first, shadowOf(ask).getLastRequestedPermission());
        // A second denial, after the rationale, ends in the denied callback with no third prompt.
        ask.onRequestPermissionsResult(1, asked, denied);
        waitFor("@AskDenied", () -> askLog().contains("FILE  DENiED"));
        assertFalse(askLog().contains("FILE  GRANTED"));
    }

    // ---- helpers ----

    @After
    public void disconnect() {
        // Destroying the library and clearing its reconnect handler leave no connection or
        // callback behind for the next test.
        ChatLibrary.destroy();
        ChatLibrary.setHandlerForReconnecting(null);
    }

    /** A new firm logs in (LoginActivity), which registers its chat user and logs in over XMPP; returns the chat user name. */
    private String loginThroughApp() throws Exception {
        // The library is dropped and its XmppManager nulled, so the login below builds a fresh
        // connection.
        ChatLibrary.destroy();
        ChatLibrary.getInstance().setXmppManagerNull();
        String mail = "te" + TestSupport.unique() + "@example.com";
        // A person with this unique mail is added, so LoginActivity has an account to log in with
        // the password "123456".
        TestSupport.addPerson("Sohbet Firma", mail, "05321234567", "Sohbet Nakliyat");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.lorritia.mobildefter.R.id.input_email)).setText(mail);
        ((EditText) login.findViewById(com.lorritia.mobildefter.R.id.input_password)).setText("123456");
        login.findViewById(com.lorritia.mobildefter.R.id.btn_login).performClick();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Waits up to 30 s until LoginActivity has saved xmpp_jid and the connection is
        // authenticated. startsWith is used because the connection's user is the JID followed by a
        // resource.
        waitFor("XMPP login", 30_000, () -> {
            XmppManager m = ChatLibrary.getXmppManager();
            String jid = prefs.getString("xmpp_jid", null);
            return jid != null && m != null && m.returnConnection() != null && m.returnConnection().isAuthenticated()
                    && m.returnConnection().getUser().startsWith(jid);
        });
        // Returns the user-name part of the saved JID, which the photo test compares with the
        // profile title and the chatusers row.
        return Utils.getUsername(prefs.getString("xmpp_jid", null));
    }

    /** UserProfile: photo -> Kamera -> the camera notice's Tamam starts Ask, which opens AskActivity. */
    private AskActivity askForCamera() {
        // Sets the logged-in person that UserProfile reads, from a record with fields separated by
        // ##.
        App.setPerson(new Person("1##Ahmet Yılmaz##ahmet@yilmaznakliyat.example##123456##0##1_pic.jpg##0"));
        UserProfile profile = Robolectric.buildActivity(UserProfile.class).setup().get();
        profile.findViewById(com.lorritia.mobildefter.R.id.profileImage).performClick();
        chooseListItem(0); // Kamera
        android.support.v7.app.AlertDialog notice = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the Tamam button left on the main looper, so the started intent can be
        // read right after.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(AskActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AskActivity.class, intent).setup().get();
    }

    private static String askLog() {
        StringBuilder all = new StringBuilder();
        // Joins every message logged under tag "test", one per line, so the tests can search it
        // with contains.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) all.append(item.msg).append('\n');
        return all.toString();
    }

    /** Taps a row of the latest (support) list dialog. */
    private static void chooseListItem(int position) {
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = dialog.getListView();
        // Clicks the row with no view, using the position as the row id as well.
        rows.performItemClick(null, position, position);
    }

    /** The PickerActivity that PickerBuilder.start opened from the given screen. */
    private static PickerActivity picker(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), intent.getComponent().getClassName());
        // Fails unless the last started activity is PickerActivity, then builds it from that same
        // intent.
        return Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
    }

    /** Answers the uCrop screen the picker opened (its native cropper can't run here): writes the crop and returns it. */
    private Uri crop(PickerActivity picker, Uri source) throws Exception {
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        // The intent must resolve to an activity declared in the manifest, so uCrop's screen can
        // really be started.
        assertNotNull("uCrop's screen is declared", app.getPackageManager().resolveActivity(crop, 0));
        assertEquals(source, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // A 30x30 JPEG is written at uCrop's output path, and the result is returned the way uCrop
        // returns it, under EXTRA_OUTPUT_URI.
        writeJpeg(new File(out.getPath()), 30, 30);
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        // The picker must finish as soon as the crop result arrives.
        assertTrue(picker.isFinishing());
        return out;
    }

    private static void addContact(final String name, final String jid, final String userId, final long lastTime, final String photo,
                                   final Constants.Type type, final String text, final String media) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            Contact c = r.createObject(Contact.class);
            // The id comes from the library's own counter, so it can't clash with contact ids the
            // library assigns.
            c.realmSet$Id(ChatLibrary.primaryKeyContact.incrementAndGet());
            c.realmSet$name(name);
            c.realmSet$jid(jid);
            c.realmSet$user_id(userId);
            c.realmSet$profile_photo(photo);
            c.realmSet$lastMessageTime(lastTime);
            // Starts false so the photo test can see the upload turn it on.
            c.realmSet$needToSendProfileImage(false);
            // A null type seeds a contact with no message. Otherwise the contact gets one message
            // with Id 1, uuid equal to the JID, and its time equal to lastTime.
            if (type != null) {
                ChatMessage m = r.createObject(ChatMessage.class);
                m.realmSet$Id(1);
                m.realmSet$uuid(jid);
                m.realmSet$type(type.getType());
                m.realmSet$message(text);
                m.realmSet$media(media);
                m.realmSet$jid(jid);
                m.realmSet$timestamp_sent(lastTime);
                c.realmGet$chatMessages().add(m);
            }
        });
        realm.close();
    }

    private static List<ChatMessage> messages(String jid) {
        Realm realm = Realm.getDefaultInstance();
        // Copied into an ArrayList before the Realm is closed. Throws NullPointerException if no
        // contact has this JID.
        List<ChatMessage> list = new ArrayList<>(realm.where(Contact.class).equalTo("jid", jid).findFirst().realmGet$chatMessages());
        realm.close();
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes an all-black RGB image of the given size as JPEG with ImageIO, so only its width
        // and height tell the images apart.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static void writeJpeg(File file, int width, int height) throws Exception {
        // Creates missing parent folders first, since the crop output and gallery paths may not
        // exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), jpeg(width, height));
    }
}
