/*
 * Renders an editable list of user profile attributes in a RecyclerView, picking one of six row
 * kinds from each attribute's type string. getItemViewType maps the type to a number,
 * onCreateViewHolder inflates the matching holder and onBindViewHolder fills it, so the three
 * switches must agree on the numbers 0, 1, 2, 3, 4 and 6. Text rows write typed text straight back
 * into the shared attributes list, and radio rows mark the checked choice there. Choice and
 * dropdown rows pass taps to the AttributeClickListener with the attribute and its position, and
 * every row kind except the text rows shows an error message built from the label when the
 * attribute's isEnabled() is false.
 */
package app.profile;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;

import com.cybenex.settings.views.CustomDatePickerEditText;
import com.cybenex.settings.views.CustomEditProfileRadioGroup;
import com.cybenex.settings.views.CustomProfileEditText;
import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;

public class ProfileEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller and changed in place by the text watchers and the radio listener;
     * every index the bound listeners use is a position in this list.
     */
    public ArrayList<UserProfileAttribute> attributes;
    public Context context;
    /**
     * Called on taps on choice and dropdown rows without a null check, so it must be non-null
     * before such a row is tapped.
     */
    public AttributeClickListener listener;

    public ProfileEditAdapter(ArrayList<UserProfileAttribute> attributes, Context context, AttributeClickListener listener) {
        this.attributes = attributes;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Cases must match the numbers getItemViewType returns; -1 (no type) and any other number
        // fall to the default plain text row. Choice and dropdown rows share one layout, and the
        // text and text-area holders share another.
        switch (viewType) {
            case 0: {
                View view = layoutInflater.inflate(LayoutIds.row_edit_profile_text, parent, false);
                return new TextInputViewHolder(view);
            }
            case 1: {
                View view = layoutInflater.inflate(LayoutIds.row_edit_profile_text, parent, false);
                return new TextAreaViewHolder(view);
            }
            case 2: {
                View view = layoutInflater.inflate(LayoutIds.row_profile_text_layout, parent, false);
                return new ChoiceViewHolder(view);
            }
            case 3: {
                View view = layoutInflater.inflate(LayoutIds.row_profile_datepicker_edittext_layout, parent, false);
                return new DatePickerViewHolder(view);
            }
            case 4: {
                View view = layoutInflater.inflate(LayoutIds.row_profile_text_layout, parent, false);
                return new DropdownViewHolder(view);
            }
            case 6: {
                View view = layoutInflater.inflate(LayoutIds.row_edit_profile_radiogroup_layout, parent, false);
                return new RadioGroupViewHolder(view);
            }
            default: {
                View view = layoutInflater.inflate(LayoutIds.row_edit_profile_text, parent, false);
                return new TextInputViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            // The type is recomputed from the attribute, not read from the holder, so each cast
            // below assumes onCreateViewHolder built the holder for the same number.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0: {
                    TextInputViewHolder textInputViewHolder = (TextInputViewHolder) holder;
                    // The watcher from the previous bind still holds its old position; detaching
                    // it before setData keeps the text set there from being copied into the
                    // attribute that row showed before.
                    if (textInputViewHolder.textWatcher != null) {
                        textInputViewHolder.editText.getEditText().removeTextChangedListener(textInputViewHolder.textWatcher);
                    }
                    textInputViewHolder.editText.setData(attributes.get(position));
                    // The new watcher is kept on the holder so the next bind can detach it. On
                    // every edit it copies the field's full text into both the value and the
                    // display value of the attribute at the bind-time position.
                    textInputViewHolder.editText.getEditText().addTextChangedListener(textInputViewHolder.textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            attributes.get(position).setValue(textInputViewHolder.editText.getText());
                            attributes.get(position).setDisplayValue(textInputViewHolder.editText.getText());
                        }
                    });

                    // setOnFocusChangeListener replaces the previous bind's listener, so only one
                    // focus handler is attached at a time. Losing focus hides the hint view and
                    // redraws the label from the attribute's hint and label; gaining focus shows
                    // the hint view again.
                    textInputViewHolder.editText.getEditText().setOnFocusChangeListener(
                            new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    // position is fixed at bind time; the else branch runs when
                                    // focus is gained, and also on focus loss for a row bound with
                                    // NO_POSITION.
                                    if (!hasFocus && position != RecyclerView.NO_POSITION) {

                                        textInputViewHolder.editText.getHintTextView().setVisibility(View.GONE);
                                        textInputViewHolder.editText.setFocused(false);

                                        textInputViewHolder.editText.updateLabel(textInputViewHolder.editText.getEditText(), attributes.get(position).getHint(),attributes.get(position).getAttributeLabel());
                                    } else {
                                        textInputViewHolder.editText.getHintTextView().setVisibility(View.VISIBLE);
                                        textInputViewHolder.editText.setFocused(true);
                                    }
                                }
                            }
                    );
                    break;
                }
                case 1: {
                    TextAreaViewHolder textAreaViewHolder = (TextAreaViewHolder) holder;
                    // Same detach, set, reattach order as the text row and for the same reason;
                    // the text-area row differs from the text row only in its holder class.
                    if (textAreaViewHolder.textWatcher != null) {
                        textAreaViewHolder.editText.getEditText().removeTextChangedListener(textAreaViewHolder.textWatcher);
                    }
                    textAreaViewHolder.editText.setData(attributes.get(position));
                    textAreaViewHolder.editText.getEditText().addTextChangedListener(textAreaViewHolder.textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            attributes.get(position).setValue(textAreaViewHolder.editText.getText());
                            attributes.get(position).setDisplayValue(textAreaViewHolder.editText.getText());
                        }
                    });

                    textAreaViewHolder.editText.getEditText().setOnFocusChangeListener(
                            new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (!hasFocus && position != RecyclerView.NO_POSITION) {
                                        textAreaViewHolder.editText.getHintTextView().setVisibility(View.GONE);
                                        textAreaViewHolder.editText.setFocused(false);

                                        textAreaViewHolder.editText.updateLabel(textAreaViewHolder.editText.getEditText(), attributes.get(position).getHint(),attributes.get(position).getAttributeLabel());
                                    } else {
                                        textAreaViewHolder.editText.getHintTextView().setVisibility(View.VISIBLE);
                                        textAreaViewHolder.editText.setFocused(true);
                                    }
                                }
                            }
                    );

                    break;
                }
                case 2: {
                    ChoiceViewHolder choiceViewHolder = (ChoiceViewHolder) holder;
                    // With an empty label, the title and content are cleared, so a recycled row
                    // does not keep its previous text. The click listener and the error state are
                    // still applied.
                    if (!TextUtils.isEmpty(attributes.get(position).getAttributeLabel())) {
                        // Mandatory labels get " *" appended and highlightText colours the
                        // asterisk red, so "Skills" becomes "Skills *"; optional labels are shown
                        // unchanged.
                        if (attributes.get(position).isMandatory()) {

                            String title;
                            if (!attributes.get(position).isMandatory())
                                title = attributes.get(position).getAttributeLabel();
                            else
                                title = attributes.get(position).getAttributeLabel() + " *";

                            choiceViewHolder.titleView.setText(ThemeHelper.highlightText(title, "*", Color.RED));
                        }
                        else {
                            choiceViewHolder.titleView.setText(attributes.get(position).getAttributeLabel());
                        }

                        // Joins the labels of selected choices with a bare comma, skipping
                        // unselected choices and empty labels: choices A (selected), B (not), C
                        // (selected) give "A,C". It stays null when nothing qualifies or the
                        // choice list is null or empty.
                        String attrString = null;
                        if (attributes.get(position).getChoices() != null && !attributes.get(position).getChoices().isEmpty())
                        {
                            for (UserProfileAttribute proAttr : attributes.get(position).getChoices())
                            {
                                if (proAttr.isSelected()){
                                    if(!TextUtils.isEmpty(proAttr.getAttributeLabel()))
                                    {
                                        if(!TextUtils.isEmpty(attrString)) {
                                            attrString = attrString +"," +proAttr.getAttributeLabel();
                                        } else {
                                            attrString = proAttr.getAttributeLabel();
                                        }
                                    }
                                }
                            }
                        }

                        // A non-empty summary becomes the content; otherwise the content shows the
                        // select_the_item prompt formatted with the attribute label.
                        if (!TextUtils.isEmpty(attrString)) {

                            // This clear is overridden below, where the error visibility is
                            // decided by isEnabled alone.
                            ChoiceViewHolder.setErrorText(choiceViewHolder, null);
                            choiceViewHolder.contentView.setText(attrString);
                        } else {
                            choiceViewHolder.contentView.setText(context.getString(StringResourceIds.select_the_item, attributes.get(position).getAttributeLabel()));
                        }
                    } else {
                        choiceViewHolder.titleView.setText("");
                        choiceViewHolder.contentView.setText("");
                    }
                    // The listener captures the bind-time position, so a tap reports the index
                    // this row had when it was last bound.
                    choiceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAttributeClick(attributes.get(position), position);
                        }
                    });
                    // Runs after the content is set, so it has the final say: a disabled attribute
                    // shows the label_is_required message even when a choice is selected.
                    if (!attributes.get(position).isEnabled()) {
                        ChoiceViewHolder.setErrorText(choiceViewHolder, context.getString(StringResourceIds.label_is_required, attributes.get(position).getAttributeLabel()));
                    } else {
                        ChoiceViewHolder.setErrorText(choiceViewHolder, null);
                    }

                    break;
                }
                case 3: {
                    DatePickerViewHolder datePickerViewHolder = (DatePickerViewHolder) holder;
                    // The attribute is handed over even for an unlabelled row; the label and
                    // stored date are pushed only when the label is non-empty, while the hint is
                    // set in both cases.
                    datePickerViewHolder.datePicker.setAttribute(attributes.get(position));
                    if (!TextUtils.isEmpty(attributes.get(position).getAttributeLabel())) {
                        datePickerViewHolder.datePicker.setLabel(attributes.get(position));
                        datePickerViewHolder.datePicker.setDateToEditText(attributes.get(position));
                    }

                    datePickerViewHolder.datePicker.setHint(attributes.get(position));

                    // The error is set or cleared on every bind, so a recycled picker does not
                    // keep the previous row's message.
                    if (!attributes.get(position).isEnabled())
                    {
                        datePickerViewHolder.datePicker.setError(context.getString(StringResourceIds.label_is_required, attributes.get(position).getAttributeLabel()));
                    } else {
                        datePickerViewHolder.datePicker.setError(null);
                    }
                    break;
                }
                case 4: {
                    DropdownViewHolder dropdownViewHolder = (DropdownViewHolder) holder;
                    // Same title and summary rules as the choice row, plus one fallback: when the
                    // choice list is null or empty, the display value is shown instead, so no
                    // choices with display value "X" shows "X".
                    if (!TextUtils.isEmpty(attributes.get(position).getAttributeLabel())) {
                        if (attributes.get(position).isMandatory()) {

                            String title;
                            if (!attributes.get(position).isMandatory())
                                title = attributes.get(position).getAttributeLabel();
                            else
                                title = attributes.get(position).getAttributeLabel() + " *";

                            dropdownViewHolder.titleView.setText(ThemeHelper.highlightText(title, "*", Color.RED));
                        }
                        else {
                            dropdownViewHolder.titleView.setText(attributes.get(position).getAttributeLabel());
                        }

                        String attrString = null;
                        if (attributes.get(position).getChoices() != null && !attributes.get(position).getChoices().isEmpty())
                        {
                            for (UserProfileAttribute proAttr : attributes.get(position).getChoices())
                            {
                                if (proAttr.isSelected()){
                                    if(!TextUtils.isEmpty(proAttr.getAttributeLabel()))
                                    {
                                        if(!TextUtils.isEmpty(attrString)) {
                                            attrString = attrString +"," +proAttr.getAttributeLabel();
                                        } else {
                                            attrString = proAttr.getAttributeLabel();
                                        }
                                    }
                                }
                            }
                        }
                        else if(!TextUtils.isEmpty(attributes.get(position).getDisplayValue()))
                            attrString = attributes.get(position).getDisplayValue();

                        if (!TextUtils.isEmpty(attrString)) {

                            DropdownViewHolder.setErrorText(dropdownViewHolder, null);
                            dropdownViewHolder.contentView.setText(attrString);
                        } else {
                            dropdownViewHolder.contentView.setText(context.getString(StringResourceIds.select_the_item, attributes.get(position).getAttributeLabel()));
                        }
                    } else {
                        dropdownViewHolder.titleView.setText("");
                        dropdownViewHolder.contentView.setText("");
                    }
                    // As in the choice row, a tap reports the attribute and bind-time position to
                    // the listener.
                    dropdownViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAttributeClick(attributes.get(position), position);
                        }
                    });
                    // Final error state, decided by isEnabled alone even when content was found
                    // above.
                    if (!attributes.get(position).isEnabled()) {
                        DropdownViewHolder.setErrorText(dropdownViewHolder, context.getString(StringResourceIds.label_is_required, attributes.get(position).getAttributeLabel()));
                    } else {
                        DropdownViewHolder.setErrorText(dropdownViewHolder, null);
                    }

                    break;
                }
                case 6: {
                    RadioGroupViewHolder radioGroupViewHolder = (RadioGroupViewHolder) holder;
                    // The radio options are populated only once per attribute shown in the holder
                    if (radioGroupViewHolder.boundAttribute != attributes.get(position)) {

                        // On a first bind the error goes on the label view and uses the
                        // select_the_item text, whereas a repeat bind below calls the group's own
                        // setError with label_is_required.
                        if (!attributes.get(position).isEnabled())
                        {
                            radioGroupViewHolder.radioGroup.getTvLabel().setError(context.getString(StringResourceIds.select_the_item, attributes.get(position).getAttributeLabel()));
                        } else {
                            radioGroupViewHolder.radioGroup.getTvLabel().setError(null);
                        }
                        if (!TextUtils.isEmpty(attributes.get(position).getAttributeLabel())) {

                            radioGroupViewHolder.radioGroup.setData(attributes.get(position));

                            // The attribute is recorded only when the label is non-empty. A row
                            // without a label therefore runs this first-bind branch on every bind
                            // and never has its options filled; the previous attribute's are cleared.
                            radioGroupViewHolder.boundAttribute = attributes.get(position);
                        } else {
                            radioGroupViewHolder.radioGroup.getTvLabel().setText("");
                            radioGroupViewHolder.radioGroup.getRadioGroup().removeAllViews();
                        }
                    } else {
                        // A repeat bind of the same attribute only refreshes the error, leaving
                        // the existing buttons and their checked state as they are.
                        if (!attributes.get(position).isEnabled())
                        {
                            radioGroupViewHolder.radioGroup.setError(context.getString(StringResourceIds.label_is_required, attributes.get(position).getAttributeLabel()));
                        } else {
                            radioGroupViewHolder.radioGroup.setError(null);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            // Any exception while binding, such as a holder of an unexpected class or an index out
            // of range, is printed and leaves the row partly bound instead of stopping the list.
            ex.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return attributes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type strings are matched exactly, including case. A null list, empty list or empty type
        // gives -1, which builds a text row in onCreateViewHolder but matches no case in
        // onBindViewHolder, so that row is left unbound. PHONE and any unknown type become plain
        // text rows (0), and 5 is never returned.
        if (attributes == null || attributes.isEmpty() || TextUtils.isEmpty(attributes.get(position).getAttributeType())) {
            return -1;
        } else if ("TEXT".equals(attributes.get(position).getAttributeType())) {
            return 0;
        } else if ("TEXTAREA".equals(attributes.get(position).getAttributeType())) {
            return 1;
        } else if ("CHOICE".equals(attributes.get(position).getAttributeType())) {
            return 2;
        } else if ("DATE".equals(attributes.get(position).getAttributeType())) {
            return 3;
        } else if ("DROPDOWN".equals(attributes.get(position).getAttributeType())) {
            return 4;
        } else if ("PHONE".equals(attributes.get(position).getAttributeType())) {
            return 0;
        }
        else if ("RADIO".equals(attributes.get(position).getAttributeType())) {
            return 6;
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes whenever items are inserted or removed before
        // it.
        return position;
    }

    /**
     * Holder for TEXT, PHONE and unknown-type rows; textWatcher is the watcher attached by the
     * last bind, null before the first.
     */
    public class TextInputViewHolder extends RecyclerView.ViewHolder {

        public CustomProfileEditText editText;
        public TextWatcher textWatcher;

        public TextInputViewHolder(View itemView) {
            super(itemView);
            editText = itemView.findViewById(ViewIds.customProfileEditText);
            if (editText.getEditText() != null) {
                // Multi-line mode lets long values wrap onto further lines; it is skipped when the
                // custom view has no inner field.
                editText.getEditText().setSingleLine(false);
            }
        }
    }

    /**
     * Holder for TEXTAREA rows, built the same way as TextInputViewHolder from the same layout.
     */
    public class TextAreaViewHolder extends RecyclerView.ViewHolder {

        public CustomProfileEditText editText;
        public TextWatcher textWatcher;

        public TextAreaViewHolder(View itemView) {
            super(itemView);
            editText = itemView.findViewById(ViewIds.customProfileEditText);
            if (editText.getEditText() != null) {
                editText.getEditText().setSingleLine(false);
            }
        }
    }

    /**
     * Holder for CHOICE rows: a title, a content line summarising the selection, an always-visible
     * arrow and an error line that starts hidden.
     */
    public class ChoiceViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set to the same view the base class stores in its own itemView field.
         */
        public View itemView;
        public TextView titleView;
        public TextView errorView;
        public ImageView arrowView;
        public TextView contentView;

        public ChoiceViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            titleView = itemView.findViewById(ViewIds.tvTextTitle);

            errorView = itemView.findViewById(ViewIds.tvErrorMessage);

            contentView = itemView.findViewById(ViewIds.tvTextContent);
            arrowView = itemView.findViewById(ViewIds.ivNext);

            arrowView.setVisibility(View.VISIBLE);

            errorView.setVisibility(View.GONE);

        }

        /**
         * Null or empty text hides the error line; any other text shows it with that message.
         */
        public final void showError(String errorText) {
            if (TextUtils.isEmpty(errorText)) {
                errorView.setVisibility(View.GONE);
            } else {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(errorText);
            }
        }

        public static void setErrorText(ChoiceViewHolder viewHolder, String errorText) {
            viewHolder.showError(errorText);
        }
    }

    /**
     * Holder for DATE rows; the null checks let a layout without the picker, or a picker without
     * an inner field, still build a holder.
     */
    public class DatePickerViewHolder extends RecyclerView.ViewHolder {

        public CustomDatePickerEditText datePicker;

        public DatePickerViewHolder(View itemView) {
            super(itemView);
            datePicker = itemView.findViewById(ViewIds.customDatePickerEditText);

            if (datePicker != null) {
                if (datePicker.getEditText() != null) {
                    datePicker.getEditText().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Holder for DROPDOWN rows, laid out and shown the same way as ChoiceViewHolder.
     */
    public class DropdownViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView titleView;
        public TextView errorView;
        public ImageView arrowView;
        public TextView contentView;

        public DropdownViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            titleView = itemView.findViewById(ViewIds.tvTextTitle);

            errorView = itemView.findViewById(ViewIds.tvErrorMessage);

            contentView = itemView.findViewById(ViewIds.tvTextContent);
            arrowView = itemView.findViewById(ViewIds.ivNext);

            arrowView.setVisibility(View.VISIBLE);

            errorView.setVisibility(View.GONE);

        }

        public final void showError(String errorText) {
            if (TextUtils.isEmpty(errorText)) {
                errorView.setVisibility(View.GONE);
            } else {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(errorText);
            }
        }

        public static void setErrorText(DropdownViewHolder viewHolder, String errorText) {
            viewHolder.showError(errorText);
        }
    }

    /**
     * Row for RADIO attributes. boundAttribute is the attribute whose options this holder has
     * already filled (null before the first).
     */
    public class RadioGroupViewHolder extends RecyclerView.ViewHolder {

        public CustomEditProfileRadioGroup radioGroup;
        public UserProfileAttribute boundAttribute;

        public RadioGroupViewHolder(View itemView) {
            super(itemView);

            radioGroup = itemView.findViewById(ViewIds.radioGroup);

            if (radioGroup.getRadioGroup() != null) {
                // Attached once per holder; it reads getAdapterPosition when the check changes, so
                // it follows the row's current position rather than one captured at bind.
                radioGroup.getRadioGroup().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int id) {
                        // The checked button's view id is compared with each choice id: the match
                        // is selected and its id written as the attribute value, and every other
                        // non-null choice is deselected. If no choice id matches, all choices are
                        // deselected and the value is left unchanged.
                        if (attributes.get(getAdapterPosition()).getChoices() != null && !attributes.get(getAdapterPosition()).getChoices().isEmpty())
                        {
                            for (UserProfileAttribute proAttr : attributes.get(getAdapterPosition()).getChoices())
                            {
                                if (proAttr != null) {

                                    if (proAttr.getId() == id) {
                                        proAttr.setSelected(true);
                                        attributes.get(getAdapterPosition()).setValue(proAttr.getId());
                                    } else {
                                        proAttr.setSelected(false);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles taps on choice and dropdown rows; position is the index the row had at its last
     * bind.
     */
    public interface AttributeClickListener {
        void onAttributeClick(UserProfileAttribute attribute, int position);
    }
}
