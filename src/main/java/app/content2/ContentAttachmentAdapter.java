package app.content2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.content.new_models.Attachment;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.socialfeed.models.MediaData;
import com.cybenex.pdfviewpager.activities.PDFViewPagerActivity;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;
import androidx.core.content.ContextCompat;
import app.util.ClickListenerWrapper;

public class ContentAttachmentAdapter extends RecyclerView.Adapter<ContentAttachmentAdapter.ContentAttachmentViewHolder>
{
    /**
     * The caller's list itself is stored, so item count and contents track it.
     */
    public ArrayList<Attachment> attachments;
    public LayoutInflater inflater;
    public Context context;
    public boolean editable;

    public ContentAttachmentAdapter(Context context, ArrayList<Attachment> attachments, boolean editable)
    {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.attachments = attachments;
        this.editable = editable;
    }

    @NonNull
    @Override
    public ContentAttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view = inflater.inflate(LayoutIds.content_attachment_row, viewGroup, false);
        return new ContentAttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContentAttachmentViewHolder holder, int pos)
    {
        try
        {
            final Attachment attachment = attachments.get(pos);

            Drawable drawable;
            // Extensions are compared case-insensitively. pdf maps to the PDF icon and png, jpg or
            // jpeg to the image icon. Everything else, gif included, maps to the document icon.
            String extension = Utilities.getFileExtension(Utilities.getFileUrlOnWebActivity(attachment.getPath()));

            if (extension.equalsIgnoreCase("pdf"))
            {
                drawable = ContextCompat.getDrawable(context, DrawableRes.ic_pdf);
            }
            else if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg"))
            {
                drawable = ContextCompat.getDrawable(context, DrawableRes.ic_image);
            }
            else
            {
                drawable = ContextCompat.getDrawable(context, DrawableRes.ic_doc);
            }

            holder.icon.setImageDrawable(drawable);
            // The title is only set when the label has text; otherwise the view keeps its current
            // text.
            if (!TextUtils.isEmpty(attachment.getLabel()))
            {
                holder.title.setText(attachment.getLabel());
            }

            // Only the title view opens the attachment. Taps on the icon or elsewhere in the row
            // do nothing here.
            holder.title.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        String url = Utilities.getFileUrl(attachment.getPath());
                        String label = attachment.getLabel();
                        // A null or empty URL skips all viewers and shows the "URL not found"
                        // toast.
                        if (url != null && url.length() > 0)
                        {
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Utilities.e("Url", url);

                            // URLs accepted by the PDF check go to the pager with a preview URL
                            // built from the label and the URL, and never reach the image and web
                            // branches.
                            if (Utilities.checkToShowPdfViewer(url))
                            {
                                String previewUrl = Utilities.extractUrlForAttachment(attachment.getLabel(), url);
                                PDFViewPagerActivity.start(context, previewUrl, label, true, editable);
                            }
                            else
                            {
                                // The extension is taken again from the scheme-prefixed URL. gif
                                // is treated as an image here even though its icon is the document
                                // one.
                                String extension = Utilities.getFileExtension(Utilities.getFileUrlOnWebActivity(url));
                                if (extension.equalsIgnoreCase("png") ||
                                        extension.equalsIgnoreCase("jpg") ||
                                        extension.equalsIgnoreCase("jpeg") ||
                                        extension.equalsIgnoreCase("gif"))
                                {
                                    try
                                    {
                                        ArrayList<MediaData> list = new ArrayList();
                                        MediaData mediaData = new MediaData();
                                        mediaData.setId(attachment.getId());
                                        mediaData.setUrl(url);
                                        list.add(mediaData);
                                        // Needs an Activity context for the cast. If the cast
                                        // fails, the exception is only logged and no viewer
                                        // starts. The attachment id is passed both in the media
                                        // item and as the id to show.
                                        DragToDismissActivity.start((Activity) context, list, attachment.getId(), -1, holder.itemView, editable);
                                    }
                                    catch (Exception e)
                                    {

                                        Utilities.Log(e);
                                    }
                                }
                                else
                                {
                                    // A null label is sent as "" to the web page opener.
                                    SessionManager.openWebPage(context, url, TextUtils.isEmpty(label) ? "" : label, true, editable);
                                }
                            }
                        }
                        else
                        {
                            Toast.makeText(context, context.getString(StringResourceIds.url_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e)
                    {
                        Utilities.Log(e);
                    }
                }
            }));
        }
        catch (Exception e)
        {
            // Bind failures are logged and the row may be left partly filled.
            Utilities.Log(e);
        }
    }

    @Override
    public int getItemCount()
    {
        return attachments.size();
    }

    @Override
    public int getItemViewType(int i)
    {
        // The position doubles as the view type, so every row is created for its own position.
        return i;
    }

    public class ContentAttachmentViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;
        public ImageView icon;

        /**
         * Finds the title and icon views once per holder.
         */
        public ContentAttachmentViewHolder(View view)
        {
            super(view);
            title = view.findViewById(ViewIds.tvAttachment);
            icon = view.findViewById(ViewIds.ivAttachment);
        }
    }
}
