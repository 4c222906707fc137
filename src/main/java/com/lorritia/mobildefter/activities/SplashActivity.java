/*
 * Decides at startup whether the app may continue and where it goes next. onCreate checks the
 * network, then getVersionControl fetches a JSON version file in the background and compares its
 * versionCode with the installed one. An older install gets a blocking update dialog that always
 * ends the activity. Otherwise versionOk either logs in again with the stored Person through Login
 * or LoginEnak, or after a delay hands over to LoginActivity through StartAnimations. A successful
 * login stores the new Person in App, registers a chat user (initChatUser, then doRegister for the
 * XMPP account) and opens MainActivity. marketUrl and Person_isEnak are fields shared between the
 * asynchronous callbacks.
 */
package com.lorritia.mobildefter.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.models.Person;
import com.lorritia.mobildefter.utils.CustomRequest;
import com.lorritia.mobildefter.utils.UtilsApp;
import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.api.ApiRequests;
import com.selrelio.chatapp.api.model.UserRegister;
import com.selrelio.chatapp.helper.AppLog;
import com.selrelio.chatapp.helper.Utils;
import com.selrelio.chatapp.interfaces.XmppConnectionListener;
import com.selrelio.chatapp.xmpp.XmppManager;
import com.sendbird.android.SendBird;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity
{

    /**
     * Read only by versionControl; the body is parsed as a JSON object whose "url" and
     * "versionCode" keys onPostExecute reads.
     */
    public static String versionControlUrl="http://ledger-app.example/app/androidversiyon.txt";
    /**
     * A title-less dialog with the dialog_progress layout, shown in getVersionControl and
     * dismissed when the version task finishes.
     */
    public Dialog progressDialog;
    Thread splashThread;
    /**
     * Starts as the store prefix and may be replaced in onPostExecute by a longer URL under it;
     * oldVersionAlert opens whatever value it holds when the user taps yes.
     */
    String marketUrl="https://play.google.com/store";
    /**
     * The installed app's version code; it stays 0 if the package lookup fails, so then any
     * positive server versionCode triggers the update dialog.
     */
    int versionCode=0;
    private final static String TAG = "SplashActivity";
    private Boolean loginState=false;
    /**
     * Overwritten by every entry Login or LoginEnak parses, and read immediately afterwards to
     * choose the chat user suffix.
     */
    String Person_isEnak;
    /**
     * Asks for a 32-bit RGBA surface once the window exists, before the splash layout is drawn
     * into it.
     */
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Builds the progress dialog first, because getVersionControl shows it right away; without a
     * network the version check is never started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        progressDialog=new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        try {
            // The version code from the package info is the number compared against the server's
            // versionCode.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            Log.e("version",versionCode+" -");
        }catch(Exception e){versionCode=0;}
        if(!UtilsApp.isNetworkConnected(this))
        {
            Toast.makeText(this,"İnternet bağlantınız bulunamadı, lütfen kontrol ediniz!",Toast.LENGTH_LONG).show();
            // Finishing 2 seconds later leaves the toast time to appear before the activity
            // closes.
            new Handler().postDelayed(new Runnable() { public void run() { finish(); } }, 2000);
        }
        else
            getVersionControl();
    }

    /**
     * Runs on the main thread after the version check passes or cannot be completed; the stored
     * Person needs both email and password for the automatic login path.
     */
    public void versionOk()
    {
        final Person person= App.getPerson();

        // With stored credentials log in automatically, otherwise go on to the login screen
        if(person!=null && person.getPerson_Email()!=null && person.getPerson_Password()!=null)  {
            // Waits one second on a separate thread; the login call sits in finally, so it still
            // runs if the sleep is interrupted.
            Thread timerThread = new Thread() {
                public void run() {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finally {
                        // A stored isEnak of "0" selects the "login" service call, any other value
                        // selects "loginenak"; both use the stored credentials.
                        if(person.getIsEnak().equals("0"))
                            Login(person.getPerson_Email(),person.getPerson_Password());
                        else
                            LoginEnak(person.getPerson_Email(),person.getPerson_Password());
                    }
                }
            };
            timerThread.start();
        }
        else
        {
            // Without stored credentials the splash stays 3 seconds, then StartAnimations adds its
            // own 3.5 second wait before LoginActivity opens.
            Thread timerThread = new Thread()
            {
                public void run (){
                    try  {
                        sleep(3000);
                    }
                    catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                    finally {   StartAnimations();  }
                }
            };
            timerThread.start();
        }
    }

    /**
     * Shows the progress dialog, runs versionControl off the main thread, and routes to
     * oldVersionAlert or versionOk in onPostExecute on the main thread.
     */
    public void getVersionControl()
    {
        progressDialog.show();
        AsyncTask<Void,Void,JSONObject> versionControlTask =new AsyncTask<Void,Void,JSONObject>()
        {
            @Override
            protected JSONObject doInBackground(Void... params) {
                return versionControl();
            }
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                // dismiss can throw IllegalArgumentException when the dialog's window is no longer
                // attached; catching it lets the routing below still run.
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                }
                // A null result, which covers non-200 replies, network errors and unparsable
                // bodies, skips the check and continues as if the version were current.
                if(jsonObject!=null) {
                    try {
                        // The file comes over plain HTTP, so only a page of the store that
                        // marketUrl names is taken from it.
                        String url = jsonObject.getString("url");
                        if (url.startsWith(marketUrl + "/"))
                            marketUrl = url;
                        // The "url" lookup above runs first, so a file without "url" throws into
                        // the catch and goes to versionOk even when it carries a versionCode.
                        int version = jsonObject.getInt("versionCode");
                        // Only a strictly newer server version blocks: installed 12 with server 13
                        // shows the update dialog, while server 12 or 11 continues to versionOk.
                        if (versionCode < version)
                            oldVersionAlert();
                        else
                            versionOk();
                    } catch (Exception e) {
                        versionOk();
                    }
                }
                else
                {
                    versionOk();
                }
                super.onPostExecute(jsonObject);
            }
        };
        versionControlTask.execute();
    }

    /**
     * Both buttons end the activity, so an outdated install never reaches login; "yes" also opens
     * marketUrl in a viewer.
     */
    public void oldVersionAlert()
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            // If no activity can handle the URL, startActivity throws and the
                            // catch shows an error toast and finishes 2 seconds later.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                            startActivity(browserIntent);
                            finish();
                        }catch (Exception e)
                        {
                            Toast.makeText(SplashActivity.this,"Bir sorun oluştu lütfen daha sonra tekrar deneyiniz!",Toast.LENGTH_LONG).show();
                            new Handler().postDelayed(new Runnable() { public void run() { finish(); } }, 2000);
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With the dialog not cancelable, back or an outside tap cannot dismiss it and leave the
        // splash waiting with nothing on screen.
        builder.setCancelable(false);
        builder.setMessage("Uygulamaya devam edebilmek için güncelleme yapmanız gerekmektedir. Güncelleme yapılsın mı?").setPositiveButton("Evet", dialogClickListener)
                .setNegativeButton("Hayır", dialogClickListener).show();
    }

    /**
     * Performs a blocking HTTP GET, so it must run off the main thread, as doInBackground does; it
     * returns a parsed JSON object only for a 200 response with a valid JSON body, otherwise null.
     */
    public JSONObject versionControl() {
        JSONObject jobject = new JSONObject();;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(new HttpGet(versionControlUrl));
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole entity is buffered into memory and decoded with the platform default
                // charset before JSON parsing.
                response.getEntity().writeTo(out);
                String responseString = out.toString();
                jobject = new JSONObject(responseString);
                out.close();
            }
            else{
                // Closing the content stream releases the connection even though the body of a
                // non-200 reply is never read.
                response.getEntity().getContent().close();
                jobject=null;
            }
        } catch (Exception e) {
            // Connection failures, I/O errors and a body that is not a JSON object all end up here
            // as null.
            jobject=null;
        }

        return jobject;
    }

    /**
     * Registers the chat user through the chat library's API using the push token; on the right
     * outcome it goes on to create the XMPP account asynchronously with doRegister.
     */
    private void initChatUser(String username, String password, String name) {
        ApiRequests.registerUser(this, name, username, password, ChatLibrary.getToken(), new Response.Listener<UserRegister>() {
            @Override
            public void onResponse(UserRegister userRegister) {
                // The returned id is saved with a synchronous commit before success is checked, so
                // it is stored for failed registrations as well.
                PreferenceManager.getDefaultSharedPreferences(SplashActivity.this)
                        .edit()
                        .putString("user_id", userRegister.id)
                        .commit();

                // doRegister runs for a new registration or an update of an existing one; an
                // existing user that was not updated only gets a message, and an unsuccessful
                // result only gets the log line below.
                if (userRegister.success) {
                    if (userRegister.alreadyRegister) {

                        if (userRegister.update){
                            Utils.messageToUser(SplashActivity.this,"Kullanıcı Güncellendi");
                              new doRegister().execute(username,password);

                        } else
                            Utils.messageToUser(SplashActivity.this,"Böyle bir kullanıcı bulunmaktadır");
                    } else
                        new doRegister().execute(username,password);

                }
                AppLog.Log("SplashActivity", "onResponse", String.valueOf(userRegister.update));

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Utils.messageToUser(SplashActivity.this,"Kullanıcı Oluşturulamadı");
            }
        });
    }

    private void initSendBird() {

        String appKey = getString(R.string.sendbird_app_id);
        String uuid = App.getPerson().getChat_id(); 
        String nickname = App.getPerson().getPerson_Name()+" - "+ App.getPerson().getPerson_Id();
        String gcmRegToken = PreferenceManager.getDefaultSharedPreferences(this).getString("SendBirdGCMToken", "");

        SendBird.init(this, appKey);

        SendBird.login(
                SendBird.LoginOption.build(uuid)
                        .setUserName(nickname)
                        .setGCMRegToken(gcmRegToken)
        );
        UtilsApp.log("**************SendBird.login ok....");

    }

    /**
     * Posts the stored or entered credentials to the login service via Volley; the listener runs
     * on the main thread, which is why it can show dialogs and create Handlers directly.
     */
    public void Login(final String email,final String password)
    {

        String url = "https://www.ledger-app.example/app/services.aspx";
        Map<String, String> params = new HashMap<String, String>();
        params.put("swm", "login");
        // The chat library's push token is sent as regid with every login, so the server receives
        // the device's current token.
        params.put("regid", ChatLibrary.getToken());
        params.put("dtype", "0");
        params.put("Mail", email);
        params.put("Password", password);

        // The request goes on the App-wide shared queue, so it keeps running after this activity
        // finishes.
        RequestQueue requestQueue = App.getInstance().getRequestQueue();

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        try {
                            // A reply without data.V throws straight into the catch and falls back
                            // to the login screen; an empty V array leaves both branches
                            // untouched.
                            JSONArray V = response.getJSONObject("data").getJSONArray("V");
                            for (int i = 0; i < V.length(); i++) {

                                final JSONObject j = V.getJSONObject(i);
                                String Person_Id = j.optString("Person_Id", null);
                                String Person_Name = j.optString("Person_Name", null);
                                String Person_Img = j.optString("Person_Img", null);
                                Person_isEnak = j.optString("Person_EnakId", null);

                                // Each entry that has both an id and a name logs in and schedules
                                // MainActivity; an entry missing either starts the LoginActivity
                                // countdown instead.
                                if (Person_Id!=null && Person_Name!=null )
                                {
                                    final ProgressDialog pDialog = new ProgressDialog(SplashActivity.this, R.style.AppTheme_Dark_Dialog);
                                    pDialog.setIndeterminate(true);
                                    pDialog.setMessage("Giriş Yapılıyor...");
                                    pDialog.show();

                                    // The device-derived UUID is kept in the Person as its chat
                                    // id.
                                    final String chatUserId = SendBirdChatActivity.Helper.generateDeviceUUID(SplashActivity.this);


                                    // App.setPerson replaces the stored Person before chat
                                    // registration, so later launches take the automatic login
                                    // path in versionOk.
                                    final Person myPerson=new Person(j,email,password,chatUserId,Person_Img,Person_isEnak);
                                    App.setPerson(myPerson);

                                    // The suffix reflects Person_EnakId: with Person_Id 42, "0"
                                    // gives chat user "42_mds" and any other value gives "42_mde".
                                    // A missing Person_EnakId makes equals throw, which reaches
                                    // the catch after the Person is already stored.
                                    if(Person_isEnak.equals("0")) {
                                        initChatUser(myPerson.getPerson_Id()+"_mds","CHAT_PASSWORD_PLACEHOLDER", Person_Name);

                                    }else {

                                        initChatUser(myPerson.getPerson_Id()+"_mde","CHAT_PASSWORD_PLACEHOLDER", Person_Name);
                                    }


                                    // MainActivity opens one second later whether or not chat
                                    // registration has answered yet, since that request runs
                                    // independently.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            if (pDialog.isShowing()) pDialog.dismiss();
                                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                            // Extras the splash was launched with, for example
                                            // from a notification, are forwarded unchanged to
                                            // MainActivity.
                                            if (getIntent() != null && getIntent().getExtras() != null)
                                                intent.putExtras(getIntent().getExtras());
                                            startActivity(intent);
                                        }
                                    }, 1000);



                                }else StartAnimations();
                            }
                        } catch (Exception e) {
                            // Any parse error, including a null Person_EnakId, sends the user to
                            // the login screen after the normal countdown.
                            e.printStackTrace();
                            StartAnimations();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors from Volley also end on the login screen, after a short
                // error toast.
                Toast.makeText(getApplicationContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                StartAnimations();
            }
        });

        // Adding request to volley request queue
        jsObjRequest.setShouldCache(false);
        // Caching is disabled just above, so every login goes to the server instead of reusing an
        // earlier stored reply.
        requestQueue.add(jsObjRequest);


    }





    /**
     * Mirrors Login step for step; the only difference in the request is the "loginenak" service
     * name, and the reply is handled the same way.
     */
    public void LoginEnak(final String email,final String password)
    {


        String url = "https://www.ledger-app.example/app/services.aspx";
        Map<String, String> params = new HashMap<String, String>();

        params.put("swm", "loginenak");
        params.put("Mail", email);
        params.put("Password", password);
        params.put("regid", ChatLibrary.getToken());
        params.put("dtype", "0");
        RequestQueue requestQueue = App.getInstance().getRequestQueue();

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        try {
                            // Expects the same data.V reply layout as Login, with each entry
                            // becoming the stored Person.
                            JSONArray V = response.getJSONObject("data").getJSONArray("V");
                            for (int i = 0; i < V.length(); i++) {

                                final JSONObject j = V.getJSONObject(i);
                                String Person_Id = j.optString("Person_Id", null);
                                String Person_Name = j.optString("Person_Name", null);
                                String Person_Img = j.optString("Person_Img", null);
                                Person_isEnak = j.optString("Person_EnakId", null);

                                if (Person_Id!=null && Person_Name!=null )
                                {

                                    final ProgressDialog pDialog = new ProgressDialog(SplashActivity.this, R.style.AppTheme_Dark_Dialog);
                                    pDialog.setIndeterminate(true);
                                    pDialog.setMessage("Giriş Yapılıyor...");
                                    pDialog.show();

                                    final String chatUserId = SendBirdChatActivity.Helper.generateDeviceUUID(SplashActivity.this);


                                    final Person myPerson=new Person(j,email,password,chatUserId,Person_Img,Person_isEnak);
                                    App.setPerson(myPerson);


                                    // The same "_mds" or "_mde" suffix rule as in Login applies,
                                    // decided by the Person_EnakId the server returns, not by
                                    // which call was made.
                                    if(Person_isEnak.equals("0")) {
                                        initChatUser(myPerson.getPerson_Id()+"_mds","CHAT_PASSWORD_PLACEHOLDER", Person_Name);

                                    }else {

                                        initChatUser(myPerson.getPerson_Id()+"_mde","CHAT_PASSWORD_PLACEHOLDER", Person_Name);

                                    }

                                    // As in Login, MainActivity starts after one second without
                                    // waiting for the chat registration callbacks.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            if (pDialog.isShowing()) pDialog.dismiss();
                                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                            if (getIntent() != null && getIntent().getExtras() != null)
                                                intent.putExtras(getIntent().getExtras());
                                            startActivity(intent);
                                        }
                                    }, 1000);
                                }else StartAnimations();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            StartAnimations();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The error toast and fallback match Login, so both account types land on
                // LoginActivity when the request fails.
                Toast.makeText(getApplicationContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                StartAnimations();

            }
        });

        // Adding request to volley request queue
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);



    }

   /**
    * Waits 3.5 seconds on a background thread, then opens LoginActivity without a transition
    * animation and finishes the splash.
    */
   private void StartAnimations() {


        splashThread = new Thread() {
            @Override
            public void run() {
                try { int waited = 0;

                    // Thirty-five sleeps of 100 ms add up to the 3500 ms wait; an interrupt leaves
                    // the loop and skips starting LoginActivity.
                    while (waited < 3500)
                    {
                        sleep(100);
                        waited += 100;
                    }

                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
                catch (InterruptedException e) {
                }
                finally {
                    // finish runs in finally, so the splash closes whether the wait completed or
                    // was interrupted.
                    finish();
                }
            }
        };
        splashThread.start();
    }

    /**
     * Creates the XMPP account for the chat user; the account is created inside the connection
     * callback, so completion is only visible through the stored preferences and messages.
     */
    private class doRegister extends AsyncTask<String, Void, Void> {
        String username;
        String password;
        boolean created = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(final String... params) {
            // Expects exactly two arguments, username then password, as initChatUser passes them.
            username=params[0];
            password=params[1];

            UtilsApp.log("doRegister başladı...............................");

            final ChatLibrary chatLibrary= new ChatLibrary();
            // getXmppManager reports through the listener, so the account work below runs whenever
            // the connection is ready, not before doInBackground returns.
            ChatLibrary.getXmppManager(new XmppConnectionListener() {
                @Override
                public void onConnected(XmppManager xmppManager) {

                    UtilsApp.log("doRegister onConnected...............................");
                    // createAccount's result decides whether the credentials are saved; with
                    // username "42_mds" the saved jid becomes "42_mds@" followed by the server
                    // string resource.
                    created = xmppManager.createAccount(params[0], params[1]);
                    if (created) {
                        UtilsApp.log("doRegister created...............................");

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                        // Saving the jid, password and logged-in flag together records the created
                        // account in the default preferences.
                        prefs.edit()
                                .putString("xmpp_jid", params[0] + "@" + getString(R.string.server))
                                .putString("xmpp_password", params[1])
                                .putBoolean("xmpp_logged_in", true)
                                .apply();

                        AppLog.Log(TAG, "onConnected", "Kullanıcı Oluşturuldu");
                        Utils.messageToUser(SplashActivity.this,"Kullanıcı Oluşturuldu");

                    } else {

                        UtilsApp.log("doRegister not created...............................");
                        AppLog.LogE(TAG, "onConnected", "XMPP kullanıcı oluşturulamadı");
                        Utils.messageToUser(SplashActivity.this,"Kullanıcı Oluşturulamadı");
                    }

                    SplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });


                }
                @Override
                public void onConnectionFailed() {
                    // A failed connection only shows a message on the UI thread; nothing is stored
                    // and no retry is made.
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.messageToUser(SplashActivity.this,"Bağlantı Kurulamadı");

                        }
                    });
                }
            });

            // Returns at once with no result, so onPostExecute carries no information about
            // whether the account was created.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }

    }

}
