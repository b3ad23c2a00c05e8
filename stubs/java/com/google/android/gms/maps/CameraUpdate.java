// Stand-in for Google Maps (play-services-maps), which no registry here serves: only the members
// that app.locations.details.LocationDetailsFragment calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new target (may be null = keep) and zoom level. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
