/*
 * Shows one place, passed in as a serializable "location" extra, on a map built in code, with a
 * pin and the place's address as the action-bar subtitle. onCreate first starts location updates
 * through LocationHelper when fine location is granted, then adds a MapView to the frame layout
 * and asks for the map. The map callback turns on the my-location layer if either location
 * permission is held, then places the marker and zooms to the place. The MapView is created in
 * onCreate, and the later lifecycle callbacks forward to it, so it must exist before any of them
 * runs; onDestroy also stops the helper.
 */
package com.selrelio.chatapp.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selrelio.chatapp.R;
import com.selrelio.chatapp.helper.LocationHelper;
import com.selrelio.chatapp.helper.PlaceModel;

public class LocationDetailActivity extends AppCompatActivity implements LocationHelper.MyLocationListener {
    private static final String TAG = LocationDetailActivity.class.getSimpleName();
    Context context;
    PlaceModel place;
    GoogleMap map;
    FrameLayout frameLayout;
    private MapView mapView;
    private Location myLocation;
    private LocationHelper mLocationHelper;
    /**
     * Becomes true on the first location update that arrives after both the map and the map view
     * exist.
     */
    private boolean firstWas = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_location_detail);
        // Runs before the map is requested, so by the time onMapReady runs mLocationHelper is
        // either set or still null, never half built.
        manageLocation();
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        context = this;
        // Extras are read with no null check, so the starting intent must carry a PlaceModel under
        // "location".
        place = (PlaceModel) getIntent().getExtras().getSerializable("location");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Location Detail");
        // Any exception while setting the subtitle is swallowed, so only the title "Location
        // Detail" may show.
        try {
            getSupportActionBar().setSubtitle(place.address);
        } catch (Exception ignored) {
        }

        // The view gets savedInstanceState so it can restore its own state, and it is added to the
        // frame only after onCreate has been forwarded to it.
        mapView = new MapView(context) {
        };
        mapView.onCreate(savedInstanceState);
        frameLayout.addView(mapView);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                map = googleMap;
                // Only the my-location layer needs fine or coarse location. The marker and the
                // camera below show the place either way.
                if (ActivityCompat.checkSelfPermission(LocationDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(LocationDetailActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(true);
                    map.getUiSettings().setMyLocationButtonEnabled(true);
                    map.getUiSettings().setZoomControlsEnabled(false);
                    map.getUiSettings().setAllGesturesEnabled(true);
                    map.getUiSettings().setCompassEnabled(true);
                    // The helper only exists when fine location was granted
                    if (mLocationHelper != null) {
                        myLocation = mLocationHelper.getMyLocation();
                    }
                }

                    MapsInitializer.initialize(LocationDetailActivity.this);

                    LatLng ll = new LatLng(place.latitude, place.longitude);
                    // An empty address gives an untitled pin; otherwise the address becomes the
                    // marker title shown in its info window.
                    if(place.address.equals("")){
                        googleMap.addMarker(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_black_24dp)));
                    } else {
                        googleMap.addMarker(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_black_24dp)).title(place.address));
                    }

                    // The camera jumps to the place at once with no animation, then animates a
                    // zoom to level 15 around that centre.
                    CameraUpdate update = CameraUpdateFactory.zoomTo(15.0f);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(ll));

                    map.animateCamera(update);
            }
        });
    }

    /**
     * Ignored when no helper exists; otherwise the helper and myLocation are both given the newest
     * fix.
     */
    @Override
    public void onLocationUpdate(Location location) {
        if (mLocationHelper != null) {
            mLocationHelper.setLocation(location);
            myLocation = location;
            if (map != null && mapView != null) {
                if (!firstWas) {
                    myLocation = location;
                    firstWas = true;
                } else {
                    myLocation = location;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu events count as handled, and Up behaves like
        // Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Only fine location starts updates here; a coarse-only grant leaves mLocationHelper null.
     */
    private void manageLocation() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            mLocationHelper = new LocationHelper(this);
            mLocationHelper.startLocationUpdates(this);
        }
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
        // The map view and the helper are torn down after the activity's own destroy; the helper
        // only if it was created.
        super.onDestroy();
        mapView.onDestroy();
        if (mLocationHelper != null) {
            mLocationHelper.destroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
