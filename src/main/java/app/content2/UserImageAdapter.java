/*
 * Binds a list of users to profile-image views, giving each a name-based picture, its image URL
 * and an accessibility description. There is a single view type, and a recycled view has its image
 * cleared through ImageLoader before reuse.
 */
package app.content2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import com.cybenex.base.model.UserData;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import app.util.ImageLoader;

public class UserImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<UserData> users;
    /**
     * Used here only to read the string resource for the content description.
     */
    public Context context;

    public UserImageAdapter(Context context, ArrayList<UserData> users) {
        this.users = users;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof ImageViewHolder) {
                ImageViewHolder imageHolder = (ImageViewHolder) holder;
                // A user with an empty first name is not bound. A user with an empty last name is
                // bound from the first name alone, with "" passed in place of the last name.
                if (!TextUtils.isEmpty(users.get(position).getFirstName())) {
                    if (!TextUtils.isEmpty(users.get(position).getLastName())) {
                        // The description is the image_for string followed directly by the user's
                        // name; no separator is added here.
                        imageHolder.profileImage.setContentDescription(context.getResources().getString(StringResourceIds.image_for) + Utilities.getUserName(users.get(position).getFirstName(), users.get(position).getLastName()));
                        // A null or empty URL is passed on as "", so the view always gets a
                        // non-null string.
                        if (!TextUtils.isEmpty(users.get(position).getProfileImageUrl())) {
                            imageHolder.profileImage.setNameAndImageUrl(Utilities.getName(users.get(position).getFirstName(), users.get(position).getLastName()), users.get(position).getProfileImageUrl());
                        } else {
                            imageHolder.profileImage.setNameAndImageUrl(Utilities.getName(users.get(position).getFirstName(), users.get(position).getLastName()), "");
                        }
                    } else {
                        imageHolder.profileImage.setContentDescription(context.getResources().getString(StringResourceIds.image_for) + Utilities.getUserName(users.get(position).getFirstName(), ""));
                        if (!TextUtils.isEmpty(users.get(position).getProfileImageUrl())) {
                            imageHolder.profileImage.setNameAndImageUrl(Utilities.getName(users.get(position).getFirstName(), ""), users.get(position).getProfileImageUrl());

                        } else {
                            imageHolder.profileImage.setNameAndImageUrl(Utilities.getName(users.get(position).getFirstName(), ""), "");
                        }
                    }
                }
            }
        } catch (Exception pEx) {
            // Bind errors are logged and swallowed, and the row is left as it was.
            Utilities.Log(pEx);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.item_recognized_user, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the image drops the previous user's picture, so the reused view does not show
        // it before its next bind.
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder recognizedViewHolder = (ImageViewHolder) holder;
            if (recognizedViewHolder.profileImage != null) {
                ImageLoader.getInstance().clearImage(recognizedViewHolder.profileImage);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null from construction on, since its size is read directly.
        return users.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public UserProfileImageView profileImage;

        public ImageViewHolder(View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(ViewIds.ivProfileImage);
        }
    }
}
