/*
 * Lists languages, each with a radio button whose checked state mirrors the entry's selected flag.
 * Tapping the radio button or the row sets that entry's flag to true and passes the entry and its
 * position to the LanguageListener. Nothing here sets another entry's flag back to false.
 */
package app.content2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ViewIds;
import settings.callback.LanguageListener;

import com.cybenex.settings.models.Language;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private Context context;
    private ArrayList<Language> languages;
    private LanguageListener listener;

    public LanguageAdapter(Context context, ArrayList<Language> languages, LanguageListener listener) {

        this.context = context;
        this.languages = languages;
        this.listener = listener;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        View v = LayoutInflater.from(context).inflate(LayoutIds.row_languages, parent, false);
        LanguageViewHolder holder = new LanguageViewHolder(v);

        return holder;

    }

    @Override
    public void onBindViewHolder(final LanguageViewHolder holder, final int position) {

        try {

            if (languages != null) {

                // The listener left from the holder's previous bind is removed before the checked
                // state is set, so setting it here does not fire that earlier listener.
                holder.radioButton.setOnCheckedChangeListener(null);
                if (languages.get(position).isSelected()) {
                    holder.radioButton.setChecked(true);
                } else {
                    holder.radioButton.setChecked(false);
                }

                holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // The button is checked again even when the change was an uncheck, so the
                        // user can never leave it unchecked, and each change reports the language
                        // as selected.
                        holder.radioButton.setChecked(true);
                        languages.get(position).setSelected(true);
                        // Position is the one captured at this bind, not the holder's current
                        // adapter position.
                        listener.onLanguageSelected(languages.get(position), position);
                    }
                });

                holder.languageName.setText(languages.get(position).getName());

                holder.languageLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Tapping anywhere on the row selects its language, just as checking the
                        // button does.
                        holder.radioButton.setChecked(true);
                        languages.get(position).setSelected(true);
                        listener.onLanguageSelected(languages.get(position), position);
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return languages != null ? languages.size() : 0;
    }

    @Override
    public int getItemViewType(final int position) {
        // Each position has its own view type, so RecyclerView never hands a holder made for one
        // position to another.
        return position;
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout languageLayout;
        TextView languageName;
        RadioButton radioButton;


        public LanguageViewHolder(View v) {
            super(v);

            languageLayout = v.findViewById(ViewIds.rlLanguage);
            languageName = v.findViewById(ViewIds.tvLanguage);
            radioButton = v.findViewById(ViewIds.radioLanguage);
        }


    }
}
