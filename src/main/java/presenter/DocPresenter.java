/*
 * Shows documents as a vertical list through its own adapter, and reuses the toolbar, loading
 * layer and done logic of ListPickerPresenter. setData swaps the adapter's list and redraws every
 * row. Each row shows a title, a size label and the extension, and its background follows the
 * file's checked flag. Row taps and the done action go to the presenter obtained from
 * getPresenter().
 */
package presenter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.ArrayList;
import java.util.List;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.DrawableTint;
import contract.DocListener;
import contract.DocView;

/** Document picker view: one row per document with its name, size and type; checked rows tinted. */
public class DocPresenter extends ListPickerPresenter<DocFile, DocListener> implements DocView {

    public final DocAdapter adapter;

    public DocPresenter(Activity activity, Widget widget, DocListener listener) {
        super(activity, widget, listener);
        // The shared constructor has already found recyclerView in the activity layout; only the
        // linear layout and the adapter are added here.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new DocAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setData(List<DocFile> data) {
        // The list is kept by reference, so changes the caller makes to it appear after the next
        // notify; a null list yields zero rows through getItemCount.
        adapter.docFiles = data;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDone() {
        getPresenter().onComplete();
    }

    public class DocAdapter extends RecyclerView.Adapter<DocHolder> {
        public List<DocFile> docFiles = new ArrayList<>();

        @Override
        public DocHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DocHolder(LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.album_item_content_doc, parent, false));
        }

        @Override
        public void onBindViewHolder(DocHolder holder, int position) {
            DocFile file = docFiles.get(position);
            holder.title.setText(file.getTitle());
            holder.size.setText(file.getSizeLabel());
            String extension = file.getExtension();
            // A file without an extension shows an empty type label instead of failing on
            // toUpperCase.
            holder.type.setText(extension == null ? "" : extension.toUpperCase());
            // Checked rows get a tint built from the prefix "1A" and the widget's toolbar color;
            // without a widget, even checked rows keep the plain page color.
            if (file.isChecked() && widget != null) {
                holder.root.setBackgroundColor(Color.parseColor(DrawableTint.toColorString("1A", widget.getToolBarColor())));
            } else {
                holder.root.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.albumPageLight));
            }
        }

        @Override
        public int getItemCount() {
            return docFiles == null ? 0 : docFiles.size();
        }
    }

    public class DocHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final TextView title;
        public final TextView size;
        public final TextView type;

        public DocHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(ViewIds.rlRoot);
            title = itemView.findViewById(ViewIds.tvTitle);
            size = itemView.findViewById(ViewIds.tvSize);
            type = itemView.findViewById(ViewIds.tvDate);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION occurs when the holder is not bound to an adapter position, for
                    // example while a change is pending; such taps are ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) getPresenter().onItemClick(position);
                }
            });
        }
    }
}
