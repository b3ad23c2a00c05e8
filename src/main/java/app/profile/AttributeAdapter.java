/*
 * Lists profile attributes as toggleable rows in a RecyclerView, where null entries in the item
 * list stand for a trailing loading spinner. getItemViewType maps null to the progress layout and
 * anything else to the attribute card, and onBindViewHolder fills each card from its attribute's
 * label, hint and selected flag. Tapping a card flips that flag in place, rebinds the row and
 * reports the attribute to the listener. The list is the caller's own object, so additions made
 * through addLoading are visible to the caller too.
 */
package app.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import app.theme.ThemeHelper;

public class AttributeAdapter extends RecyclerView.Adapter {
  public Context context;
  public ArrayList<UserProfileAttribute> items;
  public AttributeAdapter.AttributeListener listener;
  private final int INFLATE_ITEM = 1;
  private final int INFLATE_PROGRESS = 0;

  public AttributeAdapter(Context context,
      ArrayList<UserProfileAttribute> items,
      int startingNumberOfTabs,
      int maximumNumberOfTabs,
      AttributeListener listener) {
    this.context = context;
    this.items = items;
    this.listener = listener;
  }

  /**
   * Null entries are the loading placeholder added by addLoading.
   */
  @Override
  public int getItemViewType(int position) {
    if (items.get(position) == null) {
      return INFLATE_PROGRESS;
    }
    return INFLATE_ITEM;
  }

  /**
   * Appends a null placeholder and notifies its insertion at the new last index, for example index
   * 5 when the list grows from 5 to 6.
   */
  public void addLoading() {
    items.add(null);
    notifyItemInserted(items.size() - 1);
  }


  /**
   * Removes only a trailing null; after removal, items.size() equals the index the placeholder
   * had, which is the position passed to notifyItemRemoved.
   */
  public void removeLoading() {
    if (items != null && !items.isEmpty() && items.get(items.size() - 1) == null) {
      items.remove(items.size() - 1);
      notifyItemRemoved(items.size());
    }
  }

  @Override public int getItemCount() {
    return items.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater;
    switch (viewType) {
      case (INFLATE_ITEM):
        inflater = LayoutInflater.from(context);
        View cardView = inflater.inflate(LayoutIds.item_choice_edit_profile, parent, false);
        return new AttributeViewHolder(cardView);
      // Unknown view types fall through to the progress layout.
      case (INFLATE_PROGRESS):
        default:
          View progressView = LayoutInflater.from(context).inflate(LayoutIds.progress_item, parent, false);
          return new ProgressViewHolder(progressView);
    }
  }

  /**
   * Restores the default visibility of the selection badge before the holder is reused, because
   * binding sets only one of the two views in each branch.
   */
  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    super.onViewRecycled(holder);
    if (holder instanceof AttributeViewHolder) {
      final AttributeViewHolder viewHolder = (AttributeViewHolder) holder;
      if (viewHolder.selectedContainer != null) {
        viewHolder.selectedContainer.setVisibility(View.GONE);
      }
      if (viewHolder.selectedIcon != null) {
        viewHolder.selectedIcon.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewholder,
      int position) {
    if (getItemViewType(position) == INFLATE_ITEM) {
      if (viewholder instanceof AttributeViewHolder) {
        final AttributeViewHolder holder = (AttributeViewHolder) viewholder;
        if (!TextUtils.isEmpty(items.get(position).getAttributeLabel())) {
          holder.titleView.setText(items.get(position).getAttributeLabel());
        }

        if (!TextUtils.isEmpty(items.get(position).getHint())) {
          holder.descriptionView.setVisibility(View.VISIBLE);
          holder.descriptionView.setText(items.get(position).getHint());
        } else {
          holder.descriptionView.setVisibility(View.GONE);
        }


        // The background is mutated before recolouring so the tint does not spread to other views
        // sharing the same drawable state; the cast assumes the layout gives the container a
        // GradientDrawable background.
        if (items.get(position).isSelected()) {
          Drawable bg =holder.selectedContainer.getBackground();
          bg.mutate();
          GradientDrawable gradientDrawable =(GradientDrawable) bg;
          gradientDrawable.setColor(ThemeHelper.getButtonBackgroundColor(context));
          holder.selectedContainer.setBackground(bg);
          holder.selectedIcon.setColorFilter(ThemeHelper.getButtonForegroundColor(context), PorterDuff.Mode.SRC_IN);

          holder.selectedContainer.setVisibility(View.VISIBLE);
        } else {
          holder.selectedIcon.setVisibility(View.GONE);
        }
        // The listener captures the bound position, and notifyItemChanged rebinds the row so the
        // badge reflects the flipped flag before the listener is told.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            items.get(position).setSelected(!items.get(position).isSelected());
            notifyItemChanged(position);
            if(listener!=null){
              listener.onAttributeChanged(items.get(position),position);
            }
          }
        });
      }
    } else {
      // Any non-item type is the progress row, and the cast holds because holders are created from
      // the same view type.
      ProgressViewHolder progressViewHolder = (ProgressViewHolder) viewholder;
      progressViewHolder.progressBar.setVisibility(View.VISIBLE);
    }
  }

  public interface AttributeListener {
    void onAttributeChanged(UserProfileAttribute item,int position);
  }

  public class AttributeViewHolder extends RecyclerView.ViewHolder {
    public View itemView;
    public TextView titleView;
    public TextView descriptionView;
    public RelativeLayout selectedContainer;
    public ImageView selectedIcon;

    public AttributeViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      titleView = itemView.findViewById(ViewIds.tvTitleView);
      descriptionView = itemView.findViewById(ViewIds.tvDescription);
      selectedContainer = itemView.findViewById(ViewIds.rlSelected);
      selectedIcon = itemView.findViewById(ViewIds.ivSelected);
    }
  }

  public class ProgressViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;

    public ProgressViewHolder(View itemView) {
      super(itemView);
      progressBar = itemView.findViewById(ViewIds.progressBar);
      // When the button background colour is exactly white, the spinner is tinted with a colour
      // resource instead of the theme colour.
      if (ThemeHelper.getButtonBackgroundColor(itemView.getContext()) != Color.WHITE) {
        progressBar.getIndeterminateDrawable()
            .setColorFilter(
                ThemeHelper.getButtonBackgroundColor(itemView.getContext()),
                android.graphics.PorterDuff.Mode.SRC_IN);
      } else {
        progressBar.getIndeterminateDrawable()
            .setColorFilter(
                progressBar.getContext().getResources().getColor(
                    ColorIds.social_feed_username_color),
                PorterDuff.Mode.SRC_IN);
      }
    }
  }
}
