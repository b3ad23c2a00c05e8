/*
 * Renders SocialChannelModel entries as rows with a name, an optional description, an avatar and a
 * join button, or as an animated loading image while a channel is loading. Row taps go to
 * SocialChannelListener.onChannelClick unless the channel's status is 1, 2 or 3, and join-button
 * taps go to onJoinClick through a ClickListenerWrapper. markJoined sets the membership flags and
 * rebinds the row, which hides the join button. setColors keeps only the title color, which tints
 * the loading frames when view holders are created, so it must be called before rows appear.
 */
package app.dashboard.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import app.theme.ThemeHelper;

import app.util.ClickListenerWrapper;

import androidx.core.content.ContextCompat;

import socialchannels.SocialChannelListener;

public class SocialChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<SocialChannelModel> channels;
    public Context context;
    public LayoutInflater inflater;
    public SocialChannelListener listener;
    public String titleColor = "";

    public SocialChannelAdapter(Context context, ArrayList<SocialChannelModel> channels) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.channels = channels;
    }

    public static SocialChannelListener getListener(SocialChannelAdapter socialChannelAdapter) {
        return socialChannelAdapter.listener;
    }

    public static ArrayList<SocialChannelModel> getChannels(SocialChannelAdapter socialChannelAdapter) {
        return socialChannelAdapter.channels;
    }

    public static String getTitleColor(SocialChannelAdapter socialChannelAdapter) {
        return socialChannelAdapter.titleColor;
    }

    /**
     * Only titleColor is stored; the other three arguments are accepted and ignored.
     */
    public void setColors(String titleColor, String rowBackgroundColor, String badgeColor, String iconColor) {
        this.titleColor = titleColor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutIds.social_channel_dialog_item_layout, parent, false);
        RecyclerView.ViewHolder holder = new SocialChannelViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Channels are looked up at holder.getAdapterPosition() rather than at the position
        // argument. The value read here is captured by both click listeners, so they act on the
        // row's position at bind time.
        final int adapterPosition = holder.getAdapterPosition();
        // A loading channel hides the row content and runs the loading animation; nothing else in
        // the row is updated.
        if ((this.channels.get(holder.getAdapterPosition()).isLoading())) {
            ((SocialChannelViewHolder) holder).subMenuContainer.setVisibility(View.GONE);
            ((SocialChannelViewHolder) holder).loadingImage.setVisibility(View.VISIBLE);
            ((SocialChannelViewHolder) holder).loadingAnimation.start();
        } else {

            // The first row, position 0, hides its divider.
            if (adapterPosition == 0)
                ((SocialChannelViewHolder) holder).divider.setVisibility(View.GONE);

            ((SocialChannelViewHolder) holder).subMenuContainer.setVisibility(View.VISIBLE);
            ((SocialChannelViewHolder) holder).loadingImage.setVisibility(View.GONE);
            ((SocialChannelViewHolder) holder).loadingAnimation.stop();
            // Status 2 or 3 gets the error title color; every other status gets text_color.
            if (channels.get(holder.getAdapterPosition()).getStatus() == 2 || channels.get(holder.getAdapterPosition()).getStatus() == 3)
                ((SocialChannelViewHolder) holder).titleText.setTextColor(ContextCompat.getColor(context, ColorIds.color_channel_error_item_title));
            else
                ((SocialChannelViewHolder) holder).titleText.setTextColor(ContextCompat.getColor(context, ColorIds.text_color));

            ((SocialChannelViewHolder) holder).titleText.setText(channels.get(holder.getAdapterPosition()).getName());

            // The description line is shown only when there is text and is otherwise removed from
            // the layout.
            if (!TextUtils.isEmpty(channels.get(holder.getAdapterPosition()).getDescription())) {
                ((SocialChannelViewHolder) holder).descriptionText.setVisibility(View.VISIBLE);
                ((SocialChannelViewHolder) holder).descriptionText.setText(channels.get(holder.getAdapterPosition()).getDescription());
            } else {
                ((SocialChannelViewHolder) holder).descriptionText.setVisibility(View.GONE);
            }
            // The avatar gets the image URL when the channel has an image with a non-empty URL,
            // and otherwise an empty URL with the name only. In both cases the icon is left
            // unchanged when the name is empty.
            if (channels.get(holder.getAdapterPosition()).getImage() != null && !TextUtils.isEmpty(channels.get(holder.getAdapterPosition()).getImage().getUrl())) {
                if (!TextUtils.isEmpty(channels.get(holder.getAdapterPosition()).getName())) {
                    ((SocialChannelViewHolder) holder).userIcon.setNameAndImageUrl(Utilities.getName(channels.get(holder.getAdapterPosition()).getName(), ""), channels.get(holder.getAdapterPosition()).getImage().getUrl());
                }
            } else {
                if (!TextUtils.isEmpty(channels.get(holder.getAdapterPosition()).getName())) {
                    ((SocialChannelViewHolder) holder).userIcon.setNameAndImageUrl(Utilities.getName(channels.get(holder.getAdapterPosition()).getName(), ""), "");
                }
            }
            if (channels.get(holder.getAdapterPosition()).isJoinable()) {
                // The join button is hidden when the channel is both joined and a member; its text
                // is still set to leave. Otherwise it is shown with the join text.
                if (channels.get(holder.getAdapterPosition()).isJoined() && channels.get(holder.getAdapterPosition()).isJoined() == true && channels.get(holder.getAdapterPosition()).isMember() && channels.get(holder.getAdapterPosition()).isMember() == true) {
                    ((SocialChannelViewHolder) holder).joinButton.setVisibility(View.GONE);
                    ((SocialChannelViewHolder) holder).joinButton.setText(StringResourceIds.leave);
                } else {
                    ((SocialChannelViewHolder) holder).joinButton.setVisibility(View.VISIBLE);
                    ((SocialChannelViewHolder) holder).joinButton.setText(StringResourceIds.join);
                }
                ((SocialChannelViewHolder) holder).joinButton.setBackgroundColor(ThemeHelper.getButtonBackgroundColor(context));
                ((SocialChannelViewHolder) holder).joinButton.setTextColor(ThemeHelper.getButtonForegroundColor(context));
            } else {
                ((SocialChannelViewHolder) holder).joinButton.setVisibility(View.GONE);
            }

            ((SocialChannelViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is reported when no listener is set or the status is 1, 2 or 3.
                    if (getListener(SocialChannelAdapter.this) != null && getChannels(SocialChannelAdapter.this).get(adapterPosition).getStatus() != 1 && getChannels(SocialChannelAdapter.this).get(adapterPosition).getStatus() != 2 && getChannels(SocialChannelAdapter.this).get(adapterPosition).getStatus() != 3) {
                        getListener(SocialChannelAdapter.this).onChannelClick(adapterPosition, getChannels(SocialChannelAdapter.this).get(adapterPosition));
                    }
                }
            });

            ((SocialChannelViewHolder) holder).joinButton.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                // ClickListenerWrapper wraps the handler, which reports the captured position and
                // the channel at that position.
                @Override
                public void onClick(View view) {
                    getListener(SocialChannelAdapter.this).onJoinClick(adapterPosition, getChannels(SocialChannelAdapter.this).get(adapterPosition));
                }
            }));

            // The spoken description is the name followed by the double_tap string. It is set only
            // when the name is non-empty.
            if (!TextUtils.isEmpty(channels.get(holder.getAdapterPosition()).getName())) {
                ((SocialChannelViewHolder) holder).titleText.setContentDescription(channels.get(holder.getAdapterPosition()).getName() + context.getString(StringResourceIds.double_tap));
            }
        }
    }

    /**
     * Sets both membership flags of the channel at the given position and refreshes its row.
     */
    public void markJoined(int position) {
        // Does nothing when the list is null; otherwise the position must be within the list. Both
        // flags are set because the bind logic hides the join button only when joined and member
        // are both true.
        if (channels != null) {
            channels.get(position).setJoined(true);
            channels.get(position).setMember(true);
            notifyItemChanged(position);
        }
    }

    public void setListener(SocialChannelListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count is the size of channels, so the constructor's list must not be null.
        return channels.size();
    }


    public class SocialChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public TextView descriptionText;
        public RelativeLayout subMenuContainer;
        public UserProfileImageView userIcon;
        public Button joinButton;

        //Image
        public ImageView loadingImage;
        public AnimationDrawable loadingAnimation;
        public View divider;

        /**
         * Caches the row's views and swaps in the loading animation-list, which the cast requires.
         * When a title color is set, frames 0 to 4 are tinted, which needs at least five frames.
         * The row and content layouts are looked up but not kept.
         */
        public SocialChannelViewHolder(View itemView) {
            super(itemView);
            loadingImage = itemView.findViewById(ViewIds.ivLoading);
            userIcon = itemView.findViewById(ViewIds.ivIcon);
            joinButton = itemView.findViewById(ViewIds.btnJoin);
            loadingImage.setBackgroundResource(DrawableRes.loading_animation);
            loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
            if (!TextUtils.isEmpty(getTitleColor(SocialChannelAdapter.this))) {
                int color = Color.parseColor(getTitleColor(SocialChannelAdapter.this));
                loadingAnimation.getFrame(0).setTint(color);
                loadingAnimation.getFrame(1).setTint(color);
                loadingAnimation.getFrame(2).setTint(color);
                loadingAnimation.getFrame(3).setTint(color);
                loadingAnimation.getFrame(4).setTint(color);
            }

            titleText = ((TextView) itemView.findViewById(ViewIds.tvMenu));
            RelativeLayout rowLayout = itemView.findViewById(ViewIds.llRow);
            subMenuContainer = itemView.findViewById(ViewIds.rlSubMenuContainer);
            LinearLayout contentLayout = itemView.findViewById(ViewIds.llContent);
            descriptionText = itemView.findViewById(ViewIds.tvMenuDescription);
            divider = itemView.findViewById(ViewIds.divider);
        }

        /**
         * The position comes from getBindingAdapterPosition, so the channel is looked up at the
         * row's current place in the list.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onChannelClick(getBindingAdapterPosition(), getChannels(SocialChannelAdapter.this).get(getBindingAdapterPosition()));
            }
        }
    }

}
