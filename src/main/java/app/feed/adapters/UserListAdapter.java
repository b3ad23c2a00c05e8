/*
 * Backs a RecyclerView of users from a caller-owned list that it changes in place.
 * showLoadingFooter and hideLoadingFooter append or drop a trailing null, and getItemViewType maps
 * that null to a ProgressBar row while every other entry becomes a plain TextView built in code.
 * Binding reads selection from each UserData, so callers change isSelected and notify the adapter
 * to redraw. The two constructors differ only in searchResults, which decides which listener
 * callback a tap reaches.
 */
package app.feed.adapters;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.model.UserData;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

/**
 * Users of the user list / picker. A selected user is drawn in the primary colour with accent
 * text. A null entry is the loading footer. Taps go to onUserClick, or to onSearchUserClick when
 * the adapter shows search results.
 */
public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface UserClickListener {
        void onUserClick(int position, UserData user);

        void onSearchUserClick(int position, UserData user);
    }

    private static final int TYPE_LOADING = -1;
    private static final int TYPE_USER = 0;

    private final UserClickListener listener;
    private final ArrayList<UserData> users;
    private final int primaryColor;
    private final int accentColor;
    /**
     * When false, isSelected is ignored and every row is drawn unselected.
     */
    private final boolean selectable;
    private final boolean searchResults;

    public UserListAdapter(UserClickListener listener, ArrayList<UserData> users, int primaryColor, int accentColor,
                           boolean selectable) {
        this(listener, users, primaryColor, accentColor, selectable, false);
    }

    public UserListAdapter(UserClickListener listener, ArrayList<UserData> users, int primaryColor, int accentColor,
                           boolean selectable, boolean searchResults) {
        this.listener = listener;
        this.users = users;
        this.primaryColor = primaryColor;
        this.accentColor = accentColor;
        this.selectable = selectable;
        this.searchResults = searchResults;
    }

    public void showLoadingFooter() {
        // Adds a footer only if the last entry is not already one, so repeated calls during a fast
        // scroll keep a single footer; on an empty list it still adds one, leaving the spinner as
        // the only row.
        if (users.isEmpty() || users.get(users.size() - 1) != null) {
            users.add(null);
            notifyItemInserted(users.size() - 1);
        }
    }

    public void hideLoadingFooter() {
        if (!users.isEmpty() && users.get(users.size() - 1) == null) {
            users.remove(users.size() - 1);
            // After the removal, size() equals the removed index: with four users and a footer,
            // the footer sits at 4, the list shrinks to four entries, and position 4 is reported
            // removed.
            notifyItemRemoved(users.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return users.get(position) == null ? TYPE_LOADING : TYPE_USER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 16dp in pixels; at density 2.0 this is 32px, truncated toward zero for fractional
        // densities.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        android.view.View view = viewType == TYPE_LOADING ? new ProgressBar(parent.getContext())
                : new TextView(parent.getContext());
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserData user = users.get(position);
        // Footer rows have nothing to bind, and the instanceof check skips any holder whose view
        // is not a TextView.
        if (user == null || !(holder.itemView instanceof TextView)) {
            return;
        }
        TextView row = (TextView) holder.itemView;
        // Prefers the full name and falls back to first and last name joined by
        // Utilities.getUserName.
        row.setText(!TextUtils.isEmpty(user.getFullName()) ? user.getFullName()
                : Utilities.getUserName(user.getFirstName(), user.getLastName()));
        boolean selected = selectable && user.isSelected();
        // Colour 0 is fully transparent, clearing a primary background that a recycled row may
        // still carry.
        row.setBackgroundColor(selected ? primaryColor : 0);
        if (selected) {
            row.setTextColor(accentColor);
        } else {
            // Re-applying the medium text appearance resets the text colour, undoing the accent
            // colour left by an earlier selected bind of this recycled view.
            row.setTextAppearance(row.getContext(), android.R.style.TextAppearance_Medium);
        }
        row.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind time, so rows shifted
            // by inserts or removals report their current index; NO_POSITION means the row is on
            // its way out.
            int at = holder.getAdapterPosition();
            if (listener == null || at == RecyclerView.NO_POSITION) {
                return;
            }
            if (searchResults) {
                listener.onSearchUserClick(at, users.get(at));
            } else {
                listener.onUserClick(at, users.get(at));
            }
        });
    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }
}
