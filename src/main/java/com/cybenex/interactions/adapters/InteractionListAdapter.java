/*
 * Keeps the caller's list by reference, so its rows change whenever the caller edits that list,
 * and refreshItems then redraws them. Paging adds a trailing null through addLoadingItem and
 * removes it through removeLoadingItem. getItemViewType maps null to a spinner row and any other
 * entry to a SurveyView, and onBindViewHolder binds only the SurveyView rows.
 */
package com.cybenex.interactions.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.views.SurveyView;

import java.util.List;

import callbacks.ContentListProvider;

/**
 * The survey list: one SurveyView card per interaction, bound with the list's provider so the
 * card's actions reach the host. A null entry at the end is the loading row shown while the next
 * page loads.
 */
public class InteractionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SURVEY = 0;
    private static final int TYPE_LOADING = 1;

    private final ContentListProvider provider;
    private final Context context;
    private final List<InteractionDetailsModel> interactions;

    public InteractionListAdapter(ContentListProvider provider, Context context, List<InteractionDetailsModel> interactions) {
        this.provider = provider;
        this.context = context;
        this.interactions = interactions;
    }

    public void addLoadingItem() {
        // Adds the loading row only when the list does not already end in null, so repeated calls
        // never stack spinners; on an empty list the null becomes the only row, at position 0.
        if (interactions.isEmpty() || interactions.get(interactions.size() - 1) != null) {
            interactions.add(null);
            notifyItemInserted(interactions.size() - 1);
        }
    }

    public void removeLoadingItem() {
        if (!interactions.isEmpty() && interactions.get(interactions.size() - 1) == null) {
            interactions.remove(interactions.size() - 1);
            // After removal, size() equals the removed row's old index: with three items plus the
            // loader, the null at 3 is removed and 3 is reported.
            notifyItemRemoved(interactions.size());
        }
    }

    /** The list was replaced or extended in place: redraw every row. */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every null entry, not only the last one, renders as a spinner row.
        return interactions.get(position) == null ? TYPE_LOADING : TYPE_SURVEY;
    }

    @Override
    public int getItemCount() {
        return interactions != null ? interactions.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            FrameLayout frame = new FrameLayout(context);
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            frame.addView(new ProgressBar(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // The spinner row carries no data, so an anonymous holder with nothing to bind is
            // enough.
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        SurveyView surveyView = new SurveyView(context, null);
        surveyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(surveyView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Spinner holders are skipped; a survey card receives the provider, its item and its
        // position.
        if (holder.itemView instanceof SurveyView) {
            ((SurveyView) holder.itemView).bind(provider, interactions.get(position), position);
        }
    }
}
