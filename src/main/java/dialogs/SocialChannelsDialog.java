/*
 * Shows a dialog listing social channels in a RecyclerView, with channel data delivered through
 * the ChannelView callbacks. onCreate prepares a title-less transparent window about 30 dp
 * narrower than the screen, then initViews creates and starts a SocialChannelPresenter and
 * prepares the list. When the presenter calls showChannels, setupChannels builds the adapter,
 * colors it from the stored app style and attaches it. A listener set before or after that point
 * reaches the adapter, because both setListener and setupChannels hand it over.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import app.dashboard.adapters.SocialChannelAdapter;
import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.ViewIds;
import app.socialfeed.presenters.SocialChannelPresenter;

import contracts.ChannelView;
import contracts.ChannelPresenter;

import socialchannels.SocialChannelListener;

import decorations.ChannelItemDecoration;

public class SocialChannelsDialog extends Dialog implements ChannelView {

    public ChannelPresenter presenter;

    public Activity activity;

    public AppStyle appStyle;

    public ArrayList<SocialChannelModel> channels;

    public RecyclerView channelsList;
    public LinearLayoutManager layoutManager;

    public SocialChannelAdapter adapter;

    public SocialChannelListener listener;

    public SocialChannelsDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * The layout manager is only attached to the list when setupChannels installs an adapter.
     */
    public final void initViews() {
        presenter = new SocialChannelPresenter(this);
        presenter.start();

        channelsList = findViewById(ViewIds.rvChannels);
        layoutManager = new LinearLayoutManager(getContext());
        channelsList.addItemDecoration(new ChannelItemDecoration(getContext()));
    }


    @Override
    public void showChannels(ArrayList<SocialChannelModel> channels) {
        setupChannels(channels);
    }

    @Override
    public void showError(Throwable e) {

    }

    public ArrayList<SocialChannelModel> getChannels() {
        return channels;
    }

    public void selectChannel(int channelId) {
        // Accepts only ids from 0 to itemCount minus one once an adapter exists; with three items,
        // 2 is marked joined while 3 or -1 are ignored.
        if (channelId > -1 && adapter != null && adapter.getItemCount() > channelId) {
            adapter.markJoined(channelId);
        }
    }

    public void setListener(SocialChannelListener listener) {
        this.listener = listener;
        if (adapter != null) {
            adapter.setListener(listener);
        }
    }

    @Override
    public Activity getActivityContext() {
        return activity;
    }

    public final void setupChannels(ArrayList<SocialChannelModel> channels) {
        try {
            this.channels = channels;
            appStyle = SessionManager.getAppStyle(getContext());

            // Without a stored app style no adapter is created, so the list stays empty.
            if (appStyle != null) {
                // Each color falls back to a fixed hex value when the getter tested in its
                // condition returns null.
                String colorPrimaryDark = null != appStyle.getThemeColor() ? appStyle.getPrimaryDarkColor() : "#ffffff";
                String colorAccent = null != appStyle.getPrimaryColor() ? appStyle.getPrimaryColor() : "#007FFF";
                String colorTitle = null != appStyle.getPrimaryColor() ? appStyle.getTitleColor() : "#ffffff";
                String colorSubtitle = null != appStyle.getPrimaryDarkColor() ? appStyle.getSubtitleColor() : "#000000";

                adapter = new SocialChannelAdapter(getContext(), channels);
                if (listener != null) {
                    adapter.setListener(listener);
                }
                adapter.setColors(colorAccent, colorPrimaryDark, colorTitle, colorSubtitle);
                channelsList.setLayoutManager(layoutManager);
                channelsList.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int calculateWidth() throws Exception {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        // Leaves a 30 dp margin in total; if 30 dp converts to 90 pixels, a 1080-pixel screen
        // gives 990.
        return point.x - Utilities.dpToPx(30, getContext().getResources());
    }

    public final void configureWindow() throws Exception {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(calculateWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(LayoutIds.dialog_social_channels);

        // Window sizing failures are only printed, so initViews still runs and the list is still
        // set up.
        try {
            configureWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
    }
}
