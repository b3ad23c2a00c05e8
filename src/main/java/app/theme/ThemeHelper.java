/*
 * Applies a colour style, stored in preferences as JSON and parsed into a map of colour strings,
 * to toolbars, status bars, buttons, floating buttons, image views and state-list backgrounds, and
 * also keeps a device id and a few text helpers. Each toolbar setup method runs a loadStyleFor…
 * method on an RxJava io thread, which refreshes styleMap and the two static toolbar colour
 * fields, then styles the views in onComplete on the main thread. Those static fields are shared
 * by all callers, and a value of 0 in them is read as unset, which sends most toolbar code to
 * resource colours instead. The colour getters read styleMap as it stands, so they reflect a style
 * only after some load has run.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.res.ColorIds;
import app.res.SessionManager;
import app.res.ViewIds;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.cybenex.base.BaseFragment2;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.util.Utilities;

import android.drawable.ids.DrawableIds;

import app.util.ImageLoader;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.UUID;

import app.util.ClickListenerWrapper;

import preferences.AppPreferences;

import tracking.ApiCallTracker;

/**
 * Every member is static, so the style state below is one copy for the whole process, and the last
 * load to finish wins.
 */
public class ThemeHelper {

    /**
     * Holds a fixed default until a load finds app_toolbar_background_color. After resetStyle it
     * is 0, and the setup methods then fall back to the social_feed_username_color resource. A
     * style colour that parses to 0 (fully transparent black) is treated the same way as unset.
     */
    public static int toolbarBackgroundColor = Color.parseColor("#1e88e5");
    /**
     * Style entries keyed by names such as app_toolbar_background_color, each value a colour
     * string for Color.parseColor. loadStyle replaces the whole map, and the map becomes null when
     * Gson returns null for the stored JSON, so every reader checks for null first.
     */
    public static HashMap<String, String> styleMap = new HashMap<>();
    /**
     * Starts as opaque white. Loads overwrite it only when app_toolbar_foreground_color is
     * present, and resetStyle sets it to 0, which most toolbar code reads as "use white".
     */
    public static int toolbarForegroundColor = Color.WHITE;

    /**
     * Reuses the id stored under app_device_id_key and creates one only on first use, so the value
     * stays stable across launches until that preference is cleared. It also copies the id into
     * AppPreferences.deviceId for code that reads the static field.
     */
    public static void initDeviceId(Context context) {
        String devid = AppPreferences.getString(context, "app_device_id_key");
        // Both null and an empty string count as missing, so either one leads to a new id.
        if (TextUtils.isEmpty(devid)) {
            // The platform ANDROID_ID is joined with a random UUID by an underscore. The UUID part
            // differs on each generation, so two generations on the same device never give the
            // same id.
            devid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "_" + UUID.randomUUID();
            String key = "app_device_id_key";
            AppPreferences.putString(context, key, devid);
        }
        // Set in both branches, so after this call the static field always matches the stored
        // preference.
        AppPreferences.deviceId = devid;
        Utilities.e("Deviceid_login", devid);
    }

    /**
     * Rebuilds AppPreferences.deviceId from AppPreferences.getDeviceId, or from a freshly
     * generated id when that value is empty. Either way the result is written back under
     * app_device_id_key.
     */
    public static void resetDeviceId(Context context){
        if(TextUtils.isEmpty(AppPreferences.getDeviceId(context))){
            AppPreferences.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "_" + UUID.randomUUID();
            AppPreferences.putString(context, "app_device_id_key", AppPreferences.deviceId);
        }else{
            AppPreferences.deviceId = AppPreferences.getDeviceId(context);
            AppPreferences.putString(context, "app_device_id_key", AppPreferences.deviceId);
        }
    }


    /*This function applies the desired solid color to background of the GradientDrawable**/
    public static void setBackgroundFillColor(View view, int color) {
        try {
            // Views whose background is not a GradientDrawable are left unchanged. mutate() gives
            // this view its own drawable state, so other views inflated from the same background
            // resource keep their colour.
            if (view.getBackground() instanceof GradientDrawable) {
                GradientDrawable shape = (GradientDrawable) view.getBackground().mutate();
                shape.setColor(color);
                Utilities.e("bg", color + "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /** Fills a GradientDrawable background and outlines it with strokeColor, strokeWidth px wide. */
    public static void setBackgroundFillColor(View view, int color, int strokeColor, int strokeWidth) {
        // The fill goes through the two-argument overload first. For a GradientDrawable, the
        // second mutate() returns the instance that was already mutated, so the fill and the
        // stroke land on the same drawable.
        setBackgroundFillColor(view, color);
        try {
            // strokeWidth is in pixels, not dp: a value of 2 draws a 2px outline on any screen
            // density, unlike the 1dp outline in setBackgroundStrokeColor.
            if (view.getBackground() instanceof GradientDrawable) {
                ((GradientDrawable) view.getBackground().mutate()).setStroke(strokeWidth, strokeColor);
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /*This function applies the desired outline color to background of the GradientDrawable**/
    public static void setBackgroundStrokeColor(View view, int colour) {
        try {
            if (view.getBackground() instanceof GradientDrawable) {
                GradientDrawable shape = (GradientDrawable) view.getBackground().mutate();
                // The outline is drawn 1dp wide; only the colour comes from the caller.
                shape.setStroke(Utilities.dpToPx(1, view.getResources()), colour);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utilities.Log(ex);
        }
    }


    /*This function applies a dashed outline of the desired color to a GradientDrawable background,
     *other backgrounds are tinted with the colour instead**/
    public static void applyBorderAndTint(View view, int colour) {
        try {
            // A view with no background fails the instanceof test and reaches the else branch with
            // a null drawable. The exception that follows is caught by the outer catch.
            if (view.getBackground() instanceof GradientDrawable) {

                /******************
                 * Dashed outline with 5dp dashes and 5dp gaps
                 * *********************/
                GradientDrawable shape = (GradientDrawable) view.getBackground().mutate();
                // A 1dp outline with dash length and gap both 5dp, converted to pixels with this
                // view's resources.
                shape.setStroke(Utilities.dpToPx(1, view.getResources()), colour, Utilities.dpToPx(5, view.getResources()), Utilities.dpToPx(5, view.getResources()));


            } else {
                //Colourful background
                view.getBackground().mutate().setTint(colour);
                try {
                    GradientDrawable shape = (GradientDrawable) view.getBackground().mutate();
                    shape.setStroke(shape.getIntrinsicWidth(), colour);

                } catch (Exception ex) {
                    Utilities.Log(ex);

                }


            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utilities.Log(ex);
        }

    }

    /*This method sets up the interaction toolbar of a fragment screen**/
    public static void setupInteractionToolbar(BaseFragment2 fragment, Toolbar toolbar, String screentitle, int istitle) {

        // The style is loaded off the main thread because it reads preferences and parses JSON,
        // and views are touched only in onComplete on the main thread. If the load throws, for
        // example on a colour string that parseColor rejects, onComplete does not run and the
        // toolbar keeps its current look.
        Completable.fromAction(() -> ThemeHelper.loadStyleForInteraction(fragment)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                // The subscription's Disposable is handed to ApiCallTracker, and this class keeps
                // no reference of its own.
                ApiCallTracker.track(d);
            }

            @Override
            public void onComplete() {
                try {
                    // Only a DashboardActivity host gets this toolbar as its support action bar
                    // and a coloured status bar. Fragments in other activities still get the
                    // toolbar views styled below.
                    if(fragment.getActivity() instanceof DashboardActivity){
                        DashboardActivity dashboardActivity = (DashboardActivity) fragment.getActivity();
                        if (dashboardActivity != null) {
                            dashboardActivity.setSupportActionBar(toolbar);
                            // Window.setStatusBarColor exists from API 21, so older devices keep
                            // the theme's status bar.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (toolbarBackgroundColor != 0) {
                                    dashboardActivity.getWindow().setStatusBarColor(toolbarBackgroundColor);
                                } else {
                                    dashboardActivity.getWindow().setStatusBarColor(fragment.getResources().getColor(ColorIds.social_feed_username_color));

                                }
                            }
                        }
                    }


                    // These ids are looked up inside the toolbar layout. The details layout, title
                    // and logo are used without a null check, so the toolbar passed in must
                    // contain them; only propic may be absent.
                    RelativeLayout detailslayout = toolbar.findViewById(ViewIds.rlInteractionDetails);
                    TextView tvtitle = toolbar.findViewById(ViewIds.tvInteractionTitle);
                    ImageView appLogo = toolbar.findViewById(ViewIds.ivAppBarAppBarLogo);
                    ImageView propic = toolbar.findViewById(ViewIds.ivToolbarUser);
                    detailslayout.setVisibility(View.VISIBLE);

                    // An empty or null title keeps whatever text the layout already shows.
                    if (!TextUtils.isEmpty(screentitle)) {
                        tvtitle.setText(screentitle);
                    }

                    // Any nonzero istitle forces the text title. With 0 the choice depends on the
                    // session's AppStyle: a style with a logo shows the logo, no style shows the
                    // title, and a style without a logo leaves both views as the layout set them.
                    if (istitle != 0) {
                        tvtitle.setVisibility(View.VISIBLE);
                        appLogo.setVisibility(View.GONE);
                    } else {
                        //Check if need to show title or icon
                        try {
                            AppStyle appStyle = SessionManager.getAppStyle(fragment.getActivity());
                            //Show the app logo when the style has one
                            if (appStyle != null) {
                                if (appStyle.getLogo() != null) {
                                    tvtitle.setVisibility(View.GONE);
                                    appLogo.setVisibility(View.VISIBLE);
                                    // A logo object with an empty URL still makes the logo view
                                    // visible, showing whatever image it already holds.
                                    if (!TextUtils.isEmpty(appStyle.getLogo().getUrl())) {
                                        ImageLoader.getInstance().loadImage(fragment.getActivity(), appStyle.getLogo().getUrl(), appLogo);
                                    }

                                }


                            } else {
                                tvtitle.setVisibility(View.VISIBLE);
                                appLogo.setVisibility(View.GONE);

                            }

                        } catch (Exception ex) {
                            Utilities.Log(ex);

                        }

                    }

                    // The toolbar and the details layout get the same colour so the details strip
                    // blends into the bar.
                    if (toolbarBackgroundColor != 0) {
                        toolbar.setBackgroundColor(toolbarBackgroundColor);
                        detailslayout.setBackgroundColor(toolbarBackgroundColor);
                    } else {
                        toolbar.setBackgroundColor(toolbar.getResources().getColor(ColorIds.social_feed_username_color));
                        detailslayout.setBackgroundColor(toolbar.getResources().getColor(ColorIds.social_feed_username_color));
                    }


                    // The foreground colour read here is the one just set by
                    // loadStyleForInteraction, or the value left by the previous load when the
                    // style has no foreground key.
                    if (ThemeHelper.getForegroundColor() != 0) {
                        tvtitle.setTextColor(ThemeHelper.getForegroundColor());
                    } else {
                        tvtitle.setTextColor(toolbar.getResources().getColor(android.R.color.white));
                    }


                    if (propic != null) {
                        // The avatar shows only for a logged-in session with a loaded current
                        // user. Tapping it asks the fragment to open the user's profile through a
                        // ClickListenerWrapper around the listener.
                        if ((AppPreferences.isLoggedIn) && AppPreferences.currentUser != null) {
                            propic.setVisibility(View.VISIBLE);
                            propic.setColorFilter(ThemeHelper.getForegroundColor());
                            propic.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fragment.openUserProfile(fragment.getActivity());
                                }
                            }));

                        } else {
                            propic.setVisibility(View.GONE);
                        }


                    }

                } catch (Resources.NotFoundException e) {
                    // Only Resources.NotFoundException is caught here, which covers a missing
                    // colour resource in the fallback branches.
                    Utilities.Log(e);
                }


            }

            @Override
            public void onError(Throwable e) {

            }
        });


    }


    /*This method applies background and text colours to the button**/
    public static void setButtonColors(View view, int backgroundcolour, int foregroundColour) {

        try {
            if (view.getBackground() instanceof GradientDrawable) {
                //Colourful background
                GradientDrawable shape = (GradientDrawable) view.getBackground().mutate();
                shape.setColor(backgroundcolour);
                if (view instanceof Button) {
                    ((Button) view).setTextColor(foregroundColour);
                } else if (view instanceof TextView) {
                    ((TextView) view).setTextColor(foregroundColour);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }


    /*This method applies the stroke and text colours to the button
     * Pass -1 to use the toolbar background colour for the text**/
    public static void setStrokeAndTextColor(View view, int stroke) {
        try {
            if (view.getBackground() instanceof GradientDrawable) {

                GradientDrawable shape = (GradientDrawable) view.getBackground().mutate();
                shape.setStroke(Utilities.dpToPx(1, view.getResources()), stroke);
                if (view instanceof Button) {
                    if (stroke != -1) {
                        ((Button) view).setTextColor(stroke);
                    } else {
                        ((Button) view).setTextColor(ThemeHelper.toolbarBackgroundColor);
                    }

                } else if (view instanceof TextView) {
                    if (stroke != -1) {
                        ((TextView) view).setTextColor(stroke);
                    } else {
                        ((TextView) view).setTextColor(ThemeHelper.toolbarBackgroundColor);
                    }
                }


            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Utilities.Log(ex);
        }


    }

    /*This method applies the foreground colour to drawable of the FAB and the background colour to the FAB**/
    public static void tintFloatingButton(FloatingActionButton fab) {
        try {
            if (fab.getDrawable() != null) {
                Drawable wrappedDrawable = DrawableCompat.wrap(fab.getDrawable());
                DrawableCompat.setTint(wrappedDrawable.mutate(), ThemeHelper.getButtonForegroundColor(fab.getContext()));
                fab.setImageDrawable(wrappedDrawable);
                fab.setBackgroundTintList(ColorStateList.valueOf(ThemeHelper.getButtonBackgroundColor(fab.getContext())));
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /*This method applies the foreground colour to drawable of the ImageView**/
    public static void tintImageView(ImageView imageView, int foregroundColor) {
        try {
            if (imageView.getDrawable() != null) {
                Drawable wrappedDrawable = DrawableCompat.wrap(imageView.getDrawable());
                DrawableCompat.setTint(wrappedDrawable.mutate(), foregroundColor);
                imageView.setImageDrawable(wrappedDrawable);

            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }


    /*This method sets up a toolbar which has a tinted navigation icon to go back**/
    public static void setupNavigationToolbar(Context context, Toolbar toolbar, String screentitle) {

        // The context must be an AppCompatActivity, because onComplete casts it to one to colour
        // the status bar. Unlike setupInteractionToolbar, the toolbar is not made the support
        // action bar here.
        Completable.fromAction(() -> ThemeHelper.loadStyleForNavigation(context)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                ApiCallTracker.track(d);
            }

            @Override
            public void onComplete() {
                try {
                    // Only the details layout and the title are needed; both are used without a
                    // null check.
                    RelativeLayout detailslayout = toolbar.findViewById(ViewIds.rlInteractionDetails);
                    TextView tvtitle = toolbar.findViewById(ViewIds.tvInteractionTitle);
                    detailslayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(screentitle)) {
                        tvtitle.setText(screentitle);
                    }

                    if (toolbarBackgroundColor != 0) {
                        toolbar.setBackgroundColor(toolbarBackgroundColor);
                        detailslayout.setBackgroundColor(toolbarBackgroundColor);
                    } else {
                        toolbar.setBackgroundColor(context.getResources().getColor(ColorIds.social_feed_username_color));
                        detailslayout.setBackgroundColor(context.getResources().getColor(ColorIds.social_feed_username_color));
                    }


                    if (ThemeHelper.getForegroundColor() != 0) {
                        tvtitle.setTextColor(getForegroundColor());

                    } else {
                        tvtitle.setTextColor(context.getResources().getColor(android.R.color.white));
                    }


                /*The back icon is tinted with the foreground colour, or white when none is set**/
                    Drawable drawable = ContextCompat.getDrawable(context, DrawableIds.ic_nav_back);

                    // DrawableCompat.wrap plus mutate() keeps the tint off the shared ic_nav_back
                    // drawable. If the drawable lookup returns null, null reaches
                    // setNavigationIcon, which removes the icon.
                    if (ThemeHelper.getForegroundColor() != 0) {
                        if (drawable != null) {
                            drawable = DrawableCompat.wrap(drawable);
                            DrawableCompat.setTint(drawable.mutate(), ThemeHelper.getForegroundColor());
                        }

                    } else {
                        if (drawable != null) {
                            drawable = DrawableCompat.wrap(drawable);
                            DrawableCompat.setTint(drawable.mutate(), context.getResources().getColor(android.R.color.white));
                        }

                    }

                    toolbar.setNavigationIcon(drawable);


                    // Runs after the views are styled, so a failed cast of the context still
                    // leaves the toolbar coloured.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (toolbarBackgroundColor != 0) {
                            ((AppCompatActivity) context).getWindow().setStatusBarColor(toolbarBackgroundColor);
                        } else {
                            ((AppCompatActivity) context).getWindow().setStatusBarColor(context.getResources().getColor(ColorIds.social_feed_username_color));

                        }
                    }


                } catch (Resources.NotFoundException e) {
                    Utilities.Log(e);
                }


            }

            @Override
            public void onError(Throwable e) {


            }

        });

    }

    public static void setupProfileToolbar(Context context, Toolbar toolbar, String screentitle, String profileImage, boolean isGroup) {

        // The context must be an AppCompatActivity for the status bar step. profileImage feeds
        // either the header image or the social channel avatar, and isGroup matters only for the
        // latter.
        Completable.fromAction(() -> ThemeHelper.loadStyleForProfile(context)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                ApiCallTracker.track(d);
            }

            @Override
            public void onComplete() {
                try {
                    // ivInteractionHeader, ivClose and ivSocialChannelImage may be missing from a
                    // given toolbar layout and are checked before use.
                    RelativeLayout detailslayout = toolbar.findViewById(ViewIds.rlInteractionDetails);
                    TextView tvtitle = toolbar.findViewById(ViewIds.tvInteractionTitle);
                    ImageView ivprofileimage = toolbar.findViewById(ViewIds.ivInteractionHeader);
                    ImageView ivclose = toolbar.findViewById(ViewIds.ivClose);
                    UserProfileImageView ivSocialChannel = toolbar.findViewById(ViewIds.ivSocialChannelImage);
                    detailslayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(screentitle)) {
                        tvtitle.setText(screentitle);
                    }

                    if (toolbarBackgroundColor != 0) {
                        toolbar.setBackgroundColor(toolbarBackgroundColor);
                        detailslayout.setBackgroundColor(toolbarBackgroundColor);
                    } else {
                        toolbar.setBackgroundColor(context.getResources().getColor(ColorIds.social_feed_username_color));
                        detailslayout.setBackgroundColor(context.getResources().getColor(ColorIds.social_feed_username_color));
                    }


                    // The close icon is tinted only when a foreground colour is set. With 0 it
                    // keeps its drawable colour, while the title falls back to white.
                    if (ThemeHelper.getForegroundColor() != 0) {
                        tvtitle.setTextColor(getForegroundColor());
                        if (ivclose != null) {
                            ivclose.setColorFilter(ThemeHelper.getForegroundColor());
                        }
                    } else {
                        tvtitle.setTextColor(context.getResources().getColor(android.R.color.white));
                    }

                    // The header image takes priority: when it exists, the social channel avatar
                    // is not touched even if it is present too.
                    if (ivprofileimage != null) {
                        if (!TextUtils.isEmpty(profileImage)) {
                            ivprofileimage.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().loadProfileImage(context, profileImage, ivprofileimage);

                        } else {
                            ivprofileimage.setVisibility(View.GONE);
                        }

                    } else if(ivSocialChannel!=null){
                        // Group screens hide the channel avatar. Otherwise it gets a name from
                        // Utilities.getName and the profile image URL, which may be empty.
                        if(!isGroup) {
                            ivSocialChannel.setNameAndImageUrl(Utilities.getName(screentitle, ""), profileImage);
                            ivSocialChannel.setVisibility(View.VISIBLE);
                        }else{
                            ivSocialChannel.setVisibility(View.GONE);
                        }
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (toolbarBackgroundColor != 0) {
                            ((AppCompatActivity) context).getWindow().setStatusBarColor(toolbarBackgroundColor);
                        } else {
                            ((AppCompatActivity) context).getWindow().setStatusBarColor(context.getResources().getColor(ColorIds.social_feed_username_color));

                        }
                    }


                } catch (Resources.NotFoundException e) {
                    Utilities.Log(e);
                }


            }

            @Override
            public void onError(Throwable e) {


            }

        });

    }


    /*This method sets the toolbar as action bar, switches off its display options and colours the status bar**/
    public static void hideActionBarOptions(Context context, Toolbar toolbar) {

        // Loads the style and then turns off home, up, title and custom views on the support
        // action bar. The context must be an AppCompatActivity; the general catch below also
        // absorbs a failed cast.
        Completable.fromAction(() -> ThemeHelper.loadStyleForActionBar(context)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                ApiCallTracker.track(d);
            }

            @Override
            public void onComplete() {
                try {
                    ((AppCompatActivity) context).setSupportActionBar(toolbar);
                    // The status bar is coloured only when the support action bar exists after
                    // setSupportActionBar.
                    if (((AppCompatActivity) context).getSupportActionBar() != null) {
                        ((AppCompatActivity) context).getSupportActionBar().setDisplayShowHomeEnabled(false);
                        ((AppCompatActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        ((AppCompatActivity) context).getSupportActionBar().setDisplayShowTitleEnabled(false);
                        ((AppCompatActivity) context).getSupportActionBar().setDisplayShowCustomEnabled(false);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (toolbarBackgroundColor != 0) {
                                ((AppCompatActivity) context).getWindow().setStatusBarColor(toolbarBackgroundColor);
                            } else {
                                ((AppCompatActivity) context).getWindow().setStatusBarColor(context.getResources().getColor(ColorIds.social_feed_username_color));

                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable e) {


            }

        });


    }



    /*This method sets up a transparent toolbar with a title and back icon**/
    public static void setupTitleToolbar(Context context, Toolbar toolbar, String screentitle) {

        // loadStyleSafely catches its own errors, so onComplete still runs when the stored style
        // is malformed, with whatever colours the static fields already held.
        Completable.fromAction(() -> ThemeHelper.loadStyleSafely(context)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                ApiCallTracker.track(d);
            }

            @Override
            public void onComplete() {
                try {
                    ((AppCompatActivity) context).setSupportActionBar(toolbar);
                    ((AppCompatActivity) context).getSupportActionBar().setTitle(screentitle);
                    // This bar is transparent whatever the style says. The status bar below still
                    // takes the toolbar colour.
                    toolbar.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

                    if (ThemeHelper.getForegroundColor() != 0) {
                        toolbar.setTitleTextColor(ThemeHelper.getForegroundColor());
                    } else {
                        toolbar.setTitleTextColor(context.getResources().getColor(android.R.color.white));
                    }
                    ((AppCompatActivity) context).getSupportActionBar().setDisplayShowHomeEnabled(true);
                    ((AppCompatActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                    // The back icon is used untinted, unlike in the navigation and coloured
                    // toolbars.
                    Drawable drawable = ContextCompat.getDrawable(context, DrawableIds.ic_nav_back);
                    toolbar.setNavigationIcon(drawable);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (toolbarBackgroundColor != 0) {
                            ((AppCompatActivity) context).getWindow().setStatusBarColor(toolbarBackgroundColor);
                        } else {
                            ((AppCompatActivity) context).getWindow().setStatusBarColor(context.getResources().getColor(ColorIds.social_feed_username_color));

                        }
                    }


                } catch (Resources.NotFoundException e) {
                    Utilities.Log(e);
                }


            }

            @Override
            public void onError(Throwable e) {


            }

        });

    }


    /*This method sets up a coloured toolbar with a tinted back icon**/
    public static void setupColoredToolbar(Context context, Toolbar toolbar, String screentitle) {

        // The context must be an AppCompatActivity with a support action bar once the toolbar is
        // set, because getSupportActionBar() is dereferenced without a check.
        Completable.fromAction(() -> ThemeHelper.loadStyleForOptions(context)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                ApiCallTracker.track(d);
            }

            @Override
            public void onComplete() {
                try {
                    ((AppCompatActivity) context).setSupportActionBar(toolbar);

                    // An empty title keeps the action bar's current title.
                    if (!TextUtils.isEmpty(screentitle)) {
                        ((AppCompatActivity) context).getSupportActionBar().setTitle(screentitle);
                    }


                    if (toolbarBackgroundColor != 0) {
                        toolbar.setBackgroundColor(toolbarBackgroundColor);
                    } else {
                        toolbar.setBackgroundColor(context.getResources().getColor(ColorIds.social_feed_username_color));
                    }


                    if (ThemeHelper.getForegroundColor() != 0) {
                        toolbar.setTitleTextColor(ThemeHelper.getForegroundColor());
                    } else {
                        toolbar.setTitleTextColor(context.getResources().getColor(android.R.color.white));
                    }

                    ((AppCompatActivity) context).getSupportActionBar().setDisplayShowHomeEnabled(true);

                /*The back icon is tinted with the foreground colour, or white when none is set**/
                    Drawable drawable = ContextCompat.getDrawable(context, DrawableIds.ic_nav_back);

                    // Same tint rule as the other toolbars: foreground colour when set, otherwise
                    // white.
                    if (ThemeHelper.getForegroundColor() != 0) {
                        if (drawable != null) {
                            drawable = DrawableCompat.wrap(drawable);
                            DrawableCompat.setTint(drawable.mutate(), ThemeHelper.getForegroundColor());
                        }

                    } else {
                        if (drawable != null) {
                            drawable = DrawableCompat.wrap(drawable);
                            DrawableCompat.setTint(drawable.mutate(), context.getResources().getColor(android.R.color.white));
                        }

                    }

                    toolbar.setNavigationIcon(drawable);

                    // With the colour unset, the action bar background is left alone and only the
                    // toolbar background set above shows.
                    if (toolbarBackgroundColor != 0) {
                        ((AppCompatActivity) context).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(toolbarBackgroundColor));
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (toolbarBackgroundColor != 0) {
                            ((AppCompatActivity) context).getWindow().setStatusBarColor(toolbarBackgroundColor);
                        } else {
                            ((AppCompatActivity) context).getWindow().setStatusBarColor(context.getResources().getColor(ColorIds.social_feed_username_color));

                        }
                    }

                } catch (Resources.NotFoundException e) {
                    Utilities.Log(e);
                }


            }

            @Override
            public void onError(Throwable e) {


            }

        });

    }


    /*This method sets up default toolbar using activity context**/
    public static void setupActivityToolbar(AppCompatActivity activity, Toolbar toolbar, String screentitle, boolean isNavigation) {

        // isNavigation decides whether the tinted back icon is installed. The title goes through
        // the support action bar, not through tvInteractionTitle.
        Completable.fromAction(() -> ThemeHelper.loadStyleForActivity(activity)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                ApiCallTracker.track(d);
            }

            @Override
            public void onComplete() {
                try {
                    activity.setSupportActionBar(toolbar);
                    TextView tvtitle = toolbar.findViewById(ViewIds.tvInteractionTitle);

                    // An empty title keeps the action bar's current title.
                    if (!TextUtils.isEmpty(screentitle)) {
                        activity.getSupportActionBar().setTitle(screentitle);
                    }

                    if (toolbarBackgroundColor != 0) {
                        toolbar.setBackgroundColor(toolbarBackgroundColor);
                    } else {
                        toolbar.setBackgroundColor(activity.getResources().getColor(ColorIds.social_feed_username_color));
                    }


                    if (ThemeHelper.getForegroundColor() != 0) {
                        toolbar.setTitleTextColor(ThemeHelper.getForegroundColor());
                    } else {
                        toolbar.setTitleTextColor(activity.getResources().getColor(android.R.color.white));
                    }

                    // Without navigation the toolbar keeps whatever navigation icon it already
                    // had.
                    if (isNavigation) {
                        /*The back icon is tinted with the foreground colour, or white when none is set**/
                        Drawable drawable = ContextCompat.getDrawable(activity, DrawableIds.ic_nav_back);

                        if (ThemeHelper.getForegroundColor() != 0) {
                            if (drawable != null) {
                                drawable = DrawableCompat.wrap(drawable);
                                DrawableCompat.setTint(drawable.mutate(), ThemeHelper.getForegroundColor());
                            }
                        } else {
                            if (drawable != null) {
                                drawable = DrawableCompat.wrap(drawable);
                                DrawableCompat.setTint(drawable.mutate(), activity.getResources().getColor(android.R.color.white));
                            }
                        }

                        toolbar.setNavigationIcon(drawable);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (toolbarBackgroundColor != 0) {
                            activity.getWindow().setStatusBarColor(toolbarBackgroundColor);
                        } else {
                            activity.getWindow().setStatusBarColor(activity.getResources().getColor(ColorIds.social_feed_username_color));

                        }
                    }

                } catch (Resources.NotFoundException e) {
                    Utilities.Log(e);
                }


            }

            @Override
            public void onError(Throwable e) {


            }

        });

    }

    /*This method applies background color to list selector and text colour to respective view type**/
    public static void setStateListFillAndRadioText(View view, int backgroundcolour, int textcolor, int radioTintColor) {

        try {
            // The selector layout is assumed: child 0 of the state list must be a LayerDrawable
            // with a GradientDrawable at layer index 1. Any other shape raises ClassCastException
            // or ArrayIndexOutOfBoundsException, which the catch below absorbs, leaving the view
            // unchanged.
            if (view.getBackground() instanceof StateListDrawable) {
                StateListDrawable selector = (StateListDrawable) view.getBackground();
                DrawableContainer.DrawableContainerState selectorState = (DrawableContainer.DrawableContainerState) selector.getConstantState();
                Drawable[] children = selectorState.getChildren();
                LayerDrawable layerDrawable = (LayerDrawable) children[0];
                GradientDrawable normalDrawable = (GradientDrawable) layerDrawable.getDrawable(1);
                normalDrawable.setColor(backgroundcolour);
                // RadioButton extends TextView, so radio buttons also get textcolor here.
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(textcolor);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /*This method applies background color to list selector and text colour to respective view type**/
    public static void setStateListFillAndText(View view, int backgroundcolour, int textcolor) {

        try {
            // Here child 0 of the selector must itself be a GradientDrawable. Other layouts fall
            // into the catch and nothing changes.
            if (view.getBackground() instanceof StateListDrawable) {
                StateListDrawable selector = (StateListDrawable) view.getBackground();
                DrawableContainer.DrawableContainerState selectorState = (DrawableContainer.DrawableContainerState) selector.getConstantState();
                GradientDrawable normalDrawable = (GradientDrawable) selectorState.getChild(0);
                normalDrawable.setColor(backgroundcolour);
                // Only RadioButton text is recoloured; other TextViews keep their text colour.
                if (view instanceof RadioButton) {
                    ((RadioButton) view).setTextColor(textcolor);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /** As setStateListFillAndText, and the normal state also gets a textcolor outline strokeWidth px wide. */
    public static void setStateListFillAndText(View view, int backgroundcolour, int textcolor, int strokeWidth) {
        // The fill goes first through the three-argument overload. The outline then uses textcolor
        // and strokeWidth in pixels on the same child 0.
        setStateListFillAndText(view, backgroundcolour, textcolor);
        try {
            if (view.getBackground() instanceof StateListDrawable) {
                DrawableContainer.DrawableContainerState selectorState = (DrawableContainer.DrawableContainerState) view.getBackground().getConstantState();
                ((GradientDrawable) selectorState.getChild(0)).setStroke(strokeWidth, textcolor);
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Falls back to the blue_default resource when styleMap is null, lacks the key, or holds a
     * string that parseColor rejects. It reads styleMap without loading, so it reflects the last
     * load or resetStyle.
     */
    public static int getButtonBackgroundColor(Context context) {
        int bgColor = context.getResources().getColor(ColorIds.blue_default);
        try {
            if (styleMap != null && styleMap.containsKey("app_button_background_color")) {
                bgColor = Color.parseColor(styleMap.get("app_button_background_color"));
            }
        } catch (Exception ex) {
            Utilities.Log(ex);

        }

        return bgColor;

    }

    /**
     * Same fallback rule as the background getter, with the white resource as default.
     */
    public static int getButtonForegroundColor(Context context) {
        int fgColor = context.getResources().getColor(ColorIds.white);
        try {
            if (styleMap != null && styleMap.containsKey("app_button_foreground_color")) {
                fgColor = Color.parseColor(styleMap.get("app_button_foreground_color"));
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }

        return fgColor;
    }

    /**
     * Scales the existing alpha rather than replacing it. For example, 0xFF336699 with alpha 0.5
     * gives 255 × 0.5 = 127.5, rounded to 128, so the result is 0x80336699. Alpha values outside 0
     * to 1 give a product outside 0 to 255, which Color.argb does not clamp.
     */
    public static int withAlpha(int originalColor, float alpha) {
        // extract alpha, red, green, blue from original ARGB color
        int alphaValue = Color.alpha(originalColor);
        int red = Color.red(originalColor);
        int green = Color.green(originalColor);
        int blue = Color.blue(originalColor);

        // multiply alpha value with specified alpha
        alphaValue = Math.round(alphaValue * alpha);

        // return modified color with new alpha value
        return Color.argb(alphaValue, red, green, blue);
    }


    /**
     * Reads styleMap directly and so may differ from the static toolbarBackgroundColor, which
     * changes only when a loadStyleFor… method runs.
     */
    public static int getToolbarBackgroundColor(Context context) {
        int tabBgColor = context.getResources().getColor(ColorIds.blue_default);
        try {
            if (styleMap != null && styleMap.containsKey("app_toolbar_background_color")) {
                tabBgColor = Color.parseColor(styleMap.get("app_toolbar_background_color"));
            }
        } catch (Exception ex) {
            Utilities.Log(ex);

        }

        return tabBgColor;

    }


    /**
     * Defaults to the white resource and does not read the static toolbarForegroundColor.
     */
    public static int getToolbarForegroundColor(Context context) {
        int tabFgColor = context.getResources().getColor(ColorIds.white);
        try {
            if (styleMap != null && styleMap.containsKey("app_toolbar_foreground_color")) {
                tabFgColor = Color.parseColor(styleMap.get("app_toolbar_foreground_color"));
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }

        return tabFgColor;
    }

    /** The hub's primary colour: the colour of its toolbars. */
    public static int getPrimaryColor(Context context) {
        return getToolbarBackgroundColor(context);
    }

    /**
     * Resolves through getPrimaryColor to the toolbar background colour.
     */
    public static int getThemeColor(Context context) {
        return getPrimaryColor(context);
    }

    /** The colour of accents (buttons, highlights). */
    public static int getAccentColor(Context context) {
        return getButtonBackgroundColor(context);
    }

    /**
     * Resolves through getAccentColor to the button background colour.
     */
    public static int getSecondaryColor(Context context) {
        return getAccentColor(context);
    }

    /** Body text colour: near-black (87 %), the platform's primary text on light screens. */
    public static int getTextColor(Context context) {
        return Color.argb(0xDE, 0, 0, 0);
    }

    public static void tintFab(FloatingActionButton fab) {
        tintFloatingButton(fab);
    }

    /** Reads the stored hub style again. */
    public static HashMap<String, String> reloadTheme(Context context) {
        // Only styleMap is refreshed; the static toolbar colour fields keep their values until a
        // loadStyleFor… method runs.
        return loadStyle(context);
    }

    /**
     * Returns the static field as it is, including 0 after resetStyle. Callers compare it with 0
     * to choose white.
     */
    public static int getForegroundColor() {
        return toolbarForegroundColor;
    }

    /**
     * Clears styleMap and zeroes both toolbar colours, which sends the toolbar code to resource
     * colours. When styleMap is already null nothing changes, including the two colours.
     */
    public static void resetStyle() {
        if (styleMap != null) {
            toolbarBackgroundColor = 0;
            toolbarForegroundColor = 0;
            styleMap.clear();
        }
    }

    /**
     * The stored JSON is parsed with Gson into the class of the current map, which is HashMap. On
     * any exception the assignment is skipped, so styleMap keeps its previous contents.
     */
    public static HashMap<String, String> loadStyle(Context context) {
        try {

            Gson gson = new Gson();
            String appStyleJson = AppPreferences.getAppStyleJson(context);

            // getClass() below needs a live map, and styleMap can be null after Gson returned null
            // for a null JSON string.
            if (styleMap == null) {
                styleMap = new HashMap<>();
            }
            styleMap = gson.fromJson(appStyleJson, styleMap.getClass());

        } catch (Exception ex) {
            Utilities.d("style", ex.getMessage());
            Utilities.Log(ex);
        }


        // May return null, which every caller in this class checks before use.
        return styleMap;
    }

    /**
     * Trace: 0 or any negative count gives "0", 1 to 99 give the number itself, and anything from
     * 100 up, for example 150, gives "99+".
     */
    public static String formatBadgeCount(int count) {
        String text = "0";
        if (count > 0 && count < 100) {
            text = "" + count;
        } else if (count > 99) {
            text = "99+";
        }

        return text;

    }

    /*Colours every occurrence of keyword in text**/
    public static Spannable highlightText(String text, String keyword, int color) {

        // Neither text nor keyword may be null. Matching is case-sensitive.
        Spannable spannablestring = new SpannableString(text);
        // an empty keyword would match at the same index forever
        if (keyword.isEmpty()) {
            return spannablestring;
        }
        int start = 0;
        int i;
        // Matches do not overlap because the search restarts after each match. For example, text
        // "abcab" with keyword "ab" colours 0–2 and 3–5 and then stops at −1, while "aaa" with
        // "aa" colours only 0–2.
        while ((i = text.indexOf(keyword, start)) >= 0) {
            spannablestring.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = i + keyword.length();
        }


        return spannablestring;

    }


    /**
     * assetPath is relative to the app's assets folder, and the Typeface is built on each call.
     */
    public static Typeface loadTypeface(Context context, String assetPath) {
        return Typeface.createFromAsset(context.getAssets(), assetPath);
    }


    /**
     * The parameter is a Context despite its name. The platform's status_bar_height dimension is
     * looked up by name, and 0 is returned when the identifier resolves to 0, meaning not found.
     */
    public static int getStatusBarHeight(Context resources) {
        int result = 0;
        int resourceId = resources.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Refreshes styleMap and then copies the two toolbar colours into the static fields. The
     * background is set before the foreground is parsed, so a bad foreground string leaves the new
     * background in place and throws to the caller's onError. A missing key keeps the previous
     * field value.
     */
    public static void loadStyleForInteraction(BaseFragment2 fragment) throws Exception {
        styleMap = loadStyle(fragment.getContext());
        if (styleMap != null && styleMap.containsKey("app_toolbar_background_color")) {
            // The local variable shadows the static field, which is why the assignment names the
            // class.
            int toolbarBackgroundColor = Color.parseColor(styleMap.get("app_toolbar_background_color"));
            ThemeHelper.toolbarBackgroundColor = toolbarBackgroundColor;
        }


        if (styleMap != null && styleMap.containsKey("app_toolbar_foreground_color")) {
            int toolbarForegroundColor = Color.parseColor(styleMap.get("app_toolbar_foreground_color"));
            ThemeHelper.toolbarForegroundColor = toolbarForegroundColor;
        }
    }

    /**
     * Same steps as loadStyleForInteraction, with a plain Context.
     */
    public static void loadStyleForNavigation(Context context) throws Exception {
        styleMap = loadStyle(context);
        if (styleMap != null && styleMap.containsKey("app_toolbar_background_color")) {
            int toolbarBackgroundColor = Color.parseColor(styleMap.get("app_toolbar_background_color"));
            ThemeHelper.toolbarBackgroundColor = toolbarBackgroundColor;
        }


        if (styleMap != null && styleMap.containsKey("app_toolbar_foreground_color")) {
            int toolbarForegroundColor = Color.parseColor(styleMap.get("app_toolbar_foreground_color"));
            ThemeHelper.toolbarForegroundColor = toolbarForegroundColor;
        }
    }

    /**
     * Same steps as loadStyleForNavigation; called from setupProfileToolbar.
     */
    public static void loadStyleForProfile(Context context) throws Exception {
        styleMap = loadStyle(context);
        if (styleMap != null && styleMap.containsKey("app_toolbar_background_color")) {
            int toolbarBackgroundColor = Color.parseColor(styleMap.get("app_toolbar_background_color"));
            ThemeHelper.toolbarBackgroundColor = toolbarBackgroundColor;
        }


        if (styleMap != null && styleMap.containsKey("app_toolbar_foreground_color")) {
            int toolbarForegroundColor = Color.parseColor(styleMap.get("app_toolbar_foreground_color"));
            ThemeHelper.toolbarForegroundColor = toolbarForegroundColor;
        }
    }

    /**
     * Same steps as loadStyleForNavigation; called from hideActionBarOptions.
     */
    public static void loadStyleForActionBar(Context context) throws Exception {
        styleMap = loadStyle(context);
        if (styleMap != null && styleMap.containsKey("app_toolbar_background_color")) {
            int toolbarBackgroundColor = Color.parseColor(styleMap.get("app_toolbar_background_color"));
            ThemeHelper.toolbarBackgroundColor = toolbarBackgroundColor;
        }


        if (styleMap != null && styleMap.containsKey("app_toolbar_foreground_color")) {
            int toolbarForegroundColor = Color.parseColor(styleMap.get("app_toolbar_foreground_color"));
            ThemeHelper.toolbarForegroundColor = toolbarForegroundColor;
        }
    }

    /**
     * The same load, with every exception caught here instead of reaching the Completable. The
     * declared throws clause is never exercised in practice.
     */
    public static void loadStyleSafely(Context context) throws Exception {
        try {
            styleMap = loadStyle(context);
            if (styleMap != null && styleMap.containsKey("app_toolbar_background_color")) {
                int toolbarBackgroundColor = Color.parseColor(styleMap.get("app_toolbar_background_color"));
                ThemeHelper.toolbarBackgroundColor = toolbarBackgroundColor;
            }

            if (styleMap != null && styleMap.containsKey("app_toolbar_foreground_color")) {
                int toolbarForegroundColor = Color.parseColor(styleMap.get("app_toolbar_foreground_color"));
                ThemeHelper.toolbarForegroundColor = toolbarForegroundColor;
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }

    }

    /**
     * Same steps as loadStyleForNavigation; called from setupColoredToolbar.
     */
    public static void loadStyleForOptions(Context context) throws Exception {
        styleMap = loadStyle(context);
        if (styleMap != null && styleMap.containsKey("app_toolbar_background_color")) {
            int toolbarBackgroundColor = Color.parseColor(styleMap.get("app_toolbar_background_color"));
            ThemeHelper.toolbarBackgroundColor = toolbarBackgroundColor;
        }


        if (styleMap != null && styleMap.containsKey("app_toolbar_foreground_color")) {
            int toolbarForegroundColor = Color.parseColor(styleMap.get("app_toolbar_foreground_color"));
            ThemeHelper.toolbarForegroundColor = toolbarForegroundColor;
        }
    }

    /**
     * Same steps again, using the activity as the Context; called from setupActivityToolbar.
     */
    public static void loadStyleForActivity(AppCompatActivity activity) throws Exception {
        styleMap = loadStyle(activity);
        if (styleMap != null && styleMap.containsKey("app_toolbar_background_color")) {
            int toolbarBackgroundColor = Color.parseColor(styleMap.get("app_toolbar_background_color"));
            ThemeHelper.toolbarBackgroundColor = toolbarBackgroundColor;
        }


        if (styleMap != null && styleMap.containsKey("app_toolbar_foreground_color")) {
            int toolbarForegroundColor = Color.parseColor(styleMap.get("app_toolbar_foreground_color"));
            ThemeHelper.toolbarForegroundColor = toolbarForegroundColor;
        }
    }
}
