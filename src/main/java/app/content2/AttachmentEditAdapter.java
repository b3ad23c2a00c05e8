/*
 * Shows a list of picked DocFile items, one row each, with the file name, an editable title field
 * and a remove button. Edits and removals are not applied to the list here; each one is reported
 * with the row's position to the hosting Activity, which must implement AttachmentEditListener.
 * The field's hint switches between a plain label and an "optional" label as it gains or loses
 * focus and text. getItemViewType returns the position, so every row gets its own view type and a
 * holder is only reused for the same position.
 */
package app.content2;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.cybenex.hemediapicker.album.DocFile;

import java.util.List;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

public class AttachmentEditAdapter extends RecyclerView.Adapter<AttachmentEditAdapter.AttachmentEditViewHolder>
{
    /**
     * Created from the activity's system service once in the constructor and reused for every row.
     */
    public LayoutInflater inflater;
    /**
     * Holds the caller's list reference, not a copy, so later changes to that list show up here
     * once the adapter is notified.
     */
    public List<DocFile> documents;
    public AttachmentEditListener listener;
    public Activity activity;

    public AttachmentEditAdapter(Activity activity, List<DocFile> documents)
    {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.documents = documents;
        // The activity itself is cast to the listener, so passing an activity that does not
        // implement AttachmentEditListener throws ClassCastException during construction.
        listener = (AttachmentEditListener) activity;
    }

    @NonNull
    @Override
    public AttachmentEditViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view = inflater.inflate(LayoutIds.row_attachment, viewGroup, false);
        return new AttachmentEditViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentEditViewHolder holder, final int position)
    {
        try
        {
            holder.title.setText(documents.get(position).getName());
            // SRC_IN keeps the icon's shape but paints it entirely in the text colour.
            holder.removeButton.setColorFilter(activity.getResources().getColor(ColorIds.text_color), PorterDuff.Mode.SRC_IN);
            // TextUtils.isEmpty treats null and "" alike, so a missing title still sets an
            // explicit empty string and does not leave earlier text in the field.
            if (!TextUtils.isEmpty(documents.get(position).getTitle()))
            {
                holder.editText.setText(documents.get(position).getTitle());
            }
            else
                holder.editText.setText("");
            holder.removeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Clearing a non-empty field fires the TextWatcher below, so the host first
                    // gets an empty title for this position and only then the removal.
                    holder.editText.getText().clear();
                    // Uses the position captured when the row was bound, not one looked up at
                    // click time.
                    listener.onAttachmentRemoved(position);
                }
            });

            holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    // Focused shows the plain label. Unfocused shows the optional label only when
                    // the field is empty. For example, leaving the field with "Invoice" typed
                    // keeps the plain label.
                    if (hasFocus)
                    {
                        holder.inputLayout.setHint(activity.getResources().getString(StringResourceIds.label));
                    }
                    else
                    {
                        if (holder.editText.getText().toString().length() == 0)
                        {
                            holder.inputLayout.setHint(activity.getResources().getString(StringResourceIds.label_optional));
                        }
                        else
                        {
                            holder.inputLayout.setHint(activity.getResources().getString(StringResourceIds.label));
                        }
                    }
                }
            });

            holder.editText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    // Sends the whole current text on every change, not just the edited part,
                    // together with the bound position.
                    listener.onAttachmentTextChanged(editable.toString(), position);
                }
            });
        }
        catch (Exception e)
        {
            // A failure while binding is only printed, so the row can stay partly filled.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        return documents.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Returning the position makes each view type unique, which stops holders from moving
        // between positions.
        return position;
    }

    public class AttachmentEditViewHolder extends RecyclerView.ViewHolder
    {

        public TextView title;
        public ImageView removeButton;
        public EditText editText;
        public TextInputLayout inputLayout;

        /**
         * Looks up the four row views once so binding does not search the view tree again.
         */
        public AttachmentEditViewHolder(View view)
        {
            super(view);
            title = view.findViewById(ViewIds.tvAttachmentTitle);
            removeButton = view.findViewById(ViewIds.ivClose);
            editText = view.findViewById(ViewIds.etAttachment);
            inputLayout = view.findViewById(ViewIds.tilAttachment);
        }
    }

    /**
     * Callbacks the host activity receives. pos is the adapter position the row was bound with.
     */
    public interface AttachmentEditListener
    {
        void onAttachmentTextChanged(String text, int pos);

        void onAttachmentRemoved(int pos);
    }
}
