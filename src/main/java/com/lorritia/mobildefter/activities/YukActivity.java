/*
 * Shows the details of one record passed in through intent extras and offers a button that opens a
 * related web page. onCreate reads AppPreferences first, then getInitialConfiguration builds a
 * YukInfo from the extras. setInitialConfiguration then styles the toolbar and system bars, and
 * setScreenElements copies the YukInfo values into the views. setScreenElements dereferences
 * yukInfo, so it must run after getInitialConfiguration. onActivityResult reacts only to the
 * uninstall request code and restarts MainActivity in a fresh task. startMessaging opens
 * SendBirdMessagingActivity for a result.
 */
package com.lorritia.mobildefter.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.YukInfo;
import com.lorritia.mobildefter.utils.AppPreferences;
import com.lorritia.mobildefter.utils.UtilsUI;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.Set;

public class YukActivity extends AppCompatActivity {

    /**
     * context and activity both hold this instance; onActivityResult uses context to build the
     * MainActivity intent.
     */
    private Context context;
    private Activity activity;

    private AppPreferences appPreferences;


    private YukInfo yukInfo;

    private Set<String> appsFavorite;
    private Set<String> appsHidden;


    private MenuItem item_favorite;

    /**
     * onActivityResult compares against this value, so a result for request code 200 from
     * startMessaging does not match 1 and reaches only the superclass.
     */
    private int UNINSTALL_REQUEST_CODE = 1;
    /**
     * Passed to startActivityForResult in startMessaging; onActivityResult has no branch for it.
     */
    private static final int REQUEST_SENDBIRD_MESSAGING_ACTIVITY = 200;

    private FloatingActionsMenu fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuk);

        context = this;
        activity = this;

        // Must be assigned before getInitialConfiguration and setInitialConfiguration, which both
        // read appPreferences.
        appPreferences = App.getAppPreferences();

        // Builds yukInfo from the extras before setScreenElements reads it.
        getInitialConfiguration();

        setInitialConfiguration();
        setScreenElements();

    }

    private void setInitialConfiguration() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the title and up button are set only when one
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Yük Detay");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Routes the toolbar's up arrow through onBackPressed so the same exit animation plays as
        // for the hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
        // keep their theme colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Passes the primary color preference and 0.8 to UtilsUI.darker to get the status bar
            // color, and the toolbar gets the plain primary color.
            getWindow().setStatusBarColor(UtilsUI.darker(appPreferences.getPrimaryColorPref(), 0.8));


            toolbar.setBackgroundColor(appPreferences.getPrimaryColorPref());


            // The navigation bar is tinted only when the black navigation preference is off, and
            // is otherwise left as the theme sets it.
            if (!appPreferences.getNavigationBlackPref()) {
                getWindow().setNavigationBarColor(appPreferences.getPrimaryColorPref());
            }
        }
    }


    private void setScreenElements() {
        TextView TransType = (TextView) findViewById(R.id.trans_type);
        TextView Title = (TextView) findViewById(R.id.ttitle);
        TextView d1 = (TextView) findViewById(R.id.d1);
        TextView d2 = (TextView) findViewById(R.id.d2);
        TextView FromPlaceTextView = (TextView) findViewById(R.id.FromPlaceTextView);
        TextView TargetPlaceTextView = (TextView) findViewById(R.id.TargetPlaceTextView);
        TextView roomText = (TextView) findViewById(R.id.room_Text);
        TextView kat1 = (TextView) findViewById(R.id.kat1);
        TextView kat2 = (TextView) findViewById(R.id.kat2);
        TextView packText = (TextView) findViewById(R.id.pack_text);
        TextView ipk = (TextView) findViewById(R.id.ipk);
        TextView Note = (TextView) findViewById(R.id.noteText);
        Button teklifBtn = (Button) findViewById(R.id.teklifBtn);
        TextView headerText = (TextView) findViewById(R.id.header);

        fab = (FloatingActionsMenu) findViewById(R.id.fab);
        FloatingActionButton fabAra = (FloatingActionButton) findViewById(R.id.fab_ara);
        FloatingActionButton fabChat = (FloatingActionButton) findViewById(R.id.fab_chat);
        FloatingActionButton fabIsVer = (FloatingActionButton) findViewById(R.id.fab_is_ver);


        // Each view gets the matching YukInfo value, which comes straight from the intent extra
        // read in getInitialConfiguration.
        TransType.setText(yukInfo.getTransType());
        Title.setText(yukInfo.getTtitle());
        d1.setText(yukInfo.getDate1());
        d2.setText(yukInfo.getDate2());
        FromPlaceTextView.setText(yukInfo.getCityName1());
        TargetPlaceTextView.setText(yukInfo.getCityName2());
        roomText.setText(yukInfo.getNumberRooms());
        kat1.setText(yukInfo.getFloor1());
        kat2.setText(yukInfo.getFloor2());
        packText.setText(yukInfo.getPackText());
        ipk.setText(yukInfo.getIpk());
        Note.setText(yukInfo.getNote());


        teklifBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built at click time, so it uses the person held by App at that moment together
                // with this record's transUid.
                String url = "https://www.freight-portal.example/app/ihale-detay.aspx?tid="+yukInfo.getTransUid()+"&eid="+App.getPerson().getIsEnak()+"&mid="+App.getPerson().getPerson_Id();
                Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
            }
        });
    }


    /**
     * The extras carry the SendBird app id resource, the current person's chat id and name, and
     * the given target ids. The result comes back to onActivityResult with
     * REQUEST_SENDBIRD_MESSAGING_ACTIVITY.
     */
    private void startMessaging(String[] targetUserIds) {
        Intent intent = new Intent(this, SendBirdMessagingActivity.class);
        Bundle extras = SendBirdMessagingActivity.makeMessagingStartArgs(
                getString(R.string.sendbird_app_id),
                App.getPerson().getChat_id(),
                App.getPerson().getPerson_Name(),
                targetUserIds
        );
        intent.putExtras(extras);
        startActivityForResult(intent, REQUEST_SENDBIRD_MESSAGING_ACTIVITY);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == UNINSTALL_REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {

                Log.i("App", "OK");

                Intent intent = new Intent(context, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the existing task, so MainActivity
                // starts as the only activity. finish() also closes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
                startActivity(intent);


            } else if (resultCode == Activity.RESULT_CANCELED) {

                Log.i("App", "CANCEL");
            }


        }
    }


    /**
     * Each key is case-sensitive and must match the one the caller put in the intent, and a
     * missing key yields null. The values go into the YukInfo constructor positionally, in this
     * exact order. The favorite and hidden app sets are loaded here as well.
     */
    private void getInitialConfiguration() {
        String TransType = getIntent().getStringExtra("TransType");
        String ttitle = getIntent().getStringExtra("ttitle");
        String d1 = getIntent().getStringExtra("d1");
        String d2 = getIntent().getStringExtra("d2");
        String CityName1 = getIntent().getStringExtra("CityName1");
        String CityName2 = getIntent().getStringExtra("CityName2");
        String Room_Text = getIntent().getStringExtra("Room_Text");
        String kt1 = getIntent().getStringExtra("kt1");
        String kt2 = getIntent().getStringExtra("kt2");
        String Pack_Text = getIntent().getStringExtra("Pack_Text");
        String ipk = getIntent().getStringExtra("ipk");
        String note = getIntent().getStringExtra("note");
        String transUid = getIntent().getStringExtra("transUid");
        yukInfo = new YukInfo(TransType, ttitle, d1, d2, CityName1, CityName2, Room_Text, kt1, kt2, Pack_Text, ipk, note, transUid);

        appsFavorite = appPreferences.getFavoriteApps();
        appsHidden = appPreferences.getHiddenApps();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the fade and slide animation applies to this
        // activity's exit.
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }


    /**
     * Only writes a log line.
     */
    protected void sendSMSMessage() {
        Log.i("Send SMS", "");
    }


}
