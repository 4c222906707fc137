/*
 * Shows a list of TeklifInfo offers as cards in a RecyclerView, each with a caption, origin and
 * destination city/district, a date range and a price. onCreateViewHolder inflates a row and its
 * holder caches the row's views. onBindViewHolder fills those views from appList and attaches a
 * click handler that copies every offer field into Intent extras and opens AracTeklifDetail.
 * getFilter narrows the rows by room-count text: the first filtering call saves the current list
 * in appListSearch, later filters search that saved list, and publishResults swaps appList and
 * tells MainActivity whether to show its no-results message. The context given to the constructor
 * must be an Activity, because the click handler casts it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.TeklifInfo;
import com.lorritia.mobildefter.activities.AracTeklifDetail;
import com.lorritia.mobildefter.activities.MainActivity;
import com.lorritia.mobildefter.utils.AppPreferences;
import com.gc.materialdesign.views.ButtonFlat;

import java.util.ArrayList;
import java.util.List;

public class AppAdapterAracIhale extends RecyclerView.Adapter<AppAdapterAracIhale.AppViewHolder> implements Filterable {
    /**
     * Starts the detail screen and reads resources; the click handler casts it to Activity.
     */
    private Context context;
    /**
     * Rows currently shown; publishResults replaces this reference with the filter's result list.
     */
    private List<TeklifInfo> appList;


    /**
     * Set on the first performFiltering to whatever list appList holds at that moment. Each later
     * query searches this saved list, so typing "3" and then "2" starts from the full set each
     * time, not from the previous matches.
     */
    private List<TeklifInfo> appListSearch;
    private AppPreferences appPreferences;


    /**
     * Keeps the caller's list reference rather than a copy, so clear() also empties the caller's
     * list.
     */
    public AppAdapterAracIhale(List<TeklifInfo> appList, Context context) {
        this.appList = appList;
        this.context = context;

        appPreferences = App.getAppPreferences();

    }

    @Override
    public int getItemCount() {
        // Follows appList, so after a filter this is the number of matches.
        return appList.size();
    }

    /**
     * Empties the list in place, then redraws every row.
     */
    public void clear() {
        appList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AppViewHolder appViewHolder, int i) {
        final TeklifInfo teklifInfo = appList.get(i);
        String odaSayisi=teklifInfo.getNumberRooms();
        String caption = teklifInfo.getCaption();
        String date1 = teklifInfo.getDate1();
        String date2 = teklifInfo.getDate2();
        // Missing values are tested against the four-letter text "null", not Java null. The date
        // row hides only when both dates are that text, so a date1 of "null" with a real date2
        // still shows "null / " followed by date2.
        String fiyat = teklifInfo.getPrice();
        // Recycled views may have been hidden by a previous row, so visibility is restored here
        if (date1.equals("null")&&date2.equals("null"))
            appViewHolder.driverAnnounceDate.setVisibility(View.GONE);
        else {
            appViewHolder.driverAnnounceDate.setVisibility(View.VISIBLE);
            appViewHolder.driverAnnounceDate.setText(teklifInfo.getDate1() + " / "+teklifInfo.getDate2());
        }
        // The price row is the LinearLayout ll_fiyat, so hiding it removes its label along with
        // vFiyat.
        if (!fiyat.equals("null")) {
            appViewHolder.ll_fiyat.setVisibility(View.VISIBLE);
            appViewHolder.vFiyat.setText(teklifInfo.getPrice());
        } else
            appViewHolder.ll_fiyat.setVisibility(View.GONE);
        appViewHolder.vName.setText(caption);
        // Origin and destination both render as "City/District".
        appViewHolder.vFromCity.setText(teklifInfo.getCityName1() + "/" + teklifInfo.getDistrictName1());
        appViewHolder.vTargetCity.setText(teklifInfo.getCityName2() + "/" + teklifInfo.getDistrictName2());
        appViewHolder.driverAnnounceDate.setText(teklifInfo.getDate1() + " / " + teklifInfo.getDate2());
        // Rebound on every bind so a recycled card opens the offer it now shows, not the one bound
        // to it earlier.
        setButtonEvents(appViewHolder, teklifInfo);
    }

    private void setButtonEvents(final AppViewHolder appViewHolder, final TeklifInfo teklifInfo) {

        // The card is both the click target and the shared element of the Lollipop transition.
        CardView cardView = appViewHolder.vCard;
        cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needed for makeSceneTransitionAnimation and overridePendingTransition; it throws
                // ClassCastException if the adapter was built with a non-Activity context.
                Activity activity = (Activity) context;
                Intent intent = new Intent(context, AracTeklifDetail.class);

                // Each offer field travels as its own string-keyed extra. The keys are the same as
                // in AppAdapterYukIhale, plus PersonImg.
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
                intent.putExtra("OfferFirm", teklifInfo.getOfferFirm());
                intent.putExtra("PersonImg", teklifInfo.getPersonImg());
                intent.putExtra("Caption", teklifInfo.getCaption());
                intent.putExtra("Note", teklifInfo.getNote());
                intent.putExtra("Status", teklifInfo.getStatus());
                intent.putExtra("StatusText", teklifInfo.getStatusText());
                intent.putExtra("ConfirmDate", teklifInfo.getConfirmDate());
                intent.putExtra("JbfrtId",teklifInfo.getJbfrtId());
                intent.putExtra("TrfrjId",teklifInfo.getTrfrjId());
                intent.putExtra("TFirm",teklifInfo.getTFirm());
                intent.putExtra("FFirm",teklifInfo.getFFirm());
                intent.putExtra("RateType", teklifInfo.getRateType());
                intent.putExtra("Rating", teklifInfo.getRating());
                intent.putExtra("RatingTxt", teklifInfo.getRatingTxt());
                intent.putExtra("RtCnt", teklifInfo.getRtCnt());
                // Scene transitions exist only from API 21. Older versions start the activity
                // plainly, and overridePendingTransition must follow startActivity directly to
                // replace its default animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Apply activity transition
                    String transitionName = context.getResources().getString(R.string.transition_app_icon);

                    // The card's shared element is matched by the transition_app_icon string
                    // resource.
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
        // A new Filter on each call. Android's Filter runs performFiltering on a worker thread and
        // publishResults on the UI thread, so appList is only reassigned on the UI thread.
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A count of zero, which also covers a null constraint, makes MainActivity show
                // its no-results message.
                if (results.count > 0) {
                    MainActivity.setResultsMessage(false);
                } else {
                    MainActivity.setResultsMessage(true);
                }
                // The unchecked cast relies on performFiltering storing an ArrayList in values.
                appList = (ArrayList<TeklifInfo>) results.values;
                notifyDataSetChanged();

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                List<TeklifInfo> results = new ArrayList<TeklifInfo>();
                // Only the first filter takes this branch; appListSearch is never reset afterward.
                if (appListSearch == null)
                    appListSearch = appList;
                if (constraint != null) {
                    if (appListSearch != null && appListSearch.size() > 0) {
                        // A substring match: the constraint "3" keeps rooms "3+1" and "13", and an
                        // empty constraint keeps every row because contains("") is true.
                        for (final TeklifInfo appInfo : appListSearch) {
                            // The room text and the constraint are both lowercased, so case
                            // does not matter.
                            if (appInfo.getNumberRooms().toLowerCase()
                                    .contains(constraint.toString().toLowerCase()))
                                results.add(appInfo);
                        }
                    }
                    // Always a fresh list, so filtering never alters appListSearch.
                    oReturn.values = results;
                    oReturn.count = results.size();
                }
                return oReturn;
            }
        };
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params without adding it yet; RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_layout_ihale, viewGroup, false);
        AppViewHolder appViewHolder = new AppViewHolder(itemView);
        return appViewHolder;
    }

    /**
     * Looks each child view up once per inflated row, so binding does no view searches.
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
        protected LinearLayout ll_fiyat;

        public AppViewHolder(View v) {
            super(v);
            vName = (TextView) v.findViewById(R.id.txtName);
            vFromCity = (TextView) v.findViewById(R.id.txtFromCity);
            vTargetCity = (TextView) v.findViewById(R.id.txtTargetCity);
            vFiyat=(TextView) v.findViewById(R.id.tasima_fiyati);
            vCard = (CardView) v.findViewById(R.id.app_card);
            driverAnnounceDate = (TextView) v.findViewById(R.id.driverAnnounceDate);
            ll_fiyat=(LinearLayout) v.findViewById(R.id.ll_fiyat);
        }
    }
}
