/*
 * Renders a list of UserData as liker rows plus an optional trailing loading row, with all views
 * built in code. The list is shared with its owner and changed in place by addLoadingFooter and
 * removeLoadingFooter, which append or drop a trailing null and notify the insert or removal.
 * getItemViewType turns that null into the footer type. Each user row is a UserHolder whose
 * avatar, name and designation are filled in onBindViewHolder, and a tap passes the bound user to
 * the listener.
 */
package app.likes;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.model.UserData;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.Utilities;

import java.util.List;

/**
 * Users who liked (applauded, celebrated) an item: avatar, name and designation per row, and a
 * loading row at the end while more pages are coming. The list is the fragment's own; the footer
 * is a null entry in it.
 */
public class LikedUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface UserClickListener {
        void onUserClick(UserData user);
    }

    private static final int TYPE_USER = 0;
    private static final int TYPE_FOOTER = 1;

    /** The liked item's type (content type, or milestone type for wishes); kept for the rows. */
    public final int type;
    private final UserClickListener listener;
    private final List<UserData> users;

    public LikedUsersAdapter(int type, UserClickListener listener, List<UserData> users) {
        this.type = type;
        this.listener = listener;
        this.users = users;
    }

    /**
     * Guarded by the last entry, so calling it twice keeps one footer; on an empty list the footer
     * becomes the only row.
     */
    public void addLoadingFooter() {
        if (users.isEmpty() || users.get(users.size() - 1) != null) {
            users.add(null);
            notifyItemInserted(users.size() - 1);
        }
    }

    public void removeLoadingFooter() {
        if (!users.isEmpty() && users.get(users.size() - 1) == null) {
            users.remove(users.size() - 1);
            // size() after the removal is the footer's old index: five users and a footer put it
            // at 5, the list drops to five entries, and position 5 is reported removed.
            notifyItemRemoved(users.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return users.get(position) == null ? TYPE_FOOTER : TYPE_USER;
    }

    @Override
    public int getItemCount() {
        // Counts the footer too; the list passed to the constructor must not be null.
        return users.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // The spinner sits in a full-width LinearLayout with centered gravity, so it appears in
        // the middle of the row rather than at its start.
        if (viewType == TYPE_FOOTER) {
            ProgressBar progressBar = new ProgressBar(context);
            LinearLayout footer = new LinearLayout(context);
            footer.setGravity(Gravity.CENTER);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.addView(progressBar);
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return new UserHolder(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders carry nothing to bind.
        if (!(holder instanceof UserHolder)) {
            return;
        }
        final UserData user = users.get(position);
        UserHolder userHolder = (UserHolder) holder;
        // The avatar gets the name from Utilities.getName together with the image URL, while the
        // name label uses Utilities.getUserName.
        userHolder.avatar.setNameAndImageUrl(Utilities.getName(user.getFirstName(), user.getLastName()), user.getImageUrl());
        userHolder.name.setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));
        userHolder.designation.setText(user.getDesignation());
        // Hidden when empty, so rows without a designation do not reserve an empty line below the
        // name.
        userHolder.designation.setVisibility(TextUtils.isEmpty(user.getDesignation()) ? View.GONE : View.VISIBLE);
        // Captures the user bound here instead of looking up the position at tap time.
        userHolder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onUserClick(user);
            }
        });
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final UserProfileImageView avatar;
        final TextView name;
        final TextView designation;

        UserHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            int padding = dp(context, 12);
            // 12dp on the sides and half of that, 6dp, above and below.
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            avatar = new UserProfileImageView(context, null);
            row.addView(avatar, new LinearLayout.LayoutParams(dp(context, 44), dp(context, 44)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            designation = new TextView(context);
            designation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            texts.addView(name);
            texts.addView(designation);
            // Width 0 with weight 1 gives the text column all the width left after the avatar.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }

        private static int dp(Context context, int value) {
            // Converts dp to pixels with the display density and truncates the result: 44dp at
            // density 2.75 is 121px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
        }
    }
}
