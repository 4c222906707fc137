/*
 * Lets the signed-in user give a firm a star rating and an optional comment, then sends both to
 * the service. onCreate reads the firm id, note id, rate type and displayed firm name from intent
 * extras. The rating listener keeps valueOfRating and the label text in step with the bar. The
 * button handler posts them with the comment through the shared Volley queue, and the reply's Msg
 * picks one of the two private handlers, each of which closes the screen and shows a toast.
 */
package com.lorritia.mobildefter.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class RatingActivity extends AppCompatActivity {
    TextView ratingText;
    String commentString;
    Button btn;
    String toFirmId;
    String success;
    EditText commentText;
    RatingBar ratingBar;
    /**
     * Starts empty so the submit handler can tell that no rating has been chosen yet; after any
     * bar change it holds the float as text, such as "4.0".
     */
    String valueOfRating ="";
    String service_url;
    TextView firm;
    String noteId;
    String RateType;
    String OfferFirm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        service_url = getString(R.string.service_url);


        ratingText=(TextView)findViewById(R.id.ratingText);
        commentText=(EditText)findViewById(R.id.commentText);
        btn = (Button) findViewById(R.id.button1);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
        firm=(TextView) findViewById(R.id.firm);
        // getStringExtra returns null for a missing extra, and these values go into the request
        // parameters unchanged.
        toFirmId = getIntent().getStringExtra("TFirm");
        noteId = getIntent().getStringExtra("NoteId");
        RateType = getIntent().getStringExtra("RateType");
        OfferFirm = getIntent().getStringExtra("OfferFirm");

        firm.setText(OfferFirm);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // String.valueOf on a float always has a decimal part, so 3 stars becomes "3.0";
                // that is why the cases below compare against "1.0" to "5.0".
                valueOfRating=String.valueOf(rating);

                switch (valueOfRating) {
                    case "1.0":
                        ratingText.setText("Çok Kötü");
                        break;
                    case "2.0":
                        ratingText.setText("Beğenmedim");
                        break;
                    case "3.0":
                        ratingText.setText("Fena Değil");
                        break;
                    case "4.0":
                        ratingText.setText("İyi");
                        break;
                    case "5.0":
                        ratingText.setText("Çok İyi");
                        break;
                    // Any other text, such as "0.0", or "2.5" if the bar allows half steps, leaves
                    // the label as it was, but valueOfRating still holds the new value and is what
                    // gets sent.
                    default:
                        System.out.println("Hatali secim! Oylama Yapınız");
                }

            }
        });

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the initial empty string blocks sending; once the bar has changed at least
                // once, even back to "0.0", this check passes.
                if(valueOfRating.equals("")){
                    Toast.makeText(getBaseContext(), "Bir değerlendirme puanı giriniz.", Toast.LENGTH_LONG).show();
                }
                else{

                    commentString = commentText.getText().toString();

                    Map<String, String> params = new HashMap<>();
                    params.put("swm", "ratefirm");
                    params.put("typ",RateType);
                    // The sender id comes from the Person stored in App, which
                    // SignupActivity.login sets, so this screen expects a login to have happened
                    // first.
                    params.put("ffirm",App.getPerson().getPerson_Id());
                    params.put("tfirm",toFirmId);
                    params.put("rting", valueOfRating);
                    params.put("comnt", commentString);
                    params.put("jobid", noteId);

                    RequestQueue requestQueue = App.getInstance().getRequestQueue();

                    CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, service_url, params, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            System.out.println(response);

                            try {
                                // The reply must hold a data object with a V array; a missing key
                                // throws into the catch below, which only prints the trace, so the
                                // screen stays open with no message.
                                JSONArray V = response.getJSONObject("data").getJSONArray("V");

                                for (int i = 0; i < V.length(); i++) {
                                    JSONObject j = V.getJSONObject(i);

                                    success = j.getString("Msg");
                                    // The value is discarded, but getString throws when NewId is
                                    // absent, so for such an entry the outcome below is never
                                    // reached.
                                    j.getString("NewId");

                                    // An empty Msg counts as failure and any other text as
                                    // success. The check runs once per entry in V, so an empty
                                    // array does nothing at all.
                                    if(success.equals("")){
                                        onRegistrationFailed();
                                    }
                                    else{
                                        onRegistrationSuccess();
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

                    // Volley keeps no cached copy of this response.
                    jsObjRequest.setShouldCache(false);
                    requestQueue.add(jsObjRequest);

                    commentString = commentText.getText().toString();
                }
            }
        });
    }

    private void onRegistrationFailed(){
        // onBackPressed is not overridden in this class, so both handlers close the screen the
        // same way; the toast uses the base context, so it still appears after the activity
        // finishes.
        onBackPressed();
        Toast.makeText(getBaseContext(),"Bir Hata Oluştu", Toast.LENGTH_LONG).show();
    }

    private void onRegistrationSuccess(){
        super.onBackPressed();
        // Shows the Msg text that the response handler stored in success.
        Toast.makeText(getBaseContext(),success, Toast.LENGTH_LONG).show();
    }
}
