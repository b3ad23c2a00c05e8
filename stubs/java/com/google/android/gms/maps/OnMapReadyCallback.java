// Stand-in for Google Maps (play-services-maps), which no registry here serves: only the members
// that app.locations.details.LocationDetailsFragment calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
