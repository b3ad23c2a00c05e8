/*
 * Shows the channel list supplied by SocialChannelPresenter and returns the tapped channel to the
 * caller. onCreate builds a RecyclerView in code, observes the presenter's channel LiveData for
 * this activity's lifecycle, then starts the presenter. Each delivered list goes to showChannels,
 * which flags the channel matching the one passed in and installs a fresh adapter with this
 * activity as the click listener.
 */
package com.cybenex.socialfeed.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.model.SocialChannelModel;

import java.util.ArrayList;

import app.dashboard.adapters.SocialChannelAdapter;
import app.socialfeed.presenters.SocialChannelPresenter;
import contracts.ChannelView;
import decorations.ChannelItemDecoration;
import socialchannels.SocialChannelListener;

/**
 * Lets the post composer pick the channel to post in. The result (request code 102) carries the
 * picked channel under "extra_social_channel"; the channel passed in is shown as selected.
 */
public class SocialChannelPickActivity extends AppCompatActivity implements ChannelView, SocialChannelListener {

    public static final int REQUEST_CODE = 102;
    public static final String EXTRA_SOCIAL_CHANNEL = "extra_social_channel";

    public RecyclerView channelsList;
    public SocialChannelAdapter adapter;
    public SocialChannelPresenter presenter;
    public SocialChannelModel selectedChannel;

    public static void start(Activity activity, SocialChannelModel selectedChannel) {
        Intent intent = new Intent(activity, SocialChannelPickActivity.class);
        intent.putExtra(EXTRA_SOCIAL_CHANNEL, selectedChannel);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the caller passed no channel; then no row is flagged as selected.
        selectedChannel = getIntent().getParcelableExtra(EXTRA_SOCIAL_CHANNEL);
        channelsList = new RecyclerView(this);
        channelsList.setLayoutManager(new LinearLayoutManager(this));
        channelsList.addItemDecoration(new ChannelItemDecoration(this));
        setContentView(channelsList);

        presenter = new SocialChannelPresenter(this);
        // LiveData delivers lists only while this activity is started and drops the observer when
        // it is destroyed.
        presenter.getChannelsLiveData().observe(this, this::showChannels);
        presenter.start();
    }

    @Override
    public Activity getActivityContext() {
        return this;
    }

    @Override
    public void showChannels(ArrayList<SocialChannelModel> channels) {
        // A null list leaves the current adapter and rows as they are.
        if (channels == null) {
            return;
        }
        for (SocialChannelModel channel : channels) {
            // Matched by id rather than by object, so the channel read from the intent counts as
            // the same one as the loaded row.
            channel.setSelected(selectedChannel != null && channel.getId() == selectedChannel.getId());
        }
        // A new adapter is built for every delivered list instead of updating the old one.
        adapter = new SocialChannelAdapter(this, channels);
        adapter.setListener(this);
        channelsList.setAdapter(adapter);
    }

    @Override
    public void showError(Throwable e) {
    }

    /** Rows other than channels (loading, error, empty) have a view type above 0 and are ignored. */
    @Override
    public void onChannelClick(int position, SocialChannelModel channel) {
        if (channel == null || channel.getViewType() > 0) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_SOCIAL_CHANNEL, channel);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onJoinClick(int position, SocialChannelModel channel) {
        // A join tap picks the channel the same way a plain row tap does.
        onChannelClick(position, channel);
    }
}
