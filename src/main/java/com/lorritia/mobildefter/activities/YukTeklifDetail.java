/*
 * Shows one offer record passed through intent extras and lets the user accept or reject it.
 * onCreate binds the views, sets up the toolbar and fills the views through getInformation, which
 * onResume runs again. Both the accept and reject buttons open a confirmation dialog. Its positive
 * button posts truckforjob_confirm with the record Id and Vl "1" or "0" to service_url through the
 * app's shared Volley queue. Each entry in the response's data.V array then shows a failure toast
 * or leaves the screen on success. The Id field is set by getInformation and must be set before
 * either request is sent.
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

public class YukTeklifDetail extends AppCompatActivity {

    /**
     * Id is written by getInformation and read by both request methods. Rating, RatingTxt and
     * RtCnt hold the raw extra strings used for the rating label.
     */
    String service_url,Rating,RatingTxt,RtCnt,Id;
    /**
     * Numeric form of Rating, fed to the RatingBar.
     */
    float RatingFloat;
    TextView tv_title,tv_distname_1,tv_distname_2,tv_cityname_1,tv_cityname_2,tv_dt,tv_name,
            tv_rating_txt,tv_yetkili,tv_no,tv_price,
            tasima_fiyati;

    TextView oda_sayisi,kat1,kat2,noteText;
    /**
     * Holds the accept and reject buttons and is hidden when Status is "1".
     */
    LinearLayout teklifBtnLayout;
    RatingBar ratingBar;
    Button btnIsiAl, btnIsiReddet;
    ImageView ivUserProfile,ivCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuk_teklif_detail);

        service_url = getString(R.string.service_url);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_distname_1 = (TextView) findViewById(R.id.tv_distname_1);
        tv_distname_2 = (TextView) findViewById(R.id.tv_distname_2);
        tv_cityname_1 = (TextView) findViewById(R.id.tv_cityname_1);
        tv_cityname_2 = (TextView) findViewById(R.id.tv_cityname_2);
        tv_dt = (TextView) findViewById(R.id.tv_dt);
        noteText = (TextView) findViewById(R.id.noteText);

        teklifBtnLayout = (LinearLayout) findViewById(R.id.teklifBtnLayout);
        ivUserProfile = (ImageView)findViewById(R.id.ivUserProfile);
        tv_name = (TextView) findViewById(R.id.tv_name);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        tv_rating_txt = (TextView) findViewById(R.id.tv_rating_txt);
        tv_price = (TextView) findViewById(R.id.tv_price);
        btnIsiAl = (Button)findViewById(R.id.btnIsiAl);
        btnIsiReddet = (Button)findViewById(R.id.btnIsiReddet);
        tv_yetkili = (TextView)findViewById(R.id.tv_yetkili);
        tv_no = (TextView)findViewById(R.id.tv_no);

        tasima_fiyati = (TextView)findViewById(R.id.tasima_fiyati);

        ivCall = (ImageView) findViewById(R.id.ivCall);

        setInitialConfiguration();


            // onResume also runs right after onCreate, so the views are filled twice on first
            // start. Both passes read the same extras and set the same text.
            getInformation();


        ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the extras at click time. ACTION_DIAL only opens the
                // dialer with the number filled in and does not place the call.
                String tel = getIntent().getStringExtra("PersonPhone");
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse("tel:"+tel));
                startActivity(call);
            }
        });

        btnIsiAl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is sent only from the positive button. The negative button's empty
                // handler just lets the dialog close.
                new AlertDialog.Builder(YukTeklifDetail.this)
                        .setTitle("İşi Al")
                        .setMessage("İşi vermeyi onaylıyor musunuz?")

                        .setPositiveButton(R.string.evet, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                IsOnayService();
                            }
                        })
                        .setNegativeButton(R.string.hayir, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();


            }
        });
        btnIsiReddet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flow as accept, but the positive button calls IsReddiService, which sends
                // Vl "0".
                new AlertDialog.Builder(YukTeklifDetail.this)
                        .setTitle("İşi İptal Et")
                        .setMessage("İşi İptal Etmeyi Onaylıyor musunuz?")

                        .setPositiveButton(R.string.evet, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                IsReddiService();
                            }
                        })
                        .setNegativeButton(R.string.hayir, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();


            }
        });
    }

    private void setInitialConfiguration() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.yuk_detay);
        // Sends the up arrow through onBackPressed so the custom exit animation plays.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the fade and slide animation applies to this
        // activity's exit.
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the views from the same intent extras each time the screen returns to the
        // foreground.
        getInformation();
    }



    private void getInformation() {


        // Kept in a field because IsOnayService and IsReddiService send it as the Id parameter.
        Id = getIntent().getStringExtra("Id");
        String Date1 = getIntent().getStringExtra("Date1");
        String Date2 = getIntent().getStringExtra("Date2");
        String CityName1 = getIntent().getStringExtra("CityName1");
        String CityName2 = getIntent().getStringExtra("CityName2");
        String NumberRooms = getIntent().getStringExtra("NumberRooms");
        String Floor1 = getIntent().getStringExtra("Floor1");
        String Floor2 = getIntent().getStringExtra("Floor2");
        String CityId1 = getIntent().getStringExtra("CityId1");
        String CityId2 = getIntent().getStringExtra("CityId2");
        String NoteId = getIntent().getStringExtra("NoteId");
        String District1 = getIntent().getStringExtra("District1");
        String District2 = getIntent().getStringExtra("District2");
        String Price = getIntent().getStringExtra("Price");
        String RegDate = getIntent().getStringExtra("RegDate");
        String PersonName = getIntent().getStringExtra("PersonName");
        String Districtname1 = getIntent().getStringExtra("Districtname1");
        String Districtname2 = getIntent().getStringExtra("Districtname2");
        String PersonPhone = getIntent().getStringExtra("PersonPhone");
        String OfferFirm = getIntent().getStringExtra("OfferFirm");
        String PersonImg = getIntent().getStringExtra("PersonImg");
        String Caption = getIntent().getStringExtra("Caption");
        String Note = getIntent().getStringExtra("Note");
        String Status = getIntent().getStringExtra("Status");
        String StatusText = getIntent().getStringExtra("StatusText");
        String ConfirmDate = getIntent().getStringExtra("ConfirmDate");
        Rating = getIntent().getStringExtra("Rating");
        RatingTxt = getIntent().getStringExtra("RatingTxt");
        RtCnt = getIntent().getStringExtra("RtCnt");

        // Rating must be a numeric string. For example "4.5" becomes 4.5f. parseFloat throws on
        // null or non-numeric text.
        RatingFloat = Float.parseFloat(Rating);

        // Only the exact string "1" hides the accept and reject buttons, and every other value
        // shows them. Status must be non-null for equals to be called on it.
        if(Status.equals("1")) {
            teklifBtnLayout.setVisibility(View.GONE);
        } else {
            teklifBtnLayout.setVisibility(View.VISIBLE);
        }

        tv_cityname_1.setText(CityName1);
        tv_cityname_2.setText(CityName2);
        tv_distname_1.setText(Districtname1);
        tv_distname_2.setText(Districtname2);
        tv_name.setText(OfferFirm);
        tv_no.setText(PersonPhone);
        tv_yetkili.setText(PersonName);
        tv_title.setText(Caption);
        noteText.setText(Note);

        // With Rating "4.5" and RtCnt "12" the label reads RatingTxt followed by " 4.5 /  12".
        tv_rating_txt.setText(RatingTxt+" "+Rating+" /  "+RtCnt);
        ratingBar.setRating(RatingFloat);
    }



    /**
     * Posts a rejection for the current Id with Vl "0". Apart from that value it is identical to
     * IsOnayService, including the response handling.
     */
    private void IsReddiService() {

        Map<String, String> params = new HashMap<String, String>();

        // Handed to CustomRequest as the parameters of a POST to service_url.
        params.put("swm", "truckforjob_confirm");
        params.put("Id", Id);
        params.put("Vl", "0");

        // The app's one shared RequestQueue.
        RequestQueue requestQueue = App.getInstance().getRequestQueue();

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, service_url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                System.out.println(response);
                try {

                    // Expects a body of the form {"data":{"V":[{"Msg":...}]}}. A missing data or
                    // V throws JSONException, which is only printed, so the user sees no toast. An
                    // empty V array also shows nothing.
                    JSONArray ItemsArray = response.getJSONObject("data").getJSONArray("V");

                    // Each entry in V is handled on its own, so several entries produce several
                    // toasts and can call onRegistrationSuccess more than once.
                    for (int i = 0; i < ItemsArray.length(); i++) {

                        JSONObject item = ItemsArray.getJSONObject(i);
                        // A missing or empty Msg is a failure.
                        String success = item.optString("Msg");

                        if (success.equals("")) {
                            YukTeklifDetail.this.onRegistrationFailed();

                        } else {
                            YukTeklifDetail.this.onRegistrationSuccess();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network and HTTP errors show one generic toast. The buttons stay visible, so the
                // user can try again.
                Toast.makeText(getApplicationContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();

            }
        });

        // Not caching the response
        jsObjRequest.setShouldCache(false);

        // Adding request to request queue
        requestQueue.add(jsObjRequest);
    }


    /**
     * Posts an acceptance for the current Id with Vl "1". The server action name is the same as
     * for rejection.
     */
    private void IsOnayService() {

        Map<String, String> params = new HashMap<String, String>();

        params.put("swm", "truckforjob_confirm");
        params.put("Id", Id);
        params.put("Vl", "1");

        // The app's one shared RequestQueue.
        RequestQueue requestQueue = App.getInstance().getRequestQueue();

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, service_url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                System.out.println(response);
                try {

                    // Same response shape as the rejection path. A missing data or V key throws,
                    // and the exception is only printed, so the user sees no toast.
                    JSONArray ItemsArray = response.getJSONObject("data").getJSONArray("V");

                    for (int i = 0; i < ItemsArray.length(); i++) {

                        JSONObject item = ItemsArray.getJSONObject(i);
                        String success = item.optString("Msg");

                        // A missing or empty Msg is treated as failure, and any other text is
                        // treated as success.
                        if (success.equals("")) {
                            YukTeklifDetail.this.onRegistrationFailed();

                        } else {
                            YukTeklifDetail.this.onRegistrationSuccess();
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

        // Not caching the response
        jsObjRequest.setShouldCache(false);

        // Adding request to request queue
        requestQueue.add(jsObjRequest);
    }




    /**
     * Shows a long toast and leaves the screen open, so the buttons can be used again.
     */
    private void onRegistrationFailed() {
        Toast.makeText(getBaseContext(), "İşlem Başarısız", Toast.LENGTH_LONG).show();
    }

    private void onRegistrationSuccess() {

        // Calls the superclass method directly, so this class's onBackPressed and its exit
        // animation are skipped when leaving after success. The toast is shown after the finish
        // request.
        super.onBackPressed();
        Toast.makeText(getBaseContext(), "İşlem Başarılı", Toast.LENGTH_LONG).show();

    }

}
