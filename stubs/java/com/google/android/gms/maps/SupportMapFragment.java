// Stand-in for Google Maps (play-services-maps), which no registry here serves: only the members
// that app.locations.details.LocationDetailsFragment calls. An empty fragment whose map is the
// stand-in GoogleMap, handed over on the main thread as the real one is.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    map = new GoogleMap();
                }
                callback.onMapReady(map);
            }
        });
    }
}
