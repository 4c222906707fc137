/*
 * Static UI helpers shared by the activities. The helpers darken a colour, theme the toolbar and
 * system bars from AppPreferences, and register the drawer's Picasso image loader.
 * setNavigationDrawer builds the side menu with one item set for pro users and another for the
 * rest, and routes each click by item identifier. The chat item first checks the XMPP session in
 * the background, and the exit item clears stored credentials and the Realm database before
 * reopening the splash screen.
 */
package com.lorritia.mobildefter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.activities.AboutActivity;
import com.lorritia.mobildefter.activities.AlinanTekliflerList;
import com.lorritia.mobildefter.activities.DeftereYaz;
import com.lorritia.mobildefter.activities.IslerimList;
import com.lorritia.mobildefter.activities.MainActivity;
import com.lorritia.mobildefter.activities.SettingsActivity;
import com.lorritia.mobildefter.activities.SplashActivity;
import com.lorritia.mobildefter.activities.SssActivity;
import com.lorritia.mobildefter.activities.UserProfile;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.api.ApiRequests;
import com.selrelio.chatapp.api.model.GenericResponse;
import com.selrelio.chatapp.interfaces.XmppConnectionListener;
import com.selrelio.chatapp.ui.ChatListActivity;
import com.selrelio.chatapp.xmpp.XmppManager;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.Calendar;

public class UtilsUI {

    /**
     * Scales each RGB channel by factor and keeps alpha. The cast truncates toward zero, e.g.
     * (100, 149, 237) at 0.8 gives (80, 119, 189), and Math.max keeps negative factors at 0.
     */
    public static int darker(int color, double factor) {
        int a = Color.alpha( color );
        int r = Color.red( color );
        int g = Color.green( color );
        int b = Color.blue( color );

        return Color.argb( a,
                Math.max( (int)(r * factor), 0 ),
                Math.max( (int)(g * factor), 0 ),
                Math.max( (int)(b * factor), 0 ) );
    }

    /**
     * Sets the activity's R.id.toolbar as its action bar with the given title, coloured like the
     * status and navigation bars from the AppPreferences colours. With back, the toolbar's arrow
     * calls onBackPressed.
     */
    public static Toolbar setToolbar(final AppCompatActivity activity, int title, boolean back) {
        AppPreferences appPreferences = App.getAppPreferences();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        // The action bar can be null if the activity's theme or layout gives none, so title and up
        // arrow are set only when it exists.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(title);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(back);
        }
        if (back) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        // Status and navigation bar colours exist only from API 21, and the window must draw
        // system bar backgrounds for them to show. The toolbar colour is also set only here, so
        // older devices keep the layout's colour, and the navigation bar is left alone when the
        // black-navigation preference is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(darker(appPreferences.getPrimaryColorPref(), 0.8));
            toolbar.setBackgroundColor(appPreferences.getPrimaryColorPref());
            if (!appPreferences.getNavigationBlackPref()) {
                activity.getWindow().setNavigationBarColor(appPreferences.getPrimaryColorPref());
            }
        }
        return toolbar;
    }

    public static void changePersonImage(){

        // Registers one global loader that every drawer uses for profile images. Each load goes
        // through Picasso with the drawer's placeholder, and cancel stops a pending load when the
        // drawer reuses the ImageView.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                // The given image is shown; the fixed person picture stands in only without one.
                if (uri == null)
                    uri = Uri.parse("https://www.ledger-host.example/ledger/img/person/4_pic.jpg");
                Picasso.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                Picasso.with(imageView.getContext()).cancelRequest(imageView);
            }
        });
    }

    /**
     * Runs the XMPP session check off the main thread. doInBackground only asks ChatLibrary for
     * the manager and returns at once; the result arrives in the listener. login is called when
     * there is no manager, no connection, an unauthenticated connection, or a failed connection.
     */
    private static class checkLoggedUser extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            ChatLibrary mChatLibrary = new ChatLibrary();
            mChatLibrary.getXmppManager(new XmppConnectionListener() {
                @Override
                public void onConnected(XmppManager xmppManager) {
                    if(xmppManager == null){

                        login();

                    }else{
                        if (xmppManager.returnConnection() == null){
                            login();
                        }else{
                            if(!xmppManager.returnConnection().isAuthenticated()){
                                login();
                            }
                        }
                    }
                }

                @Override
                public void onConnectionFailed() {
                    login();
                }
            });
            return null;
        }
    }


    /**
     * Reads the stored XMPP account from the default SharedPreferences. A login task starts only
     * when the jid is present and the password is non-empty; otherwise nothing happens.
     */
    private static void login() {
        String jid = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString("xmpp_jid",null);
        String password = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString("xmpp_password",null);
        UtilsApp.log("jid:"+jid);
        if(jid!=null) {

            String[] name = jid.split("@");

            if (password != null && !password.equalsIgnoreCase("")) {
                new doLogin().execute();
            }

        }
    }

    /**
     * Requests the XMPP manager again through ChatLibrary and only logs which callback fires. Its
     * String parameters are not read.
     */
    private static class doLogin extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            ChatLibrary mChatLibrary = new ChatLibrary();
            mChatLibrary.getXmppManager(new XmppConnectionListener() {
                @Override
                public void onConnected(XmppManager xmppManager) {
                    UtilsApp.log("UtilUI doLogin onConnected");
                }

                @Override
                public void onConnectionFailed() {
                    UtilsApp.log("UtilUI doLogin onConnectionFailed");
                }
            });
            return null;

        }
    }

    private static void openChatlist(Context mContext){
        Intent intent = new Intent(mContext, ChatListActivity.class);
        mContext.startActivity(intent);
    }


    /**
     * Builds the drawer attached to the given toolbar. Item identifiers are the keys of the click
     * switch: the pro set has 1–4 and 6–8, and the other set has 1–4, 7–10 and 99. Identifiers 3
     * and 4 carry different labels in the two sets but lead to the same screens.
     */
    public static Drawer setNavigationDrawer(final Activity activity, final Context context, Toolbar toolbar) {
        AppPreferences appPreferences = App.getAppPreferences();
        int drawer_header;
        // getDayOrNight returns 1 from 07:00 to 18:59, which picks the day header; any other hour
        // picks the night one.
        if (getDayOrNight() == 1)
            drawer_header = R.drawable.header_day;
        else
            drawer_header = R.drawable.header_night;


        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(activity)
                .withHeaderBackground(drawer_header)
                .build();


        Integer badgeColor = context.getResources().getColor(R.color.divider);

        // The badge colour and its pressed colour are both the divider colour, with grey text.
        BadgeStyle badgeStyle = new BadgeStyle(badgeColor, badgeColor).withTextColor(Color.GRAY);

        DrawerBuilder b = new DrawerBuilder();
        b.withActivity(activity);
        b.withToolbar(toolbar);
        b.withAccountHeader(headerResult);
        if (App.isPro()) {
            b.addDrawerItems(
                    new PrimaryDrawerItem().withName(context.getResources().getString(R.string.defter)).withIcon(GoogleMaterial.Icon.gmd_chrome_reader_mode).withBadgeStyle(badgeStyle).withIdentifier(1),
                    new PrimaryDrawerItem().withName(context.getResources().getString(R.string.deftere_yaz)).withIcon(GoogleMaterial.Icon.gmd_note_add).withBadgeStyle(badgeStyle).withIdentifier(2),
                    new DividerDrawerItem(),
                    new PrimaryDrawerItem().withName(context.getResources().getString(R.string.action_favorites)).withIcon(GoogleMaterial.Icon.gmd_star).withBadgeStyle(badgeStyle).withIdentifier(3),
                    new DividerDrawerItem(),
                    new PrimaryDrawerItem().withName(context.getResources().getString(R.string.action_hidden_apps)).withIcon(GoogleMaterial.Icon.gmd_visibility_off).withBadgeStyle(badgeStyle).withIdentifier(4),
                    new DividerDrawerItem(),
                    new SecondaryDrawerItem().withName(context.getResources().getString(R.string.action_settings)).withIcon(GoogleMaterial.Icon.gmd_settings).withSelectable(false).withIdentifier(6),
                    new SecondaryDrawerItem().withName(context.getResources().getString(R.string.sss)).withIcon(GoogleMaterial.Icon.gmd_question_answer).withSelectable(false).withIdentifier(8),
                    new SecondaryDrawerItem().withName(context.getResources().getString(R.string.action_about)).withIcon(GoogleMaterial.Icon.gmd_info).withSelectable(false).withIdentifier(7));
        } else {
            b.addDrawerItems(
                    new PrimaryDrawerItem().withName(context.getResources().getString(R.string.defter)).withIcon(GoogleMaterial.Icon.gmd_chrome_reader_mode).withBadgeStyle(badgeStyle).withIdentifier(1),
                    new PrimaryDrawerItem().withName(context.getResources().getString(R.string.deftere_yaz)).withIcon(GoogleMaterial.Icon.gmd_note_add).withBadgeStyle(badgeStyle).withIdentifier(2),
                    new PrimaryDrawerItem().withName(context.getResources().getString(R.string.gelen_talepler)).withIcon(GoogleMaterial.Icon.gmd_local_offer).withBadgeStyle(badgeStyle).withIdentifier(9),
                    new PrimaryDrawerItem().withName(context.getResources().getString(R.string.islerim)).withIcon(GoogleMaterial.Icon.gmd_work).withBadgeStyle(badgeStyle).withIdentifier(10),
                    new DividerDrawerItem(),
                    new PrimaryDrawerItem().withName(context.getResources().getString(R.string.profile)).withIcon(GoogleMaterial.Icon.gmd_star).withBadgeStyle(badgeStyle).withIdentifier(3),
                    new PrimaryDrawerItem().withName(context.getResources().getString(R.string.chat_list)).withIcon(GoogleMaterial.Icon.gmd_chat).withBadgeStyle(badgeStyle).withIdentifier(4),
                    new DividerDrawerItem(),
                    new PrimaryDrawerItem().withName(context.getResources().getString(R.string.action_about)).withIcon(GoogleMaterial.Icon.gmd_info).withSelectable(false).withIdentifier(7),
                    new PrimaryDrawerItem().withName(context.getResources().getString(R.string.sss)).withIcon(GoogleMaterial.Icon.gmd_question_answer).withSelectable(false).withIdentifier(8),
                    new DividerDrawerItem(),
                    new PrimaryDrawerItem().withName(context.getResources().getString(R.string.exit)).withIcon(GoogleMaterial.Icon.gmd_exit_to_app).withBadgeStyle(badgeStyle).withIdentifier(99));

        }

        b.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem iDrawerItem) {

                // The identifier is a long and is cast to int. It matches the withIdentifier
                // values given above, and identifiers without a case, such as dividers, do
                // nothing.
                switch ((int) iDrawerItem.getIdentifier()) {
                    case 1:
                        // FLAG_ACTIVITY_NEW_TASK lets the activity start even when context is not
                        // an Activity, such as the application context.
                        Intent intentMain = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentMain);
                        break;
                    case 2:
                        Intent intentDeftere = new Intent(context, DeftereYaz.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentDeftere);
                        break;
                    case 3:
                        Intent intent = new Intent(context, UserProfile.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    case 4:
                        // An empty jid, whether absent or cleared at exit, means no chat account,
                        // and the user sees a toast instead. Otherwise the session check runs in
                        // the background while the chat list opens at once, so the list can appear
                        // before any login finishes.
                        String xmpp_jid = PreferenceManager.getDefaultSharedPreferences(activity).getString("xmpp_jid", "");
                        if (!xmpp_jid.equalsIgnoreCase("")) {

                            new checkLoggedUser().execute();
                            openChatlist(activity);

                        } else {
                            Toast.makeText(activity, "Bir hata oluştur lütfen daha sonra tekrar deneyiniz!", Toast.LENGTH_LONG).show();
                        }

                        break;
                    case 6:
                        Intent intentSettings = new Intent(context, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentSettings);
                        break;
                    case 7:
                        Intent intentAbout = new Intent(context, AboutActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentAbout);
                        break;
                    case 8:
                        Intent intentSss = new Intent(context, SssActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentSss);
                        break;

                    case 9:
                        Intent intentGelenTalepler = new Intent(context, AlinanTekliflerList.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentGelenTalepler);
                        break;
                    case 10:
                        Intent intentIsler = new Intent(context, IslerimList.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentIsler);
                        break;
                    case 99:
                        // Exit order: drop the in-memory person, send a logout for the stored chat
                        // account, clear the stored credentials, shut down the chat library, wipe
                        // Realm and open the splash screen. The username is the part of the jid
                        // before '@', e.g. "user1@host" gives "user1".
                        App.setPerson(null);
                        try {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            if (!prefs.getString("xmpp_jid", "").equalsIgnoreCase("")) {
                                // The logout call is asynchronous and both its listeners ignore
                                // the outcome. Its arguments are read here, before the preferences
                                // below are cleared.
                                ApiRequests.userLogin(this,prefs.getString("xmpp_jid", "").split("@")[0], prefs.getString("xmpp_password", ""), "logout", new Response.Listener<GenericResponse>() {
                                    @Override
                                    public void onResponse(GenericResponse genericResponse) {
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {

                                    }
                                });
                            }
                            // commit writes synchronously. A null value removes the key, so later
                            // reads return their defaults, e.g. "" for the chat item check and
                            // null for login.
                            prefs.edit().putString("xmpp_jid", null).putString("xmpp_password", null).putBoolean("xmpp_logged_in", false).commit();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_id", null).commit();
                                ChatLibrary.destroy();
                                Realm realm = Realm.getDefaultInstance();
                                // executeTransaction runs the body on this thread before
                                // returning, so every Realm object is deleted and the splash
                                // screen is started before the instance is closed.
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                    realm.deleteAll();
                                        Intent intentSplash = new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intentSplash);
                                    }
                                });
                                realm.close();
                        } catch (Exception e) {
                            Intent intentSplash = new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intentSplash);
                        }
                        break;
                }

                // Returning false leaves the drawer library's default click handling in place
                // after the screen has been started.
                return false;
            }
        });

        // The listener and items must be on the builder before build, since the Drawer is created
        // from them here.
        Drawer drawer = b.build();
        // The status bar uses the primary colour at 80 % brightness. For example, a channel of 100
        // becomes 80. (The drawer library sets it on its DrawerLayout, not on the builder.)
        drawer.getDrawerLayout().setStatusBarBackgroundColor(darker(appPreferences.getPrimaryColorPref(), 0.8));
        return drawer;
    }

    // Returns 1 between 07:00 and 18:59, otherwise 0.
    public static int getDayOrNight(){
        // Uses the device's default time zone and the 24-hour field, e.g. 18:59 gives 18 and
        // returns 1, while 19:00 returns 0.
        Calendar c = Calendar.getInstance();
        int actualHour = c.get(Calendar.HOUR_OF_DAY);
        if (actualHour >= 7 && actualHour < 19)
            return 1;
        else
            return 0;
    }


}
