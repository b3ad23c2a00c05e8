package app.content2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.Category;
import com.cybenex.util.Utilities;

import java.util.List;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;
import app.util.ClickListenerWrapper;

/**
 * Shows categories as rows with a name and a radio button; the selection is stored in each
 * Category's selected flag. Tapping an unselected row sets its flag and reports its position and
 * id to the CategoryListener. Tapping an already selected row does nothing. Nothing here clears
 * the flag on other categories or refreshes rows; that is left to whoever handles the callback.
 * setCategories must supply a list before the RecyclerView asks for a count, because getItemCount
 * reads categories without a null check.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>
{
    public CategoryListener listener;
    /**
     * Stays null until setCategories is called.
     */
    public List<Category> categories;


    public CategoryAdapter(CategoryListener reactionListener)
    {
        this.listener = reactionListener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View view = inflater.inflate(LayoutIds.item_category, viewGroup, false);
        CategoryViewHolder viewHolder = new CategoryViewHolder(view);

        return viewHolder;
    }

    public void setCategories(List<Category> categories)
    {
        // Only stores the reference. The caller has to notify the adapter for the rows to update.
        this.categories = categories;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder viewHolder, final int position)
    {
        try
        {
            viewHolder.parentLayout.setVisibility(View.VISIBLE);
            viewHolder.channelName.setVisibility(View.VISIBLE);
            viewHolder.channelName.setText(categories.get(position).getName());
            // The radio button is made unclickable so taps reach the row's click listener and the
            // button only shows state.
            viewHolder.radioButton.setClickable(false);
            // Clearing the checked listener first means the setChecked calls below cannot fire a
            // listener left from earlier use.
            viewHolder.radioButton.setOnCheckedChangeListener(null);
            if (categories.get(position).isSelected())
            {
                viewHolder.radioButton.setChecked(true);
            }
            else
            {
                viewHolder.radioButton.setChecked(false);
            }

            viewHolder.itemView.setOnClickListener(new ClickListenerWrapper
                    (
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // With a null listener, taps change nothing, not even the
                                    // selected flag.
                                    if (listener != null)
                                    {
                                        if (categories.get(position).isSelected())
                                        {
                                            // Nothing to do
                                        }
                                        else
                                        {
                                            // The flag is set before the callback, so the listener
                                            // already sees this category as selected. The radio
                                            // button itself only changes when the row is bound
                                            // again.
                                            categories.get(position).setSelected(true);
                                            listener.onCategorySelected(position, categories.get(position).getId());
                                        }
                                    }
                                }
                            }
                    ));
        }
        catch (Exception e)
        {
            Utilities.Log(e);
        }
    }

    @Override
    public int getItemCount()
    {
        return categories.size();
    }

    @Override
    public long getItemId(int i)
    {
        // Item ids are just positions, so an id does not follow a category if the list is
        // reordered.
        return (long) i;
    }

    public int getItemViewType(int position)
    {
        // Returns the position as the view type, giving each row its own type and no holder reuse
        // across positions.
        return position;
    }

    public interface CategoryListener
    {
        void onCategorySelected(int position, int id);
    }


    public class CategoryViewHolder extends RecyclerView.ViewHolder
    {
        public TextView channelName;
        public RadioButton radioButton;
        public RelativeLayout parentLayout;

        public CategoryViewHolder(View itemView)
        {
            super(itemView);

            channelName = itemView.findViewById(ViewIds.tvSocialChannel);
            parentLayout = itemView.findViewById(ViewIds.rlParentSocialChannelInner);
            radioButton = itemView.findViewById(ViewIds.rbAnswer);

            // Both the unchecked and checked states get the same theme button colour, so checking
            // changes the button's drawable but not its tint.
            ColorStateList colorStateList = new ColorStateList
                    (
                            new int[][]{

                                    new int[]{-android.R.attr.state_checked}, // unchecked
                                    new int[]{android.R.attr.state_checked}  // checked

                            },

                            new int[]{
                                    ThemeHelper.getButtonBackgroundColor(itemView.getContext()),
                                    ThemeHelper.getButtonBackgroundColor(itemView.getContext())
                            }

                    );
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(radioButton, colorStateList);
        }
    }
}
