/*
 * Builds claim rows and the footer entirely in code, with no layout files. The footer is one extra
 * position at claims.size(), tracked by footerShown: showFooter and hideFooter flip the flag and
 * notify that index, getItemCount adds one for it, and getItemViewType treats any position past
 * the claims as the footer. Because the footer index is the list size at the moment of notifying,
 * the claims list size then decides which position is reported inserted or removed.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.rewards.new_models.RewardClaim;

import java.util.List;

import app.res.StringResourceIds;

/**
 * Rows of the user's claimed rewards: title, points and the claimed (or redeemed) date. A loading
 * footer row can be shown after the claims while the next page loads.
 */
public class ClaimsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told when a claim row is tapped or long-pressed. */
    public interface OnClaimClickListener {
        void onClaimClicked(RewardClaim claim, int position);

        void onClaimLongClicked(RewardClaim claim, int position);
    }

    private static final int TYPE_CLAIM = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final List<RewardClaim> claims;
    private final OnClaimClickListener listener;
    /** Whether long presses are reported (selection of claims). */
    private final boolean longClickEnabled;
    /**
     * The show and hide methods notify only when this flag actually changes, so repeated calls
     * send no extra notifications.
     */
    private boolean footerShown;

    public ClaimsAdapter(Context context, List<RewardClaim> claims, OnClaimClickListener listener, boolean longClickEnabled) {
        this.context = context;
        this.claims = claims;
        this.listener = listener;
        this.longClickEnabled = longClickEnabled;
    }

    public void showFooter() {
        if (!footerShown) {
            footerShown = true;
            // The footer is inserted right after the last claim: with 20 claims it goes in at
            // position 20.
            notifyItemInserted(claims.size());
        }
    }

    public void hideFooter() {
        if (footerShown) {
            footerShown = false;
            notifyItemRemoved(claims.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last claim is the footer, which is only counted while footerShown
        // is set.
        return position < claims.size() ? TYPE_CLAIM : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        // Claims plus one while the footer shows: 20 claims and the footer give 21 rows; a null
        // list counts as no claims.
        return (claims != null ? claims.size() : 0) + (footerShown ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            FrameLayout frame = new FrameLayout(context);
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            frame.addView(new ProgressBar(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // The footer needs no fields, so an empty anonymous subclass is used, since
            // RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return new ClaimHolder(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders have nothing to bind.
        if (!(holder instanceof ClaimHolder)) {
            return;
        }
        final ClaimHolder claimHolder = (ClaimHolder) holder;
        final RewardClaim claim = claims.get(position);
        // Falls back to the name when the title is null or empty.
        claimHolder.titleView.setText(!TextUtils.isEmpty(claim.getTitle()) ? claim.getTitle() : claim.getName());
        claimHolder.pointsView.setText(claim.getPoints() + " " + context.getString(StringResourceIds.points));
        // A redeemed date wins over a claimed date; with neither, the text is cleared so a
        // recycled row does not keep another claim's date.
        if (!TextUtils.isEmpty(claim.getRedeemedDate())) {
            claimHolder.dateView.setText(context.getString(StringResourceIds.redeemed) + " " + claim.getRedeemedDate());
        } else if (!TextUtils.isEmpty(claim.getClaimedDate())) {
            claimHolder.dateView.setText(context.getString(StringResourceIds.claimed_on) + " " + claim.getClaimedDate());
        } else {
            claimHolder.dateView.setText("");
        }
        claimHolder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The claim is captured at bind time while the position is read at tap time, so it
                // reflects moves since binding and is NO_POSITION for a row being removed.
                listener.onClaimClicked(claim, claimHolder.getAdapterPosition());
            }
        });
        claimHolder.itemView.setOnLongClickListener(v -> {
            // Returning false when long presses are off or there is no listener leaves the event
            // unconsumed.
            if (listener != null && longClickEnabled) {
                listener.onClaimLongClicked(claim, claimHolder.getAdapterPosition());
                return true;
            }
            return false;
        });
    }

    static class ClaimHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView pointsView;
        final TextView dateView;

        ClaimHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.VERTICAL);
            // 12 dp of padding in pixels, e.g. 36 px at density 3.0.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleView = new TextView(context);
            // setTextSize without a unit uses sp, so the title is 16 sp while the other two lines
            // keep the default size.
            titleView.setTextSize(16);
            row.addView(titleView);
            pointsView = new TextView(context);
            row.addView(pointsView);
            dateView = new TextView(context);
            row.addView(dateView);
        }
    }
}
