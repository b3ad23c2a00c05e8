/*
 * Displays a referral code screen and lets the user share or copy it. onViewCreated looks up the
 * views, applies theme colors, asks the view model to fetch the referral, then registers observers
 * for loading state, errors and the referral itself. When a referral arrives, observeReferral
 * caches it as JSON in preferences, swaps in the stored user's own referral code and calls
 * bindReferral to fill the toolbar, title and share button. The referral field is the state shared
 * between that observer and the click handlers, which build share text from it and log an
 * "app-share" analytics event.
 */
package com.cybenex.app.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.cybenex.app.model.AppReferral;
import com.cybenex.base.BaseFragment2;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;

import app.viewmodel2.ReferralViewModel;
import app.viewmodel2.ReferralViewModelFactory;

import app.analytics.AnalyticsViewModel;

import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;

import errors.ErrorType;
import errors.NoContentException;

import preferences.AppPreferences;

import app.util.ClickListenerWrapper;

public class ReferralCodeFragment extends BaseFragment2<ReferralViewModel>
{
    public TextView referralCodeText;
    public RelativeLayout referralBanner;
    public Button shareButton;
    /**
     * Set only by the referral observer and null until the first non-null referral is delivered,
     * so the share button does nothing before then.
     */
    public AppReferral referral;
    public ImageView bannerIcon;
    public Toolbar toolbar;
    public AnalyticsViewModel analyticsViewModel;
    /**
     * Saved in onViewCreated before initViews, which finds every child view through it.
     */
    public View rootView;

    public static ReferralCodeFragment newInstance()
    {
        return new ReferralCodeFragment();
    }

    /**
     * Applies the current referral to the screen and does nothing while referral is null. A valid
     * referral colors the toolbar with its banner color and shows its title only when those
     * strings are non-empty, and makes the share button visible in either case. An invalid one
     * pops the screen with a back press and shows a long data_not_valid toast. Any exception is
     * printed and otherwise ignored, leaving the views as they were.
     */
    public final void bindReferral()
    {
        try
        {
            if (referral != null)
            {
                if (referral.isValid())
                {
                    if (!TextUtils.isEmpty(referral.getBannerColor()))
                    {
                        ThemeHelper.setupNavigationToolbar(requireActivity(), toolbar, referral.getBannerColor());
                    }
                    if (!TextUtils.isEmpty(referral.getTitle()))
                    {
                        referralCodeText.setText(referral.getTitle());
                    }
                    shareButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    if(requireActivity() != null)
                    {
                        requireActivity().onBackPressed();
                    }
                    Toast.makeText(requireActivity(), getString(StringResourceIds.data_not_valid), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public Class<ReferralViewModel> getViewModelClass()
    {
        return ReferralViewModel.class;
    }

    @Nullable
    @Override
    public ViewModelProvider.Factory getViewModelFactory()
    {
        // The factory receives the application, the hosting activity and this fragment's
        // arguments, so the view model is built from whatever the caller put in the arguments
        // bundle.
        return new ReferralViewModelFactory(requireActivity().getApplication(), requireActivity(), getArguments());
    }

    /**
     * Performs actions when the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Places where UI theme can be applied for dynamic theming.
     */
    @Override
    public void onThemeUpdated()
    {
        try
        {
            // Each view is null-checked, so a call made before initViews has assigned the fields
            // only skips that coloring instead of throwing.
            if (referralBanner != null)
            {
                referralBanner.setBackgroundColor(getToolbarBgColor());
            }

            if (shareButton != null)
            {
                ThemeHelper.setButtonColors(shareButton,
                        ThemeHelper.getButtonBackgroundColor(requireActivity()),
                        ThemeHelper.getButtonForegroundColor(requireActivity()));
            }

            if (bannerIcon != null)
            {
                bannerIcon.setColorFilter(ThemeHelper.getButtonBackgroundColor(requireActivity()));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Performs actions when the main view is created.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // The saved theme is applied to the activity before any view is touched, so the colors
        // read in onThemeUpdated follow it.
        ActionHelper.applyTheme(requireActivity(), AppPreferences.getThemeName(requireActivity()));

        rootView = view;

        try
        {
            // initViews must run first, because onThemeUpdated colors the views it assigns and the
            // observers write into them. fetchReferral runs before the observers are registered;
            // LiveData hands its latest value to an observer when it becomes active, so a value
            // set in between is still delivered.
            initViews();
            onThemeUpdated();
            viewModel.fetchReferral();

            observeLoading();
            observeErrors();
            observeReferral();
        } catch (Exception e)
        {
            // One catch covers all six steps, so a failure in an earlier step skips every step
            // after it, including the observers.
            logError(e);
        }
    }

    @Override
    public void onClick(final View view)
    {
        super.onClick(view);
        try
        {
            // Views are matched by identity against the fields initViews assigned; both listeners
            // are ClickListenerWrapper instances pointing back to this fragment.
            if (view == shareButton)
            {
                // Share is ignored until a referral has arrived; the text comes from
                // buildShareText and the same "app-share" event is logged as for copying.
                if (referral != null)
                {
                    SessionManager.shareText(requireActivity(), buildShareText(requireActivity()));
                    analyticsViewModel.trackEvent(null, "app-share");
                }
            }
            //copy code to clipboard
            else if (view == referralCodeText)
            {
                copyReferralCode();
            }
        } catch (Exception e)
        {
            logError(e);
        }
    }

    /**
     * Copies the full share text, not just the code, to the clipboard under an empty label, logs
     * the "app-share" event and shows a short copied toast. It reads referral through
     * buildShareText; any exception along the way goes to logError and the toast is skipped.
     */
    public final void copyReferralCode()
    {
        try
        {
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", buildShareText(requireActivity()));
            clipboard.setPrimaryClip(clip);
            analyticsViewModel.trackEvent(null, "app-share");

            Toast.makeText(requireActivity(), getResources().getString(StringResourceIds.copied), Toast.LENGTH_SHORT).show();

        } catch (Exception e)
        {
            logError(e);
        }
    }

    /**
     * Joins the referral's share message, a blank line, and the share_description string formatted
     * with the code and the title as its two arguments. For message "M", code "C" and title "T"
     * the result is "M", two newlines, then share_description with C and T filled in. The caller
     * must make sure referral is set.
     */
    public final String buildShareText(Context context)
    {
        return referral.getShareMessage() + "\n\n" + context.getString(StringResourceIds.share_description, referral.getCode(), referral.getTitle());
    }

    public final void initViews()
    {
        // The toolbar is set up here with an empty banner color; bindReferral sets it up again
        // with the referral's banner color once one arrives.
        toolbar = rootView.findViewById(ViewIds.app_bar);
        ThemeHelper.setupNavigationToolbar(requireActivity(), toolbar, "");

        referralCodeText = rootView.findViewById(ViewIds.tvReferralCode);
        referralBanner = rootView.findViewById(ViewIds.rlReferBanner);
        shareButton = rootView.findViewById(ViewIds.btnReferShareCode);

        bannerIcon = rootView.findViewById(ViewIds.ivReferBannerIcon);

        shareButton.setOnClickListener(new ClickListenerWrapper(this));
        referralCodeText.setOnClickListener(new ClickListenerWrapper(this));
        referralCodeText.setTextColor(ThemeHelper.getButtonBackgroundColor(requireActivity()));


        TextView bannerTitleView = rootView.findViewById(ViewIds.tvReferBannerTitle);
        TextView bannerDescriptionView = rootView.findViewById(ViewIds.tvReferBannerDescription);
        TextView referCodeTitleView = rootView.findViewById(ViewIds.tvTitleReferCode);

        // Scoped to this fragment through ViewModelProviders.of(this); onClick and
        // copyReferralCode use it, so they rely on initViews having run.
        analyticsViewModel = ViewModelProviders.of(this).get(AnalyticsViewModel.class);
    }

    /**
     * Returns the fragment's activity layout XML resource ID.
     */
    @Override
    public int getLayoutId()
    {
        return LayoutIds.activity_referral_code;
    }


    public final void observeReferral()
    {
        viewModel.getReferral().observe(getViewLifecycleOwner(), new Observer<AppReferral>()
        {
            @Override
            public void onChanged(final AppReferral appReferral)
            {
                if (appReferral != null)
                {
                    try
                    {
                        // The preference entry is cleared and rewritten with the referral
                        // serialized by Gson before its code is replaced below, so the cached JSON
                        // keeps the code that was fetched, not the user's code.
                        referral = appReferral;
                        AppPreferences.clear(requireActivity(), "app_referral");

                        String json = new Gson().toJson(referral);
                        AppPreferences.put(requireActivity(), "app_referral", json);

                        // The user's stored referral code overrides the fetched one. With no
                        // stored user, or a user whose code is empty, an alert-type
                        // NoContentException goes through handleError, yet bindReferral still runs
                        // and shows the referral with its fetched code.
                        if (requireActivity() != null && AppPreferences.getUser(requireActivity()) != null)
                        {
                            if (!TextUtils.isEmpty(AppPreferences.getUser(requireActivity()).getReferralCode()))
                            {
                                referral.setCode(AppPreferences.getUser(requireActivity()).getReferralCode());
                            } else
                            {
                                handleError(new NoContentException(getResources().getString(StringResourceIds.something_went_wrong), ErrorType.ERROR_ALERT));
                            }
                        } else
                        {
                            handleError(new NoContentException(getResources().getString(StringResourceIds.something_went_wrong), ErrorType.ERROR_ALERT));

                        }
                        bindReferral();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public final void observeErrors()
    {
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>()
        {
            @Override
            public void onChanged(Throwable throwable)
            {
                handleError(throwable);
            }
        });
    }

    /**
     * LOADING shows the loader and LOADING_COMPLETED hides it; null and any other state leave the
     * loader as it is.
     */
    public final void observeLoading()
    {
        viewModel.getStatus().observe(getViewLifecycleOwner(), new Observer<LoadingState>()
        {
            @Override
            public void onChanged(LoadingState loadingState)
            {
                if (loadingState != null)
                {
                    switch (loadingState)
                    {
                        case LOADING:
                            showLoader();
                            break;

                        case LOADING_COMPLETED:
                            hideLoader();
                    }
                }
            }
        });
    }

    @Override
    public boolean shouldShowToast()
    {
        return true;
    }

    @Override
    public void retry()
    {

    }

    @Override
    public void onPermissionDenied(int permissionType)
    {
    }

    @Override
    public void onSocketConnected() throws Exception
    {

    }

    @Override
    public void onSocketDisconnected() throws Exception
    {

    }
}
