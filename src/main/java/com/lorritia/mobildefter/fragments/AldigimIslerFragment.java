/*
 * Shows the current person's job offers in a pull-to-refresh list and reloads them each time the
 * fragment resumes. getDrivers POSTs the "jobfortruck_list" action through the app's shared Volley
 * queue. It turns each entry of data.V into a TeklifInfo and shows the list through
 * AppAdapterAracIhale. Pull-to-refresh stays disabled until the first load succeeds or fails.
 * After that, a refresh clears the adapter and calls getDrivers again. The hosting activity must
 * be an IslerimList, because its preferences set the spinner colour and it serves as the adapter's
 * and toast's context.
 */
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
import com.lorritia.mobildefter.activities.IslerimList;
import com.lorritia.mobildefter.adapters.AppAdapterAracIhale;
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

public class AldigimIslerFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private LinearLayout noResults;
    private VerticalRecyclerViewFastScroller fastScroller;
    /**
     * The host activity, cast in onCreate. It provides the theme colour and is the context for the
     * adapter and toast.
     */
    private IslerimList main;
    private AppAdapterAracIhale appAdapterAracIhale;
    private PullToRefreshView pullToRefreshView;
    private RecyclerView recyclerView;
    /**
     * Replaced with a fresh list on each load, so a reload never adds to the previous results.
     */
    private List<TeklifInfo> driverList;
    private ProgressWheel progressWheel;
    private String mParam1;
    private String mParam2;

    /**
     * Inflated once. Later onCreateView calls return this same view, so the widget fields keep
     * pointing at its children.
     */
    private View v;

    private OnFragmentInteractionListener mListener;

    public AldigimIslerFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AldigimIslerFragment.
     */
    public static AldigimIslerFragment newInstance(String param1, String param2) {
        // The values go into the arguments bundle so the system can restore them when it
        // re-creates the fragment. onCreate reads them back.
        AldigimIslerFragment fragment = new AldigimIslerFragment();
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
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // IslerimList.
        main = (IslerimList) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (v != null)
            return v;
        else {
            v = inflater.inflate(R.layout.fragment_bos_arac, container, false);

            recyclerView = (RecyclerView) v.findViewById(R.id.driverList);
            pullToRefreshView = (PullToRefreshView) v.findViewById(R.id.pull_to_refresh);
            fastScroller = (VerticalRecyclerViewFastScroller) v.findViewById(R.id.fast_scroller);
            progressWheel = (ProgressWheel) v.findViewById(R.id.progress);
            noResults = (LinearLayout) v.findViewById(R.id.noResults);

            // Disabled until getDrivers finishes. This keeps a refresh from starting while the
            // first load is still running.
            pullToRefreshView.setEnabled(false);

            recyclerView.setHasFixedSize(true);
            // use a linear layout manager
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mLayoutManager);

            // The spinner takes the user's primary colour preference and stays visible until a
            // response arrives.
            progressWheel.setBarColor(main.appPreferences.getPrimaryColorPref());
            progressWheel.setVisibility(View.VISIBLE);

            return v;
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, mListener stays null and onButtonPressed
        // does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    /**
     * This interface may be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void getDrivers() {
        driverList = new ArrayList<>();
        String url = "https://api.service-host.example/services/services.aspx";
        Map<String, String> params = new HashMap<String, String>();
        // "swm" chooses the server action. Id and NoteId are sent as the fixed values 1 and 0, and
        // PersonId is the logged-in person's id from App.
        params.put("swm", "jobfortruck_list");
        params.put("Id", "1");
        params.put("PersonId", App.getPerson().getPerson_Id());
        params.put("NoteId", "0");

        // Every call uses the app's one shared request queue.
        RequestQueue requestQueue = App.getInstance().getRequestQueue();

        // The params map is posted as the request body. Both callbacks run on the main thread, so
        // they can change views directly.
        CustomRequest jsObjRequest = new CustomRequest (Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        System.out.println(response);
                        try {
                            // The expected shape is {"data":{"V":[...]}}. A missing key or field
                            // throws, which skips the rest of this block, including hiding the
                            // spinner.
                            JSONObject data = response.getJSONObject("data");
                            JSONArray V = data.getJSONArray("V");

                            for (int i = 0; i < V.length(); i++) {
                                JSONObject j = V.getJSONObject(i);
                                // getString turns numbers and booleans into text, so every field
                                // ends up as a String.
                                String Id = j.getString("Id");
                                String Person = j.getString("Person");
                                String NoteId = j.getString("NoteId");
                                String Price = j.getString("Price");
                                String District1 = j.getString("District1");
                                String CityId1 = j.getString("CityId1");
                                String CityName1 = j.getString("CityName1");
                                String DistrictName1 = j.getString("DistrictName1");
                                String Room = j.getString("Room");
                                String Floor1 = j.getString("Floor1");
                                String District2 = j.getString("District2");
                                String CityId2 = j.getString("CityId2");
                                String CityName2 = j.getString("CityName2");
                                String DistrictName2 = j.getString("DistrictName2");
                                String Floor2 = j.getString("Floor2");
                                String dt1 = j.getString("dt1");
                                String dt2 = j.getString("dt2");
                                // The JSON keys do not always match the local names. "Regdate"
                                // becomes Regdate1, and the lower-case "jbfrtId" and "trfrjId"
                                // become JbfrtId and TrfrjId.
                                String Regdate1 = j.getString("Regdate");
                                String PersonPhone = j.getString("PersonPhone");
                                String OfferFirm = j.getString("OfferFirm");
                                String PersonImg = j.getString("PersonImg");
                                String Caption = j.getString("Caption");
                                String Note = j.getString("Note");
                                String Status = j.getString("Status");
                                String StatusText = j.getString("StatusText");
                                String ConfirmDate = j.getString("ConfirmDate");
                                String JbfrtId = j.getString("jbfrtId");
                                String TrfrjId = j.getString("trfrjId");
                                String TFirm = j.getString("TFirm");
                                String FFirm = j.getString("FFirm");
                                String RateType = j.getString("RateType");
                                String Rating = j.getString("Rating");
                                String RatingTxt = j.getString("RatingTxt");
                                String RtCnt = j.getString("RtCnt");

                                // The arguments follow TeklifInfo's parameter order, not the order
                                // they were read in. For example dt1 and dt2 come right after Id,
                                // so adding a field means matching that constructor.
                                TeklifInfo tempApp = new TeklifInfo(Id, dt1, dt2, CityName1, CityName2, Room, Floor1, Floor2, CityId1, CityId2, NoteId, District1, District2,
                                        Price, Regdate1, Person, DistrictName1, DistrictName2, PersonPhone, OfferFirm, PersonImg, Caption,
                                        Note, Status, StatusText, ConfirmDate, JbfrtId, TrfrjId, TFirm, FFirm, RateType, Rating, RatingTxt, RtCnt);
                                driverList.add(tempApp);
                            }

                            // A new adapter is built on every load, wrapping the list just filled.
                            // An empty V gives an empty adapter, and noResults is not shown.
                            appAdapterAracIhale = new AppAdapterAracIhale(driverList, main);

                            fastScroller.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(appAdapterAracIhale);
                            pullToRefreshView.setEnabled(true);
                            progressWheel.setVisibility(View.GONE);
                            // The scroller is wired only after the adapter is set. The refresh
                            // listener is attached once a load succeeds or fails.
                            fastScroller.setRecyclerView(recyclerView);
                            recyclerView.setOnScrollListener(fastScroller.getOnScrollListener());
                            setPullToRefreshView(pullToRefreshView);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {

                // An error shows a toast, stops the spinner and enables pull-to-refresh, so the
                // user can try again.
                Toast.makeText(main, "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                progressWheel.setVisibility(View.GONE);
                pullToRefreshView.setEnabled(true);
                setPullToRefreshView(pullToRefreshView);
            }
        });

        // Caching is off, so every resume or refresh gets fresh data from the server and never a
        // stored Volley response.
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads each time the fragment resumes, for example when the user comes back
        // from another screen, not only when it is first shown.
        getDrivers();
    }

    private void getDetails() {

    }

    private void setPullToRefreshView(final PullToRefreshView pullToRefreshView) {
        // This runs after every load that succeeds or fails, so each call replaces the previous
        // listener instead of adding another.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old rows are cleared and the adapter is detached before reloading. This way
                // stale items are not shown while getDrivers builds a new adapter.
                if (appAdapterAracIhale != null) appAdapterAracIhale.clear();
                recyclerView.setAdapter(null);
                getDrivers();
                // The refreshing indicator is hidden after a fixed 2000 ms, whether or not the
                // reload has finished by then.
                pullToRefreshView.postDelayed(new Runnable() {
                    public void run() {
                        pullToRefreshView.setRefreshing(false);
                    }
                }, 2000);
            }
        });
    }
}
