/*
 * Shows one freight note handed in through Intent extras and offers actions on it. onCreate first
 * copies the extras into an AppInfo and the rating fields, then themes the toolbar, then fills the
 * views and wires the buttons; setScreenElements reads appInfo and NoteId, so that order must be
 * kept. The floating menu offers four actions: dial the phone number from the extras, open a chat
 * through the XMPP ChatLibrary with a fallback user name, POST a job request through the shared
 * Volley queue, or open IsVerActivity for the same NoteId. The back key and the toolbar arrow both
 * collapse an expanded menu before leaving.
 */
package com.lorritia.mobildefter.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.AppInfo;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.utils.AppPreferences;
import com.lorritia.mobildefter.utils.CustomRequest;
import com.lorritia.mobildefter.utils.UtilsDialog;
import com.lorritia.mobildefter.utils.UtilsUI;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.helper.Utils;
import com.selrelio.chatapp.interfaces.FailListener;
import com.selrelio.chatapp.xmpp.XmppManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppActivity2 extends AppCompatActivity {
	/**
	 * Request code that startMessaging passes to startActivityForResult for the messaging screen.
	 */
	private static final int REQUEST_SENDBIRD_MESSAGING_ACTIVITY = 200;
	private Context        context;
	private Activity       activity;
	private AppInfo        appInfo;
	private AppPreferences appPreferences;
	private Set<String>    appsFavorite;
	private Set<String>    appsHidden;
	private MenuItem       item_favorite;
	private FloatingActionsMenu fab;
	/**
	 * Request code that onActivityResult checks; RESULT_OK under it restarts MainActivity in a
	 * fresh task.
	 */
	private int UNINSTALL_REQUEST_CODE = 1;
    /**
     * Filled from Intent extras in getInitialConfiguration. NoteId goes with the job request and
     * to IsVerActivity, and the three rating strings are joined into the firm-name line.
     */
    private String NoteId,Rating,RatingTxt,RtCnt;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app2);
        context = this;
		activity= this;
		appPreferences = App.getAppPreferences();
		// appPreferences must already be set here because getInitialConfiguration reads the
		// favorite and hidden sets from it, and this call must come before setScreenElements,
		// which dereferences appInfo.
		getInitialConfiguration();
		setInitialConfiguration();
		setScreenElements();
	}

	/**
	 * Installs the toolbar as the action bar with an empty title and an up arrow, then tints the
	 * bars from the primary-colour preference.
	 */
	private void setInitialConfiguration() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("");
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Sends the arrow through onBackPressed so an expanded floating menu is collapsed instead
		// of closing the screen.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// Status and navigation bar colours need API 21. The status bar uses the primary colour
		// darkened by factor 0.8, and the navigation bar is tinted only when the black-navigation
		// preference is off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(UtilsUI.darker(appPreferences.getPrimaryColorPref(), 0.8));
			toolbar.setBackgroundColor(appPreferences.getPrimaryColorPref());
			if ( ! appPreferences.getNavigationBlackPref()) {getWindow().setNavigationBarColor(appPreferences.getPrimaryColorPref()); }
		}

	}

    /**
     * Binds the appInfo fields to the views, colours the header and buttons from preferences, and
     * attaches the click handlers.
     */
    private void setScreenElements() {
		TextView        header            = findViewById(R.id.header);
		ImageView       icon              = findViewById(R.id.app_icon);
		ImageView       icon_googleplay   = findViewById(R.id.app_googleplay);
		TextView        caption           = findViewById(R.id.caption);
		TextView        view              = findViewById(R.id.app_version);
		TextView        firmName              = findViewById(R.id.app_apk);
		CardView        googleplay        = findViewById(R.id.id_card);
		fab =  findViewById(R.id.fab);
		FloatingActionButton fab_ara =  findViewById(R.id.fab_ara);
		FloatingActionButton fab_chat =  findViewById(R.id.fab_chat);
		FloatingActionButton fab_is_al =  findViewById(R.id.fab_is_al);
		FloatingActionButton fab_is_ver =  findViewById(R.id.fab_is_ver);

        TextView FromPlaceTextView = (TextView)findViewById(R.id.FromPlaceTextView);
        TextView TargetPlaceTextView = (TextView) findViewById(R.id.TargetPlaceTextView);
        TextView DetailsDate = (TextView)findViewById(R.id.detailsDate);
        TextView NoteText = (TextView)findViewById(R.id.noteText);

        icon.setImageDrawable(appInfo.getIcon());
        caption.setText(appInfo.getCaption());

        FromPlaceTextView.setText(appInfo.getFromPlace());
        TargetPlaceTextView .setText(appInfo.getToPlace());
        DetailsDate.setText(appInfo.getRecordDate());
        NoteText.setText(appInfo.getNote());
        // String concatenation turns a missing extra into the text "null". For example, firm
        // "Acar", RatingTxt "Puan", Rating "4.5" and RtCnt "12" give "Acar Puan 4.5 /  12".
        firmName.setText(appInfo.getDriverFirmName()+" "+ RatingTxt +" "+Rating +" /  "+RtCnt);

        header.setBackgroundColor(appPreferences.getPrimaryColorPref());
        fab_ara.setColorNormal(appPreferences.getFABColorPref());
        // Each button's pressed colour is its normal FAB colour darkened by factor 0.8; the same
        // pair is repeated for all four buttons.
        fab_ara.setColorPressed(UtilsUI.darker(appPreferences.getFABColorPref(), 0.8));

        fab_chat.setColorNormal(appPreferences.getFABColorPref());
        fab_chat.setColorPressed(UtilsUI.darker(appPreferences.getFABColorPref(), 0.8));

        fab_is_al.setColorNormal(appPreferences.getFABColorPref());
        fab_is_al.setColorPressed(UtilsUI.darker(appPreferences.getFABColorPref(), 0.8));

        fab_is_ver.setColorNormal(appPreferences.getFABColorPref());
        fab_is_ver.setColorPressed(UtilsUI.darker(appPreferences.getFABColorPref(), 0.8));
        // System records hide the store icon. All other records get a long press that copies the
        // origin place.
        if (appInfo.isSystem()) {
			icon_googleplay.setVisibility(View.GONE);
		} else {
			googleplay.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					}
			);
			googleplay.setOnLongClickListener(
					new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							// copy the origin place to the clipboard
							ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("text", appInfo.getFromPlace());
							clipboard.setPrimaryClip(clip);
                            UtilsDialog.showSnackbar(activity, context.getResources().getString(R.string.copied_clipboard), null, null, 2).show();
							// Returning false leaves the long press unconsumed.
							return false;
						}
					}
			);
		}
		// Call, chat and the job buttons work for every record, system ones included.
			fab_ara.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The number comes from the Intent extra, not from appInfo.
							// ACTION_DIAL only opens the dialer with "tel:" plus that number
							// filled in, and the number is also shown in a toast.
							String tel=    getIntent().getStringExtra("phone");
                            Intent call = new Intent(Intent.ACTION_DIAL);
                            Toast.makeText(getApplication(),tel,Toast.LENGTH_LONG).show();
                            call.setData(Uri.parse("tel:"+ tel));
                            startActivity(call);
						}
					}
			);

            fab_chat.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            XmppManager xmppConnection = ChatLibrary.getXmppManager();
                            // Chat needs a manager whose connection exists, is connected and is
                            // authenticated. Otherwise only an error toast is shown.
                            if (xmppConnection == null || xmppConnection.returnConnection() == null || !xmppConnection.returnConnection().isConnected() || !xmppConnection.returnConnection().isAuthenticated()) {
								Toast.makeText(activity, "Bir hata oluştur lütfen daha sonra tekrar deneyiniz!" , Toast.LENGTH_LONG).show();

                            }else {
                                // The user-name suffix depends on isSystem: driver id "42" becomes
                                // "42_mds" for a system record and "42_mde" otherwise.
                                String driverChatId =  "";
                                if (appInfo.isSystem())
                                 driverChatId =  appInfo.getDriverId() + "_mds";
                                else driverChatId =  appInfo.getDriverId() + "_mde";

                                // on failure, retry with the "_mds" user name
                                ChatLibrary.startChat(appInfo.getDriverName(), driverChatId, new FailListener() {
                                    @Override
                                    public void onFail(String message) {
                                        // The retry always uses the "_mds" name, so for a system
                                        // record it repeats the same id. If it also fails, the
                                        // message is passed to Utils.messageToUser and a toast is
                                        // shown.
                                        ChatLibrary.startChat(appInfo.getDriverName(), appInfo.getDriverId() + "_mds", new FailListener() {
                                            @Override
                                            public void onFail(String message) {
                                                Utils.messageToUser(AppActivity2.this, message);
												Toast.makeText(activity, "Mesajlaşma şuan için kullanılamıyor, lütfen daha sonra tekrar deneyiniz..." , Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
            );
			fab_is_al.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {


                            // Form parameters for a POST: "swm" names the operation, PersonId is
                            // the logged-in person, and NoteId is this note.
                            String url      = "https://www.freight-board.example/ledger/services.aspx";

                            Map<String, String> params = new HashMap<>();
                            params.put("swm","truckforjob_add");
                            params.put("PersonId", App.getPerson().getPerson_Id());
                            params.put("NoteId", NoteId);
                            RequestQueue requestQueue = App.getInstance().getRequestQueue();
                            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
                                    new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject response) {
                                            System.out.println(response);
                                            try {
                                                // Expects {"data":{"V":[{"NewId":…,"msg":…}]}} and
                                                // toasts every msg. A missing key throws, the
                                                // exception is printed, and no toast appears.
                                                JSONObject d = response.getJSONObject("data");
                                                JSONArray V = d.getJSONArray("V");
                                                for (int i = 0; i < V.length(); i++) {
                                                    //getting json object from the json array
                                                    JSONObject j = V.getJSONObject(i);
                                                    j.getString("NewId");
                                                    String Msg =    j.getString("msg");
													Toast.makeText(getApplicationContext(),Msg, Toast.LENGTH_LONG).show();
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    },new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A network or server failure shows only a short generic
                                    // toast.
                                    Toast.makeText(getApplicationContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();

                                }
                            });

                            // Caching is off, so every tap sends a new POST, and repeated taps
                            // send repeated requests.
                            jsObjRequest.setShouldCache(false);
                            requestQueue.add(jsObjRequest);
						}
					}
			);
			// "give job": a price request (IsVerActivity) for this note
			fab_is_ver.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// IsVerActivity receives only the NoteId; the rest of the note is not
							// passed on.
							Intent intent = new Intent(context, IsVerActivity.class);
							intent.putExtra("NoteId", NoteId);
							startActivity(intent);
						}
					}
			);
			if (App.isPro()
			) {

			}
	}


	/**
	 * start messaging with specified target user id list
	 * @param targetUserIds ids of the users to message
	 */
	private void startMessaging(String[] targetUserIds) {
		// Add Intent Data
		Intent intent = new Intent(this, SendBirdMessagingActivity.class);
		// The start arguments are the app id string resource, the logged-in person's chat id and
		// name, and the target ids. The result comes back under
		// REQUEST_SENDBIRD_MESSAGING_ACTIVITY.
		final Bundle args = SendBirdMessagingActivity.makeMessagingStartArgs(
				getString(R.string.sendbird_app_id),
						App.getPerson().getChat_id(),
				App.getPerson().getPerson_Name(),
				targetUserIds);
		intent.putExtras(args);

		startActivityForResult(intent, REQUEST_SENDBIRD_MESSAGING_ACTIVITY);
	}


	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
	 // Only UNINSTALL_REQUEST_CODE results are handled. OK relaunches MainActivity, cancel is only
	 // logged, and every other code is ignored.
	 super.onActivityResult(requestCode, resultCode, data);
	 if (requestCode == UNINSTALL_REQUEST_CODE) {
	 if (resultCode == RESULT_OK) {
	 Log.i("App", "OK");
	 Intent i = new Intent(context, MainActivity.class);
	 // NEW_TASK with CLEAR_TASK empties the back stack, so MainActivity becomes the only screen.
	 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	 finish();
	 startActivity(i);
	 } else if (resultCode == RESULT_CANCELED) {
	 Log.i("App", "CANCEL");
	 }
	 }
	 }

	/**
	 * Reads every extra the caller sends, keeps NoteId and the rating strings in fields, and packs
	 * the rest into appInfo.
	 */
	private void getInitialConfiguration() {
		String caption = getIntent().getStringExtra("caption");
		String fromPlace =        getIntent().getStringExtra("FromPlaceTextView");
		String targetPlace =   getIntent().getStringExtra("TargetPlaceTextView");
		String noteText =           getIntent().getStringExtra("noteText");
		String detailsDate = getIntent().getStringExtra("detailsDate");
		Bitmap bitmap      =        getIntent().getParcelableExtra("app_icon");
		// The icon arrives as a parcelable Bitmap and is wrapped in a BitmapDrawable bound to this
		// activity's resources.
		Drawable appIcon   =        new BitmapDrawable(getResources(), bitmap);
		// getBoolean returns false when the key is absent, so a missing flag is treated as a
		// non-system record.
		Boolean appIsSystem =    getIntent().getExtras().getBoolean("app_isSystem");
		String phone = getIntent().getStringExtra("phone");
      String driverName =     getIntent().getStringExtra("driverName");
		String driverFirmName =     getIntent().getStringExtra("driverFirmName");
		String driverId =     getIntent().getStringExtra("driverId");
		String noteId =     getIntent().getStringExtra("NoteId");
		Rating = getIntent().getStringExtra("Rating");
		RatingTxt= getIntent().getStringExtra("RatingTxt");
		RtCnt= getIntent().getStringExtra("RtCnt");
		NoteId =noteId;
		// The AppInfo constructor is positional, so this argument order must match it exactly.
		appInfo         = new AppInfo(driverId, caption, fromPlace, targetPlace, noteText,detailsDate, appIcon, phone, driverName,driverFirmName, appIsSystem,noteId);
		appsFavorite = appPreferences.getFavoriteApps();
		appsHidden = appPreferences.getHiddenApps();
	}

	@Override
	public void onBackPressed() {
		// An expanded floating menu takes the back press and only collapses.
		if(fab.isExpanded()) {
			fab.collapse();
		} else {
			super.onBackPressed();
			// The exit animation is set right after the activity starts finishing, replacing the
			// default transition.
			overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
		}
	}

	protected void sendSMSMessage() {
		Log.i("Send SMS", "");
	}
}
