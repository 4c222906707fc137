// Stand-in for Google Maps Android API MapView (needs Google Play services): an empty FrameLayout that hands out its GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * No map is drawn. The lifecycle calls have no renderer to drive; after onDestroy no more maps
 * are handed out. The same GoogleMap, with what was put on it, is handed to every getMapAsync.
 */
public class MapView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GoogleMap map;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        map = null;
    }

    public void onLowMemory() {
    }

    /** The map arrives on the main looper, as with the real MapView. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (map == null) {
                    map = new GoogleMap(getContext());
                }
                callback.onMapReady(map);
            }
        });
    }
}
