/*
 * Builds each grid cell in code as a padded, centred TextView that fills the row width, and turns
 * an action's type string into one listener callback. getItemViewType decides spacer or action
 * from whether the list entry is null, and onCreateViewHolder (button colours) and
 * onBindViewHolder (text and click) both follow that same test. The list is kept as passed, so its
 * owner's changes show after the usual notify calls.
 */
package adapters;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignAction;
import com.cybenex.notifications.views.ActionGridView;

import java.util.ArrayList;

import app.theme.ThemeHelper;

/**
 * Cells of the campaign action grid. A null entry is an empty spacer cell; an action cell shows
 * the action's label and, when tapped, hands its payload to the listener by action type.
 */
public class ActionGridAdapter extends RecyclerView.Adapter<ActionGridAdapter.CellHolder> {

    private static final int TYPE_SPACER = 0;
    private static final int TYPE_ACTION = 1;

    private final ActionGridView.ActionGridListener listener;
    private final ArrayList<NotificationCampaignAction> actions;

    public ActionGridAdapter(ActionGridView.ActionGridListener listener, ArrayList<NotificationCampaignAction> actions) {
        this.listener = listener;
        this.actions = actions;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the only way onCreateViewHolder learns whether to apply button colours,
        // so spacers get a plain cell.
        return actions.get(position) == null ? TYPE_SPACER : TYPE_ACTION;
    }

    @NonNull
    @Override
    public CellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView cell = new TextView(parent.getContext());
        // Converts 12 dp to pixels for every side: at density 2.0 this is 24 px; the cast
        // truncates any fraction.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        cell.setPadding(padding, padding, padding, padding);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == TYPE_ACTION) {
            ThemeHelper.setButtonColors(cell, ThemeHelper.getButtonBackgroundColor(parent.getContext()),
                    ThemeHelper.getButtonForegroundColor(parent.getContext()));
        }
        return new CellHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull CellHolder holder, int position) {
        NotificationCampaignAction action = actions.get(position);
        // A recycled spacer holder may still carry old text or a click handler, so both are
        // cleared before returning.
        if (action == null) {
            holder.label.setText("");
            holder.label.setOnClickListener(null);
            return;
        }
        holder.label.setText(action.getLabel());
        // The lambda captures this action, not the position, so a tap reports the action bound at
        // that time.
        holder.label.setOnClickListener(v -> dispatch(action));
    }

    private void dispatch(NotificationCampaignAction action) {
        // Taps are ignored with no listener or a null type; a type outside the five cases also
        // falls through without a call.
        if (listener == null || action.getType() == null) {
            return;
        }
        switch (action.getType()) {
            case "app-menu":
                listener.onMenuClicked(action.getAppMenu());
                break;
            case "scan":
                // A scan action with AR data goes to the AR callback; without it the plain scan
                // callback, which takes no argument, is used.
                if (action.getArScan() != null) {
                    listener.onArScanClicked(action.getArScan());
                } else {
                    listener.onScanClicked();
                }
                break;
            case "video":
                listener.onVideoClicked(action.getVideo());
                break;
            case "web-link":
                listener.onWeblinkClicked(action.getWeblink());
                break;
            case "app-referral":
                listener.onReferralClicked(action.getAppReferral());
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the other methods are never asked about a position.
        return actions != null ? actions.size() : 0;
    }

    public static class CellHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        public CellHolder(@NonNull View itemView) {
            super(itemView);
            // The cell itself is the label, matching the bare TextView built in
            // onCreateViewHolder.
            label = (TextView) itemView;
        }
    }
}
