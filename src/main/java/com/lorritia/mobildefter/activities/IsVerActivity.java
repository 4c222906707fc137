/*
 * Collects a moving-job offer from a form and posts it to the service at service_url as a
 * "jobfortruck_add" request. onCreate wires the views: bulundugu_ilce and gidecegi_ilce fetch
 * district suggestions from the same service once their text passes two characters, and the two
 * date fields open DatePickerDialogs when touched. Three MaterialSpinners take room and floor
 * choices from string arrays. Both suggestion lookups fill the shared map ilceIds, from suggestion
 * text to District_Id, and IsService reads it to turn the two field texts into the dist1 and dist2
 * ids. A response carrying a nonzero NewId shows a progress dialog for three seconds and then
 * opens IslerimList.
 */
package com.lorritia.mobildefter.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.utils.AppPreferences;
import com.lorritia.mobildefter.utils.CustomRequest;
import com.lorritia.mobildefter.utils.UtilsUI;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the touch listener for both date fields. onTouch and onFocusChange pick the dialog to
 * show by comparing the view with fromDateEtxt and toDateEtxt.
 */
public class IsVerActivity extends AppCompatActivity  implements View.OnTouchListener, View.OnFocusChangeListener {

    ProgressDialog pd;
    AppPreferences appPreferences;
    /**
     * Read from the "NoteId" intent extra and sent unchanged as the NoteId parameter. It is null
     * when the extra is absent.
     */
    String NoteId;
    /**
     * Read from R.string.service_url in onCreate. Every request in this class posts to it, and the
     * swm parameter chooses the operation.
     */
    public String service_url;
    MaterialSpinner oda_sayisi;
    MaterialSpinner kat_sayisi;
    MaterialSpinner gidecegi_kat_sayisi;

    private AutoCompleteTextView bulundugu_ilce, gidecegi_ilce, bulundugu_mahalle, gidecegi_mahalle;

    private EditText fromDateEtxt, toDateEtxt;
    private TextView tasima_fiyati;

    private DatePickerDialog fromDatePickerDialog, toDatePickerDialog;

    /**
     * After each lookup's loop these hold the id of the last row read. IsService replaces both
     * from ilceIds before sending, so only the values it looks up reach the request.
     */
    private String _fromCityTextId, _targetCityTextId;
    /**
     * Both getIlce and getTargetIlce fill this map, so a text suggested to either field resolves
     * for both. A repeated text keeps the id stored last. Entries are only added or overwritten,
     * not removed.
     */
    private Map<String, String> ilceIds = new HashMap<String, String>();

    private SimpleDateFormat dateFormatter;

    private String tasima_fiyati_string, bulundugu_ilce_string, gidecegi_ilce_string;
    private String oda_sayisi_string;

    ArrayAdapter<String> dataIlce1Adapter, dataIlce2Adapter;
    ArrayAdapter<String> dataMahalle1Adapter,dataMahalle2Adapter;
    String ihaleType = "";

    JSONObject ihale;
    String ihaleJson = "";
    boolean isEdit = false;
    /**
     * Set as the action bar title in onCreate.
     */
    String ihaleName = "Fiyat Teklifi Al";

    List<String> listIlce;
    List<String> listKatSayisi;
    List<String> listOdaSayisi;
    List<String> listEsyaNasil;
    List<String> listIlceGidecegi;
    List<String> listMahalle;
    List<String> listGidecegiMahalle;
    List<String> listIlceIDs;
    List<String> listMahalleIDs;
    List<String> listKatSayisiIDs;
    List<String> listIlceGidecegiIDs;
    List<String> listGidecegiMahalleIDs;
    List<String> listOdaSayisiIDs;
    List<String> listEsyaNasilIDs;

    String tIlceID = "";
    String gIlceID = "";
    String tMahalleID = "";
    String gMahalleID = "";
    String odaSayisiID = "";
    String tKatID = "";
    String gKatID = "";
    String tNasilID = "";
    String gNasilID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_is_ver);
        super.onCreate(savedInstanceState);
        pd = new ProgressDialog(this);
        // Must be assigned before setInitialConfiguration, which reads the primary color and the
        // navigation-bar preference from it.
        appPreferences = App.getAppPreferences();

        NoteId = getIntent().getStringExtra("NoteId");
        service_url = getString(R.string.service_url);

        //inits
        ihaleType = getIntent().getStringExtra("type");

        //action bar
        setInitialConfiguration();

        // Runs after setInitialConfiguration has installed the toolbar with setSupportActionBar,
        // so the title lands on that toolbar.
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setTitle(ihaleName);
        }

        //job data

        ihaleJson = getIntent().getStringExtra("ihale");
        // When the "ihale" extra is present it is parsed and isEdit is set. Malformed JSON shows
        // the general error toast and calls finish().
        if(ihaleJson!=null){
            try {
                ihale = new JSONObject(ihaleJson);
                isEdit = true;
            } catch (JSONException e) {
                Toast.makeText(this,getResources().getString(R.string.error_general),Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        tasima_fiyati = (EditText) findViewById(R.id.tasima_fiyati);

        // Formats year, month and day separated by dots, with month and day padded to two digits.
        // Locale.US keeps the output independent of the device locale.
        dateFormatter = new SimpleDateFormat("yyyy.MM.dd", Locale.US);

        fromDateEtxt = (EditText) findViewById(R.id.etxt_fromdate);
        // TYPE_NULL keeps the soft keyboard from opening, so the field is filled through its date
        // picker.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);

        toDateEtxt = (EditText) findViewById(R.id.etxt_todate);
        toDateEtxt.setInputType(InputType.TYPE_NULL);

        // Must follow both findViewById calls above, because it registers listeners on those two
        // fields.
        setDateTimeField();

        bulundugu_ilce = (AutoCompleteTextView) findViewById(R.id.bulundugu_ilce);
        bulundugu_ilce.setDropDownBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
        // On first creation listIlce is null here. Both adapters are then built over this same
        // empty list until a lookup gives each field an adapter of its own.
        if(listIlce==null){
            listIlce = new ArrayList<>();

        }
        dataIlce1Adapter = new ArrayAdapter<String>(IsVerActivity.this,
                android.R.layout.simple_list_item_1, listIlce);
        dataIlce1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bulundugu_ilce.setThreshold(1);//will start working from first character
        bulundugu_ilce.setAdapter(dataIlce1Adapter);//setting the adapter data into the AutoCompleteTextView
        bulundugu_ilce.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newText = s.toString();
                // Network lookups start at the third character and fire again on every later
                // change. setThreshold(1) only filters the list already loaded. Each call is a
                // request of its own, so responses can arrive out of order and the last one to
                // arrive wins.
                if(newText.length()> 2) {
                    getIlce(newText);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        gidecegi_ilce = (AutoCompleteTextView) findViewById(R.id.gidecegi_ilce);
        gidecegi_ilce.setDropDownBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
        if(listIlce==null){
            listIlce = new ArrayList<>();

        }
        dataIlce2Adapter = new ArrayAdapter<String>(IsVerActivity.this,
                android.R.layout.simple_list_item_1, listIlce);
        dataIlce2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gidecegi_ilce.setThreshold(1);//will start working from first character
        gidecegi_ilce.setAdapter(dataIlce2Adapter);//setting the adapter data into the AutoCompleteTextView
        gidecegi_ilce.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newText = s.toString();
                // Uses the same three-character rule as the first field. Each later change starts
                // a separate getTargetIlce request.
                if(newText.length()> 2) {
                    getTargetIlce(newText);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        Button imageButton_teklif = (Button) findViewById(R.id.imageButton_teklif);

        oda_sayisi = (MaterialSpinner) findViewById(R.id.oda_sayisi);
        kat_sayisi = (MaterialSpinner) findViewById(R.id.kat_sayisi);
        gidecegi_kat_sayisi = (MaterialSpinner) findViewById(R.id.gidecegi_kat_sayisi);

        // Choices come from R.array.oda_sayisi_array. IsService strips parts of the chosen text
        // before sending it.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.oda_sayisi_array, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        oda_sayisi.setAdapter(adapter);


        ArrayAdapter<CharSequence> adapter_kat = ArrayAdapter.createFromResource(this, R.array.kat_sayisi_array, R.layout.spinner_item);
        adapter_kat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        kat_sayisi.setAdapter(adapter_kat);
        // Both floor spinners share one adapter, so they list the same choices while keeping
        // separate selections.
        gidecegi_kat_sayisi.setAdapter(adapter_kat);

        imageButton_teklif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads every form field at tap time and posts them in one request.
                IsService();
            }
        });

    }

    private void setInitialConfiguration() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the toolbar's navigation icon through onBackPressed, so it plays the same
                // exit animation as the system back button.
                onBackPressed();
            }
        });
        toolbar.setTitleTextColor(Color.argb(255,255,255,255));

        //Customizing Android status bar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // let the window draw the system bar backgrounds:
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            getWindow().setStatusBarColor(UtilsUI.darker(appPreferences.getPrimaryColorPref(),0.8));
            //change action bar color
            toolbar.setBackgroundColor(appPreferences.getPrimaryColorPref());
            //android navigation bar color
            if(!appPreferences.getNavigationBlackPref()){
                // Only applies when getNavigationBlackPref is false. Otherwise the navigation bar
                // keeps its default color.
                getWindow().setNavigationBarColor(appPreferences.getPrimaryColorPref());
            }
        }
    }

    //get ilce list
    private void getIlce(String q){
        // Posts swm=distinctlist with the typed text as key. On success it rebuilds listIlce from
        // data.V, pairs each row's Column1 text with its District_Id in ilceIds, and gives
        // bulundugu_ilce a new adapter over that list.
        Map<String,String> params = new HashMap<String, String>();
        params.put("swm","distinctlist");
        params.put("key",q);

        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,service_url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String street;
                try {
                    // A missing key or a wrongly typed value throws into the catch below, which
                    // only prints the trace. The field then keeps its previous adapter, even if
                    // listIlce already points at a partly filled list.
                    JSONArray V = response.getJSONObject("data").getJSONArray("V");
                    // listIlce is the same field that getTargetIlce reassigns, so it holds
                    // whichever list was built last. Each field's adapter keeps the list it was
                    // given.
                    listIlce = new ArrayList<String>();
                    for (int i=0; i < V.length(); i++) {
                        JSONObject j = V.getJSONObject(i);
                        // Each suggestion's District_Id is kept under its text; IsService sends
                        // the one of the suggestion picked as dist1.
                        _fromCityTextId = j.getString("District_Id");
                        street = j.getString("Column1");
                        System.out.println("id:"+_fromCityTextId);
                        listIlce.add(street);
                        // For example, rows {Column1:"A", District_Id:"7"} and then {Column1:"A",
                        // District_Id:"9"} leave "A" mapped to "9".
                        ilceIds.put(street, _fromCityTextId);
                    }
                    //Add all search results into autocompletetextview
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // A new adapter is set instead of updating the old one, because the
                            // old adapter still wraps the list that listIlce pointed to before
                            // this response.
                            dataIlce1Adapter = new ArrayAdapter<String>(getApplicationContext(),
                                    android.R.layout.simple_list_item_1, listIlce);
                            dataIlce1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            bulundugu_ilce.setThreshold(1);
                            bulundugu_ilce.setAdapter(dataIlce1Adapter);
                            dataIlce1Adapter.notifyDataSetChanged();
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors only show a toast, and the current suggestions stay as
                // they were.
                Toast.makeText(IsVerActivity.this,"Bir hata oluştu!",Toast.LENGTH_SHORT).show();
            }

        });

        // Tells Volley to skip its response cache, so a repeated key still reaches the service.
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);
    }

    //get targetilce list
    private void getTargetIlce(String q){
        // Sends the same request and parses it the same way as getIlce. The results go to
        // gidecegi_ilce through dataIlce2Adapter, and the ids go to _targetCityTextId.
        Map<String,String> params = new HashMap<String, String>();
        params.put("swm","distinctlist");
        params.put("key",q);

        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,service_url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String street;
                try {
                    JSONArray V = response.getJSONObject("data").getJSONArray("V");
                    listIlce = new ArrayList<String>();
                    for (int i=0; i < V.length(); i++) {
                        JSONObject j = V.getJSONObject(i);
                        // As in the origin lookup; IsService sends the picked one as dist2.
                        _targetCityTextId = j.getString("District_Id");
                        street = j.getString("Column1");
                        System.out.println("id:"+_targetCityTextId);
                        listIlce.add(street);
                        ilceIds.put(street, _targetCityTextId);
                    }
                    //Add all search results into autocompletetextview
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dataIlce2Adapter = new ArrayAdapter<String>(getApplicationContext(),
                                    android.R.layout.simple_list_item_1, listIlce);
                            dataIlce2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            gidecegi_ilce.setThreshold(1);
                            gidecegi_ilce.setAdapter(dataIlce2Adapter);
                            dataIlce2Adapter.notifyDataSetChanged();
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(IsVerActivity.this,"Bir hata oluştu!",Toast.LENGTH_SHORT).show();
            }

        });

        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);
    }

    /**
     * Registers this activity as the touch listener of both date fields and builds the two
     * dialogs. Both dialogs start at the date read once here when the method runs.
     */
    private void setDateTimeField() {
        fromDateEtxt.setOnTouchListener(this);
        toDateEtxt.setOnTouchListener(this);

        Context context = this;
        // Samsung devices on API 21 or 22 get a ContextThemeWrapper with Theme_Holo_Light_Dialog.
        // All others use the activity itself as the dialog context.
        if (isBrokenSamsungDevice()) {
            context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
        }

        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based like Calendar's month field, so it passes through
                // unchanged, and the formatter prints it one-based. The time of day from
                // getInstance stays, but the pattern leaves it out.
                newDate.set(year, monthOfYear, dayOfMonth);
                fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        toDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * True only when the manufacturer string equals "samsung", ignoring case, and the SDK level is
     * 21 or 22.
     */
    private static boolean isBrokenSamsungDevice() {
        return (Build.MANUFACTURER.equalsIgnoreCase("samsung")
                && isBetweenAndroidVersions(
                Build.VERSION_CODES.LOLLIPOP,
                Build.VERSION_CODES.LOLLIPOP_MR1));
    }

    private static boolean isBetweenAndroidVersions(int min, int max) {
        // Both bounds are inclusive. With min 21 and max 22, SDK 21 and 22 match and 23 does not.
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Shows a field's dialog when that field gains focus. Losing focus does nothing.
        if(view==fromDateEtxt && hasFocus) {
            fromDatePickerDialog.show();
        }
        else if (view==toDateEtxt && hasFocus) {
            toDatePickerDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass. This class starts no activity for a result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Runs for every touch event on a date field, whether down, move or up, and each one calls
        // show().
        if(view==fromDateEtxt) {
            fromDatePickerDialog.show();
        }
        else if (view==toDateEtxt) {
            toDatePickerDialog.show();
        }
        // Returning true consumes the event, so the EditText does no touch handling of its own.
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first. overridePendingTransition then sets the
        // animations: fade_forward for the screen coming in and slide_out_right for this one
        // leaving.
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }
    //is gonder service
    private void IsService() {
        tasima_fiyati_string = tasima_fiyati.getText().toString();
        String date1 = fromDateEtxt.getText().toString();
        String date2 = toDateEtxt.getText().toString();
        // A floor label of "Zemin" is sent as "0". Any other label is sent as displayed.
        String kat_sayisi_str = kat_sayisi.getSelectedItem().toString();
        String kat_sayisi_str_2 = gidecegi_kat_sayisi.getSelectedItem().toString();

        if(kat_sayisi_str.equals("Zemin")){
            kat_sayisi_str = "0";
        }
        if(kat_sayisi_str_2.equals("Zemin")){
            kat_sayisi_str_2 = "0";
        }

        oda_sayisi_string = oda_sayisi.getSelectedItem().toString();
        // Example traces: "3+1" becomes "3" at this replace. "1+0" contains no "+1", so it reaches
        // the next replace and becomes "0". "5++" loses "++" at the third replace and becomes "5".
        oda_sayisi_string = oda_sayisi_string.replace("+1","");
        oda_sayisi_string = oda_sayisi_string.replace("1+0","0");
        oda_sayisi_string = oda_sayisi_string.replace("++","");

        Map<String,String> params = new HashMap<String, String>();
        params.put("swm","jobfortruck_add");
        params.put("PersonId",App.getPerson().getPerson_Id());
        params.put("NoteId",NoteId);
        params.put("price",tasima_fiyati_string);
        // dist1 and dist2 are the ids of the suggestions now in the fields; null for other text.
        _fromCityTextId = ilceIds.get(bulundugu_ilce.getText().toString());
        _targetCityTextId = ilceIds.get(gidecegi_ilce.getText().toString());
        params.put("dist1",_fromCityTextId);
        params.put("dist2",_targetCityTextId);
        params.put("price",tasima_fiyati_string);
        params.put("room",oda_sayisi_string);
        params.put("floor1",kat_sayisi_str);
        params.put("floor2",kat_sayisi_str_2);
        params.put("dt1",date1);
        params.put("dt2",date2);

        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,service_url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                try {
                    // Each row of data.V is checked separately, so a response with several rows
                    // can show several toasts or dialogs.
                    JSONArray V = response.getJSONObject("data").getJSONArray("V");
                    for (int i=0; i < V.length(); i++) {
                        JSONObject j = V.getJSONObject(i);
                        // A missing NewId, or "0", is a failed insert.
                        String success = j.optString("NewId", null);
                        if(success==null || success.equals("0")) {
                            onRegistrationFailed();
                        }else{
                            // The dialog stays up for a fixed 3000 ms after the response. Then
                            // onRegistrationSuccess opens IslerimList and the dialog is dismissed.
                            final ProgressDialog progressDialog = new ProgressDialog(IsVerActivity.this, R.style.AppTheme_Dark_Dialog);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage("Teklif Gönderiliyor...");
                            progressDialog.show();

                            // The no-argument Handler binds to the looper of the thread running
                            // onResponse, and the Runnable runs there after the delay.
                            new Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            onRegistrationSuccess();
                                            progressDialog.dismiss();
                                        }
                                    }, 3000);
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
            }

        });

        // Sent without Volley caching, like the lookups, so each tap posts to the service.
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);

    }

    private void onRegistrationFailed() {
        // Shows a long toast and leaves the form as filled, so the same values can be sent again.
        Toast.makeText(getBaseContext(), "İşlem Başarısız", Toast.LENGTH_LONG).show();
    }

    private void onRegistrationSuccess() {
        // Opens IslerimList without finishing this activity, so going back from there returns to
        // this form.
        Intent intent = new Intent(getApplicationContext(),IslerimList.class);
        startActivity(intent);
    }
}
