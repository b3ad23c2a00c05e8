/*
 * Shows UserProfileAttribute entries as label and value rows from a single layout, and reports a
 * tapped row to an AttributeClickListener together with its position. The attributes list is the
 * caller's own, and every bind and every click reads it by index.
 */
package app.feed.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.ClickListenerWrapper;

public class ProfileAttributeAdapter extends RecyclerView.Adapter<ProfileAttributeAdapter.AttributeHolder> {

    public ArrayList<UserProfileAttribute> attributes;
    public Context context;
    /**
     * May be null, in which case taps are ignored.
     */
    public AttributeClickListener listener;

    public ProfileAttributeAdapter(ArrayList<UserProfileAttribute> uploadList, Context con, AttributeClickListener listener) {
        attributes = uploadList;
        context = con;
        this.listener = listener;
    }

    @Override
    public AttributeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(context).inflate(LayoutIds.row_profile_text_layout, parent, false);
        return new AttributeHolder(view);
    }

    @Override
    public void onBindViewHolder(AttributeHolder holder, final int position) {
        // Any exception thrown while binding is printed and swallowed, so the row keeps whatever
        // had been set before the failure.
        try {
            // Empty labels and values clear the text view, so a recycled holder does not
            // show the previous row's text.
            if (!TextUtils.isEmpty(attributes.get(position).getAttributeLabel())) {
                holder.titleView.setText(attributes.get(position).getAttributeLabel());
            } else {
                holder.titleView.setText("");
            }

            if (!TextUtils.isEmpty(attributes.get(position).getDisplayValue())) {
                holder.contentView.setText(attributes.get(position).getDisplayValue());
            } else {
                holder.contentView.setText("");
            }

            // The handler captures the position from bind time and reads attributes at that index
            // only when the row is tapped, so the list must still hold an entry there.
            holder.rootView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAttributeClick(attributes.get(position), position);
                    }
                }
            }));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return attributes.size();
    }

    public class AttributeHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView titleView;
        public TextView contentView;
        public ImageView nextIcon;

        public AttributeHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = itemView.findViewById(ViewIds.tvTextTitle);
            contentView = itemView.findViewById(ViewIds.tvTextContent);
            nextIcon = itemView.findViewById(ViewIds.ivNext);
            // The arrow from the shared layout is hidden once per holder, and binds never show it
            // again.
            nextIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the tapped attribute and its index.
     */
    public interface AttributeClickListener {
        void onAttributeClick(UserProfileAttribute attribute, int position);
    }
}
