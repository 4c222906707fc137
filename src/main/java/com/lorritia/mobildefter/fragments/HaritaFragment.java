/*
 * Shows a Google map inside a fragment and fills it with markers according to the filter spinner:
 * drivers taken from the hosting MainActivity for position 0, loads fetched from the server with
 * start and end markers for position 1, and workers fetched from the server for position 2. Server
 * calls are Volley POST requests built with CustomRequest and queued on the App-wide queue. Their
 * listeners parse JSON, build DriverInfo objects into bos_driverList or yukList, and add markers
 * to mMap. Clicking a marker's info window looks the marker up again in those lists, by title for
 * drivers and by exact coordinates for loads. That opens AppActivity2 or, after a server detail
 * call, YukActivity. The map arrives asynchronously, is nulled on pause and requested again on
 * resume, so the drawing paths depend on mMap having been set first.
 */
package com.lorritia.mobildefter.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.DriverInfo;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.YukInfo;
import com.lorritia.mobildefter.activities.AppActivity2;
import com.lorritia.mobildefter.activities.MainActivity;
import com.lorritia.mobildefter.activities.YukActivity;
import com.lorritia.mobildefter.utils.CustomRequest;
import com.lorritia.mobildefter.utils.UtilsApp;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be hosted by MainActivity: onCreate casts getActivity() to it, and AddMarkers and the click
 * handlers read its driver list and start activities through it.
 */
public class HaritaFragment extends Fragment {

    /**
     * Set only when the attached context implements OnFragmentInteractionListener; it is null
     * otherwise and after onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private MapView mMapView;
    /**
     * Set by the getMapAsync callback and cleared in onPause; null means the map cannot be drawn
     * on yet.
     */
    private GoogleMap mMap;
    /**
     * Saved state from onCreate, handed to MapView.onCreate in onCreateView.
     */
    private Bundle mBundle;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private EditText location_tf;
    private Button buttonSearch;
    Address address;
    List<Address> addressList = null;
    LatLng myPosition;
    /**
     * Static, so one inflated layout is shared by all instances of this fragment and outlives any
     * one of them; onCreateView detaches it from its old parent before inflating again.
     */
    private static View view;
    private Context context;
    private Spinner filtreSpinner;
    private MainActivity main;
    /**
     * Driver list last read from MainActivity in AddMarkers; searchByQuery clears it and refills
     * it with search results.
     */
    List<DriverInfo> bos_driverList;
    /**
     * Loads or workers from the latest getYukList or getIsciList request; the info-window click
     * matches markers against these by coordinates.
     */
    private List<DriverInfo> yukList = new ArrayList<>();
    /**
     * Detail records appended each time a load's detail response opens YukActivity; nothing in
     * this class removes entries.
     */
    private List<YukInfo> yukDetailList = new ArrayList<>();
    /**
     * Filled when a load is chosen in the dialog: lat and longi take the device position as
     * strings for the detail request, and driverId takes the chosen load's id.
     */
    private String lat,longi,driverId;
    List<DriverInfo> yuk_driverList;
    /**
     * Last spinner position, stored after the spinner handler has started the redraw;
     * searchByQuery derives its request codes from it.
     */
    int filterPosition=0;

    public HaritaFragment() {
        // Required empty public constructor
    }

    /**
     * Factory that stores the two strings in the argument bundle so they survive fragment
     * recreation; onCreate reads them back.
     */
    public static HaritaFragment newInstance(String param1, String param2) {
        HaritaFragment fragment = new HaritaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for onCreateView, which passes this saved state to the MapView.
        this.mBundle=savedInstanceState;
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        main = (MainActivity)getActivity();
    }

    /**
     * Replaces the map contents with search results for the given text. Each result becomes a
     * DriverInfo in bos_driverList plus two markers with the load icon, titled with its start and
     * its destination place.
     */
    public void searchByQuery(final String searchText, final int searchType) {

        // Both mMap and bos_driverList are dereferenced at once, so the map must be ready and
        // AddMarkers must already have run with the activity returning a non-null list.
        mMap.clear();
        bos_driverList.clear();
        int srcTyp=0;
        // Request codes come from the current filter: positions 0 and 1 send Srctyp 2, the others
        // 1; positions 0 and 2 add 2 to the search type. For example searchType 1 on filter 0
        // sends typ 3 and Srctyp 2, while on filter 1 it sends typ 1 and Srctyp 2.
        if(filterPosition==0||filterPosition==1){srcTyp=2;}else{srcTyp=1;}
        int typ=searchType;
        if(filterPosition==0||filterPosition==2){typ=searchType+2;}
        String url="https://www.transport-service.example/app/jsonService.aspx";
        Map<String, String> params = new HashMap<String, String>();
        params.put("swm", "search_firm_wrkr");
        params.put("typ",typ+"");
        params.put("Srctyp",srcTyp+"");
        params.put("value",searchText);
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url,params,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                try {
                    // When success is false nothing is drawn, so the map stays empty after the
                    // clear above.
                    boolean success = response.getBoolean("success");
                    if(success){
                        JSONArray dataArray = response.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject item = dataArray.getJSONObject(i);
                            // Every key is read outside the inner try, so one missing or wrongly
                            // typed field throws to the outer catch, shows the error toast and
                            // stops the loop for all later items.
                            int noteId = item.getInt("NoteId");
                            String fromPlace= item.getString("FromPlace");
                            String toPlace= item.getString("ToPlace");
                            String note= item.getString("Note");
                            String personName= item.getString("Person_Name");
                            String firmName= item.getString("Person_FirmName");
                            String phone= item.getString("Person_Phone");
                            String recordDate= item.getString("RecordDate");
                            String caption= item.getString("Caption");
                            String image= item.getString("MainImage");
                            String lat= item.getString("Latitude");
                            String longi= item.getString("Longitude");
                            int driverId= item.getInt("Person_Id");
                            Double Rating=item.getDouble("Rating");
                            Double RtCnt=item.getDouble("RtCnt");
                            String RatingTxt=item.getString("RatingTxt");

                            try {

                                // Coordinates are parsed here without the comma-to-dot replacement
                                // used elsewhere, so a value such as "40,12" fails and the item is
                                // skipped before it is added to the list.
                                LatLng aracyer = new LatLng(new Double(lat), new Double(longi));
                                DriverInfo tempApp = new DriverInfo(driverId+"", caption, fromPlace, toPlace, note,
                                        recordDate, image, phone, personName,
                                        firmName, false, lat, longi, "", "",noteId+"",Rating+"",RatingTxt,RtCnt+"");
                                // Added only after its coordinates parsed, so every entry in the
                                // list has a marker on the map.
                                bos_driverList.add(tempApp);

                                MarkerOptions marker = new MarkerOptions().position(aracyer)
                                        .title(tempApp.getFromPlace());
                                marker.icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.yuk_icon2));



                                mMap.addMarker(marker);


                                LatLng yukyergiris = new LatLng(new Double(lat), new Double(longi));
                                MarkerOptions marker2 = new MarkerOptions().position(yukyergiris)
                                        .title(tempApp.getToPlace());
                                marker2.icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.yuk_icon2));
                                mMap.addMarker(marker2);



                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(main,"Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Caching is off so a repeated search is not answered from Volley's cache.
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        UtilsApp.log("HaritaFragment onCreateView.......................");
        try {
            // The shared static view may still sit in the container of an earlier fragment
            // instance; it is removed from that parent before a new layout is inflated.
            if (view != null) {
                UtilsApp.log("HaritaFragment view!=null.......................");
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null)
                    parent.removeView(view);
            }
            UtilsApp.log("HaritaFragment view=null.......................");
           view= inflater.inflate(R.layout.fragment_harita, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
            UtilsApp.log("HaritaFragment view exception return old view.......................");
            /* map is already there, just return view as it is */
            return view;
        }

        // Initializes the Maps SDK so BitmapDescriptorFactory and CameraUpdateFactory can be used
        // even before the map callback has run.
        MapsInitializer.initialize(getActivity());
        mMapView = (MapView) view.findViewById(R.id.map);
        // The MapView needs onCreate before getMapAsync and before the onResume, onPause and
        // onDestroy calls forwarded later in this class.
        mMapView.onCreate(mBundle);
        setUpMapIfNeeded(view);

        filtreSpinner = (Spinner) view.findViewById(R.id.filtreSpinner);
        // Spinner entries come from the filtre_array resource; positions 0, 1 and 2 are the ones
        // handled by the methods called below.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),R.array.filtre_array,R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filtreSpinner.setAdapter(adapter);
        filtreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                UtilsApp.log("selected position: "+position);
                // AddMarkers clears the map and draws drivers only for position 0; the two
                // fetchers send requests only for positions 1 and 2, so each position ends with
                // one kind of marker. filterPosition is written last.
                AddMarkers(position);
                getYukList(position);
                getIsciList(position);
                filterPosition=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                UtilsApp.log("NothingSelected++++++++++++++++");
            }


        });

        return view;

    }

    /**
     * Set from outside this class; gotomylocation does nothing until a position has been given.
     */
    public LatLng getMyPosition() {
        return myPosition;
    }

    public void setMyPosition(LatLng myPosition) {
        this.myPosition = myPosition;
    }

    /**
     * Centres instantly on a fixed coordinate, then animates to zoom level 5; returns false and
     * does nothing while the map is not ready.
     */
    public boolean gotoTurkey() {
        UtilsApp.log("gotomylocation started.....");
        if(mMap!=null){
            LatLng turkey = new LatLng(39.925533, 32.866287);

            CameraUpdate center = CameraUpdateFactory.newLatLng(turkey);
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(5);

            // moveCamera jumps at once, and animateCamera then zooms around that new centre.
            mMap.moveCamera(center);
            mMap.animateCamera(zoom);
            return true;
        }else
            return false;
    }

    /**
     * Same camera steps as gotoTurkey, centred on myPosition at zoom 10; returns false if either
     * the map or the position is missing.
     */
    public boolean gotomylocation() {
        UtilsApp.log("gotomylocation started.....");
        if(mMap!=null&&myPosition!=null){

            UtilsApp.log("gotomylocation map and position not null: myPosition lat"+myPosition.latitude+";lon:"+myPosition.longitude);

            CameraUpdate center = CameraUpdateFactory.newLatLng(myPosition);
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(10);

            mMap.moveCamera(center);
            mMap.animateCamera(zoom);
            return true;
        }else
            return false;
    }

    /**
     * Forwards the Uri to the host only when onAttach found that it implements the listener
     * interface.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface are accepted; mListener then stays null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the detached host.
        mListener = null;
    }
    @Override
    public void onResume()
    {
        super.onResume();
        if (mMapView!=null){
            mMapView.onResume();
            // onPause nulled mMap, so a new async map request is made here; its callback only
            // enables the location layer and zoom controls.
            setUpMapIfNeeded(view);
        }

        // Runs only if mMap is already set at this point. gotoTurkey moves to the fixed
        // coordinate, AddMarkers(0) redraws the drivers, and getYukList(0) fetches nothing but
        // calls gotomylocation, which then recentres on myPosition when it is known.
        if(mMap!=null)
        {
            // The my-location layer needs fine or coarse location permission; without either, none
            // of the drawing below happens.
            if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                mMap.setMyLocationEnabled(true);
                gotoTurkey();
                AddMarkers(0);
                getYukList(0);

            }
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
        if(mMapView!=null)
        {
            mMapView.onPause();
            // Cleared so the next onResume asks the MapView for the map again instead of using the
            // old reference.
            mMap =null;
        }
    }
    @Override
    public void onDestroy() {
        // The MapView is destroyed before the fragment's own teardown.
        if(mMapView!=null)
            mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Requests the map only when none is held; the MapView is looked up in the given layout, and
     * the callback stores the map and applies setUpMap. Callers cannot rely on mMap being set when
     * this returns.
     */
    private void setUpMapIfNeeded(View inflatedView) {
        if (mMap == null) {
            MapView mapView = (MapView) inflatedView.findViewById(R.id.map);
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap=googleMap;
                    setUpMap();
                }
            });
        }


    }

    /**
     * Moves the map to the first geocoder match for the typed text, zooms to 11 and adds a marker
     * titled with the text. Empty text only re-applies setUpMap.
     */
    public void onSearch() {

        String location = location_tf.getText().toString();
        if(location==null||location.equals("")){
            setUpMap();
        }else{
            Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
            try {
                // Asks for at most one result; an empty list makes get(0) throw, which the inner
                // catch turns into the same toast as an IOException from the geocoder.
                addressList = geocoder.getFromLocationName(location, 1);

                try {
                    address = addressList.get(0);
                    LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());

                    CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(11);
                    mMap.moveCamera(center);
                    mMap.animateCamera(zoom);

                    // This marker stays until the next AddMarkers or searchByQuery clears the map.
                    mMap.addMarker(new MarkerOptions().position(latLng).title(location));

                } catch (Exception de) {
                    Toast.makeText(getActivity(), "Adres bilgisi alınamadı, lütfen tekrar deneyiniz", Toast.LENGTH_LONG).show();
                }

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Adres bilgisi alınamadı, lütfen tekrar deneyiniz", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Needs an attached fragment for getContext() and a non-null mMap. With fine or coarse
     * permission it turns on the my-location layer and zoom controls; otherwise the map is left as
     * it is.
     */
    private void setUpMap() {

        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(true);
        }

    }
    /**
     * Only position 1 sends a request; every position, including 0, then calls gotomylocation
     * right away, without waiting for the response.
     */
    private void getYukList(int pos){

        if(pos==1) {
            // The list is replaced before the request, so until the response arrives the
            // info-window click finds no loads. The listener adds to whichever list yukList holds
            // when it runs.
            yukList = new ArrayList<>();
            String url = "https://www.transport-service.example/app/services.aspx";
            Map<String, String> params = new HashMap<String, String>();
            params.put("swm", "trans_list");
            params.put("typ", "1");
            params.put("vl","");
            RequestQueue requestQueue = App.getInstance().getRequestQueue();
            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    System.out.println(response);
                    try {
                        // Expects the items under data.V. A missing key in any item throws to the
                        // outer catch and silently stops the loop for the remaining items.
                        JSONObject data = response.getJSONObject("data");
                        JSONArray dataArray = data.getJSONArray("V");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject item = dataArray.getJSONObject(i);
                            String caption = item.getString("ttitle");
                            String fromPlace = item.getString("Loc1");
                            String toPlace = item.getString("Loc2");
                            String note = "";
                            String recordDate = "";
                            String phone = "";
                            String firmName =  "";
                            // Start coordinates come from Lat and Lgt, end coordinates from Latb
                            // and Lgtb, and either may use a decimal comma.
                            String lat = item.getString("Lat");
                            String longi = item.getString("Lgt");
                            String latb = item.getString("Latb");
                            String longib = item.getString("Lgtb");
                            String personName =  "";
                            String image = "";
                            String driverId = item.getString("Id");

                            // Decimal commas become dots because Double parsing accepts only a
                            // dot: "40,1234" becomes "40.1234". The DriverInfo below stores these,
                            // so the marker click can parse them again.
                            String lati=lat.replace(",", ".");
                            String lon=longi.replace(",", ".");

                            String latib=latb.replace(",", ".");
                            String lonb=longib.replace(",", ".");

                            try {

                                // Unparseable start coordinates skip the item before it is stored.
                                // The item is stored before the end point is parsed, so an end
                                // parse failure leaves it in yukList with only its start marker.
                                LatLng yukyer = new LatLng(new Double(lati), new Double(lon));
                                DriverInfo tempApp = new DriverInfo(driverId, caption, fromPlace, toPlace, note,
                                        recordDate, image, phone, personName,
                                        firmName, false, lati, lon, latib, lonb,"","","","");
                                yukList.add(tempApp);
                                MarkerOptions marker = new MarkerOptions().position(yukyer)
                                        .title(tempApp.getFromPlace());
                                marker.icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.yuk_icon2));
                                mMap.addMarker(marker);


                                // The end-point marker; the click handler matches it against the
                                // stored b coordinates.
                                LatLng yukyergiris = new LatLng(new Double(latib), new Double(lonb));
                                MarkerOptions marker2 = new MarkerOptions().position(yukyergiris)
                                        .title(tempApp.getToPlace());
                                marker2.icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.yuk_icon2));
                                mMap.addMarker(marker2);



                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(main, "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                }
            });
            jsObjRequest.setShouldCache(false);
            requestQueue.add(jsObjRequest);
        }

        // Runs for every position right after the request is queued; it does nothing until
        // myPosition is set.
        gotomylocation();
    }

    /**
     * Worker counterpart of getYukList, requested only for position 2 with typ 22 and no vl
     * parameter; each worker gets a single marker with the worker icon.
     */
    private void getIsciList(int pos){

        if(pos==2){
            // Shares yukList with getYukList, so the info-window click also matches workers. Their
            // b coordinates are empty strings, so parsing them throws and the second matching loop
            // skips them through continue.
            yukList = new ArrayList<>();
            String url = "https://www.transport-service.example/app/services.aspx";
            Map<String, String> params = new HashMap<String, String>();
            params.put("swm", "trans_list");
            params.put("typ", "22");
            RequestQueue requestQueue = App.getInstance().getRequestQueue();
            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    System.out.println(response);
                    try {
                        JSONObject data = response.getJSONObject("data");
                        JSONArray dataArray = data.getJSONArray("V");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject item = dataArray.getJSONObject(i);
                            // For workers the firm name serves as caption, and Latitude and
                            // Longitude give their only position.
                            String caption = item.getString("Person_FirmName");
                            String fromPlace = item.getString("FromPlace");
                            String toPlace = item.getString("ToPlace");
                            String note = "";
                            String recordDate = "";
                            String phone = "";
                            String firmName =  "";
                            String lat = item.getString("Latitude");
                            String longi = item.getString("Longitude");
                            String personName =  "";
                            String image = "";
                            // getInt fails for a non-numeric Person_Id, which ends the loop
                            // through the outer catch.
                            int driverId = item.getInt("Person_Id");

                            // Same comma-to-dot conversion as in getYukList; DriverInfo again
                            // receives the converted strings.
                            String lati=lat.replace(",", ".");
                            String lon=longi.replace(",", ".");

                            try {

                                LatLng yukyer = new LatLng(new Double(lati), new Double(lon));
                                DriverInfo tempApp = new DriverInfo(driverId + "", caption, fromPlace, toPlace, note,
                                        recordDate, image, phone, personName,
                                        firmName, false, lati, lon, "", "","","","","");
                                yukList.add(tempApp);
                                MarkerOptions marker = new MarkerOptions().position(yukyer)
                                        .title(tempApp.getFromPlace());
                                marker.icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.isciicon));
                                mMap.addMarker(marker);



                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(main, "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                }
            });
            jsObjRequest.setShouldCache(false);
            requestQueue.add(jsObjRequest);
        }
        // Called for every position, without waiting for the worker response.
        gotomylocation();

    }
    /**
     * Reloads bos_driverList from MainActivity, clears all markers, draws drivers for position 0
     * and installs the info-window listener for any position. A missing map shows a toast; other
     * exceptions are only printed.
     */
    public void AddMarkers(int pos) {
        try {
            UtilsApp.log("---------- AddMarkers");

            bos_driverList = main.getBosarac_driverList();
            if(mMap!=null){
                // Clearing removes markers of the previous filter and any search or geocoder
                // markers, so callers redraw from scratch.
                mMap.clear();
                if(pos==0){
                    if(bos_driverList!=null){

                        UtilsApp.log("---------- AddMarkers size:"+bos_driverList.size());
                        for (int i = 0; i < bos_driverList.size(); i++) {
                            DriverInfo info = bos_driverList.get(i);

                            try {
                                String lat = info.getLatitude();
                                String lon = info.getLongitude();
                                // Comma decimals become dots before parsing; the log line below
                                // prints the stored, unconverted values.
                                lat = lat.replace(",", ".");
                                lon = lon.replace(",", ".");
                                UtilsApp.log("---------- HArita Boş Araç - " + info.getCaption() + "-lat:" + info.getLatitude() + ";lon:" + info.getLongitude());
                                LatLng aracyer = new LatLng(new Double(lat), new Double(lon));

                                // The title is the lookup key for the click handler: caption
                                // "Truck" and id "42" give "Truck (42)->". The click handler
                                // builds the same string, so both must change together.
                                MarkerOptions marker = new MarkerOptions().position(aracyer)
                                        .title(info.getCaption() + " (" + info.getDriverId() + ")->");
                                marker.icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.driver_map_icon2));
                                mMap.addMarker(marker);
                            } catch (Exception e) {
                                // A driver with bad coordinates is skipped; the rest are still
                                // drawn.
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Installed for every position, replacing any earlier listener; one click is
                // checked against both drivers and loads or workers.
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        String title=marker.getTitle();
                        double marker_lat = marker.getPosition().latitude;
                        double marker_lng = marker.getPosition().longitude;
                        // Re-read at click time, so a driver is matched by its current caption and
                        // id in MainActivity's list.
                        bos_driverList = main.getBosarac_driverList();
                        if(bos_driverList!=null){
                            for (int i = 0; i < bos_driverList.size(); i++) {
                                DriverInfo appInfo = bos_driverList.get(i);
                                // Every driver whose built string equals the title opens its own
                                // AppActivity2, so duplicate titles start several activities.
                                String info=appInfo.getCaption() + " (" + appInfo.getDriverId() + ")->";
                                if(info.equals(title))
                                {
                                    Activity activity = main;
                                    Intent intent = new Intent(main, AppActivity2.class);
                                    intent.putExtra("caption", appInfo.getCaption());
                                    intent.putExtra("driverId",appInfo.getDriverId());
                                    intent.putExtra("noteText", appInfo.getNote());
                                    intent.putExtra("FromPlaceTextView", appInfo.getFromPlace());
                                    intent.putExtra("TargetPlaceTextView", appInfo.getToPlace());
                                    intent.putExtra("detailsDate", appInfo.getRecordDate());
                                    intent.putExtra("phone", appInfo.getTelephone());
                                    intent.putExtra("driverName", appInfo.getDriverName());
                                    intent.putExtra("driverFirmName", appInfo.getDriverFirmName());
                                    intent.putExtra("app_isSystem", appInfo.isSystem());
                                    intent.putExtra("NoteId", appInfo.getNoteId());
                                    intent.putExtra("Rating", appInfo.getRating());
                                    intent.putExtra("RatingTxt", appInfo.getRatingTxt());
                                    intent.putExtra("RtCnt", appInfo.getRtCnt());
                                    // Started through the activity so the slide transition can be
                                    // applied right after.
                                    main.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);
                                }
                            }
                        }

                        // Loads whose start or end point lies at the clicked marker
                        final List<DriverInfo> yukListSelected = new ArrayList<>();
                       // The first loop matches start coordinates, the second end coordinates;
                       // items whose coordinates fail to parse are skipped.
                       for (int i = 0; i < yukList.size(); i++) {
                            DriverInfo appInfo = yukList.get(i);
                            try {
                                double yuk_lat = new Double(appInfo.getLatitude());
                                double yuk_lng = new Double(appInfo.getLongitude());
                                // Exact double equality holds because the marker was built by
                                // parsing the same converted string. An item whose start and end
                                // coincide is matched by both loops and listed twice.
                                if(marker_lat==yuk_lat&&marker_lng==yuk_lng){
                                    yukListSelected.add(appInfo);
                                }
                            }catch (Exception e){
                                continue;
                            }
                        }
                        for (int i = 0; i < yukList.size(); i++) {
                            DriverInfo appInfo = yukList.get(i);
                            try {
                                double yuk_latb = new Double(appInfo.getLatitudeb());
                                double yuk_lngb = new Double(appInfo.getLongitudeb());
                                if(marker_lat==yuk_latb&&marker_lng==yuk_lngb){
                                    yukListSelected.add(appInfo);
                                }
                            }catch (Exception e){continue;}

                        }

                        // A dialog appears only when at least one load matched; a click on a
                        // driver marker stops after opening AppActivity2.
                        if(yukListSelected.size()>0){
                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                            builderSingle.setIcon(R.drawable.yuk_icon2);
                            builderSingle.setTitle("Lütfen yük seçiniz");

                            // Rows follow yukListSelected order, start matches before end matches,
                            // so the row index picked below maps straight back into that list.
                            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.dialog_cikis);
                            for(int i = 0; i < yukListSelected.size(); i++){
                                DriverInfo appInfo = yukListSelected.get(i);
                                String info=appInfo.getFromPlace()+" > "+appInfo.getToPlace();
                                arrayAdapter.add(info);
                            }

                            builderSingle.setNegativeButton("iptal", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            // Choosing a row requests that load's detail from the server.
                            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DriverInfo appInfo = yukListSelected.get(which);
                                    driverId=appInfo.getDriverId();

                                    try {
                                        // If App.getMyLoc() fails, a toast asks for location, but
                                        // the request still goes out with whatever lat and longi
                                        // held before, which is null if they were never set.
                                        longi=new Double(App.getMyLoc().longitude).toString();
                                        lat=new Double(App.getMyLoc().latitude).toString();
                                    }catch (Exception e){
                                        Toast.makeText(getContext(), "Detayları görüntülemek için konumunuzu açınız", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }

                                    String url = "https://www.transport-service.example/app/services.aspx";
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("swm", "trans_detay");
                                    params.put("typ", "1");
                                    params.put("tid",appInfo.getDriverId());
                                    params.put("lat",lat);
                                    params.put("lng",longi);
                                    params.put("vl2","0");
                                    params.put("pid", "0");

                                    RequestQueue requestQueue = App.getInstance().getRequestQueue();
                                    Response.Listener listener= new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject response) {
                                            System.out.println(response);
                                            try {

                                                // Each item in data.V either carries a Msg, shown as
                                                // a toast, or the detail fields, which open
                                                // YukActivity; several items open several
                                                // activities.
                                                JSONObject data = response.getJSONObject("data");
                                                JSONArray dataArray = data.getJSONArray("V");
                                                for (int i = 0; i < dataArray.length(); i++) {
                                                    JSONObject item = dataArray.getJSONObject(i);

                                                    String msg="";
                                                    // A missing Msg leaves msg empty, which selects the
                                                    // detail branch.
                                                    try{
                                                        msg=item.getString("Msg");

                                                    }catch (Exception e){

                                                    }

                                                    if(msg.equals("")){
                                                        // Any missing detail key throws to the outer catch,
                                                        // which shows the error toast; activities already
                                                        // started for earlier items stay open.
                                                        String TransType=item.getString("TransType");
                                                        String ttitle= item.getString("ttitle");
                                                        String d1= item.getString("d1");
                                                        String d2= item.getString("d2");
                                                        String CityName1= item.getString("CityName1");
                                                        String CityName2= item.getString("CityName2");
                                                        String Room_Text= item.getString("Room_Text");
                                                        String kt1= item.getString("kt1");
                                                        String kt2= item.getString("kt2");
                                                        String Pack_Text= item.getString("Pack_Text");
                                                        String ipk= item.getString("ipk");
                                                        String note= item.getString("note");
                                                        String transUid= item.getString("Trans_Uid");

                                                        Activity activity = main;
                                                        Intent intent = new Intent(main, YukActivity.class);
                                                        intent.putExtra("TransType", item.getString("TransType"));
                                                        intent.putExtra("ttitle", item.getString("ttitle"));
                                                        intent.putExtra("d1", item.getString("d1"));
                                                        intent.putExtra("d2", item.getString("d2"));
                                                        intent.putExtra("CityName1", item.getString("CityName1"));
                                                        intent.putExtra("CityName2", item.getString("CityName2"));
                                                        intent.putExtra("Room_Text", item.getString("Room_Text"));
                                                        intent.putExtra("kt1", item.getString("kt1"));
                                                        intent.putExtra("kt2", item.getString("kt2"));
                                                        intent.putExtra("Pack_Text", item.getString("Pack_Text"));
                                                        intent.putExtra("ipk", item.getString("ipk"));
                                                        intent.putExtra("note", item.getString("note"));
                                                        intent.putExtra("transUid", item.getString("Trans_Uid"));

                                                        main.startActivity(intent);
                                                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);

                                                        try {
                                                            // Recorded only after YukActivity has been started,
                                                            // so a failure here does not stop the navigation.
                                                            YukInfo tempApp = new YukInfo(TransType, ttitle,d1,d2,
                                                                    CityName1,CityName2,Room_Text,kt1,
                                                                    kt2,Pack_Text,ipk,note,transUid);
                                                            yukDetailList.add(tempApp);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                    }else{
                                                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                                                    }

                                                }

                                            } catch (Exception e) {
                                                Toast.makeText(getContext(), "Bir hata oluştu!", Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }

                                        }
                                    };
                                    Response.ErrorListener errorLister= new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Toast.makeText(main, "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                                        }
                                    };

                                    // One detail request is queued per dialog choice, with caching
                                    // off like the other requests.
                                    CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,listener,errorLister);


                                    jsObjRequest.setShouldCache(false);
                                    requestQueue.add(jsObjRequest);

                            }
                        });
                        builderSingle.show();

                        }
                    }
                });
            } else {
                // Reached when mMap is null, as before the async callback or after onPause; no
                // markers or click listener are set then.
                Toast.makeText(main, "Harita yüklenemedi. Lütfen daha sonra tekrar deneyiniz!", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Implemented by a host that wants the Uris from onButtonPressed; onAttach keeps the context
     * as the listener only if it implements this.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
