/*
 * Lets the user post a note between a from place and a to place. onCreate binds the views, fills
 * the status spinner and wires two autocomplete fields whose typing sends POST lookups; each reply
 * rebuilds that field's adapter and records name-to-id pairs in the shared ilceIds map. On save,
 * advert() maps the typed names back to ids through ilceIds, checks the form, status and location,
 * and posts a noteadd request. A positive Success reply shows a progress dialog and, three seconds
 * later, opens MainActivity. All network work goes through the app-wide Volley queue.
 */
package com.lorritia.mobildefter.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.utils.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeftereYaz extends AppCompatActivity {
    /**
     * Filled by ButterKnife.bind in onCreate through DeftereYaz$$ViewBinder; null before that call
     * and after unbind.
     */
    @Bind(R.id.details) EditText _detailsText;
    /**
     * Looked up with findViewById instead of being bound, so only onCreate sets it; advert() and
     * validate() read its text.
     */
    private AutoCompleteTextView _fromCityText;
    private AutoCompleteTextView _targetCityText;
    @Bind(R.id.btn_save) Button _saveButton;
    @Bind(R.id.durum_spinner) Spinner _durumSpinner;

    /**
     * Each adapter is replaced on every lookup reply, so a reference kept from earlier stops being
     * the one the field shows.
     */
    ArrayAdapter<String> dataIlce1Adapter;
    ArrayAdapter<String> dataIlce2Adapter;

    /**
     * Both id fields are overwritten row by row during lookups and then reset by advert() from
     * ilceIds, so only advert()'s value reaches the request.
     */
    String _fromCityTextId;
    String _targetCityTextId;
    /**
     * Name-to-id map filled by both lookups and never cleared; a name seen twice keeps the id from
     * the latest reply.
     */
    Map<String, String> ilceIds = new HashMap<String, String>();
    /**
     * Set to "1" or "2" by advert() from the spinner position just before it is sent as Type.
     */
    String durum;

    /**
     * Shared by both lookup callbacks; each reply assigns a fresh list, so the latest reply for
     * either field replaces it.
     */
    List<String> listIlce;


    /**
     * Single endpoint for lookups and saves; the swm parameter picks the operation.
     */
    String url="https://www.notebook-service.example/mobildefter/services.aspx";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deftere_yaz);
        // Must run after setContentView so the bound ids exist in the inflated layout.
        ButterKnife.bind(this);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.durum_array, R.layout.spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        _durumSpinner.setAdapter(adapter);

        setInitialConfiguration();

        _fromCityText = (AutoCompleteTextView) findViewById(R.id.fromCity);
        _fromCityText.setDropDownBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
        // listIlce is still null on first creation, so this gives the first adapter a non-null,
        // initially empty list.
        if (listIlce == null) {
            listIlce = new ArrayList<String>();
        }
        dataIlce1Adapter = new ArrayAdapter <String>(this, android.R.layout.simple_list_item_1, listIlce);
        dataIlce1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Threshold 1 lets the dropdown open from one character, but lookups start only at three,
        // so early typing filters whatever list the field already holds.
        _fromCityText.setThreshold(1);
        _fromCityText.setAdapter(dataIlce1Adapter);
        _fromCityText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String newText = s.toString();

                // Every change from the third character on sends its own request. For example,
                // typing "ank" sends one, and each further key sends another; replies can arrive
                // in any order, and the last to arrive fills the list.
                if (newText.length()>2){
                    getIlce(newText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        _targetCityText = (AutoCompleteTextView) findViewById(R.id.targetCity);
        _targetCityText.setDropDownBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
        if (listIlce == null) {
            listIlce = new ArrayList<String>();
        }
        // Starts on the same list object as the first adapter; after the first lookup each field
        // gets its own new list.
        dataIlce2Adapter = new ArrayAdapter <String>(this, android.R.layout.simple_list_item_1, listIlce);
        dataIlce2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _targetCityText.setThreshold(1);
        _targetCityText.setAdapter(dataIlce2Adapter);
        _targetCityText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String newText = s.toString();

                // Same three-character rule as the origin field, but results go to getTargetIlce
                // and the second adapter.
                if (newText.length()>2){
                    getTargetIlce(newText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });





        // Saving starts only from this click; advert() can still stop on validation, status or
        // location before any request.
        _saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advert();
            }
        });
    }

    /**
     * getSupportActionBar() returns the toolbar only after setSupportActionBar, so the title must
     * be set after that call.
     */
    private void setInitialConfiguration() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.deftere_yaz);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation icon goes through onBackPressed, so it gets the same exit
                // animation as the back key.
                onBackPressed();
            }
        });
    }

    /**
     * Posts a distinctlist2 lookup for q. On reply, each row of data.V gives a suggestion from
     * Column1 and an id from District_Id.
     */
    private void getIlce(final String q) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("swm", "distinctlist2");
        params.put("key", q);
        params.put("typ", "1");
        // App-wide queue; the request runs in the background and the listeners fire later,
        // possibly after the user has typed more.
        RequestQueue requestQueue = App.getInstance().getRequestQueue();

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray arr = data.getJSONArray("V");
                            // A fresh list per reply; an empty V array leaves the dropdown with no
                            // entries.
                            listIlce = new ArrayList<String>();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject temp = arr.getJSONObject(i);
                                _fromCityTextId = temp.getString("District_Id");
                                String ilce = temp.getString("Column1");

                                System.out.println("id:"+_fromCityTextId);

                                listIlce.add(ilce);
                                // Records the pair so advert() can turn the chosen text back into
                                // an id; a duplicate name overwrites the earlier id.
                                ilceIds.put(ilce, _fromCityTextId);
                            }
                            // Volley normally delivers replies on the main thread, so this only
                            // queues the adapter swap behind the current work.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Building a new adapter instead of editing the old one makes
                                    // the field show exactly this reply's list.
                                    dataIlce1Adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, listIlce);
                                    dataIlce1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    _fromCityText.setThreshold(1);
                                    _fromCityText.setAdapter(dataIlce1Adapter);
                                    dataIlce1Adapter.notifyDataSetChanged();
                                }
                            });


                        } catch (Exception e) {
                            // A missing key or wrong type aborts the whole reply; the field keeps
                            // its old adapter and no message is shown.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only shows a short toast; the typed text is left as it
                // is.
                Toast.makeText(DeftereYaz.this, "Bir hata olu\u015ftu!", Toast.LENGTH_SHORT).show();
            }
        });

        // add the request object to the queue to be executed
        jsObjRequest.setShouldCache(false);
        // Caching is off, so the same key typed twice is sent to the server again.
        requestQueue.add(jsObjRequest);
    }

    /**
     * Same request and parsing as getIlce, but fills dataIlce2Adapter for the target field; both
     * methods write into ilceIds and listIlce.
     */
    private void getTargetIlce(final String q) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("swm", "distinctlist2");
        params.put("key", q);
        params.put("typ", "1");
        RequestQueue requestQueue = App.getInstance().getRequestQueue();

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray arr = data.getJSONArray("V");
                            listIlce = new ArrayList<String>();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject temp = arr.getJSONObject(i);
                                _targetCityTextId = temp.getString("District_Id");
                                String ilce = temp.getString("Column1");

                                System.out.println("id:"+_targetCityTextId);

                                listIlce.add(ilce);
                                // The target field's pairs go into the same map, so a name is
                                // resolved the same way in either field.
                                ilceIds.put(ilce, _targetCityTextId);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    dataIlce2Adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, listIlce);
                                    dataIlce2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    _targetCityText.setThreshold(1);
                                    _targetCityText.setAdapter(dataIlce2Adapter);
                                    dataIlce2Adapter.notifyDataSetChanged();
                                }
                            });


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(DeftereYaz.this, "Bir hata olu\u015ftu!", Toast.LENGTH_SHORT).show();
            }
        });

        // add the request object to the queue to be executed
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);
    }

    /**
     * Resolves both typed names through ilceIds before validation; a name no lookup has returned
     * maps to null, and FromPlace or ToPlace then gets null.
     */
    private void advert() {
        String fromCity = _fromCityText.getText().toString();
        String targetCity = _targetCityText.getText().toString();
        _fromCityTextId = ilceIds.get(fromCity);
        _targetCityTextId = ilceIds.get(targetCity);

        String details = _detailsText.getText().toString();
        // validate() marks every empty field before it returns, so the user sees all the problems
        // at once.
        if (!validate()) {
            onRegistrationFailed();
            return;
        }
        else {

            // Position 0 counts as no choice. For example, position 2 sends Type "2", while
            // position 0 shows a toast and stops with no request.
            if(_durumSpinner.getSelectedItemPosition() ==1 ){
                durum="1";
            }
            else if(_durumSpinner.getSelectedItemPosition() ==2 ){
                durum="2";
            }
            else{
                Toast.makeText(this, "L\u00fctfen durumunuzu se\u00e7iniz!", Toast.LENGTH_LONG).show();
                _durumSpinner.setFocusable(true);
                return;
            }

            // Lokasyon info
            String longi;
            String lat;
            try {
                // Any exception while reading the location, including a null from getMyLoc(), is
                // caught below and aborts the save with a toast.
                longi = new Double(App.getInstance().getMyLoc().longitude).toString();
                lat = new Double(App.getInstance().getMyLoc().latitude).toString();
            } catch (Exception e) {
                Toast.makeText(this, "Konumunuz tespit edilemedi. L\u00fctfen konum servislerini aktif hale getiriniz!", Toast.LENGTH_LONG).show();
                return;
            }


            Map<String, String> params = new HashMap<String, String>();
            params.put("swm", "noteadd");
            params.put("Type", durum);
            params.put("FromPlace", _fromCityTextId);
            params.put("ToPlace", _targetCityTextId);
            params.put("Note", details);
            // Caption and MainImage are sent empty because this screen collects neither.
            params.put("Caption", "");
            params.put("MainImage", "");

            //users id
            params.put("UserId", App.getInstance().getPerson().getPerson_Id());
            // konum
            params.put("Longi", longi);
            params.put("Lat", lat);


            RequestQueue requestQueue = App.getInstance().getRequestQueue();

            // Same endpoint as the lookups, with swm set to noteadd.
            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            System.out.println(response);

                            try {
                                JSONObject data = response.getJSONObject("data");
                                JSONArray arr = data.getJSONArray("V");

                                // Each row of V is checked; a reply with an empty V triggers
                                // neither success nor failure.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject temp = arr.getJSONObject(i);
                                    // A missing or negative Success is a failed save.
                                    String success = temp.optString("Success", null);

                                    // For example, a Success of "-1" fails, while "12" takes the
                                    // success path.
                                    if(success==null || success.startsWith("-")){
                                        onRegistrationFailed();
                                    }
                                    else {

                                        // Tied to this activity; only the delayed task dismisses
                                        // it.
                                        final ProgressDialog progressDialog = new ProgressDialog(DeftereYaz.this,
                                                R.style.AppTheme_Dark_Dialog);
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setMessage("Defter Olu\u015fturuluyor...");
                                        progressDialog.show();

                                        // The Handler posts to the looper of the thread running
                                        // this callback; after 3000 ms the task opens MainActivity
                                        // and then dismisses the dialog.
                                        new Handler().postDelayed(
                                                new Runnable() {
                                                    public void run() {
                                                        onRegistrationSuccess();
                                                        progressDialog.dismiss();

                                                    }
                                                }, 3000);


                                    }
                                }


                            } catch (Exception e) {
                                // A malformed save reply is only logged; the user gets no message.
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed save request only shows a short toast; the form keeps its contents,
                    // so the user can try again.
                    Toast.makeText(getApplicationContext(), "Bir hata olu\u015ftu!", Toast.LENGTH_SHORT).show();
                }
            });

            // add the request object to the queue to be executed
            jsObjRequest.setShouldCache(false);
            requestQueue.add(jsObjRequest);



        }
    }

    /**
     * Starts MainActivity without finishing this one, so back returns to the form.
     */
    private void onRegistrationSuccess() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }

    /**
     * Used both for failed validation and for a failed server reply.
     */
    private void onRegistrationFailed() {
        Toast.makeText(getBaseContext(), "Kay\u0131t Ba\u015far\u0131s\u0131z", Toast.LENGTH_LONG).show();
    }

    /**
     * Checks only that the three text fields are non-empty; advert() checks the status afterwards.
     */
    private boolean validate() {
        boolean valid = true;

        String details = _detailsText.getText().toString();
        String fromCity =_fromCityText.getText().toString();
        String targetCity = _targetCityText.getText().toString();


        if (details.isEmpty()) {
            _detailsText.setError("Detay bo\u015f olamaz");
            valid = false;
        } else {
            // Passing null removes an error left by an earlier failed attempt.
            _detailsText.setError(null);
        }

        if (fromCity.isEmpty()) {
            _fromCityText.setError("\u0130l\u00e7e bilgisini giriniz");
            valid = false;
        } else {
            _fromCityText.setError(null);
        }
        if (targetCity.isEmpty()) {
            _targetCityText.setError("\u0130l\u00e7e bilgisini giriniz");
            valid = false;
        } else {
            _targetCityText.setError(null);
        }
        return valid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the normal back handling so the finishing activity uses these animations; the
        // toolbar icon also comes through here.
        overridePendingTransition(R.anim.fade_forward,R.anim.slide_out_right);
    }
}
