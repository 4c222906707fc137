/*
 * Registers either a firm user or a worker, then logs the new account in and sets up its chat
 * identity. onCreate reads the workerRegistration extra to decide whether the company field or the
 * worker-type spinner is shown. signup validates the form and posts a personadd or workeradd
 * request. A successful reply waits three seconds and calls onSignupSuccess, which runs login with
 * the same email and password. login stores the resulting Person in App, calls initChatUser, and
 * opens MainActivity after another three seconds. initChatUser registers the chat user and, when
 * needed, starts doRegister to create and log in the XMPP account.
 */
package com.lorritia.mobildefter.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.models.Person;
import com.lorritia.mobildefter.utils.CustomRequest;
import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.api.ApiRequests;
import com.selrelio.chatapp.api.model.UserRegister;
import com.selrelio.chatapp.helper.AppLog;
import com.selrelio.chatapp.helper.Utils;
import com.selrelio.chatapp.interfaces.XmppConnectionListener;
import com.selrelio.chatapp.xmpp.XmppManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {
    private static final String TAG = "SignupActivity";

    /**
     * These fields stay null until ButterKnife.bind runs in onCreate; they are package-private
     * because the binder class assigns them directly.
     */
    @Bind(R.id.input_name) EditText _nameText;
    @Bind(R.id.input_phone) EditText _phoneText;
    @Bind(R.id.input_email) EditText _emailText;
    @Bind(R.id.input_company) EditText _companyText;
    @Bind(R.id.input_password) EditText _passwordText;
    @Bind(R.id.input_password2) EditText _passwordcontrolText;
    @Bind(R.id.btn_signup) Button _signupButton;
    @Bind(R.id.link_login) TextView _loginLink;
    @Bind(R.id.workerType) Spinner workerTypeSpinner;
    @Bind(R.id.input_company_container)TextInputLayout textInputLayout;

    /**
     * Used by login; signup declares a local url with the same value that shadows this field.
     */
    private String url = "https://www.ledger-service.example/api/services.aspx";
    /**
     * Sent as devicetype in the sign-up request, while login sends its own dtype of "0".
     */
    private String devicetype = "1" ;
    /**
     * Neither RegId nor Img is reassigned in this class, so sign-up always sends them as the empty
     * strings set here.
     */
    private String RegId = "" ;
    private String Img = "";
    /**
     * Overwritten by each response entry that the sign-up and login handlers parse; onSignupFailed
     * shows Message, so it reflects the last entry read.
     */
    String newIdx;
    String Msg;
    String Message;
    /**
     * Holds the spinner position of the chosen worker type, with 0 meaning none chosen; the
     * selection listener never writes 0, so it keeps the last real choice.
     */
    int workerType;
    /**
     * Set in onCreate from the intent extra; it picks the request action, which of company or
     * worker type is sent, and which of the two is validated.
     */
    boolean workerRegistration = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Must follow setContentView, because the binder looks the ids up in the inflated layout.
        ButterKnife.bind(this);

        _signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });

        _loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close the registration screen
                finish();
            }
        });

        // Entry 0 of the string array acts as a prompt: it is disabled and shown gray, so only
        // entries from 1 up can be picked.
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.workerType_array)) {
            @Override
            public boolean isEnabled(int position){
                if(position == 0){
                    return false;
                }
                else {
                    return true;
                }
            }
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                // Dropdown rows are recycled through convertView, so the color is set in both
                // branches; otherwise a reused prompt row could leave gray text on a real entry.
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        workerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner reports its initial position 0 when first laid out; ignoring it keeps
                // workerType at 0 until the user makes a real choice, which validate then
                // requires.
                if(position > 0){
                    workerType = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A worker sign-up hides the company input, and any other sign-up hides the worker-type
        // spinner; the flag set here keeps validate and signup consistent with what is visible.
        if(getIntent().getBooleanExtra("workerRegistration", false)){
            textInputLayout.setVisibility(View.GONE);
            workerRegistration = true;
        }
        else {
            workerTypeSpinner.setVisibility(View.GONE);
            workerRegistration = false;
        }

        workerTypeSpinner.setAdapter(spinnerArrayAdapter);
    }

    public void signup() {
        Log.d(TAG, "Signup");

        // Invalid fields already carry their error text from validate, so only a short toast is
        // added and nothing is sent.
        if (!validate()) {
            onSignupFieldsInvalid();
            return;
        }

        String name = _nameText.getText().toString();
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        String phone = _phoneText.getText().toString();
        String company = _companyText.getText().toString();

        String url = "https://www.ledger-service.example/api/services.aspx";
        Map<String, String> params = new HashMap<>();

        // personadd creates a firm user and workeradd creates a worker; the next branch sends the
        // matching extra field.
        if(!workerRegistration) {
            params.put("swm", "personadd");
        }
        else {
            params.put("swm", "workeradd");
        }
        params.put("Name", name);
        params.put("Phone", phone);
        params.put("Email", email);
        if(!workerRegistration) {
            params.put("FirmNm", company);
        }
        else{
            // Sends the spinner position as text, so choosing the second real entry (position 2)
            // sends "2".
            params.put("Wrkrtyp", "" + workerType);
        }
        params.put("Password", password);
        params.put("RegId", RegId);
        params.put("devicetype", devicetype);
        params.put("Pimg", Img);

        RequestQueue requestQueue = App.getInstance().getRequestQueue();

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                System.out.println(response);

                try {
                    // Expects data.V to be an array of result rows; a missing key or field throws
                    // into the catch below, which only prints the trace, leaving the button
                    // enabled and showing no message.
                    JSONArray V = response.getJSONObject("data").getJSONArray("V");

                    for (int i = 0; i < V.length(); i++) {
                        JSONObject j = V.getJSONObject(i);

                        newIdx = j.getString("NewIdx");
                        Msg = j.getString("Msg");
                        Message = j.getString("Message");


                        // NewIdx "0" is the only value treated as failure; any other value,
                        // including an empty string, starts the success path.
                        if ("0".equals(newIdx)) {
                            onSignupFailed();
                        }

                        else {

                            // Disabled for the three-second wait so the form can't be sent twice;
                            // onSignupSuccess enables it again.
                            _signupButton.setEnabled(false);

                            final ProgressDialog progressDialog = new ProgressDialog(SignupActivity.this,
                                    R.style.AppTheme_Dark_Dialog);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage("Hesap Oluşturuluyor...");
                            progressDialog.show();

                            // Volley delivers responses on the main thread, so this Handler posts
                            // to the main looper; after 3000 ms it runs login through
                            // onSignupSuccess and then removes the dialog.
                            new Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            onSignupSuccess();
                                            progressDialog.dismiss();
                                        }
                                    }, 3000);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
            }
        });

        // Volley keeps no cached copy of the reply.
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);
    }


    public void onSignupSuccess() {
        _signupButton.setEnabled(true);
        // A caller that started this screen for a result receives RESULT_OK with no data, and the
        // new account is then logged in at once.
        setResult(RESULT_OK, null);

        login();
    }

    public void onSignupFailed() {
        // Shows the Message text from the response row whose NewIdx was "0".
        Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_LONG).show();
        _signupButton.setEnabled(true);
    }

    public void onSignupFieldsInvalid() {
        Toast.makeText(getApplicationContext(), "Alanları kontrol ediniz", Toast.LENGTH_SHORT).show();
        _signupButton.setEnabled(true);
    }

    /**
     * Checks every field instead of stopping at the first failure, so the user sees all errors at
     * once; each field's error is cleared when it passes.
     */
    public boolean validate() {
        boolean valid = true;

        String name = _nameText.getText().toString();
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        String passwordControl = _passwordcontrolText.getText().toString();
        String phone = _phoneText.getText().toString();


        // Needs at least 4 characters, so "Ali" (3) fails and "Ayse" (4) passes.
        if (name.isEmpty() || name.length() < 4) {
            _nameText.setError("İsminiz en az 4 karakter olmalı");
            valid = false;
        } else {
            _nameText.setError(null);
        }

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError("Geçerli Mail Adresi Giriniz");
            valid = false;
        } else {
            _emailText.setError(null);
        }

        // The bounds are inclusive: a 6-character password passes, and so does one of 15
        // characters, but a 16-character one fails.
        if (password.isEmpty() || password.length() < 6 || password.length() > 15) {
            _passwordText.setError("Şifreniz 6 ile 15 karakter arasında olmalı");
            valid = false;
        } else {
            _passwordText.setError(null);
        }

        // Compared exactly, so the confirmation must match even when the password itself failed
        // the length check.
        if (!passwordControl.equals(password)) {
            _passwordcontrolText.setError("Şifreler uyuşmuyor");
            valid = false;
        } else {
            _passwordcontrolText.setError(null);
        }

        // Only the length is checked here, with no upper limit and no digit rule; "12345678901"
        // (11 characters) passes.
        if (phone.isEmpty() || phone.length() < 11) {
            _phoneText.setError("Telefon numarası en az 11 karakter olmalı");
            valid = false;
        } else {
            _phoneText.setError(null);
        }

        if(!workerRegistration) {
            String company = _companyText.getText().toString();
            if (company.isEmpty() || company.length() < 3) {
                _companyText.setError("Firma ismi en az 3 karakter olmalı");
                valid = false;
            } else {
                _companyText.setError(null);
            }
        } else if (workerType == 0) {
            Toast.makeText(getApplicationContext(), "Lütfen işçi tipini seçiniz.", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }

    /**
     * Logs in with the values still in the form, so it must run after a successful sign-up; the
     * chat token goes in as regid.
     */
    public void login(){
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();

        Map<String, String> params = new HashMap<>();
        params.put("swm", "login");
        params.put("Mail", email);
        params.put("Password", password);

        params.put("regid", ChatLibrary.getToken());

        params.put("dtype", "0");

        RequestQueue requestQueue = App.getInstance().getRequestQueue();

        /** Otomatik Login gonderilecek. **/
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                System.out.println(response);

                try {
                    // Same reply shape as sign-up. A missing key only prints a trace, and login
                    // failure shows nothing to the user.
                    JSONArray V = response.getJSONObject("data").getJSONArray("V");

                    for (int i = 0; i < V.length(); i++) {
                        JSONObject j = V.getJSONObject(i);

                        Msg = j.getString("Msg");
                        Message = j.getString("Message");

                        // Msg "0" means the login was refused; any other value counts as success.
                        if (!Msg.equals("0")) {

                            // The value is discarded, but getString throws if Person_Id is absent,
                            // which stops the login before a Person is built; the Person
                            // constructor receives the whole row.
                            j.getString("Person_Id");
                            String personName = j.getString("Person_Name");
                            String personImg = j.getString("Person_Img");
                            String isEnak= j.getString("Person_EnakId");

                            final ProgressDialog progressDialog = new ProgressDialog(SignupActivity.this,
                                    R.style.AppTheme_Dark_Dialog);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage("Giriş Yapılıyor...");
                            progressDialog.show();

                            String chatUserId = SendBirdChatActivity.Helper.generateDeviceUUID(SignupActivity.this);

                            // Combines the server row with the form's email and password, the
                            // device-based chat id and the image and EnakId fields read above.
                            Person myPerson = new Person(j, email,password,chatUserId, personImg,isEnak);

                            // Other screens read this Person from App; RatingActivity, for
                            // example, takes the sender id from getPerson().getPerson_Id().
                            App.setPerson(myPerson);

                            // The chat user id is the person id plus "_mds", so id 42 becomes
                            // "42_mds", and the person's name is used as the nickname.
                            initChatUser(myPerson.getPerson_Id()+"_mds","CHAT_PASSWORD_PLACEHOLDER",personName);

                            // MainActivity opens after 3000 ms, even if the chat registration
                            // started above has not finished; this activity is not finished here.
                            new Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                            startActivity(intent);
                                            progressDialog.dismiss();
                                        }
                                    }, 3000);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
            }
        });

        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);

    }


    /**
     * Registers the chat user with the chat API. On success, response.id is stored under user_id
     * in the default preferences, and the XMPP account is created for a new user or an updated
     * one. A user that exists but was not updated only gets a message, and a failed request only
     * gets the error message.
     */
    private void initChatUser(final String userId, final String chatPassword, String nickname) {

        ApiRequests.registerUser(this, nickname, userId, chatPassword, ChatLibrary.getToken()
                , new Response.Listener<UserRegister>() {
                    @Override
                    public void onResponse(UserRegister response) {
                        if (response.success) {
                            // commit writes synchronously, so user_id is stored before the XMPP
                            // step starts.
                            PreferenceManager.getDefaultSharedPreferences(SignupActivity.this).edit().putString("user_id", response.id).commit();
                            if (response.alreadyRegister) {
                                if (response.update) {
                                    Utils.messageToUser(SignupActivity.this, "Kullanıcı Güncellendi");
                                    //XMPP register
                                    new doRegister().execute(userId, chatPassword);
                                } else {
                                    Utils.messageToUser(SignupActivity.this, "Böyle bir kullanıcı bulunmaktadır");
                                }
                            } else {
                                //XMPP register
                                new doRegister().execute(userId, chatPassword);
                            }
                        }
                        // Logged for every response, including ones where success is false.
                        AppLog.Log("SignupActivity", "onResponse", String.valueOf(response.update));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Utils.messageToUser(SignupActivity.this, "Kullanıcı Oluşturulamadı");
                    }
                }
        );
    }




    /**
     * Creates and logs in the XMPP account for the user id and password passed as params[0] and
     * params[1]. doInBackground only hands a listener to getXmppManager and returns null, so all
     * account work happens in the listener callbacks.
     */
    public class doRegister extends AsyncTask<String, Void, Void> {

        boolean created = false;
        String username;
        String password;

        @Override
        protected void onPreExecute() {}
        @Override
        protected Void doInBackground(final String... params) {
            username = params[0];
            password = params[1];
            ChatLibrary chatLibrary=new ChatLibrary();

            chatLibrary.getXmppManager(new XmppConnectionListener() {
                @Override
                public void onConnected(XmppManager manager) {
                    //create account
                    created = manager.createAccount(params[0], params[1]);
                    if (created) {
                        // Saves the full JID (user id, "@", then the server string resource), the
                        // password and a logged-in flag, so later code can reconnect without
                        // asking again.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SignupActivity.this);
                        prefs.edit()
                                .putString("xmpp_jid", params[0] + "@" + getString(R.string.server))
                                .putString("xmpp_password", params[1])
                                .putBoolean("xmpp_logged_in", true)
                                .commit();
                        // The manager's credential fields are set before performLogin, which
                        // receives the same values.
                        manager.mUsername = params[0];
                        manager.mPassword = params[1];
                        manager.performLogin(manager.mUsername, manager.mPassword);

                        AppLog.Log("SignupActivity", "onConnected", "Kullanıcı Oluşturuldu");
                        Utils.messageToUser(SignupActivity.this, "Kullanıcı Oluşturuldu");
                    } else {
                        AppLog.LogE("SignupActivity", "onConnected", "XMPP kullanıcı oluşturulamadı");
                        Utils.messageToUser(SignupActivity.this, "Kullanıcı Oluşturulamadı");
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                        }
                    });
                }
                @Override
                public void onConnectionFailed() {
                    // Posted to the UI thread so the failure message is shown from the main
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.messageToUser(SignupActivity.this, "Bağlantı Kurulamadı");
                        }
                    });
                }
            });

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {}
    }

}
