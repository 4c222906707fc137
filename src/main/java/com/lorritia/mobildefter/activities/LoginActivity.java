package com.lorritia.mobildefter.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Login screen, opened by SplashActivity when no person is stored. A successful swm login stores
 * the person, registers the chat user and opens MainActivity; a refusal (Msg "0") shows the
 * server's Message.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";

    private String url = "https://www.ledger-app.example/app/services.aspx";

    EditText _emailText;
    EditText _passwordText;
    Button _loginButton;
    TextView _signupLink;
    TextView _workerSignupLink;
    String Msg;
    String Message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        _emailText = (EditText) findViewById(R.id.input_email);
        _passwordText = (EditText) findViewById(R.id.input_password);
        _loginButton = (Button) findViewById(R.id.btn_login);
        _signupLink = (TextView) findViewById(R.id.link_signup);
        _workerSignupLink = (TextView) findViewById(R.id.link_worker_signup);

        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        _signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SignupActivity.class));
            }
        });

        _workerSignupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
                intent.putExtra("workerRegistration", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the same swm login as SignupActivity.login and SplashActivity.Login. Empty fields are
     * refused here and nothing is sent.
     */
    public void login() {
        final String email = _emailText.getText().toString().trim();
        final String password = _passwordText.getText().toString();

        if (email.isEmpty() || password.isEmpty()) {
            if (email.isEmpty())
                _emailText.setError(getString(R.string.login_empty_fields));
            if (password.isEmpty())
                _passwordText.setError(getString(R.string.login_empty_fields));
            Toast.makeText(getApplicationContext(), R.string.login_empty_fields, Toast.LENGTH_SHORT).show();
            return;
        }

        _loginButton.setEnabled(false);

        Map<String, String> params = new HashMap<>();
        params.put("swm", "login");
        params.put("Mail", email);
        params.put("Password", password);
        params.put("regid", ChatLibrary.getToken());
        params.put("dtype", "0");

        RequestQueue requestQueue = App.getInstance().getRequestQueue();

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray V = response.getJSONObject("data").getJSONArray("V");

                    for (int i = 0; i < V.length(); i++) {
                        JSONObject j = V.getJSONObject(i);

                        Msg = j.getString("Msg");
                        Message = j.getString("Message");

                        if (!Msg.equals("0")) {
                            String personName = j.getString("Person_Name");
                            String personImg = j.getString("Person_Img");
                            String isEnak = j.getString("Person_EnakId");

                            String chatUserId = SendBirdChatActivity.Helper.generateDeviceUUID(LoginActivity.this);

                            Person myPerson = new Person(j, email, password, chatUserId, personImg, isEnak);
                            App.setPerson(myPerson);

                            if (isEnak.equals("0"))
                                initChatUser(myPerson.getPerson_Id() + "_mds", "CHAT_PASSWORD_PLACEHOLDER", personName);
                            else
                                initChatUser(myPerson.getPerson_Id() + "_mde", "CHAT_PASSWORD_PLACEHOLDER", personName);

                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_LONG).show();
                            _loginButton.setEnabled(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.error_general, Toast.LENGTH_SHORT).show();
                    _loginButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                _loginButton.setEnabled(true);
            }
        });

        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);
    }

    /**
     * Chat registration as in SignupActivity: the chat REST API first, then the XMPP account.
     */
    private void initChatUser(final String userId, final String chatPassword, String nickname) {
        ApiRequests.registerUser(this, nickname, userId, chatPassword, ChatLibrary.getToken(), new Response.Listener<UserRegister>() {
            @Override
            public void onResponse(UserRegister response) {
                if (response.success) {
                    PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString("user_id", response.id).commit();
                    if (response.alreadyRegister) {
                        if (response.update) {
                            Utils.messageToUser(LoginActivity.this, "Kullanıcı Güncellendi");
                            new doRegister().execute(userId, chatPassword);
                        } else {
                            Utils.messageToUser(LoginActivity.this, "Böyle bir kullanıcı bulunmaktadır");
                        }
                    } else {
                        new doRegister().execute(userId, chatPassword);
                    }
                }
                AppLog.Log(TAG, "onResponse", String.valueOf(response.update));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Utils.messageToUser(LoginActivity.this, "Kullanıcı Oluşturulamadı");
            }
        });
    }

    private class doRegister extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(final String... params) {
            ChatLibrary.getXmppManager(new XmppConnectionListener() {
                @Override
                public void onConnected(XmppManager manager) {
                    if (manager != null && manager.createAccount(params[0], params[1])) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                        prefs.edit()
                                .putString("xmpp_jid", params[0] + "@" + getString(R.string.server))
                                .putString("xmpp_password", params[1])
                                .putBoolean("xmpp_logged_in", true)
                                .commit();
                        manager.mUsername = params[0];
                        manager.mPassword = params[1];
                        manager.performLogin(manager.mUsername, manager.mPassword);

                        AppLog.Log(TAG, "onConnected", "Kullanıcı Oluşturuldu");
                    } else {
                        AppLog.LogE(TAG, "onConnected", "XMPP kullanıcı oluşturulamadı");
                    }
                }

                @Override
                public void onConnectionFailed() {
                    AppLog.LogE(TAG, "onConnectionFailed", "Bağlantı Kurulamadı");
                }
            });
            return null;
        }
    }
}
