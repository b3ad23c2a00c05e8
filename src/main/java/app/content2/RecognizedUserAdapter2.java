/*
 * Shows a row of recognized users, each as a name with last initial plus a profile image, and
 * turns a null list entry into a "see more" tile with a +N counter. The item count comes from
 * totalCount when it is set, otherwise from the list size. The list type chosen at construction
 * sets the sizing, borders and counter colors used by the holders. Row taps reach the click
 * listener with the index and the user, or with a null user for the see-more tile. The delete
 * icon, shown only when enabled, reports to the delete listener instead.
 */
package app.content2;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;

import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.UserData;
import com.cybenex.content.views.RecognizedUserView;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.Utilities;

import java.util.List;

import app.util.ClickListenerWrapper;

public class RecognizedUserAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnUserDeleteListener {
        void onUserDelete(int index, UserData model);
    }

    public List<UserData> users;
    public OnUserDeleteListener deleteListener;
    public boolean showDeleteButton;
    /**
     * Zero leaves the name color from the layout; any other value overrides it on each bind.
     */
    public int textColor;
    /**
     * Zero keeps the counter's layout background; any other value is applied as its fill color.
     */
    public int countBackgroundColor = 0;
    /**
     * When nonzero, this is the number of rows shown, overriding the list size. It must not exceed
     * users.size(), because getItemViewType reads users at every position.
     */
    public int totalCount = 0;
    public int visibleCount = 0;
    /**
     * Read by the holder constructors, so it shapes every holder created after it is assigned.
     */
    public RecognizedUserView.ListType recognitionType = RecognizedUserView.ListType.DEFAULT;

    public OnUserClickListener clickListener;

    public interface OnUserClickListener {
        void onUserClick(int index, UserData model);
    }

    public RecognizedUserAdapter2(List<UserData> users, boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
        this.users = users;
    }

    /**
     * Sets a name text color and a list type; countBackgroundColor stays 0.
     */
    public RecognizedUserAdapter2(int textColor, List<UserData> users, RecognizedUserView.ListType recognitionType, boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
        this.users = users;
        this.recognitionType = recognitionType;
        this.textColor = textColor;
    }

    /**
     * Same argument types as the previous constructor in another order; this one sets the counter
     * fill color instead of the name color.
     */
    public RecognizedUserAdapter2(int countBackgroundColor, RecognizedUserView.ListType recognitionType, List<UserData> users, boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
        this.users = users;
        this.recognitionType = recognitionType;
        this.countBackgroundColor = countBackgroundColor;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            if (getItemViewType(position) == 0) {
                UserViewHolder viewHolder = (UserViewHolder) holder;
                if (textColor != 0) {
                    viewHolder.nameView.setTextColor(textColor);
                }
                viewHolder.nameView.setVisibility(View.VISIBLE);
                viewHolder.nameView.setText(Utilities.getNameWithLastInitials(users.get(position).getFirstName(), users.get(position).getLastName()));
                viewHolder.profileImage.setNameImageUrlAndGroupIcon(Utilities.getName(users.get(position).getFirstName(), users.get(position).getLastName()), users.get(position).getProfileImageUrl(), false);
                viewHolder.deleteButton.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
                // Row taps are wired only when the delete icon is hidden; at tap time the user is
                // looked up by the position captured at bind.
                if (!showDeleteButton) {
                    holder.itemView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickListener != null) {
                                clickListener.onUserClick(position, users.get(position));
                            }
                        }
                    }));
                }
            } else {
                SeeMoreViewHolder seeMoreHolder = (SeeMoreViewHolder) holder;
                seeMoreHolder.nameText.setVisibility(View.VISIBLE);
                seeMoreHolder.nameText.setText(holder.itemView.getContext().getResources().getString(StringResourceIds.see_more));
                seeMoreHolder.nameText.setTextColor(holder.itemView.getContext().getResources().getColor(ColorIds.text_color));
                // The three larger-tile list types get black counter text; every other type gets
                // white.
                if (recognitionType == RecognizedUserView.ListType.BIRTHDAY || recognitionType == RecognizedUserView.ListType.ANNIVERSARY || recognitionType == RecognizedUserView.ListType.RECOGNITION) {
                    seeMoreHolder.countText.setTextColor(holder.itemView.getContext().getResources().getColor(ColorIds.black));
                } else {
                    seeMoreHolder.countText.setTextColor(holder.itemView.getContext().getResources().getColor(ColorIds.white));
                }
                // Shows visibleCount minus one less than totalCount. Example: visibleCount 10 and
                // totalCount 4 give 10 - 3, shown as "+7".
                seeMoreHolder.countText.setText("+" + String.valueOf(visibleCount - (totalCount - 1)));
                if (countBackgroundColor != 0) {
                    ThemeHelper.setBackgroundFillColor(seeMoreHolder.countText, countBackgroundColor);
                }
                holder.itemView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            // A null model tells the listener that the see-more tile was tapped
                            // rather than a user.
                            clickListener.onUserClick(position, null);
                        }
                    }
                }));
            }


        } catch (Exception pEx) {
            // Bind errors are logged with the class name and swallowed, leaving the row as it was.
            BaseActivity.logErrorMessage(String.format("Class name : %1$s, %2$s", RecognizedUserAdapter2.class.getName(), pEx.getMessage()));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        try {
            if (viewType == 0) {
                View view = inflater.inflate(LayoutIds.row_recognaizeduser, parent, false);
                return new UserViewHolder(view);
            } else {
                View view = inflater.inflate(LayoutIds.row_recognized_user_see_more, parent, false);
                return new SeeMoreViewHolder(view);
            }
        } catch (Exception pEx) {
            BaseActivity.logErrorMessage(String.format("Class name : %1$s, %2$s", RecognizedUserAdapter2.class.getName(), pEx.getMessage()));
            // Returns null after logging if inflation fails.
            return null;
        }
    }

    public void setDeleteListener(OnUserDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public void setClickListener(OnUserClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: totalCount 4 with 10 users gives 4 rows; totalCount 0 with 10 users gives all
        // 10; a null list gives none.
        return totalCount != 0 ? totalCount : (users != null ? users.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the see-more tile (type 1); any user is type 0.
        if (users.get(position) != null)
            return 0;
        else
            return 1;
    }

    /**
     * Inner class, so it reads the adapter's recognitionType, users and deleteListener directly.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public UserProfileImageView profileImage;
        public ImageView deleteButton;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ViewIds.tvUserName);
            profileImage = itemView.findViewById(ViewIds.ivUserProfile);
            deleteButton = itemView.findViewById(ViewIds.ivDeleteUser);
            // For birthday, anniversary and recognition lists the image is forced to a centered 70
            // dp square with a border; other types keep the layout size without a border.
            if (recognitionType == RecognizedUserView.ListType.BIRTHDAY || recognitionType == RecognizedUserView.ListType.ANNIVERSARY || recognitionType == RecognizedUserView.ListType.RECOGNITION) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utilities.dpToPx(70, itemView.getResources()), Utilities.dpToPx(70, itemView.getResources()));
                params.gravity = Gravity.CENTER;
                profileImage.setLayoutParams(params);
                profileImage.setBorder(true);
            } else {
                profileImage.setBorder(false);
            }
            // The listener is set once per holder and reads the row's current position at tap
            // time, so it stays correct after the holder is rebound to another row.
            deleteButton.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (deleteListener != null && position != RecyclerView.NO_POSITION) {
                        // getAdapterPosition() is read once so the listener receives a matching
                        // index and model.
                        deleteListener.onUserDelete(position, users.get(position));
                    }

                }
            }));
        }
    }

    public class SeeMoreViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, countText;

        public SeeMoreViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(ViewIds.tvUserName);
            countText = itemView.findViewById(ViewIds.ivCount);
            // The same three list types get a centered 70 dp counter with a 2 dp white outline.
            // The cast requires the counter's background to be a GradientDrawable.
            if (recognitionType == RecognizedUserView.ListType.BIRTHDAY || recognitionType == RecognizedUserView.ListType.ANNIVERSARY || recognitionType == RecognizedUserView.ListType.RECOGNITION) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utilities.dpToPx(70, itemView.getResources()), Utilities.dpToPx(70, itemView.getResources()), Gravity.CENTER);
                params.gravity = Gravity.CENTER;
                countText.setLayoutParams(params);
                ((GradientDrawable) countText.getBackground()).setStroke(Utilities.dpToPx(2, itemView.getResources()), Color.WHITE);
            }
        }
    }

}
