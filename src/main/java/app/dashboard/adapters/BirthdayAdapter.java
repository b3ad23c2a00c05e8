/*
 * Shows birthday entries in a RecyclerView, with a spinner row appended while more items load.
 * Entries in items are Content objects, and a null entry is the loading marker. getItemViewType
 * maps that marker to -1, onCreateViewHolder builds a tinted ProgressHolder for it, and
 * addProgress and removeProgress insert and drop it at the end. For real entries, BirthdayHolder
 * shows the first recognized user's name, optional title, formatted date and avatar. The like and
 * comment areas get a synchronous default, then a main-thread update based on whether the date is
 * before today. Row, like and comment taps go to the owner's ActionListener.
 */
package app.dashboard.adapters;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;

import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.DateUtils;
import com.cybenex.util.Utilities;

import preferences.AppPreferences;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import app.util.ClickListenerWrapper;

import java.util.ArrayList;

public class BirthdayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read directly during binding and counting; a null entry is the loading row, not content.
     */
    public ArrayList<Content> items;
    public ActionListener listener;
    /**
     * Controls whether the user's title line may appear at all.
     */
    public boolean showTitle;

    public BirthdayAdapter(ActionListener listener, ArrayList<Content> items, boolean showTitle) {
        this.items = items;
        this.showTitle = showTitle;
        this.listener = listener;

    }

    /**
     * Each callback gets the position as it was when the row was bound, together with the row's
     * Content.
     */
    public interface ActionListener {
        void onItemClick(int pos, Content content);
        void onCommentClick(int pos, View view, Content content);
        void onLikeClick(int pos, Content content);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Exceptions anywhere in binding are logged and swallowed, so a failing row keeps what its
        // recycled holder showed before.
        if (viewHolder != null) {
            try {
                switch (viewHolder.getItemViewType()) {
                    case 2:
                        final Content item = items.get(position);
                        // The row shows only the first recognized user. An empty or null list
                        // fails here and goes to the outer catch.
                        final UserData user = item.getRecognizedUsers().get(0);
                        BirthdayHolder holder = (BirthdayHolder) viewHolder;
                        holder.nameView.setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));
                        if (showTitle && !TextUtils.isEmpty(user.getTitle())) {
                            holder.titleView.setVisibility(View.VISIBLE);
                            holder.titleView.setText(user.getTitle().trim());
                        } else {
                            holder.titleView.setVisibility(View.GONE);
                        }
                        // The icon is reset from item.isLiked() on each bind, overriding any swap
                        // made by a previous tap.
                        if (item.isLiked()) {
                            holder.likeIcon.setImageResource(DrawableRes.ic_celebrate_fill);
                        } else {
                            holder.likeIcon.setImageResource(DrawableRes.ic_celebrate);
                        }

                        // Initial visibilities from the item. When a recognized date exists, the
                        // isBeforeToday stream below replaces both once it delivers on the main
                        // thread.
                        holder.likeLayout.setVisibility(item.getPermissionVisibility());
                        holder.commentLayout.setVisibility(item.getActionVisibility());

                        if (!TextUtils.isEmpty(item.getRecognizedDate())) {
                            // The formatted date is computed on the calling thread when
                            // Observable.just is built; the schedulers only affect delivery, so
                            // onNext runs on the main thread later. An empty string leaves
                            // dateView unchanged.
                            Observable.just(DateUtils.formatBirthday(holder.dateView.getContext(), item.getRecognizedDate())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(String s) {
                                    if (!TextUtils.isEmpty(s)) {
                                        holder.dateView.setVisibility(View.VISIBLE);
                                        holder.dateView.setText(s.toUpperCase());
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    Utilities.Log(t);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                            // Sets the actions from the date test. When isBeforeToday is false,
                            // both like and comment are hidden. When it is true, like is hidden
                            // for the current user's own birthday and otherwise needs canLike, and
                            // comment needs canComment. Null permissions hide the matching
                            // control.
                            Observable.just(DateUtils.isBeforeToday(item.getRecognizedDate())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Boolean aBoolean) {
                                    try {
                                        if (aBoolean) {
                                            if (item != null && item.getRecognizedUsers() != null && item.getRecognizedUsers().size() > 0 &&
                                                    item.getRecognizedUsers().get(0) != null && item.getRecognizedUsers().get(0).getId()
                                                    == AppPreferences.getCurrentUserId()) {
                                                holder.likeLayout.setVisibility(View.GONE);
                                            } else {
                                                if (item.getPermissions() != null && item.getPermissions().canLike())
                                                    holder.likeLayout.setVisibility(View.VISIBLE);
                                                else
                                                    holder.likeLayout.setVisibility(View.GONE);

                                            }
                                            if (item.getPermissions() != null && item.getPermissions().canComment())
                                                holder.commentLayout.setVisibility(View.VISIBLE);
                                            else
                                                holder.commentLayout.setVisibility(View.GONE);
                                        } else {
                                            holder.likeLayout.setVisibility(View.GONE);
                                            holder.commentLayout.setVisibility(View.GONE);

                                        }
                                    } catch (Exception e) {
                                        Utilities.Log(e);
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    Utilities.Log(t);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                        } else {
                            // No recognized date: the date line is hidden and both action areas
                            // keep the visibilities set from the item.
                            holder.dateView.setVisibility(View.GONE);
                        }

                        // Falls back to the default image URL when the user has no image URL; the
                        // display name is passed either way.
                        if (!TextUtils.isEmpty(user.getImageUrl())) {
                            holder.userImage.setNameAndImageUrl(Utilities.getName(user.getFirstName(), user.getLastName()), user.getImageUrl());
                        } else {
                            holder.userImage.setNameAndImageUrl(Utilities.getName(user.getFirstName(), user.getLastName()), user.getDefaultImageUrl());
                        }

                        // Listeners capture the bind-time position and item and are wrapped in
                        // ClickListenerWrapper. The row tap is forwarded only if isBeforeToday is
                        // true for the item's date when tapped.
                        holder.mainLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (DateUtils.isBeforeToday(item.getRecognizedDate())) {
                                    listener.onItemClick(position, item);
                                }
                            }
                        }));
                        holder.likeLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Ignored while isPinnedState() is true. Otherwise it calls
                                // setPinned(true), shows the icon opposite to isLiked() right
                                // away, and then calls onLikeClick with the bind-time position.
                                if(!item.isPinnedState()) {
                                    item.setPinned(true);
                                    if (item.isLiked()) {
                                        holder.likeIcon.setImageResource(DrawableRes.ic_celebrate);
                                    } else {
                                        holder.likeIcon.setImageResource(DrawableRes.ic_celebrate_fill);
                                    }
                                    listener.onLikeClick(position, item);
                                }
                            }
                        }));

                        holder.commentLayout.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The comment area view is handed over together with the item and
                                // position.
                                listener.onCommentClick(position, holder.commentLayout, item);
                            }
                        }));
                        break;
                    // Loading row: makes the spinner visible.
                    case -1:
                        ProgressHolder progressHolder = (ProgressHolder) viewHolder;
                        progressHolder.progressBar.setVisibility(View.VISIBLE);
                        break;
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    /**
     * Any view type other than -1 or 2, or an inflation failure after logging, produces a null
     * holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case -1:
                try {
                    View view = layoutInflater.inflate(LayoutIds.progress_item, parent, false);
                    return new ProgressHolder(view);
                } catch (Exception ex) {
                    Utilities.Log(ex);
                }
                break;

            case 2: {
                try {
                    View view = layoutInflater.inflate(LayoutIds.row_birthday, parent, false);
                    return new BirthdayHolder(view);
                } catch (Exception ex) {
                    Utilities.Log(ex);
                }
            }
        }
        return null;
    }

    public void removeProgress() {
        // Drops the last entry only when it is the null marker, so repeated calls are harmless.
        // With 3 entries ending in null, index 2 is removed, the size becomes 2, and
        // notifyItemRemoved(2) names the removed slot.
        if (items != null && !items.isEmpty() && items.get(items.size() - 1) == null) {
            items.remove(items.size() - 1);
            notifyItemRemoved(items.size());

        }
    }

    public void addProgress() throws NullPointerException, ArrayIndexOutOfBoundsException {
        // Adds the null marker at the end and reports it: 7 entries become 8 and
        // notifyItemInserted(7) is sent. Throws on a null list, and calling it again adds a second
        // loading row.
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemCount() {
        // Reports 0 for a null list.
        return (items != null ? items.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Maps null to -1 and any Content to 2, the two values handled by onCreateViewHolder and
        // onBindViewHolder.
        if (items.get(position) == null) {
            return -1;
        }
        return 2;
    }

    /**
     * Resolves the birthday row's views once when the holder is created, so binding can reuse
     * them.
     */
    public class BirthdayHolder extends RecyclerView.ViewHolder {
        public TextView titleView, nameView, dateView;
        public UserProfileImageView userImage;
        public RelativeLayout mainLayout, likeLayout, commentLayout;
        public ImageView likeIcon;


        public BirthdayHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.tvTitle);
            nameView = itemView.findViewById(ViewIds.firstName);
            dateView = itemView.findViewById(ViewIds.tvDate);
            userImage = itemView.findViewById(ViewIds.top_user_image);
            mainLayout = itemView.findViewById(ViewIds.rlMain);
            likeLayout = itemView.findViewById(ViewIds.rlLike);
            commentLayout = itemView.findViewById(ViewIds.rlComment);
            likeIcon = itemView.findViewById(ViewIds.ivLike);
        }
    }

    public class ProgressHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressHolder(View v) {
            super(v);
            // loading item
            progressBar = v.findViewById(ViewIds.progressBar);
            // Tints the spinner with ThemeHelper's button background colour. If ThemeHelper
            // returns -1, the social_feed_username_color resource is used instead.
            if (ThemeHelper.getButtonBackgroundColor(v.getContext()) != -1) {
                progressBar.getIndeterminateDrawable().setColorFilter(ThemeHelper.getButtonBackgroundColor(v.getContext()), PorterDuff.Mode.SRC_IN);
            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(ColorIds.social_feed_username_color), PorterDuff.Mode.SRC_IN);
            }
        }
    }


}
