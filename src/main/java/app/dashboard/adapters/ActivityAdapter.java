/*
 * Binds a list of ActivityModel records into card rows for a RecyclerView. onCreateViewHolder
 * inflates the item layout, and ActivityHolder looks up the title, description and points views
 * once per inflation. onBindViewHolder then fills those views for each position and hides any view
 * whose value is missing. The description joins whichever daily and monthly limits a record has,
 * using strings read through the adapter's context. The list is read directly from the public
 * activities field, so changes to it reach the screen only after a RecyclerView notify call.
 */
package app.dashboard.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import com.cybenex.dashboard.newmodels.ActivityModel;

import java.util.ArrayList;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityHolder> {

    public Context context;
    public ArrayList<ActivityModel> activities;

    public ActivityAdapter(Context context, ArrayList<ActivityModel> activities) {
        this.context = context;
        this.activities = activities;
    }

    @Override
    public void onBindViewHolder(final ActivityAdapter.ActivityHolder holder, int position) {
        final ActivityModel record = activities.get(position);
        String description = "";
        String dl = context.getString(StringResourceIds.daily);
        String limit = context.getString(StringResourceIds.limit);
        String ml = context.getString(StringResourceIds.montly);

        // Builds the text from whichever limits are set. Daily 5 and monthly 20 give limit + ": "
        // + daily + " 5, " + monthly + " 20". Only monthly 20 gives limit + ": " + monthly + "
        // 20". Neither leaves the description empty.
        if (record.getDailyLimit() != null) {
            description = limit + ": " + dl + " " + record.getDailyLimit().toString();
        }

        if (record.getMonthlyLimit() != null) {
            if (!TextUtils.isEmpty(description)) {
                description = description + ", " + ml + " " + record.getMonthlyLimit().toString();
            } else {
                description = limit + ": " + ml + " " + record.getMonthlyLimit().toString();
            }

        }

        // Each view gets an explicit visibility on every bind, because a recycled holder keeps
        // whatever the previous row left.
        if (!TextUtils.isEmpty(description)) {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(description);
        } else {
            holder.descriptionView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(record.getTitle())) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(record.getTitle());
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        // Points show only when present and above zero; null, 0 or negative values hide the view.
        if (record.getPoints() != null && record.getPoints().intValue() > 0) {
            holder.pointsView.setVisibility(View.VISIBLE);
            record.getPoints();
            holder.pointsView.setText(record.getPoints().toString());
        } else {
            holder.pointsView.setVisibility(View.GONE);
        }


    }

    @Override
    public ActivityAdapter.ActivityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent. ActivityHolder casts the root to CardView, so the layout's
        // root element has to be a CardView.
        final View view = LayoutInflater.from(context).inflate(LayoutIds.activity_earnpointsdetail_item, null);
        ActivityHolder holder = new ActivityHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        if (activities == null) return 0;
        return activities.size();
    }

    public class ActivityHolder extends RecyclerView.ViewHolder {

        public TextView titleView, descriptionView, pointsView;
        public CardView card;
        public ActivityHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView;
            titleView = card.findViewById(ViewIds.tvActivityTitle);
            descriptionView = card.findViewById(ViewIds.tvActivityDescription);
            pointsView = card.findViewById(ViewIds.tvEarnPt);
        }
    }
}
