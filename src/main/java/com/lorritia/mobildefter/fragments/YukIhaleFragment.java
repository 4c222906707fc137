package com.lorritia.mobildefter.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.TeklifInfo;
import com.lorritia.mobildefter.activities.AlinanTekliflerList;
import com.lorritia.mobildefter.adapters.AppAdapterYukIhale;
import com.lorritia.mobildefter.utils.CustomRequest;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class YukIhaleFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private LinearLayout noResults;
    private OnFragmentInteractionListener mListener;
    private AlinanTekliflerList main;
    private View v;
    private PullToRefreshView pullToRefreshView;
    private VerticalRecyclerViewFastScroller fastScroller;
    private ProgressWheel progressWheel;
    private List<TeklifInfo> driverList;
    private RecyclerView recyclerView;
    private AppAdapterYukIhale appAdapterYukIhale;


    public YukIhaleFragment() {
        // Required empty public constructor
    }

    public static YukIhaleFragment newInstance(String param1, String param2) {
        YukIhaleFragment fragment = new YukIhaleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        main = (AlinanTekliflerList)getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment only once and reuse it afterwards
        if(v == null){
            v = inflater.inflate(R.layout.fragment_yuk_ara, container, false);
            recyclerView = (RecyclerView) v.findViewById(R.id.appList);
            pullToRefreshView = (PullToRefreshView)v.findViewById(R.id.pull_to_refresh);
            fastScroller = (VerticalRecyclerViewFastScroller)v.findViewById(R.id.fast_scroller);
            progressWheel = (ProgressWheel) v.findViewById(R.id.progress);
            noResults = (LinearLayout) v.findViewById(R.id.noResults);
            pullToRefreshView.setEnabled(false);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            progressWheel.setBarColor(main.appPreferences.getPrimaryColorPref());
            progressWheel.setVisibility(View.VISIBLE);
        }
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

        getDrivers();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void getDrivers(){
        driverList = new ArrayList<>();
        String url = "https://www.service-host.example/mobildefter/services.aspx";
        Map<String, String> params = new HashMap<String, String>();
        params.put("swm","truckforjob_list");
        params.put("Id","0");
        params.put("PersonId", App.getPerson().getPerson_Id());
        params.put("NoteId","0");
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url,params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                try {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray V= data.getJSONArray("V");

                    for (int i=0; i < V.length();i++) {
                        JSONObject j = V.getJSONObject(i);
                        String Id = j.getString("Id");
                        String OfferFirm= j.getString("OfferFirm");
                        String PersonPhone= j.getString("PersonPhone");
                        String Person= j.getString("Person");
                        String PersonImg= j.getString("PersonImg");
                        String Note= j.getString("Note");
                        String Caption= j.getString("Caption");
                        String CityName1= j.getString("CityName1");
                        String CityName2= j.getString("CityName2");
                        String DistrictName1= j.getString("DistrictName1");
                        String DistrictName2= j.getString("DistrictName2");
                        String Status= j.getString("Status");
                        String StatusText= j.getString("StatusText");
                        String ConfirmDate= j.getString("ConfirmDate");
                        String Rating= j.getString("Rating");
                        String RatingTxt= j.getString("RatingTxt");
                        String RtCnt= j.getString("RtCnt");

                        TeklifInfo tempApp = new TeklifInfo(Id,"","",CityName1,CityName2,"","","","","", "","","","","",Person,DistrictName1,DistrictName2,PersonPhone,OfferFirm,PersonImg,Caption, Note,Status,StatusText,ConfirmDate,"","","","","",Rating,RatingTxt,RtCnt);
                        driverList.add(tempApp);
                    }

                    main.setYuk_driverList(driverList);
                    appAdapterYukIhale = new AppAdapterYukIhale(driverList,main);

                    fastScroller.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(appAdapterYukIhale);
                    pullToRefreshView.setEnabled(true);
                    progressWheel.setVisibility(View.GONE);


                    fastScroller.setRecyclerView(recyclerView);
                    recyclerView.setOnScrollListener(fastScroller.getOnScrollListener());
                    setPullToRefreshView(pullToRefreshView);

                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(main,"Bir hata oluştu!",Toast.LENGTH_SHORT).show();
                // The wheel stops and pull-to-refresh works, so the user can try again.
                progressWheel.setVisibility(View.GONE);
                pullToRefreshView.setEnabled(true);
                setPullToRefreshView(pullToRefreshView);
            }
        });
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);
    }

    private void setPullToRefreshView(final PullToRefreshView pullToRefreshView) {
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (appAdapterYukIhale != null) appAdapterYukIhale.clear();
                recyclerView.setAdapter(null);
                getDrivers();
                pullToRefreshView.postDelayed(new Runnable() {
                    @Override public void run() {
                        pullToRefreshView.setRefreshing(false);
                    }
                }, 2000);

            }
        });
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
