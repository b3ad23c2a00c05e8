/*
 * Shows attendees in two kinds of row: a null entry in the list becomes a loading spinner (view
 * type -1) and any other entry becomes an attendee row (view type 2). Attendee rows show the name
 * and profile image, and also the attendee's title when showExtra is set. getItemViewType decides
 * the type from the list entry, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder casts the holder back by that same type.
 */
package app.content2;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.Attendee;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;

public class AttendeeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Read only when binding. When false, the title view's visibility is never changed here.
     */
    public boolean showExtra = false;
    public ArrayList<Attendee> attendees;
    public AttendeeAdapter(AttendeeCallback callBack, ArrayList<Attendee> attendees, boolean showExtra)
    {
        this.attendees = attendees;
        this.showExtra = showExtra;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder mholder, int position)
    {
        // tl is null for spinner rows. It is only dereferenced in the type 2 branch.
        Attendee tl=attendees.get(position);

        if(mholder!=null)
        {
            try
            {
                // The holder's own view type selects the cast, so it always matches the layout
                // onCreateViewHolder inflated for it.
                switch (mholder.getItemViewType())
                {
                    case 2:
                        AttendeeViewHolder holder=(AttendeeViewHolder)mholder;
                        holder.mainLayout.setVisibility(View.VISIBLE);
                        // The visible name comes from getUserName, while the image view gets
                        // getName together with the image URL. The two helpers are kept separate.
                        holder.firstNameView.setText(Utilities.getUserName(tl.getAttendee().getFirstName(), tl.getAttendee().getLastName()));
                        holder.userImage.setNameAndImageUrl
                                (
                                        Utilities.getName(tl.getAttendee().getFirstName(), tl.getAttendee().getLastName()),
                                        tl.getAttendee().getImageUrl()
                                );
                        // With showExtra off, the title view keeps whatever visibility the layout
                        // or an earlier bind gave it.
                        if(showExtra)
                        {
                            if(!TextUtils.isEmpty(tl.getAttendee().getTitle()))
                            {
                                holder.titleView.setVisibility(View.VISIBLE);
                                holder.titleView.setText(tl.getAttendee().getTitle());
                            }
                            else
                                holder.titleView.setVisibility(View.GONE);

                        }

                    break;

                    case -1:
                        ProgressViewHolder progressViewHolder=(ProgressViewHolder)mholder;
                        progressViewHolder.progressBar.setVisibility(View.VISIBLE);
                        break;
                }
            }
            catch (Exception e)
            {
                Utilities.Log(e);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        try
        {
            // Only types 2 and -1 get a holder. These are the only values getItemViewType returns.
            // Any other type, or an exception during inflation, falls through to the final return
            // of null.
            switch (viewType)
            {
                case 2:
                    View view = inflater.inflate(app.res.LayoutIds.user_developers_row, viewGroup, false);
                    AttendeeViewHolder holder = new AttendeeViewHolder(view);
                    return holder;

                case -1:
                    View progressView = inflater.inflate(app.res.LayoutIds.progress_item, viewGroup, false);
                    ProgressViewHolder progressViewHolder = new ProgressViewHolder(progressView);
                    return progressViewHolder;

                default:
                    break;
            }
        }
        catch (Exception e)
        {
            Utilities.Log(e);
        }
        return null;

    }

    @Override
    public int getItemCount()
    {
        // A null list counts as zero rows instead of throwing.
        return attendees != null ? attendees.size() : 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        // A null entry marks a spinner row. For example, [a, b, null] gives types 2, 2 and -1,
        // showing a spinner after two attendees.
        Object object = attendees.get(position);
        if (object == null)
        {
            return -1;
        }
        else return 2;
    }

    public class AttendeeViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public TextView firstNameView;
        public UserProfileImageView userImage;
        public RelativeLayout mainLayout;
        public AttendeeViewHolder(View view)
        {
            super(view);
            titleView  =view.findViewById(ViewIds.tvTitle);
            firstNameView = view.findViewById(ViewIds.firstName);
            userImage = view.findViewById(ViewIds.top_user_image);
            mainLayout=  view.findViewById(ViewIds.rlMain);
            RelativeLayout     rlSelected = view.findViewById(ViewIds.rlSelected);
            ImageView ivSelected = view.findViewById(ViewIds.ivStatus);
        }
    }

    public interface AttendeeCallback
    {

    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder
    {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view)
        {
            super(view);

            progressBar = view.findViewById(app.res.ViewIds.progressBar);
            // The spinner uses the theme's button colour unless ThemeHelper returns -1, in which
            // case it uses the fixed colour resource.
            if (ThemeHelper.getButtonBackgroundColor(view.getContext()) != -1)
            {
                progressBar.getIndeterminateDrawable()
                        .setColorFilter(ThemeHelper.getButtonBackgroundColor(view.getContext()), android.graphics.PorterDuff.Mode.SRC_IN);
            }
            else
            {
                progressBar.getIndeterminateDrawable()
                        .setColorFilter
                                (
                                        progressBar.getContext().getResources().getColor(ColorIds.social_feed_username_color),
                                        PorterDuff.Mode.SRC_IN
                                );
            }
        }
    }
}
