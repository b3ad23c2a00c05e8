/*
 * Shows profile attribute options as single-line rows whose text colour marks the selected ones,
 * and reports taps to a listener. Every row uses the same layout and holder, and the adapter reads
 * and writes the selected flag directly on the caller's item list.
 */
package app.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import app.theme.ThemeHelper;

import app.util.ClickListenerWrapper;

public class DropdownAdapter extends RecyclerView.Adapter {
  public Context context;
  public ArrayList<UserProfileAttribute> items;
  public DropdownAdapter.DropdownListener listener;

  public DropdownAdapter(Context context,
      ArrayList<UserProfileAttribute> items,
      DropdownAdapter.DropdownListener listener) {
    this.context = context;
    this.items = items;
    this.listener = listener;
  }

  @Override public int getItemCount() {
    return items.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(LayoutIds.item_dropdown, parent, false);
    return new DropdownViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewholder,
      int position) {
    if (viewholder instanceof DropdownViewHolder) {
      final DropdownViewHolder holder = (DropdownViewHolder) viewholder;
      // An empty label leaves whatever text the reused holder already showed.
      if (!TextUtils.isEmpty(items.get(position).getAttributeLabel())) {
        holder.titleView.setText(items.get(position).getAttributeLabel());
      }
      // Selected rows use the theme's button background colour, and all others use the plain text
      // colour resource.
      if(items.get(position).isSelected()){
        holder.titleView.setTextColor(ThemeHelper.getButtonBackgroundColor(this.context));
      }else{
        holder.titleView.setTextColor(
            this.context.getResources().getColor(ColorIds.text_color));
      }

      // The tap flips the model's flag without notifying the adapter, so the row's colour changes
      // only when it is next bound; the position used is the one captured at bind time.
      holder.itemView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          items.get(position).setSelected(!items.get(position).isSelected());
          if(listener!=null){
            listener.onOptionSelected(items.get(position),position);
          }
        }
      }));

    }

  }


  /**
   * Receives the tapped attribute after its selected flag has been flipped.
   */
  public interface DropdownListener {
    void onOptionSelected(UserProfileAttribute item, int position);
  }

  /**
   * Caches the title view so binding avoids repeated lookups.
   */
  public class DropdownViewHolder extends RecyclerView.ViewHolder {
    public View itemView;
    public TextView titleView;

    public DropdownViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      titleView = itemView.findViewById(ViewIds.tvTitleView);
    }
  }
}
