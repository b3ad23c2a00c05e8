/*
 * Shows one location's details on a screen with a collapsing toolbar and an embedded map. The
 * location comes either as a parcelable argument or by id through the view model's fetch. The
 * map-ready callback and the location observer both lead to populateAll, which binds title, image,
 * description, address, phone, link, distance and map. populateAll runs only once both a location
 * and the GoogleMap exist: onMapReady handles a location that is already present, and the observer
 * handles one that arrives after the map. The fields address and distanceMiles carry values from
 * the earlier binders to bindMap, so the binding order matters.
 */
package app.locations.details;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cybenex.base.BaseFragment2;
import com.cybenex.customview.ListAspectRatioImageViewWithFixedWidth;
import com.cybenex.location.new_models.Location;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import locations.LocationDetailViewModel;
import locations.LocationDetailViewModelFactory;

import preferences.AppPreferences;
import images.BitmapUtils;
import app.util.ImageLoader;
import app.util.ClickListenerWrapper;

import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;

/**
 * Typed on LocationDetailViewModel through the base fragment, which supplies viewModel and
 * rootView. Implementing OnMapReadyCallback lets bindViews pass this fragment to getMapAsync.
 */
public class LocationDetailsFragment extends BaseFragment2<LocationDetailViewModel> implements OnMapReadyCallback {

    /**
     * Bound in bindViews; the bind methods assume these are non-null, so none of them may run
     * before onCreateView.
     */
    public TextView titleView, addressView, descriptionView, phoneView, urlView;
    public ListAspectRatioImageViewWithFixedWidth imageView;
    /**
     * Stays null until onMapReady; only the two paths that check for it call populateAll, and
     * bindMap relies on that.
     */
    public GoogleMap googleMap;

    /**
     * Set from arguments in readArguments or replaced by each non-null value the observer
     * receives. Click handlers read it again at click time, so they act on whatever location is
     * current.
     */
    public Location location;

    public RelativeLayout mapLayout;
    public SupportMapFragment mapFragment;
    /**
     * -1 means no id is known; retry and bindViews skip fetching in that case.
     */
    public int locationId = -1;
    /**
     * Written by fetchAddress and read by bindMap for the marker snippet and the info window
     * choice.
     */
    public String address = "";
    /**
     * Rounded to two decimals by bindDistance; bindMap reuses it, so bindDistance must run first.
     */
    public double distanceMiles;
    public CollapsingToolbarLayout collapsingToolbar;
    public Toolbar toolbar;
    public ProgressBar loader;

    /**
     * Creates the id-only variant; the location itself is later fetched by bindViews through the
     * view model.
     */
    public static LocationDetailsFragment newInstanceById(int locationId, String title) {
        LocationDetailsFragment fragment = new LocationDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_location_id", locationId);
        bundle.putString("extra_label", title);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Creates the variant with a full location, which onMapReady can display without waiting for a
     * fetch.
     */
    public static LocationDetailsFragment newInstanceWithLocation(Location location, String title) {
        LocationDetailsFragment fragment = new LocationDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_location", location);
        bundle.putString("extra_label", title);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Refetches only when an id is known; a fragment built without any id does nothing on retry.
     */
    @Override
    public void retry() {
        if(locationId!=  -1){
            viewModel.fetchLocation(locationId);
        }
    }

    @Override
    public Class<LocationDetailViewModel> getViewModelClass() {
        return LocationDetailViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Arguments go to the factory as well, so the view model can read the same keys this
        // fragment reads.
        return new LocationDetailViewModelFactory(requireActivity().getApplication(),requireActivity(), getArguments());
    }

    /**
     * The private getters below only return fields, and getBackgroundColor and getThemeColor both
     * resolve to the base toolbar color.
     */
    private Toolbar getToolbar10() {

        return toolbar;
    }

    private ListAspectRatioImageViewWithFixedWidth getImageView() {

        return imageView;
    }

    private TextView getAddressView() {

        return addressView;
    }
    private ProgressBar getLoader() {

        return loader;
    }

    private int getBackgroundColor() {

        return getToolbarBgColor();
    }

    @Nullable
    private Location getLocation() {

        return location;
    }

    private GoogleMap getMap() {

        return googleMap;
    }

    private RelativeLayout getMapLayout() {

        return mapLayout;
    }

    private int getThemeColor() {

        return getToolbarBgColor();
    }

    /**
     * Returns true once a location is held, whether it came from arguments or from the observer.
     */
    @Override
    public boolean shouldShowToast() {

        return location != null;

    }

    /**
     * When both a location and an id are present, the id read last wins over location.getId().
     */
    public final void readArguments(){
        if (getArguments() != null) {
            if (getArguments().containsKey("extra_location")) {
                location = getArguments().getParcelable("extra_location");
                // A parcel entry that holds null leaves locationId at -1 unless extra_location_id
                // is also present.
                if (location != null) {
                    locationId = location.getId();
                }
            }
            if (getArguments().containsKey("extra_label")) {
                getArguments().getString("extra_label");
            } else {
                requireActivity().getResources().getString(StringResourceIds.activity_locations);
            }

            // getInt is only called when the key exists, so a missing key cannot reset the id to
            // 0.
            if (getArguments().containsKey("extra_location_id")) {
                locationId =  getArguments().getInt("extra_location_id");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Reads the arguments before onCreateView, so locationId and location are set when
        // bindViews decides whether to fetch.
        readArguments();
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_loaction_details;
    }

    @Override
    public void onThemeUpdated() {

    }

    @Override
    public void onSocketConnected() throws Exception {

    }

    @Override
    public void onSocketDisconnected() throws Exception {

    }



    @Override
    public void onPermissionDenied(int requestCode) {

    }

    /**
     * Inner class, so it uses the fragment's layout inflater; create it only while the fragment is
     * attached.
     */
    public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

        public String address;
        public String distance;

        /**
         * Inflated once per adapter and reused for every marker this adapter serves.
         */
        public final View infoView = getLayoutInflater().inflate(LayoutIds.custom_info_contents, null);

        public MarkerInfoAdapter(String address, String distance) {
            this.address = address;
            this.distance = distance;
        }

        /**
         * An empty string leaves that TextView with whatever text the layout or an earlier call
         * gave it.
         */
        @Override
        public View getInfoContents(Marker marker) {
            TextView tvAddress = infoView.findViewById(ViewIds.tvAddress);
            TextView tvDistance = infoView.findViewById(ViewIds.tvDistance);

            if (address.length() > 0) {
                tvAddress.setText(address);
            }
            if (distance.length() > 0) {
                tvDistance.setText(distance);
            }

            return infoView;
        }

        /**
         * Returning null keeps the map's default window frame and places getInfoContents inside
         * it.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    }


    /**
     * Must run after rootView exists; the map fragment is looked up through the child fragment
     * manager, so the layout has to declare it.
     */
    public final void bindViews() throws Exception {
        mapLayout = rootView.findViewById(ViewIds.map_fragment_lay);
        mapFragment  = (SupportMapFragment)getChildFragmentManager().findFragmentById(ViewIds.map);
        titleView = rootView.findViewById(ViewIds.tvTitle);
        addressView = rootView.findViewById(ViewIds.tvAddress);
        descriptionView = rootView.findViewById(ViewIds.tvDescription);
        phoneView = rootView.findViewById(ViewIds.tvPhoneNo);
        urlView = rootView.findViewById(ViewIds.tvUrl);
        toolbar = rootView.findViewById(ViewIds.app_bar);
        imageView = rootView.findViewById(ViewIds.ivImage);
        loader = rootView.findViewById(ViewIds.loader);
        collapsingToolbar = rootView.findViewById(ViewIds.toolbar_layout);
        // Set up before any location arrives, so bindDistance can later write the collapsing
        // toolbar's title.
        setupToolbar();
        // The map arrives asynchronously in onMapReady; the fetch below may finish before or after
        // it.
        mapFragment.getMapAsync(this);
        if(locationId!=  -1){
            viewModel.fetchLocation(locationId);
        }
    }


    /**
     * The action bar title is cleared because the collapsing toolbar shows the distance instead;
     * both scrims use the same color as the error and no-image paths.
     */
    public final void setupToolbar() throws  Exception{

        ((AppCompatActivity) requireActivity()).setSupportActionBar(getToolbar10());
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle("");
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(DrawableRes.ic_back_arrow_shadow));
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar.setContentScrimColor(getToolbarBgColor());
        collapsingToolbar.setStatusBarScrimColor(getToolbarBgColor());

    }

    /**
     * Stores the map first, because the observer checks getMap() to decide whether it may
     * populate.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        try {
            // With no location yet, the map stays as it is and observeLocation fills everything
            // once the fetch delivers.
            if (getLocation() !=  null) {
                getMapLayout().setVisibility(View.VISIBLE);
                populateAll();
            }

        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Theming and binding sit in separate try blocks, so a theming failure is logged and binding
     * still runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            ActionHelper.applyTheme(requireActivity(), AppPreferences.get(
                    requireActivity()));
        } catch (Exception e) {
            logError(e);
        }
        // Observers are registered after bindViews, which may already have started the fetch;
        // LiveData still delivers the latest value to a new observer.
        try {
            bindViews();
            observeStatus();
            observeErrors();
            observeLocation();
        } catch (Exception e) {
            logError(e);
        }

        return rootView;
    }

    public final void bindTitle() throws Exception {
        try {
            if (getLocation() != null) {
                titleView.setText(getLocation().getName());
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * The image view is shown only when an image URL exists; otherwise the toolbar gets the theme
     * color so it is not left bare.
     */
    public final void bindImage() throws Exception {
        try {
            if (getLocation() != null) {
                if (!TextUtils.isEmpty(getLocation().getImageUrl())) {
                    getImageView().setVisibility(View.VISIBLE);
                    // The aspect ratio is set before loading, so the view reserves the right size
                    // while the loader shows.
                    if (getLocation().getImageInfo() != null && getLocation().getImageInfo().getAspectRatio() != null) {
                        getImageView().setAspectRatio(getLocation().getImageInfo().getAspectRatio());
                    }
                    // Glide target: the start of loading shows the loader, and success, failure or
                    // clearing decide what the header shows.
                    com.bumptech.glide.request.target.CustomTarget<Bitmap> bitmapTarget = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                try {
                                    getLoader().setVisibility(View.GONE);
                                    // The sharp transformed bitmap is shown first; Blurry then
                                    // builds a blurred copy (radius 10, sampling 8) asynchronously
                                    // into the same view, replacing it.
                                    getImageView().setImageBitmap(BitmapUtils.transform(resource));
                                    jp.wasabeef.blurry.Blurry.with(requireActivity()).async().radius(10).sampling(8)
                                            .from(BitmapUtils.transform(resource)).into(getImageView());
                                } catch (Exception e) {
                                    Utilities.Log(e);
                                }
                            }
                        }
                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            getLoader().setVisibility(View.VISIBLE);
                        }
                        // On failure the image is hidden and the toolbar is colored, matching the
                        // branch with no URL.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            getLoader().setVisibility(View.GONE);
                            getImageView().setVisibility(View.GONE);
                            getToolbar10().setBackgroundColor(getThemeColor());
                        }
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    };
                    // The target is anonymous and holds no other reference, so the load's result
                    // goes only to these callbacks.
                    ImageLoader.getInstance().load(requireActivity(),getLocation().getImageUrl(), bitmapTarget);
                } else {
                    getImageView().setVisibility(View.GONE);
                    getToolbar10().setBackgroundColor(getThemeColor());
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    public final void bindDescription() throws Exception {
        try {
            if (getLocation() != null) {
                if (!TextUtils.isEmpty(getLocation().getDescription())) {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(getLocation().getDescription());
                } else {
                    descriptionView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * fetchAddress is evaluated when just() is built, before any scheduler applies, so address is
     * already set when populateAll reaches bindMap. Only the delivery to the view is posted to the
     * main thread.
     */
    public final void loadAddress() throws Exception {
        io.reactivex.Observable.just(fetchAddress())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                    @Override
                    public void onNext(String s) {
                        // An empty result leaves the address view in its current visibility.
                        if (!TextUtils.isEmpty(s)) {
                            getAddressView().setVisibility(View.VISIBLE);
                            getAddressView().setText(s);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        Utilities.Log(e);
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Formats the held location; the returned string is also kept in the field for bindMap.
     */
    public final String fetchAddress() throws Exception {
        this.address = ActionHelper.formatAddress(getLocation());
        return this.address;
    }



    /**
     * The phone view is shown and made tappable only when a number exists.
     */
    public final void bindPhone() throws Exception {
        try {
            if (getLocation() != null) {
                if (!TextUtils.isEmpty(getLocation().getPhone())) {
                    phoneView.setVisibility(View.VISIBLE);
                    // Concatenating with "" turns the value into a String before setText.
                    phoneView.setText("" + getLocation().getPhone());
                    phoneView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ACTION_DIAL opens the dialer with the number filled in and leaves
                            // placing the call to the user.
                            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                            dialIntent.setData(Uri.parse("tel:" + getLocation().getPhone()));
                            startActivity(dialIntent);
                        }
                    }));
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * The link row is hidden when the location has no URL.
     */
    public final void bindUrl() throws Exception {
        try {
            if (getLocation() != null) {
                if (!TextUtils.isEmpty(getLocation().getUrl())) {
                    urlView.setVisibility(View.VISIBLE);
                    urlView.setText(getLocation().getUrl());
                    urlView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String url = getLocation().getUrl();
                            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                                url = "http://" + url;
                            }
                            SessionManager.openUrl(requireActivity(), url, "", false);
                        }
                    }));
                } else {
                    urlView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * The distance is rounded to two decimals and shown as the collapsing toolbar's title only
     * when it is positive.
     */
    public final void bindDistance() throws Exception {
        try {
            if (getLocation() != null) {
                // Math.round returns a long, which is cast to double and divided by 100; for
                // example 3.14159 becomes 314.159, rounds to 314, then 3.14.
                distanceMiles = (double) Math.round(getLocation().getDistance() * 100) / 100;
                String distMiles = getResources().getString(StringResourceIds.distance_miles, distanceMiles);
                // The formatted string is built even for zero, but a zero or negative distance
                // clears the title instead.
                if (distanceMiles > 0) {
                    collapsingToolbar.setTitle(distMiles);
                } else {
                    collapsingToolbar.setTitle("");
                }
            }
        } catch (Resources.NotFoundException e) {
            logError(e);
        }
    }

    /**
     * Only called after onMapReady has set the map, so getMap() is non-null here.
     */
    public final void bindMap() throws Exception {

        try {
            double lat = 0;
            double lng = 0;
            if (getLocation() != null && getLocation().getCoordinates() != null) {
                // A coordinate of exactly 0 is treated the same as no coordinates.
                if (getLocation().getCoordinates().getLatitude() != 0) {
                    lat = getLocation().getCoordinates().getLatitude();
                }
                if (getLocation().getCoordinates().getLongitude() != 0) {
                    lng = getLocation().getCoordinates().getLongitude();
                }
            }

            // If either latitude or longitude is 0, the map layout is hidden, even when the other
            // value is set.
            if (lat != 0 && lng != 0) {
                int expectedVisibility = View.VISIBLE;
                if (getMapLayout().getVisibility() != expectedVisibility) {
                    getMapLayout().setVisibility(expectedVisibility);
                }
                LatLng latLng = new LatLng(lat, lng);
                // The camera jumps to zoom 15 and then animates out to zoom 10 over 2000 ms,
                // giving a short zoom-out effect.
                getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                getMap().animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
                if (getLocation() != null && getLocation().getCoordinates() != null) {
                    // The snippet joins the address from loadAddress with the distance from
                    // bindDistance, so both must have run first.
                    MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(getLocation().getCoordinates().getLatitude(), getLocation().getCoordinates().getLongitude()))
                            .title("").snippet(address + "\n" + getString(StringResourceIds.distance) + distanceMiles + getString(StringResourceIds.miles));
                   getMap().addMarker(markerOptions);
                }

                // Each call adds a new marker and replaces these listeners, so every refresh from
                // the observer adds another marker at the same spot.
                getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        marker.showInfoWindow();
                        // Returning false lets the map also run its default marker-click behaviour
                        // after the info window is shown.
                        return false;
                    }
                });

                // The three branches cover address-and-distance, distance-only and address-only;
                // when both are missing, no adapter is set and the default window shows the
                // marker's empty title and snippet.
                if (address.length() > 0 && distanceMiles > 0) {

                    getMap().setInfoWindowAdapter(new MarkerInfoAdapter(address, getString(StringResourceIds.distance) + distanceMiles + getString(StringResourceIds.miles)));

                } else if (address.length() == 0 && distanceMiles > 0) {

                    getMap().setInfoWindowAdapter(new MarkerInfoAdapter("", getString(StringResourceIds.distance) + distanceMiles + getString(StringResourceIds.miles)));

                } else if (address.length() > 0 && distanceMiles == 0) {

                    getMap().setInfoWindowAdapter(new MarkerInfoAdapter(address, ""));

                }

                // Tapping the info window hands the coordinates to an external map app through a
                // geo: URI.
                getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        if (getLocation() != null && getLocation().getCoordinates() != null) {
                            // The location name is appended in parentheses after the query point.
                            Intent mapIntent =
                                    new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + getLocation().getCoordinates().getLatitude() + "," +
                                            getLocation().getCoordinates().getLongitude() + "?q=" + getLocation().getCoordinates().getLatitude() + "," + getLocation().getCoordinates()
                                            .getLongitude() + "(" + getLocation().getName() +
                                            ")"));
                            startActivity(mapIntent);
                        }
                    }
                });
            } else {
                // Both coordinates missing, or one of them zero, hides the map.
                getMapLayout().setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logError(e);
        }
    }


    /**
     * Every error first paints the toolbar, because the image header may never load, and then
     * leaves the handling to the base class's handleError.
     */
    public final void observeErrors() throws Exception {
        // Observers are bound to the view's lifecycle, so they are removed when the view is
        // destroyed.
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable error) {
                toolbar.setBackgroundColor(getBackgroundColor());
                handleError(error);
            }
        });
    }

    /**
     * Exceptions from handleStatus are logged here so a bad state cannot crash the observer.
     */
    public final void observeStatus() throws Exception {

        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                try {
                    handleStatus(loadingState);
                } catch (Exception e) {
                    logError(e);
                }

            }
        });
    }

    /**
     * Null values are ignored, so the previous location stays on screen.
     */
    public final void observeLocation() {
        viewModel.getLocation().observe(getViewLifecycleOwner(), new Observer<Location>() {
            @Override
            public void onChanged(Location loc) {
                if( loc != null){
                    try {
                        location = loc;
                        // When the map is not ready yet, the location is only stored, and
                        // onMapReady populates it later.
                        if(getMap() != null) {
                            getMapLayout().setVisibility(View.VISIBLE);
                            refreshDetails();
                        }
                    }catch (Exception e){

                        showError(e);

                    }
                }
            }
        });

    }


    private void refreshDetails() throws  Exception {

        populateAll();
    }

    /**
     * Only LOADING and LOADING_COMPLETED change the loader; any other state is ignored here.
     */
    public final void handleStatus(LoadingState loadingState) throws Exception {
        switch (loadingState) {
            case LOADING_COMPLETED:
                hideLoader();
                break;
            case LOADING:
                showLoader();
                break;

        }
    }

    /**
     * The order matters: loadAddress and bindDistance set address and distanceMiles, which bindMap
     * reads. Each binder catches and logs its own errors, except loadAddress.
     */
    public final void populateAll() throws Exception {
        bindTitle();
        bindImage();
        bindDescription();
        loadAddress();
        bindPhone();
        bindUrl();
        bindDistance();
        bindMap();
    }

    /**
     * Exceptions thrown while storing or populating a new location are only logged.
     */
    private void showError(Throwable throwable) {
        logError(throwable);
    }


}
