/*
 * Binds a list of Reward objects to rows built in code: image, title, points and a claim button.
 * The loading footer is not an entry in the list. It is a flag, showFooter, that adds one to the
 * item count, so the footer's position is always rewards.size(). Taps on the image and on the
 * claim button reach RewardAdapterListener with the reward and the position read at tap time.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cybenex.rewards.new_models.Reward;

import java.util.List;

import app.res.StringResourceIds;

/**
 * Rows of the claimable rewards list: image, title, points and, when claiming is enabled, a claim
 * button. A loading footer row can be shown after the rewards while the next page loads.
 */
public class RewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told when a reward's claim action or its image is tapped. */
    public interface RewardAdapterListener {
        void onRewardClick(Reward reward, int position);

        void onRewardImageClick(Reward reward, int position);
    }

    private static final int TYPE_REWARD = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    /**
     * Held as given, so when the caller changes this list the footer's position moves with it.
     */
    private final List<Reward> rewards;
    private final RewardAdapterListener listener;
    private final boolean claimEnabled;
    /**
     * False at start. For example, with 10 rewards and the flag set there are 11 rows, and row 10
     * is the footer.
     */
    private boolean showFooter;

    public RewardAdapter(Context context, List<Reward> rewards, RewardAdapterListener listener, boolean claimEnabled) {
        this.context = context;
        this.rewards = rewards;
        this.listener = listener;
        this.claimEnabled = claimEnabled;
    }

    public void addLoadingFooter() {
        if (!showFooter) {
            showFooter = true;
            // The footer sits right after the last reward, so with 10 rewards it is inserted at
            // position 10.
            notifyItemInserted(rewards.size());
        }
    }

    public void removeLoadingFooter() {
        if (showFooter) {
            showFooter = false;
            // Notified at the same index where it was inserted, provided the list has not changed
            // in between.
            notifyItemRemoved(rewards.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the rewards is the footer: with 10 rewards, position 10 maps to
        // TYPE_FOOTER.
        return position < rewards.size() ? TYPE_REWARD : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        return (rewards != null ? rewards.size() : 0) + (showFooter ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            FrameLayout frame = new FrameLayout(context);
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Centres the ProgressBar in a full-width frame instead of stretching it across the
            // row.
            frame.addView(new ProgressBar(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return new RewardHolder(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer holder has no fields to bind.
        if (!(holder instanceof RewardHolder)) {
            return;
        }
        final RewardHolder rewardHolder = (RewardHolder) holder;
        final Reward reward = rewards.get(position);
        rewardHolder.titleView.setText(reward.getTitle());
        // For example, 50 points shows as "50 " followed by the localized word for points.
        rewardHolder.pointsView.setText(reward.getPoints() + " " + context.getString(StringResourceIds.points));
        if (reward.getMedia() != null && !TextUtils.isEmpty(reward.getMedia().getUrl())) {
            rewardHolder.imageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(reward.getMedia().getUrl()).into(rewardHolder.imageView);
        } else {
            // Clearing cancels any Glide load still pending into this recycled ImageView, so an
            // earlier reward's image cannot show up on this row.
            Glide.with(context).clear(rewardHolder.imageView);
            rewardHolder.imageView.setVisibility(View.GONE);
        }
        // Both listeners are set again on every bind so that each captures the reward now bound,
        // while the position is read only when tapped.
        rewardHolder.imageView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRewardImageClick(reward, rewardHolder.getAdapterPosition());
            }
        });
        // When claiming is disabled the button is GONE, so it cannot be tapped even though its
        // listener is still set.
        rewardHolder.claimButton.setVisibility(claimEnabled ? View.VISIBLE : View.GONE);
        rewardHolder.claimButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRewardClick(reward, rewardHolder.getAdapterPosition());
            }
        });
    }

    /**
     * A vertical column of image, title, points and claim button, built in code.
     */
    static class RewardHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView titleView;
        final TextView pointsView;
        final Button claimButton;

        RewardHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.VERTICAL);
            // 12 dp in pixels, for example 24 px at density 2.0.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView = new ImageView(context);
            // Keeps the image's aspect ratio at full width with wrapped height.
            imageView.setAdjustViewBounds(true);
            row.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleView = new TextView(context);
            titleView.setTextSize(16);
            row.addView(titleView);
            pointsView = new TextView(context);
            row.addView(pointsView);
            claimButton = new Button(context);
            claimButton.setText(StringResourceIds.claim);
            row.addView(claimButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
