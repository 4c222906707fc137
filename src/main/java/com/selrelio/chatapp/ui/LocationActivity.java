/*
 * Lets the user pick a place and returns it to the calling activity. The place is either the point
 * under the pin at the map's centre or one of the nearby venues fetched from the Foursquare venue
 * search. Device fixes arrive through LocationHelper callbacks, with LocationManager's last known
 * fixes and the map's own fix as fallbacks, and positionMarker turns each fix into a camera move
 * and a venue search. The camera's centre is kept in userLocation, which the camera listener, the
 * search box and the refresh item use as the search point. userLocationMoved stops new fixes from
 * pulling the camera back once the user has panned. PlaceAdapter owns the Volley queue, cancels
 * any earlier search still pending when a new one starts, and its rows finish the activity with
 * the chosen venue.
 */
package com.selrelio.chatapp.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Outline;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.selrelio.chatapp.Constants;
import com.selrelio.chatapp.R;
import com.selrelio.chatapp.helper.AppLog;
import com.selrelio.chatapp.helper.LocationHelper;
import com.selrelio.chatapp.helper.PlaceModel;
import com.selrelio.chatapp.helper.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that displays the current location on a map and lists nearby places from Foursquare.
 */
public class LocationActivity extends AppCompatActivity implements LocationHelper.MyLocationListener {

    /**
     * Negative, so getSize passes it through unscaled instead of converting it as a dp value.
     */
    public static final int MATCH_PARENT = -1;

    private static final String TAG = LocationActivity.class.getSimpleName(); //for Log
    PlaceAdapter adapter;
    RecyclerView rvPlaces; //list of places
    Context context; //context set in oncreate of activity
    private MapView mapView; //to handle map event
    GoogleMap map; //for Map event
    RelativeLayout currentLocation;
    private ImageView markerImageView;  //pin image view shown over the map center
    private ImageView locationButton; //to set current location button
    private Location myLocation; //current location object
    /**
     * Set by the camera listener once the map centre differs from userLocation; while true,
     * positionMarker still records fixes and searches but leaves the camera and userLocation
     * alone. Only the location button clears it.
     */
    private boolean userLocationMoved = false;
    /**
     * Follows the map centre: copied from each fix while the user has not panned, then overwritten
     * by every camera change; it is the point searched from and the point returned by the
     * current-location row.
     */
    private Location userLocation; //location object for searching
    private boolean firstWas = false; //true once the camera has been positioned for the first time
    NestedScrollView nestedScrollView;
    String searchText = null;
    private Location lastSearchLocation;
    /**
     * Set before each request is queued and cleared by both response listeners and by the failure
     * catch, so true means a request is still pending and the next search cancels it.
     */
    private boolean searching; //flag to check if previous search finished or not
    FrameLayout frameLayout;
    RelativeLayout frameLayoutOuter;
    private SearchView search;
    private boolean isMapOpen = false;
    private LocationHelper mLocationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_location);
        // Runs before the views and adapter exist; until onMapReady sets map, a fix delivered here
        // only updates myLocation and the helper, because onLocationUpdate skips positionMarker
        // while map is null.
        manageLocation();
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        // Starts empty; rows appear only after a venue search response fills the list.
        adapter = new PlaceAdapter(new ArrayList<>(), R.layout.p_item_place, this);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        frameLayoutOuter = (RelativeLayout) findViewById(R.id.frameLayoutOuter);
        currentLocation = (RelativeLayout) findViewById(R.id.rl_current_location);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.pick_location2));
        context = this;
        rvPlaces = (RecyclerView) findViewById(R.id.rvPlaces);
        // Disabled so the list scrolls with the enclosing NestedScrollView instead of on its own.
        rvPlaces.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvPlaces.setLayoutManager(llm);
        rvPlaces.setAdapter(adapter);
        mapView = new MapView(context) {
        };
        // MapView needs the activity's saved state and lifecycle calls forwarded to it; onResume,
        // onPause, onDestroy and onLowMemory below forward the rest.
        mapView.onCreate(savedInstanceState);
        markerImageView = new ImageView(context);
        markerImageView.setImageResource(R.drawable.ic_pin_black_48dp);
        frameLayout.addView(mapView);
        // The pin is overlaid at the frame centre, so it marks the camera target that userLocation
        // tracks; 124 by 124 is converted as dp through createFrame and getSize.
        frameLayout.addView(markerImageView, createFrame(124, 124, Gravity.CENTER));

        // Everything that needs the map waits for this callback; before it runs, map is null and
        // positionMarker only searches without moving the camera.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                //check for user permission

                if (ActivityCompat.checkSelfPermission(LocationActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(LocationActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

                    // Enabling the my-location layer requires a location permission, which is why
                    // it sits inside the check; without either permission no map setup or
                    // current-location click is installed here.
                    map.setMyLocationEnabled(true);
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    map.getUiSettings().setZoomControlsEnabled(false);
                    map.getUiSettings().setAllGesturesEnabled(true);
                    map.getUiSettings().setCompassEnabled(true);

                    // Fallback order for the first fix: the helper's own location, then the most
                    // accurate last known fix from LocationManager, then the map's my-location
                    // fix; each may be null.
                    myLocation = mLocationHelper != null ? mLocationHelper.getMyLocation() : null;
                    // Each camera move, whether from a fix, the location button or a user drag,
                    // reruns the venue search around the new centre with a null query, so the
                    // typed search term is not sent with it.
                    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            if (map != null && userLocation != null) {
                                // A centre away from userLocation is one the user moved the map
                                // to, so later fixes leave the camera there.
                                if (cameraPosition.target.latitude != userLocation.getLatitude()
                                        || cameraPosition.target.longitude != userLocation.getLongitude()) {
                                    userLocationMoved = true;
                                }
                                // Copied after the comparison, so the next change is compared
                                // against this centre; a change landing exactly on the stored
                                // point leaves the flag unchanged.
                                userLocation.setLatitude(cameraPosition.target.latitude);
                                userLocation.setLongitude(cameraPosition.target.longitude);
                                if (adapter != null) {
                                    adapter.searchGooglePlacesWithQuery(null, userLocation, "setOnCameraChangeListener");
                                }
                            }
                        }
                    });
                    MapsInitializer.initialize(LocationActivity.this);

                    if (map != null) {
                        if (myLocation == null) {
                            myLocation = getLastKnownLocation();
                        }
                        if (myLocation == null) {
                            myLocation = map.getMyLocation();
                        }
                        // With a non-null fix this sets userLocation, since userLocationMoved is
                        // still false here, and places the camera; with null it does nothing and
                        // userLocation stays null.
                        positionMarker(myLocation);

                        // Reading userLocation acts as a null test: with no fix the
                        // NullPointerException shows a toast and returns before the
                        // current-location click is installed, though a later fix through
                        // onLocationUpdate still installs it.
                        try {
                            @SuppressWarnings("UnusedAssignment")
                            double latitude = userLocation.getLatitude();
                            @SuppressWarnings("UnusedAssignment")
                            double longitude = userLocation.getLongitude();
                        } catch (NullPointerException e) {
                            Toast.makeText(getApplicationContext(), "Location not found!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        currentLocation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Returns only the map centre's coordinates, with an empty
                                // address, under the "location" extra as RESULT_OK.
                                Intent _result = new Intent();
                                PlaceModel model = new PlaceModel();
                                model.latitude = userLocation.getLatitude();
                                model.longitude = userLocation.getLongitude();
                                model.address = "";
                                _result.putExtra("location", model);
                                setResult(Activity.RESULT_OK, _result);
                                finish();
                            }
                        });
                    }
                }
            }

        });

        locationButton = (ImageView) findViewById(R.id.locationButton);
        locationButton.setBackgroundResource(R.drawable.floating_user_states);
        locationButton.setScaleType(ImageView.ScaleType.CENTER);
        // The elevation animation and oval outline need API 21; older devices keep just the
        // background drawable.
        if (Build.VERSION.SDK_INT >= 21) {
            StateListAnimator anim = new StateListAnimator();
            // Pressed raises translationZ from 2 dp to 4 dp over 200 ms; the empty state set
            // matches every other state and animates back from 4 dp to 2 dp.
            anim.addState(new int[]{android.R.attr.state_pressed}, ObjectAnimator.ofFloat(locationButton, "translationZ", Utils.dpToPx(context, 2), Utils.dpToPx(context, 4)).setDuration(200));
            anim.addState(new int[]{}, ObjectAnimator.ofFloat(locationButton, "translationZ", Utils.dpToPx(context, 4), Utils.dpToPx(context, 2)).setDuration(200));
            locationButton.setStateListAnimator(anim);
            locationButton.setOutlineProvider(new ViewOutlineProvider() {
                @SuppressLint("NewApi")
                @Override
                public void getOutline(View view, Outline outline) {
                    // A 56 by 56 dp oval, so the shadow cast from translationZ is round rather
                    // than following the view's rectangle.
                    outline.setOval(0, 0, Utils.dpToPx(context, 56), Utils.dpToPx(context, 56));
                }
            });
        }
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myLocation != null) {
                    if (map != null) {
                        // Clearing the flag and resetting userLocation to the fix lets later fixes
                        // move the camera again; the zoom is the map maximum minus 4, so a maximum
                        // of 21 gives 17.
                        userLocationMoved = false;
                        userLocation = new Location(myLocation);
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), map.getMaxZoomLevel() - 4));
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The helper is destroyed here so location callbacks stop after the activity is gone, and
        // the venue search queue stops with it.
        super.onDestroy();
        mapView.onDestroy();
        if (mLocationHelper != null) {
            mLocationHelper.destroy();
        }
        if (adapter != null) {
            adapter.requestQueue.stop();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Only fine permission starts the helper; with coarse alone the map still works, but no
     * updates are requested and onMapReady falls back to LocationManager and the map's own fix.
     */
    private void manageLocation() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            mLocationHelper = new LocationHelper(this);
            mLocationHelper.startLocationUpdates(this);
        }
    }

    @Override
    public void onLocationUpdate(Location location) {
        // Guarded because the helper exists only when fine permission was granted; each fix is
        // also stored back into the helper, which onMapReady reads through getMyLocation.
        if (mLocationHelper != null) {
            mLocationHelper.setLocation(location);
            myLocation = location;
            if (map != null && mapView != null) {
                positionMarker(location);
                // The listener is installed again on every fix, so it also exists when onMapReady
                // returned early without a fix; it returns the map centre just like the one set
                // there.
                currentLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent _result = new Intent();
                        PlaceModel model = new PlaceModel();
                        model.latitude = userLocation.getLatitude();
                        model.longitude = userLocation.getLongitude();
                        model.address = "";
                        _result.putExtra("location", model);
                        setResult(Activity.RESULT_OK, _result);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Negative sizes such as MATCH_PARENT (-1) pass through unscaled, so getSize(-1f) returns -1.
     * Other values go through Utils.dpToPx.
     */
    private int getSize(float size) {
        return (int) (size < 0 ? size : Utils.dpToPx(context, size));
    }

    /**
     * Width and height are dp values converted by getSize: createFrame(124, 124, Gravity.CENTER)
     * gives a centred frame of 124 dp per side in pixels, while -1 stays MATCH_PARENT.
     */
    public FrameLayout.LayoutParams createFrame(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
    }

    private void positionMarker(Location location) {
        if (location != null) {
            // A copy made with the Location copy constructor, so later changes to the caller's
            // object do not alter myLocation.
            myLocation = new Location(location);
            if (adapter != null) {
                // Searches around the device fix rather than the map centre, and with the current
                // search text, so a typed query is kept when new fixes arrive.
                adapter.searchGooglePlacesWithQuery(searchText, myLocation, "positionMarker");
            }
            if (map != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (!userLocationMoved) {
                    userLocation = new Location(location);
                    // The first placement jumps to the fix at the maximum zoom minus 4 with no
                    // animation; later fixes animate to the new point at the current zoom.
                    if (firstWas) {
                        CameraUpdate position = CameraUpdateFactory.newLatLng(latLng);
                        map.animateCamera(position);
                    } else {
                        firstWas = true;
                        CameraUpdate position = CameraUpdateFactory.newLatLngZoom(latLng, map.getMaxZoomLevel() - 4);
                        map.moveCamera(position);
                    }
                }
            }
        }
    }

    private Location getLastKnownLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only the enabled providers.
        List<String> providers = lm.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = lm.getLastKnownLocation(provider);
            // A lower getAccuracy means a smaller error radius, so with GPS at 10 m and network at
            // 500 m the GPS fix wins; providers with no fix are skipped, and an empty provider
            // list returns null.
            if (l != null && (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the picker without calling setResult.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppLog.Log(TAG, "onCreateOptionsMenu", ">>>>>>>>>>LocationActivity onCreateOptionsMenu <<<<<<<<<<<<<<<<<<<<");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_location_activity, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        search = (SearchView) menu.findItem(R.id.search).getActionView();
        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        MenuItem searchItem = menu.findItem(R.id.search);

        search.setLayoutParams(new Toolbar.LayoutParams(Gravity.LEFT));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // Queries of four or more characters start a search, so "caf" does not and "cafe"
                // does, and a known map centre is also needed; the text is stored so refresh and
                // positionMarker reuse it.
                if (newText.length() > 3 && userLocation != null) {
                    searchText = newText;
                    adapter.searchGooglePlacesWithQuery(newText, userLocation, "onQueryTextChange");
                }
                return true;
            }

            //Search Submit
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Typing has already searched, so submit does nothing more; returning true tells
                // the SearchView the submit was handled.
                return true;
            }
        });

        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing restores the map, drops the stored query and lists venues around the map
                // centre without a search term.
                showHideContents(true);
                if (userLocation != null) {
                    searchText = null;
                    adapter.searchGooglePlacesWithQuery(null, userLocation, "setOnCloseListener");
                }
                return false;
            }
        });
        // Expanding hides the map so the results fill the screen; collapsing does the same restore
        // and unqueried search as the close listener.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                showHideContents(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                showHideContents(true);
                if (userLocation != null) {
                    searchText = null;
                    adapter.searchGooglePlacesWithQuery(null, userLocation, "setOnCloseListener");
                }
                return true;
            }
        });
        search.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideContents(false);
            }
        });

        MenuItem refreshItem = menu.findItem(R.id.refresh);
        refreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Reuses the last stored query around the map centre; if userLocation is still
                // null, the search fails inside its own try block and is only logged.
                adapter.searchGooglePlacesWithQuery(searchText, userLocation, "refreshItem setOnMenuItemClickListener");
                return false;
            }
        });
        return true;
    }


    /**
     * true shows the map area and scrolls the outer view back to the top so the map is in sight;
     * false sets it to GONE, so it takes no space.
     */
    void showHideContents(boolean flag) {
        if (flag) {
            frameLayoutOuter.setVisibility(View.VISIBLE);
            nestedScrollView.scrollTo(0, 0);
        } else {
            frameLayoutOuter.setVisibility(View.GONE);
        }
    }


    /**
     * Holds the venue rows and runs the searches that fill them; its request queue lasts as long
     * as the activity and is stopped in onDestroy.
     */
    public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.ViewHolder> {
        private final String TAG = PlaceAdapter.class.getSimpleName();
        private int rowLayout;
        private Activity cAct;
        public List<PlaceModel> list;
        RequestManager glide;
        private RequestQueue requestQueue;

        public PlaceAdapter(List<PlaceModel> list, int rowLayout, Activity cAct) {
            this.list = list;
            this.rowLayout = rowLayout;
            this.cAct = cAct;
            // Glide is bound to the activity, so image loads follow the activity's lifecycle.
            this.glide = Glide.with(cAct);
            this.requestQueue = Volley.newRequestQueue(cAct);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(com.selrelio.chatapp.ui.LocationActivity.PlaceAdapter.ViewHolder viewHolder, int i) {
            final PlaceModel place = list.get(viewHolder.getAdapterPosition());

            viewHolder.tvName.setText(place.getName());
            viewHolder.tvAddress.setText(place.getAddress());
            // Venues whose first category has an icon show that icon; all others show the local
            // marker drawable.
            if (place.getLink() != null) {
                glide.load(place.getLink()).into(viewHolder.ivImage);

            } else {

                glide.load(R.drawable.ic_map_marker_black_36dp).into(viewHolder.ivImage);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns the whole parsed PlaceModel under the same "location" extra that the
                    // current-location row uses.
                    Intent _result = new Intent();
                    _result.putExtra("location", place);
                    setResult(Activity.RESULT_OK, _result);
                    finish();
                }
            });
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvName;
            public TextView tvAddress;
            public ImageView ivImage;

            public ViewHolder(View itemView) {
                super(itemView);
                tvName = (TextView) itemView.findViewById(R.id.tv_user_name);
                tvAddress = (TextView) itemView.findViewById(R.id.tv_user_address);
                ivImage = (ImageView) itemView.findViewById(R.id.iv_user_image);
            }
        }

        /**
         * from is only written to the log, to show which trigger started the search.
         */
        public void searchGooglePlacesWithQuery(final String query, final Location coordinate, final String from) {
            AppLog.Log(TAG, "searchGooglePlacesWithQuery", ">>>>>>>>>>>> searchGooglePlacesWithQuery(" + from + ") : " + query);
            lastSearchLocation = coordinate;
            // Cancels pending requests tagged "search", so an older response can no longer replace
            // the results of this newer call.
            if (searching) {
                searching = false;
                requestQueue.cancelAll("search");
            }
            try {
                searching = true;
                // ll is formatted with %f under Locale.US, giving six decimals with a dot, so
                // 40.7128 and -74.006 become 40.712800,-74.006000; limit=25 caps the venues
                // returned.
                String url = String.format(
                        Locale.US,
                        "https://api.foursquare.com/v2/venues/search/?v=%s&locale=en&limit=25&client_id=%s&client_secret=%s&ll=%s",
                        Constants.FOURSQUARE_API_VERSION,
                        Constants.FOURSQUARE_API_ID,
                        Constants.FOURSQUARE_API_KEY,
                        String.format(Locale.US, "%f,%f", coordinate.getLatitude(), coordinate.getLongitude())
                );

                // The client secret is replaced with asterisks before the URL is logged.
                AppLog.Log(TAG, "searchGooglePlacesWithQuery", "location query called:"
                        + url.replace("client_secret=" + Constants.FOURSQUARE_API_KEY, "client_secret=***"));
                if (query != null && query.length() > 0) {
                    // Encoded as UTF-8, so "coffee shop" is sent as coffee+shop; a null or empty
                    // query searches without a term.
                    url += "&query=" + URLEncoder.encode(query, "UTF-8");
                }
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The old rows are cleared as soon as any response arrives, so
                                    // a response with no venues array leaves the list empty.
                                    list.clear();
                                    notifyDataSetChanged();
                                    JSONArray result = response.getJSONObject("response").getJSONArray("venues");
                                    for (int a = 0; a < result.length(); a++) {
                                        // Each venue is parsed in its own try, so one missing
                                        // location or lat/lng value is logged and skipped while
                                        // parsing goes on with the next.
                                        try {
                                            JSONObject jsonObject = result.getJSONObject(a);
                                            String iconUrl = null;
                                            if (jsonObject.has("categories")) {
                                                JSONArray categories = jsonObject.getJSONArray("categories");
                                                if (categories.length() > 0) {
                                                    JSONObject cat = categories.getJSONObject(0);
                                                    if (cat.has("icon")) {
                                                        JSONObject icon = cat.getJSONObject("icon");
                                                        // The icon URL is the first category's prefix, then
                                                        // "bg_64", then its suffix; an icon missing either
                                                        // part throws, and that venue is skipped.
                                                        iconUrl = String.format(
                                                                Locale.US,
                                                                "%sbg_64%s",
                                                                icon.getString("prefix"),
                                                                icon.getString("suffix")
                                                        );
                                                    }
                                                }
                                            }

                                            JSONObject location = jsonObject.getJSONObject("location");
                                            PlaceModel venue = new PlaceModel();
                                            venue.setLatitude(location.getDouble("lat"));
                                            venue.setLongitude(location.getDouble("lng"));
                                            venue.setLink(iconUrl);
                                            // The address falls back from street address to city,
                                            // state and country; with none of these it is the
                                            // coordinates as text, for example
                                            // "48.858400,2.294500".
                                            if (location.has("address")) {
                                                venue.setAddress(location.getString("address"));
                                            } else if (location.has("city")) {
                                                venue.setAddress(location.getString("city"));
                                            } else if (location.has("state")) {
                                                venue.setAddress(location.getString("state"));
                                            } else if (location.has("country")) {
                                                venue.setAddress(location.getString("country"));
                                            } else {
                                                venue.setAddress(String.format(
                                                        Locale.US,
                                                        "%f,%f",
                                                        venue.getLatitude(),
                                                        venue.getLongitude())
                                                );
                                            }
                                            // A venue without a name field is still added, with
                                            // its name left unset.
                                            if (jsonObject.has("name")) {
                                                venue.setName(jsonObject.getString("name"));
                                            }
                                            list.add(venue);
                                        } catch (Exception e) {
                                            AppLog.Log(TAG, "searchGooglePlacesWithQuery", e.getMessage());
                                        }
                                    }
                                } catch (Exception e) {
                                    AppLog.Log(TAG, "searchGooglePlacesWithQuery", e.getMessage());
                                }
                                // Cleared after success and after a parse failure, so the next
                                // search does not try to cancel a finished request.
                                searching = false;
                                notifyDataSetChanged();
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.Log(TAG, "searchGooglePlacesWithQuery", "Error: " + error.getMessage());
                        // An error also clears the flag; the list keeps its previous rows, since
                        // nothing clears it on this path.
                        searching = false;
                        notifyDataSetChanged();

                    }
                });
                // Caching is off so each search goes to the network; the "search" tag is what
                // cancelAll matches.
                jsonObjReq.setShouldCache(false);
                jsonObjReq.setTag("search");
                requestQueue.add(jsonObjReq);

            } catch (Exception e) {
                AppLog.Log(TAG, "searchGooglePlacesWithQuery", e.getMessage());
                // Reached when the coordinate is null or the URL cannot be built; nothing was
                // queued, so the flag is reset here.
                searching = false;
            }
        }
    }
}
