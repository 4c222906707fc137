/*
 * Lists TeklifInfo offers as cards that show only the caption, with the note in the origin-city
 * slot. Every other text field of the shared row layout is hidden on each bind. As in the vehicle
 * adapter, a card click packs the offer's fields into Intent extras and opens YukTeklifDetail,
 * animating the card on API 21 and above. getFilter matches room-count text against a list saved
 * on the first filter, and publishResults reports empty results to MainActivity.
 */
package com.lorritia.mobildefter.adapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.TeklifInfo;
import com.lorritia.mobildefter.activities.MainActivity;
import com.lorritia.mobildefter.activities.YukTeklifDetail;
import com.lorritia.mobildefter.utils.AppPreferences;
import com.gc.materialdesign.views.ButtonFlat;

import java.util.ArrayList;
import java.util.List;

public class AppAdapterYukIhale extends RecyclerView.Adapter<AppAdapterYukIhale.AppViewHolder> implements Filterable {
    /**
     * Starts the detail screen and reads resources; onClick casts it to Activity.
     */
    private Context context;
    /**
     * Rows currently shown; filtering replaces this reference with its result list.
     */
    private List<TeklifInfo> appList;


    /**
     * Captures appList on the first performFiltering and is searched by every later query, so each
     * query starts from the full set.
     */
    private List<TeklifInfo> appListSearch;
    private AppPreferences appPreferences;


    /**
     * Holds the caller's list itself, so clear() empties that list too.
     */
    public AppAdapterYukIhale(List<TeklifInfo> appList, Context context) {
        this.appList = appList;
        this.context = context;

        appPreferences = App.getAppPreferences();

    }

    @Override
    public int getItemCount() {
        // After a filter this is the match count.
        return appList.size();
    }

    /**
     * Clears in place and redraws every row.
     */
    public void clear() {
        appList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AppViewHolder appViewHolder, int i) {
        // The row shows only the caption and the note.
        final TeklifInfo teklifInfo = appList.get(i);

        appViewHolder.vName.setText(teklifInfo.getCaption());
        appViewHolder.vFromCity.setText(teklifInfo.getNote());
        // These four views are hidden unconditionally, so a recycled row never keeps stale
        // visibility.
        appViewHolder.vTargetCity.setVisibility(View.GONE);
        appViewHolder.driverAnnounceDate.setVisibility(View.GONE);
        appViewHolder.textView.setVisibility(View.GONE);

        // Only the price TextView is hidden here; this holder has no reference to the ll_fiyat
        // container.
        appViewHolder.vFiyat.setVisibility(View.GONE);

        // Rebinds the click so a recycled card opens the offer it currently displays.
        setButtonEvents(appViewHolder, teklifInfo);
    }

    private void setButtonEvents(final AppViewHolder appViewHolder, final TeklifInfo teklifInfo) {

        // Used as the click target and as the shared element of the transition.
        CardView cardView = appViewHolder.vCard;
        cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cast required by the transition and animation calls; a non-Activity context
                // throws ClassCastException.
                Activity activity = (Activity) context;
                Intent intent = new Intent(context, YukTeklifDetail.class);

                // The extras carry every offer field under the vehicle adapter's keys, except that
                // PersonImg is not sent.
                intent.putExtra("Id", teklifInfo.getId());
                intent.putExtra("Date1", teklifInfo.getDate1());
                intent.putExtra("Date2", teklifInfo.getDate2());
                intent.putExtra("CityName1", teklifInfo.getCityName1());
                intent.putExtra("CityName2", teklifInfo.getCityName2());
                intent.putExtra("NumberRooms", teklifInfo.getNumberRooms());
                intent.putExtra("Floor1", teklifInfo.getFloor1());
                intent.putExtra("Floor2", teklifInfo.getFloor2());
                intent.putExtra("CityId1", teklifInfo.getCityId1());
                intent.putExtra("CityId2", teklifInfo.getCityId2());
                intent.putExtra("NoteId", teklifInfo.getNoteId());
                intent.putExtra("District1", teklifInfo.getDistrict1());
                intent.putExtra("District2", teklifInfo.getDistrict2());
                intent.putExtra("Price", teklifInfo.getPrice());
                intent.putExtra("RegDate", teklifInfo.getRegDate());
                intent.putExtra("PersonName", teklifInfo.getPersonName());
                intent.putExtra("Districtname1", teklifInfo.getDistrictName1());
                intent.putExtra("Districtname2", teklifInfo.getDistrictName2());
                intent.putExtra("PersonPhone", teklifInfo.getPersonPhone());
                intent.putExtra("Caption", teklifInfo.getCaption());
                intent.putExtra("Note", teklifInfo.getNote());
                intent.putExtra("OfferFirm", teklifInfo.getOfferFirm());
                intent.putExtra("Status", teklifInfo.getStatus());
                intent.putExtra("StatusText", teklifInfo.getStatusText());
                intent.putExtra("ConfirmDate", teklifInfo.getConfirmDate());
                intent.putExtra("JbfrtId", teklifInfo.getJbfrtId());
                intent.putExtra("TrfrjId", teklifInfo.getTrfrjId());
                intent.putExtra("TFirm", teklifInfo.getTFirm());
                intent.putExtra("FFirm", teklifInfo.getFFirm());
                intent.putExtra("RateType", teklifInfo.getRateType());
                intent.putExtra("Rating", teklifInfo.getRating());
                intent.putExtra("RatingTxt", teklifInfo.getRatingTxt());
                intent.putExtra("RtCnt", teklifInfo.getRtCnt());
                // Scene transitions need API 21. Below that, the slide/fade animation set right
                // after startActivity replaces the default one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Apply activity transition
                    String transitionName = context.getResources().getString(R.string.transition_app_icon);
                    // The shared element is matched by the transition_app_icon string resource.
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(activity, cardView, transitionName);
                    // start the new activity
                    context.startActivity(intent, options.toBundle());
                } else {
                    // Swap without transition
                    context.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right,
                            R.anim.fade_back);
                }
            }
        });

    }

    @Override
    public Filter getFilter() {
        // A fresh Filter per call. performFiltering runs off the UI thread and publishResults on
        // it.
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero matches, or a null constraint, turns on MainActivity's no-results message.
                if (results.count > 0) {
                    MainActivity.setResultsMessage(false);
                } else {
                    MainActivity.setResultsMessage(true);
                }
                // The cast holds because performFiltering stores an ArrayList.
                appList = (ArrayList<TeklifInfo>) results.values;
                notifyDataSetChanged();

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                List<TeklifInfo> results = new ArrayList<TeklifInfo>();
                // Set only once; later filters keep searching this first captured list.
                if (appListSearch == null)
                    appListSearch = appList;
                // A null constraint skips the search and returns count 0.
                if (constraint != null) {
                    if (appListSearch != null && appListSearch.size() > 0) {
                        // Room count is not displayed on these rows, so a card may match without
                        // its visible text containing the query.
                        for (final TeklifInfo appInfo : appListSearch) {
                            // Loads are matched on room count as well, with both the text and
                            // the constraint lowercased.
                            if (appInfo.getNumberRooms().toLowerCase()
                                    .contains(constraint.toString().toLowerCase()))
                                results.add(appInfo);
                        }
                    }
                    // A new list each time, leaving appListSearch unchanged.
                    oReturn.values = results;
                    oReturn.count = results.size();
                }
                return oReturn;
            }
        };
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Uses the same row layout as the vehicle adapter; binding hides the parts this list does
        // not use.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_layout_ihale, viewGroup, false);
        AppViewHolder appViewHolder = new AppViewHolder(itemView);
        return appViewHolder;
    }

    /**
     * Caches the row's views once per inflated layout.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {

        protected TextView vName;
        protected TextView vFromCity;
        protected TextView vTargetCity;
        protected TextView vFiyat;
        protected ButtonFlat vExtract;
        protected ButtonFlat vShare;
        protected CardView vCard;
        protected TextView driverAnnounceDate;

        /**
         * A layout view that this adapter only ever hides.
         */
        protected TextView textView;

        public AppViewHolder(View v) {
            super(v);
            vName = (TextView) v.findViewById(R.id.txtName);
            vFromCity = (TextView) v.findViewById(R.id.txtFromCity);
            vTargetCity = (TextView) v.findViewById(R.id.txtTargetCity);
            vFiyat = (TextView) v.findViewById(R.id.tasima_fiyati);
            vCard = (CardView) v.findViewById(R.id.app_card);
            driverAnnounceDate = (TextView) v.findViewById(R.id.driverAnnounceDate);

            textView = (TextView) v.findViewById(R.id.textView);
        }
    }
}
