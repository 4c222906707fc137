package com.lorritia.mobildefter.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.utils.AppPreferences;
import com.lorritia.mobildefter.utils.CustomRequest;
import com.lorritia.mobildefter.utils.DemoSyncJob;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateLocationService extends Service implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final int UPDATE_INTERVAL = 100;

    String url = "https://www.service-host.example/mobildefter/services.aspx";
    public AppPreferences appPreferences;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    public Location mLastLocation;
    public LocationManager locationManager;
    static final int READ_BLOCK_SIZE = 100;
    String longi;
    String lat;
    LocationListener locationListener;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        buildGoogleApiClient();

        String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
        Log.e("UpdateLocationService", "you are in UpdateLocationService");
    }


    public void writeToFile(String fileName, String body) {
    }

    public void ReadBtn(){
        //reading text from file
        try {

            FileInputStream fileIn=new FileInputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+"/test/LocationTest.txt");
            InputStreamReader InputRead= new InputStreamReader(fileIn);

            char[] inputBuffer= new char[READ_BLOCK_SIZE];
            String s="";
            int charRead;

            while ((charRead=InputRead.read(inputBuffer))>0) {
                // char to string conversion
                String readstring=String.copyValueOf(inputBuffer,0,charRead);
                s +=readstring;
            } InputRead.close();
            Toast.makeText(getBaseContext(), s,Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }




    synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);

        Log.e("UpdateLocationService","onConnected ");
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        } catch (SecurityException e) {
            Log.e("UpdateLocationService","Security Execption");

        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        LatLng myPos = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        App.setMyLoc(myPos);
        Log.e("UpdateLocationService","onLocationChanged");
        locationManager = null;
        sendLocation();

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            Log.e("UpdateLocationService","onDestroy");


        } catch (Exception e) {
            System.out.println(" İşlem yapılırken matematiksel bir hata oluştu :" + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            Log.e("UpdateLocationService","onTaskRemoved");

        } catch (Exception e) {
            System.out.println(" İşlem yapılırken matematiksel bir hata oluştu :" + e.getMessage());
            e.printStackTrace();
        }
    }




    private void sendLocation() {
        String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
        try {
            longi = String.valueOf(App.getInstance().getMyLoc().longitude);
            lat = String.valueOf(App.getInstance().getMyLoc().latitude);
        } catch (Exception e) {
        }

        writeToFile("LocationTest", "Lokasyon gönderildi. Longitude:" + longi + " Latitude:" + lat + " Tarih-Saat:" + currentDateTimeString);

        Map<String, String> params = new HashMap<String, String>();
        params.put("swm", "locinsert");
        params.put("Pid", App.getInstance().getPerson().getPerson_Id());
        params.put("lat", lat);
        params.put("long", longi);
        Log.e("UpdateLocationService","sended location");
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                try {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray V = data.getJSONArray("V");

                    for (int i = 0; i < V.length(); i++) {
                        JSONObject j = V.getJSONObject(i);

                        if (j.getString("success1") == "true") {
                        }
                    }
                    String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
                    writeToFile("LocationTest", "Lokasyon gönderim isteği yapıldı Tarih-Saat:" + currentDateTimeString);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
                writeToFile("LocationTest", "Lokasyon gönderimi başarısız oldu Tarih-Saat:" + currentDateTimeString + error.getMessage() + " " + error.getLocalizedMessage());
            }
        });
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);
        stopService(new Intent(getApplicationContext(), UpdateLocationService.class));
        DemoSyncJob.scheduleJob(15);
    }

}
