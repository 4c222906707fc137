/*
 * Shows one offer's details, taken entirely from Intent extras, and lets the user accept or reject
 * it through a confirmation dialog, dial the contact, or open RatingActivity. onCreate binds the
 * views, sets up the toolbar and fills the views through getInformation, which onResume runs
 * again. getInformation also stores Id, NoteId, TFirm, RateType and OfferFirm in fields that the
 * click handlers read later. Accepting and rejecting post the same swm value and Id to service_url
 * through Volley, differing only in Vl. Each element of the reply's data.V array then leads either
 * to a failure toast or to closing the screen with a success toast.
 */
package com.lorritia.mobildefter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.utils.CustomRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View references and the identifiers read from the extras are instance fields so that the
 * anonymous listeners and Volley callbacks can still read them after onCreate returns.
 */
public class AracTeklifDetail extends AppCompatActivity {
    /**
     * Which of these text views get filled depends on the TrfrjId branch in getInformation: kat1,
     * kat2, oda_sayisi, tasima_fiyati and tv_dt are set only when TrfrjId is "0", and noteText
     * only otherwise.
     */
    TextView tv_title,
            tv_distname_1,
            tv_distname_2,
            tv_cityname_1,
            tv_cityname_2,
            tv_dt,
            oda_sayisi,
            kat1,
            kat2,
            date2,
            noteText,
            tv_rating_txt,
            tv_no,
            tv_yetkili,
            tv_price,
            tv_name,
            tasima_fiyati;
    Button btnIsiAl,
            btnIsiReddet,
            rateDriver;

    ImageView ivCall, ivUserProfile;
    /**
     * Containers whose visibility getInformation toggles: teklifBtnLayout against ratingLayout by
     * Status, and the other four by TrfrjId.
     */
    LinearLayout teklifBtnLayout,
            ll_teklifTarihi,
            ll_fiyatTeklifi,
            ll_yukDetay,
            ll_aracDetay,
            ratingLayout;

    RatingBar ratingBar;

    /**
     * service_url is read once in onCreate and used by both request methods. Id, NoteId, TFirm,
     * RateType and OfferFirm are read again outside getInformation. The rest are set and read only
     * inside getInformation.
     */
    String service_url,
            Id,
            NoteId,
            RtCnt,
            TFirm,
            RateType,
            TrfrjId,
            Rating,
            RatingTxt,
            OfferFirm;

    /**
     * Float copy of Rating for the RatingBar, while the text line keeps the original string.
     */
    float RatingFloat;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arac_teklif_detail);

        // Must be set before either request method can run, because both post to this URL.
        service_url = this.getString(R.string.service_url);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_distname_1 = (TextView) findViewById(R.id.tv_distname_1);
        tv_distname_2 = (TextView) findViewById(R.id.tv_distname_2);
        tv_cityname_1 = (TextView) findViewById(R.id.tv_cityname_1);
        tv_cityname_2 = (TextView) findViewById(R.id.tv_cityname_2);
        tv_dt = (TextView) findViewById(R.id.tv_dt);
        oda_sayisi = (TextView) findViewById(R.id.oda_sayisi);
        kat1 = (TextView) findViewById(R.id.kat1);
        kat2 = (TextView) findViewById(R.id.kat2);
        teklifBtnLayout = (LinearLayout) findViewById(R.id.teklifBtnLayout);
        ll_teklifTarihi = (LinearLayout) findViewById(R.id.ll_teklifTarihi);
        ll_fiyatTeklifi = (LinearLayout) findViewById(R.id.ll_fiyatTeklifi);
        ivUserProfile = (ImageView) findViewById(R.id.ivUserProfile);
        tv_name = (TextView) findViewById(R.id.tv_name);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        tv_rating_txt = (TextView) findViewById(R.id.tv_rating_txt);
        tv_price = (TextView) findViewById(R.id.tv_price);
        btnIsiAl = (Button) findViewById(R.id.btnIsiAl);
        btnIsiReddet = (Button) findViewById(R.id.btnIsiReddet);
        tv_yetkili = (TextView) findViewById(R.id.tv_yetkili);
        tv_no = (TextView) findViewById(R.id.tv_no);
        tasima_fiyati = (TextView) findViewById(R.id.tasima_fiyati);
        noteText = (TextView) findViewById(R.id.noteText);
        ll_yukDetay = (LinearLayout) findViewById(R.id.ll_yukDetay);
        ll_aracDetay = (LinearLayout) findViewById(R.id.ll_aracDetay);
        ratingLayout = (LinearLayout) findViewById(R.id.ratingLayout);
        rateDriver = (Button) findViewById(R.id.rateDriver);
        ivCall = (ImageView) findViewById(R.id.ivCall);
        // Runs after every view is bound, because getInformation writes into them. onResume calls
        // getInformation again right after onCreate, reading the same Intent, so the views end up
        // with the same values.
        setInitialConfiguration();
        getInformation();

        ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the Intent at click time, not from tv_no. ACTION_DIAL
                // only opens the dialer with the number filled in and does not place the call.
                String tel = getIntent().getStringExtra("PersonPhone");
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + tel));

                startActivity(intent);
            }
        });

        btnIsiAl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The network call happens only through the positive button, and the negative
                // button just dismisses the dialog.
                new AlertDialog.Builder(AracTeklifDetail.this)
                        .setTitle("İşi Al")
                        .setMessage("İşi almayı Onaylıyor musunuz?")
                        .setPositiveButton(R.string.evet, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                IsOnayService();
                            }
                        })
                        .setNegativeButton(R.string.hayir, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        btnIsiReddet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same confirmation flow as the button above, except that the positive choice
                // calls IsReddiService, which sends Vl "0".
                new AlertDialog.Builder(AracTeklifDetail.this)
                        .setTitle("İşi İptal Et")
                        .setMessage("İş İptal Etmeyi Onaylıyor musunuz?")
                        .setPositiveButton(R.string.evet, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                IsReddiService();
                            }
                        })
                        .setNegativeButton(R.string.hayir, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        rateDriver.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Forwards the identifiers captured in getInformation, so these fields must
                // already be set when the button is clicked.
                Intent i = new Intent(getApplicationContext(), RatingActivity.class);
                i.putExtra("TFirm", TFirm);
                i.putExtra("NoteId", NoteId);
                i.putExtra("RateType", RateType);
                i.putExtra("OfferFirm", OfferFirm);
                startActivity(i);
            }
        });
    }

    private void setInitialConfiguration() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns this toolbar here only because setSupportActionBar was
        // called on the line above.
        getSupportActionBar().setTitle(R.string.arac_detay);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the toolbar's navigation icon through the overridden onBackPressed, so it
                // gets the same exit animation as the system back key.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Called after super.onBackPressed so that the transition applies to this finishing
        // activity: fade_forward animates the screen being returned to and slide_out_right
        // animates this one.
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Refills the views on every resume. Nothing in this class replaces the Intent, so each
        // call shows the same values.
        getInformation();
    }

    private void getInformation() {
        // Rating, Status and TrfrjId must be present, because they are parsed or compared below.
        // The other extras only reach setText or string concatenation, where a missing one shows
        // as empty or as the text "null".
        Id = getIntent().getStringExtra("Id");
        String Date1 = getIntent().getStringExtra("Date1");
        String Date2 = getIntent().getStringExtra("Date2");
        String CityName1 = getIntent().getStringExtra("CityName1");
        String CityName2 = getIntent().getStringExtra("CityName2");
        String NumberRooms = getIntent().getStringExtra("NumberRooms");
        String Floor1 = getIntent().getStringExtra("Floor1");
        String Floor2 = getIntent().getStringExtra("Floor2");
        NoteId = getIntent().getStringExtra("NoteId");
        String Price = getIntent().getStringExtra("Price");
        String PersonName = getIntent().getStringExtra("PersonName");
        String DistrictName1 = getIntent().getStringExtra("Districtname1");
        String DistrictName2 = getIntent().getStringExtra("Districtname2");
        String PersonPhone = getIntent().getStringExtra("PersonPhone");
        OfferFirm = getIntent().getStringExtra("OfferFirm");
        String Caption = getIntent().getStringExtra("Caption");
        String Note = getIntent().getStringExtra("Note");
        String Status = getIntent().getStringExtra("Status");
        TFirm = getIntent().getStringExtra("TFirm");
        RateType = getIntent().getStringExtra("RateType");
        TrfrjId = getIntent().getStringExtra("TrfrjId");
        Rating = getIntent().getStringExtra("Rating");
        RatingTxt = getIntent().getStringExtra("RatingTxt");
        RtCnt = getIntent().getStringExtra("RtCnt");

        // Rating must be a float string: "4.5" gives 4.5f. Anything else throws
        // NumberFormatException here, before any view is filled.
        RatingFloat = Float.parseFloat(Rating);

        // Status "1" hides teklifBtnLayout and shows the rating section. Any other value, "0"
        // included, does the reverse.
        if(Status.equals("1")){
            teklifBtnLayout.setVisibility(View.GONE);
            ratingLayout.setVisibility(View.VISIBLE);
        }else{
            teklifBtnLayout.setVisibility(View.VISIBLE);
            ratingLayout.setVisibility(View.GONE);
        }

        // TrfrjId "0" selects the layout with dates, floors, room count and price. Any other value
        // selects the note layout, and those fields are never set in that case.
        if (TrfrjId.equals("0")) {
            ll_yukDetay.setVisibility(View.GONE);
            ll_aracDetay.setVisibility(View.VISIBLE);
            ll_teklifTarihi.setVisibility(View.VISIBLE);
            ll_fiyatTeklifi.setVisibility(View.VISIBLE);
            tv_cityname_1.setText(CityName1);
            tv_cityname_2.setText(CityName2);
            tv_distname_1.setText(DistrictName1);
            tv_distname_2.setText(DistrictName2);
            // Joins both dates with a slash: Date1 "A" and Date2 "B" become "A/B".
            tv_dt.setText(Date1+"/"+Date2);
            tv_name.setText(OfferFirm);
            kat1.setText(Floor1);
            kat2.setText(Floor2);
            oda_sayisi.setText(NumberRooms);
            tasima_fiyati.setText(Price);
            tv_no.setText(PersonPhone);
            tv_yetkili.setText(PersonName);
            tv_title.setText(Caption);
            // With RatingTxt "R", Rating "4.5" and RtCnt "12", this reads "R 4.5 /  12", keeping
            // the two spaces after the slash from the literal.
            tv_rating_txt.setText(RatingTxt + " " + Rating +" /  " + RtCnt);
            ratingBar.setRating(RatingFloat);
        } else {
            ll_yukDetay.setVisibility(View.VISIBLE);
            ll_aracDetay.setVisibility(View.GONE);
            ll_teklifTarihi.setVisibility(View.GONE);
            ll_fiyatTeklifi.setVisibility(View.GONE);
            tv_cityname_1.setText(CityName1);
            tv_cityname_2.setText(CityName2);
            tv_distname_1.setText(DistrictName1);
            tv_distname_2.setText(DistrictName2);
            tv_name.setText(OfferFirm);
            tv_no.setText(PersonPhone);
            tv_yetkili.setText(PersonName);
            tv_title.setText(Caption);
            noteText.setText(Note);
            tv_rating_txt.setText(RatingTxt + " " + Rating +" /  " + RtCnt);
            ratingBar.setRating(RatingFloat);
        }
    }

    private void IsReddiService(){
        // These pairs are passed to CustomRequest with the POST, and swm names the server
        // operation.
        Map<String, String> params = new HashMap<String, String>();
        params.put("swm", "jobfortruck_confirm");
        params.put("Id",Id);
        // Same endpoint as IsOnayService; only Vl differs, with "0" for reject. Id comes from
        // getInformation, which onCreate runs before any button can be clicked.
        params.put("Vl","0");

        RequestQueue requestQueue = App.getInstance().getRequestQueue();

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, service_url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);

                        try {

                            JSONObject message = response.getJSONObject("data");

                            JSONArray mesaj = message.getJSONArray("V");
                            // Every entry in data.V triggers a callback. Several entries mean
                            // several toasts and repeated close calls, and an empty array shows
                            // nothing and leaves the screen open. A missing "data" or "V" throws
                            // JSONException into the catch below, also with no toast. A missing
                            // or empty "Msg" is a failure.
                            for (int i = 0; i< mesaj.length(); i++) {
                                JSONObject obj = mesaj.getJSONObject(i);
                                String success = obj.optString("Msg");
                                if(success.equals("")){
                                    onRegistrationFailed();
                                }else{
                                    onRegistrationSuccess();
                                }
                            }
                        }catch(Exception e){
                            // Catching Exception also covers anything thrown by the two callbacks
                            // inside the loop. Such errors are only printed.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached for Volley-level failures such as no connection or an error status. A
                // reply that arrives but fails to parse is handled in onResponse instead.
                Toast.makeText(getApplicationContext(),"Bir hata oluştu!",Toast.LENGTH_SHORT).show();
            }
        });

        // Disable caching
        jsObjRequest.setShouldCache(false);
        // Adding request to request queue
        requestQueue.add(jsObjRequest);
    }

    /**
     * Counterpart of IsReddiService with the same swm and Id but Vl "1". The reply is handled the
     * same way.
     */
    private void IsOnayService(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("swm", "jobfortruck_confirm");
        params.put("Id",Id);
        params.put("Vl","1");

        // The request goes on the app's one shared queue.
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, service_url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);

                        try {
                            JSONObject message = response.getJSONObject("data");
                            JSONArray mesaj = message.getJSONArray("V");
                            // Same per-entry handling as in IsReddiService: a non-empty Msg closes
                            // the screen with the success toast, and an empty or absent Msg shows
                            // the failure toast.
                            for (int i = 0; i< mesaj.length(); i++) {
                                JSONObject obj = mesaj.getJSONObject(i);
                                String success = obj.optString("Msg");
                                if(success.equals("")){
                                    onRegistrationFailed();
                                }else{
                                    onRegistrationSuccess();
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),"Bir hata oluştu!",Toast.LENGTH_SHORT).show();
            }
        });

        // Disable caching
        jsObjRequest.setShouldCache(false);
        // Adding request to request queue
        requestQueue.add(jsObjRequest);
    }

    private void onRegistrationFailed() {
        // Leaves the activity open, so the user can press either button again.
        Toast.makeText(getBaseContext(), "İşlem Başarısız", Toast.LENGTH_LONG).show();
    }
    private void onRegistrationSuccess() {
        // Calls the superclass directly, skipping the overridden onBackPressed, so this exit has
        // no custom transition. The toast still appears, because it is shown after the finish
        // starts and is not tied to this activity's window.
        super.onBackPressed();
        Toast.makeText(getBaseContext(), "İşlem Başarılı", Toast.LENGTH_LONG).show();
    }
}
