/*
 * Turns a list of MessageHistory entries into chat rows. computeViewType gives each entry a view
 * type, which picks a layout from viewTypeLayouts and a matching holder class. Holders bind
 * through a chain of bindCommon calls that set the time and then a status icon or sender name.
 * Text and caption holders rewrite @{id} mention tags into markdown links off the main thread
 * before Markwon renders them. Row taps go to the Activity when it implements
 * MessageActionListener; selection relies on an external SelectionTracker fed by
 * MessageKeyProvider and MessageTouchDetector.
 */
package app.chat;

import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.selection.Selection;
import androidx.recyclerview.selection.SelectionTracker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.cybenex.chat.new_models.MessageHistory;
import com.cybenex.chat.views.AudioPlayerForChat;
import com.cybenex.chat.views.DocViewForChat;
import com.cybenex.chat.views.ImageViewForChat;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.customview.AspectRatioImageView;
import com.cybenex.customview.UserProfileImageView;
import io.noties.markwon.Markwon;
import com.cybenex.socialfeed.newmodels.UrlPreview;
import com.cybenex.util.Utilities;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import images.BitmapUtils;
import app.util.ImageLoader;

import androidx.recyclerview.widget.ListAdapter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import jp.wasabeef.blurry.Blurry;

/**
 * Reads rows straight from getCurrentList(), so every position used below is an index into the
 * list last submitted; DIFF_CALLBACK decides which rows change when a new list is submitted.
 */
public class MessageAdapter extends ListAdapter<MessageHistory, MessageAdapter.MessageViewHolder> {

    /**
     * Created once from the Activity in the constructor and used by onCreateViewHolder to inflate
     * every row layout.
     */
    public LayoutInflater inflater;
    /**
     * Stays null unless the Activity implements MessageActionListener; the link preview click
     * handlers check for null before calling it, and the audio players receive it as it is.
     */
    public MessageActionListener listener;
    /**
     * Stays null until setSelectionTracker is called; while it is null setSelectedState changes
     * nothing and onBindViewHolder treats every row as unselected.
     */
    public SelectionTracker<Long> selectionTracker;

    /**
     * Assigned by every branch of onCreateViewHolder, so it holds the holder created most
     * recently, which is also the value that method returns.
     */
    public MessageViewHolder lastViewHolder;

    /**
     * Maps a view type to its layout resource. Types 0 and 3 share the left text layout, and types
     * 10 and 11 map to the internal share layouts used by the link preview holders.
     * SparseIntArray.get returns 0 for a type not listed here, so such a type reaches the default
     * branch of onCreateViewHolder with layout id 0.
     */
    public SparseIntArray viewTypeLayouts = new SparseIntArray() {
        {
            put(0, LayoutIds.list_item_text_left);
            put(1, LayoutIds.list_item_notification);
            put(2, LayoutIds.list_item_text_right);
            put(3, LayoutIds.list_item_text_left);
            put(4, LayoutIds.list_item_attach_right);
            put(5, LayoutIds.list_item_attach_left);
            put(6, LayoutIds.list_item_attach_right_audio);
            put(7, LayoutIds.list_item_attach_left_audio);
            put(8, LayoutIds.list_item_attach_right_video);
            put(9, LayoutIds.list_item_attach_left_video);
            put(11, LayoutIds.layout_right_internal_share);
            put(10, LayoutIds.layout_left_internal_share);
            put(12, LayoutIds.list_item_doc_right);
            put(13, LayoutIds.list_item_doc_left);

        }
    };

    /**
     * Shared by every adapter instance; ListAdapter uses it when a new list is submitted to pair
     * old and new entries and decide which rows to rebind.
     */
    public static DiffUtil.ItemCallback<MessageHistory> DIFF_CALLBACK = new DiffUtil.ItemCallback<MessageHistory>() {
        @Override
        public boolean areItemsTheSame(MessageHistory oldItem, MessageHistory newItem) {
            // Entries are paired through MessageHistory.equals, so whatever that method compares
            // decides whether an entry counts as the same message or as a removal plus an insert.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(MessageHistory oldItem, MessageHistory newItem) {
            // Contents count as unchanged only when both entries carry the same non-null local
            // message id. For example, ids 5 and 5 keep the row as it is, while ids 5 and 6 rebind
            // it. An old entry whose id is null always compares as changed and is rebound on each
            // diff.
            return oldItem.getLocalMessageId() != null && oldItem.getLocalMessageId()
                    .equals(newItem.getLocalMessageId());
        }
    };

    /**
     * Takes an Activity rather than a plain Context because the same object may also serve as the
     * MessageActionListener.
     */
    public MessageAdapter(Activity activity) {
        super(DIFF_CALLBACK);

        inflater = LayoutInflater.from(activity);

        if (activity instanceof MessageActionListener) {
            listener = (MessageActionListener) activity;
        }
    }

    /**
     * Returns the message key at a position, or -1 for a null entry. The superclass call
     * getItem(position) runs first and may throw, so callers must handle Exception.
     */
    public final Long getMessageKeyAt(int position) throws Exception {
        // Calls ListAdapter's own getItem, not the public override below; the returned value is
        // discarded.
        super.getItem(position);

        return getCurrentList().get(position) != null ? getCurrentList().get(position)
                .getMessageKey() : -1;
    }

    @Override
    public long getItemId(int position) {
        // Dereferences the entry without a null check, so a null entry throws here, whereas
        // getMessageKeyAt returns -1 for it.
        return getCurrentList().get(position)
                .getMessageKey();
    }

    /**
     * Widens ListAdapter's protected getItem to public so MessageKeyProvider and the selection
     * code can read entries; a position outside the list throws IndexOutOfBoundsException.
     */
    public MessageHistory getItem(int position) {
        return getCurrentList().get(position);
    }

    @Override
    public int getItemCount() {
        // Reports zero rows when the current list is null, so the adapter can be shown before any
        // list has been submitted.
        return getCurrentList() != null ? getCurrentList().size() : 0;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder class chosen here must match the cast in onBindViewHolder for the same type.
        // Types 4 and 8 share ImageRightViewHolder, and 5 and 9 share ImageLeftViewHolder,
        // although their layouts differ, so both layouts of each pair must expose the view ids
        // that holder looks up.
        switch (viewType) {
            case 1:
                lastViewHolder = new NotificationViewHolder(inflater.inflate(
                        viewTypeLayouts.get(viewType),
                        parent,
                        false)
                );
                break;

            case 2:
                lastViewHolder = new TextRightViewHolder(inflater.inflate(
                        viewTypeLayouts.get(viewType),
                        parent,
                        false)
                );
                break;
            case 3:
                lastViewHolder = new TextLeftViewHolder(
                        inflater.inflate(viewTypeLayouts.get(viewType), parent, false));

                break;
            case 4:
            case 8:
                lastViewHolder = new ImageRightViewHolder(
                        inflater.inflate(viewTypeLayouts.get(viewType), parent, false));
                break;
            case 5:
            case 9:
                lastViewHolder = new ImageLeftViewHolder(
                        inflater.inflate(viewTypeLayouts.get(viewType), parent, false));
                break;
            case 6:
                Utilities.e("onCreateViewHolder", "AudioBaseViewHolderRight");
                lastViewHolder = new AudioRightViewHolder(
                        inflater.inflate(viewTypeLayouts.get(viewType), parent, false));
                break;
            case 7:
                lastViewHolder = new AudioLeftViewHolder(
                        inflater.inflate(viewTypeLayouts.get(viewType), parent, false));
                break;

            case 10:
                lastViewHolder = new UrlPreviewLeftViewHolder(inflater.inflate(viewTypeLayouts.get(viewType),
                        parent,
                        false));
                break;
            case 11:
                lastViewHolder = new UrlPreviewRightViewHolder(inflater.inflate(viewTypeLayouts.get(viewType),
                        parent,
                        false));
                break;

            case 12:
                lastViewHolder = new DocRightViewHolder(
                        inflater.inflate(viewTypeLayouts.get(viewType), parent, false));
                break;

            case 13:
                lastViewHolder = new DocLeftViewHolder(
                        inflater.inflate(viewTypeLayouts.get(viewType), parent, false));
                break;

            // Catches type 0 and any type not listed above; for type 0 the map supplies the left
            // text layout.
            default:
                lastViewHolder = new TextLeftViewHolder(inflater.inflate(
                        viewTypeLayouts.get(viewType),
                        parent,
                        false));
                break;

        }

        return lastViewHolder;
    }

    /**
     * Each call builds a new Markwon with ChatMarkwonConfig for link taps, span factories and
     * heading colour, plus the linkify and strikethrough plugins. Holders call it on every bind,
     * so no Markwon instance is shared between rows or between binds.
     */
    public final Markwon buildMarkwon(Context context) {
        return Markwon.builder(context)
                .usePlugin(new ChatMarkwonConfig(this, context))
                .usePlugin(io.noties.markwon.linkify.LinkifyPlugin.create(true))
                .usePlugin(new io.noties.markwon.ext.strikethrough.StrikethroughPlugin())
                .build();
    }

    /**
     * Relies on MessageHistory.equals and scans the whole list, so it costs one comparison per row
     * and returns -1 when no entry matches.
     */
    public final int indexOfItem(MessageHistory item) {
        return getCurrentList().indexOf(item);
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {
        try {
            // Content is bound first and the selection state second, so a bind that throws also
            // skips the selection update; every failure in this method is only logged.
            final MessageHistory msg = getItem(position);
            int itemViewType = getItemViewType(position);
            // The casts assume onCreateViewHolder built the holder for this same view type; a
            // mismatched pair throws ClassCastException, which the catch below logs.
            switch (itemViewType) {
                case 4:
                case 8:
                    ImageRightViewHolder viewHolder = (ImageRightViewHolder) holder;
                    viewHolder.bind(msg, position);
                    // The listener captures the position and message of this bind and calls the
                    // adapter listener without a null check.
                    viewHolder.contentContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onMessageAction(position, msg.getType(), msg, view);
                        }
                    });

                    break;
                case 5:
                case 9:
                    ImageLeftViewHolder holder1 = (ImageLeftViewHolder) holder;
                    holder1.bind(msg, position);
                    holder1.contentContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onMessageAction(position, msg.getType(), msg, view);
                        }
                    });
                    break;
                // Types 0 and 3 both bind as incoming text; a tap on the link preview reports the
                // fixed action type UrlPreview rather than the message's own type.
                case 0:
                case 3:
                    ((TextLeftViewHolder) holder).bind(msg, position);
                    ((TextLeftViewHolder) holder).previewLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onMessageAction(position, "UrlPreview", msg, view);
                        }
                    });
                    break;
                case 2:
                    ((TextRightViewHolder) holder).bind(msg, position);
                    ((TextRightViewHolder) holder).previewLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onMessageAction(position, "UrlPreview", msg, view);
                        }
                    });
                    break;
                // Notification rows get no click listener.
                case 1:
                    ((NotificationViewHolder) holder).bind(msg, position);
                    break;
                // Audio rows get no listener here; their player receives the adapter listener
                // inside bind.
                case 7:
                    ((AudioLeftViewHolder) holder).bind(msg, position);
                    break;
                case 6:
                    ((AudioRightViewHolder) holder).bind(msg, position);
                    break;
                case 10:
                    ((UrlPreviewLeftViewHolder) holder).bind(msg, position);
                    ((UrlPreviewLeftViewHolder) holder).contentContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (listener != null)
                                listener.onMessageAction(position, msg.getType(), msg, view);
                        }
                    });
                    break;
                case 11:
                    ((UrlPreviewRightViewHolder) holder).bind(msg, position);
                    ((UrlPreviewRightViewHolder) holder).contentContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null)
                                listener.onMessageAction(position, msg.getType(), msg, view);
                        }
                    });
                    break;

                // Document rows get no container click listener here; any tap handling is left to
                // the document view.
                case 12:
                    DocRightViewHolder docRightViewHolder = (DocRightViewHolder) holder;
                    docRightViewHolder.bind(msg, position);
                    break;
                case 13:
                    DocLeftViewHolder docLeftViewHolder = (DocLeftViewHolder) holder;
                    docLeftViewHolder.bind(msg, position);
                    break;

            }

            // Looks the key up by position; if getMessageKeyAt throws, the catch below logs it and
            // the row's selection background stays as it was.
            boolean selection = selectionTracker != null && selectionTracker.isSelected(
                    getMessageKeyAt(position));

            // setSelectedState checks the selection again against the entry itself, so the boolean
            // passed here only controls setActivated.
            holder.setSelectedState(selection, position, getItem(position));
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onViewRecycled(MessageViewHolder holder) {
        super.onViewRecycled(holder);
        // stop audio and release images held by the holder
        if (holder != null) {
            // Only these five holder types release anything here. The checks never overlap because
            // none of these classes extends another, and any exception is printed while the
            // recycle goes on.
            try {
                if (holder instanceof ImageLeftViewHolder) {
                    ImageLeftViewHolder imageHolder = (ImageLeftViewHolder) holder;
                    // Clears the attachment view through ImageLoader and hides the play icon; the
                    // next bind sets the icon again from the message.
                    ImageLoader.getInstance().clear(imageHolder.imageAttach);
                    imageHolder.playIcon.setVisibility(View.GONE);
                } else if (holder instanceof ImageRightViewHolder) {
                    ImageRightViewHolder imageViewHolder = (ImageRightViewHolder) holder;
                    imageViewHolder.imageView.clearImage();
                } else if (holder instanceof AudioRightViewHolder) {
                    AudioRightViewHolder audioHolder = (AudioRightViewHolder) holder;
                    audioHolder.audioPlayer.pausePlayback();
                } else if (holder instanceof UrlPreviewLeftViewHolder) {
                    UrlPreviewLeftViewHolder leftViewHolder = (UrlPreviewLeftViewHolder) holder;
                    // Drops the drawable, bitmap and background before ImageLoader.clear, because
                    // the target in loadAspectImage leaves the view untouched when its load is
                    // cleared.
                    leftViewHolder.previewImage.setImageDrawable(null);
                    leftViewHolder.previewImage.setImageBitmap(null);
                    leftViewHolder.previewImage.setBackground(null);
                    ImageLoader.getInstance().clear(leftViewHolder.previewImage);
                } else if (holder instanceof UrlPreviewRightViewHolder) {
                    UrlPreviewRightViewHolder rightViewHolder = (UrlPreviewRightViewHolder) holder;
                    rightViewHolder.previewImage.setImageDrawable(null);
                    rightViewHolder.previewImage.setImageBitmap(null);
                    rightViewHolder.previewImage.setBackground(null);
                    ImageLoader.getInstance().clear(rightViewHolder.previewImage);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stores the tracker but rebinds no row, so rows already on screen only show their selection
     * state on their next bind.
     */
    public void setSelectionTracker(SelectionTracker<Long> selectionTracker) {
        this.selectionTracker = selectionTracker;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns computeViewType() for a non-null entry and 0 for a null one; the extra test
        // against 0 changes nothing, since a result of 0 returns 0 either way. For example, an
        // entry whose computeViewType() is 12 gets a right-hand document row. The entry is fetched
        // up to three times and computeViewType() called twice.
        return getItem(position) != null && getItem(position).computeViewType() != 0 ? getItem(
                position).computeViewType() : 0;
    }

    /**
     * Receives the row position, an action type that is either the message's getType() or the
     * literal UrlPreview, the entry itself and the view that was tapped.
     */
    public interface MessageActionListener {
        void onMessageAction(int position, String actionType, MessageHistory msg, View view);
    }

    /**
     * Inner rather than static, so its methods can read the adapter's selectionTracker and call
     * getItem.
     */
    public abstract class MessageViewHolder extends RecyclerView.ViewHolder {

        public MessageViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Empty at the root; every override calls super first, so the chain runs from the root
         * down to the most specific holder.
         */
        public void bindCommon(MessageHistory msg, int position) {
        }

        /**
         * Does nothing without a tracker. The background is chosen by isSelected(item), which
         * matches on message key, while the isSelected flag only feeds setActivated on the root
         * view. For example, with a selected entry of key 7, a row bound to another object with
         * key 7 still gets the selection background.
         */
        public void setSelectedState(boolean isSelected, int position, MessageHistory item) {
            if (selectionTracker != null) {
                if (isSelected(item)) {
                    itemView                .setBackgroundColor(androidx.core.content.ContextCompat.getColor(
                            itemView.getContext(),
                            ColorIds.message_selection_bg));
                    itemView.getRootView()
                            .setActivated(isSelected);
                } else {
                    itemView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(),
                            android.R.color.transparent));
                    itemView.getRootView()
                            .setActivated(isSelected);
                }
            }
        }

        /**
         * Gives the selection library the position and item under a touch, or null while getAdapterPosition()
         * reports -1 (not bound to a position).
         */
        public MessageItemDetails getItemDetails() {
            return getAdapterPosition() != -1 ? new MessageItemDetails(
                    getAdapterPosition(),
                    getItem(getAdapterPosition())) : null;
        }

        /**
         * Precondition: selectionTracker is non-null, which setSelectedState checks first. The
         * double cast through the raw Selection type reads the entries as MessageHistory, the key
         * type MessageKeyProvider hands out. Null entries and a null message never match.
         * Otherwise the scan stops at the first entry with an equal message key, so the cost grows
         * with the number of selected rows.
         */
        public final boolean isSelected(MessageHistory message) {
            for (MessageHistory item : (Selection<MessageHistory>) (Selection) selectionTracker.getSelection()) {
                if (item != null && message != null && item.getMessageKey()
                        .equals(message.getMessageKey())) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Uses the MessageHistory itself as the selection key, the same key MessageKeyProvider
     * supplies. Because inDragRegion and inSelectionHotspot both return false, no touch is ever
     * reported as a drag start or a selection hotspot.
     */
    public static class MessageItemDetails extends ItemDetailsLookup.ItemDetails<MessageHistory> {
        public final int position;
        public final MessageHistory message;

        public MessageItemDetails(int position, MessageHistory message) {
            this.position = position;
            this.message = message;
        }

        @Override
        public int getPosition() {
            return position;
        }

        @Override
        public MessageHistory getSelectionKey() {
            return message;
        }

        @Override
        public boolean inDragRegion(MotionEvent e) {
            return false;
        }

        @Override
        public boolean inSelectionHotspot(MotionEvent e) {
            return false;
        }
    }

    /**
     * Maps a touch to the row under it for the selection library. A touch on empty space, or on a
     * holder that is not a MessageViewHolder, returns null. So does a holder whose getItemDetails
     * finds no adapter position.
     */
    public static class MessageTouchDetector extends ItemDetailsLookup<MessageHistory> {
        public RecyclerView recyclerView;

        public MessageTouchDetector(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public ItemDetailsLookup.ItemDetails<MessageHistory> getItemDetails(MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());

            if (view != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);

                if (viewHolder instanceof MessageViewHolder) {
                    return ((MessageViewHolder) viewHolder).getItemDetails();
                }
            }

            return null;
        }
    }

    /**
     * Base for rows inside a message bubble: a time label, a container that receives row taps, and
     * the handle of the pending text rewrite.
     */
    public abstract class ContentViewHolder extends MessageViewHolder {
        public TextView timeText;
        public ViewGroup contentContainer;
        /**
         * The background rewrite of this row's text or caption; the next bind disposes it, so a
         * late result cannot land in a holder that was recycled for another message.
         */
        protected io.reactivex.disposables.Disposable textDisposable;

        public ContentViewHolder(View itemView) {
            super(itemView);

            RelativeLayout layoutBgBubble = itemView.findViewById(ViewIds.msg_bubble_background);
            timeText = itemView.findViewById(ViewIds.msg_text_time_attach);
            // Typed as ViewGroup because subclasses look up the same id as a LinearLayout or a
            // RelativeLayout; onBindViewHolder attaches click listeners to it for image and link
            // preview rows.
            contentContainer = itemView.findViewById(ViewIds.mNameLayout);
        }

        @Override
        public void bindCommon(MessageHistory msg, int position) {
            super.bindCommon(msg, position);
            // Runs before any subclass starts a new rewrite, because every bind calls bindCommon
            // first.
            if (textDisposable != null) {
                textDisposable.dispose();
            }
            // Concatenating with an empty string turns the result into text, so a null date shows
            // as the word null.
            timeText.setText(msg.formatSentDate() + "");
        }

    }

    /**
     * Base for the user's own messages; adds a delivery status icon.
     */
    public abstract class OutgoingViewHolder extends ContentViewHolder {
        public ImageView statusIcon;

        public OutgoingViewHolder(View itemView) {
            super(itemView);

            statusIcon = itemView.findViewById(ViewIds.msg_signs_attach);
        }

        @Override
        public void bindCommon(MessageHistory msg, int position) {
            try {
                super.bindCommon(msg, position);

                // The icon shows only when the room type equals individual, ignoring case, and the
                // message is not deleted; any other room type hides it. A null room type throws,
                // the catch logs it, and the icon keeps its previous state.
                if (msg.getRoomType()
                        .equalsIgnoreCase("individual") && !msg.isDeleted()) {
                    statusIcon.setVisibility(View.VISIBLE);
                    // getStatusIcon maps status 0 to the sent icon, 1 to the read icon and any
                    // other value to the not-sent icon.
                    statusIcon.setImageResource(getStatusIcon(msg.getStatus()));
                } else {
                    statusIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }

    }

    /**
     * Base for messages from others; adds the sender's name.
     */
    public abstract class IncomingViewHolder extends ContentViewHolder {
        public TextView userName;

        public IncomingViewHolder(View itemView) {
            super(itemView);

            userName = itemView.findViewById(ViewIds.tvIncomingUserName);
        }

        @Override
        public void bindCommon(MessageHistory msg, int position) {
            try {
                super.bindCommon(msg, position);

                // Runs after the time label is set, so a failure here still leaves the time
                // updated.
                userName.setText(msg.getSenderName());
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    /**
     * Outgoing image or video row; ImageViewForChat draws the media, and this holder only handles
     * the caption.
     */
    public class ImageRightViewHolder extends OutgoingViewHolder {
        public TextView caption;
        public Markwon markwon;
        public ImageViewForChat imageView;

        public ImageRightViewHolder(View itemView) {
            super(itemView);

            ImageView imageAttach = itemView.findViewById(ViewIds.msg_image_attach);
            ImageView playIcon = itemView.findViewById(ViewIds.msg_video_play_icon);
            caption = itemView.findViewById(ViewIds.mTxtCaption);
            LinearLayout mNameLayout = itemView.findViewById(ViewIds.mNameLayout);

            imageView = itemView.findViewById(ViewIds.imageview_for_chat);
        }

        public void bind(MessageHistory msg, int position) {
            try {
                super.bindCommon(msg, position);
                // A new Markwon is built on each bind and kept in the field so the caption
                // observer below renders with the instance from this bind.
                markwon = buildMarkwon(itemView.getContext());
                imageView.setChatImageView(msg);

                // With no attachment the caption view is left as it was.
                if (msg.getAttachment() != null) {
                    if (!TextUtils.isEmpty(msg.getAttachment()
                            .getRawCaption())) {
                        // The rewrite runs on a background scheduler and returns on the main
                        // scheduler; the next bind disposes it (see textDisposable).
                        io.reactivex.Observable.fromCallable(new Callable<String>() {
                            @Override
                            public String call() throws Exception {
                                // Matches @{ followed by an optional minus, one digit and then the
                                // shortest run of characters up to the first }. For @{42}, the
                                // substring from start+2 to end-1 gives 42. For @{4a} it gives 4a,
                                // Integer.valueOf throws, and the error reaches onError, so no
                                // caption is rendered for that bind.
                                String PATTERN = "(@\\{-?[\\d].*?\\})";
                                Pattern sPattern;
                                sPattern = Pattern.compile(PATTERN);
                                // This local String shadows the caption TextView field inside
                                // call(); in onNext below, caption again means the TextView.
                                String caption = msg.getAttachment()
                                        .getRawCaption();

                                Map<Integer, MentionedUser> userMentionedUserMap = null;

                                // Indexes the mentioned users by id; if two share an id, the later
                                // one in the list wins.
                                if (msg.getMentionUsers() != null && !(msg.getMentionUsers()
                                        .isEmpty())) {
                                    userMentionedUserMap = new HashMap<>();
                                    for (MentionedUser key : msg.getMentionUsers()) {
                                        userMentionedUserMap.put(key.getUserId(), key);
                                    }
                                }

                                // Without any mentioned users the raw caption is returned
                                // unchanged, with its tags still in it.
                                if (userMentionedUserMap != null && !(userMentionedUserMap.isEmpty())) {
                                    Matcher m = sPattern.matcher(caption);

                                    while (m.find()) {
                                        String id = caption.substring(m.start() + 2, m.end() - 1);

                                        if (id.length() > 0) {
                                            MentionedUser mentionedUser = userMentionedUserMap.get(
                                                    Integer.valueOf(id));

                                            if (mentionedUser != null) {
                                                // Replaces the tag just matched with a
                                                // markdown link, name first and user id as the
                                                // target. For example, "hi @{42}" becomes "hi [Ann
                                                // Lee](42)". The matcher is then rebuilt over the
                                                // new string, since the old one holds stale offsets.
                                                caption = caption.substring(0, m.start()) +
                                                        "[" + Utilities.getUserName(
                                                                mentionedUser.getFirstName(),
                                                                mentionedUser.getLastName()) + "](" + id + ")" + caption.substring(m.end());
                                                m = sPattern.matcher(caption);
                                            }

                                        }
                                    }
                                }

                                return caption;
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new io.reactivex.Observer<String>() {
                                    @Override
                                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                        // Stores the handle so that the next bindCommon on this
                                        // holder can dispose it.
                                        textDisposable = d;
                                    }

                                    @Override
                                    public void onNext(String spanned) {
                                        // The caption is made visible only once the rewrite
                                        // arrives, so until then it keeps the visibility left by
                                        // the previous bind.
                                        caption.setVisibility(View.VISIBLE);
                                        markwon.setMarkdown(caption, spanned);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Utilities.Log(e);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });

                    } else {
                        // Without a raw caption the plain caption renders at once on the calling
                        // thread, and an empty one hides the view.
                        if (!TextUtils.isEmpty(msg.getAttachment()
                                .getCaption())) {
                            caption.setVisibility(View.VISIBLE);
                            markwon.setMarkdown(caption, msg.getAttachment()
                                    .getCaption());

                        } else {
                            caption.setVisibility(View.GONE);
                        }
                    }

                }
            } catch (Exception e) {
                // Any failure in bind is logged and leaves the row partly bound.
                Utilities.Log(e);
            }
        }

    }

    /**
     * Incoming image or video row: attachment image, play icon, caption and sender avatar.
     */
    public class ImageLeftViewHolder extends IncomingViewHolder {
        public ImageView imageAttach;
        public TextView caption;
        public ImageView playIcon;
        public UserProfileImageView userImage;
        public Markwon markwon;

        public ImageLeftViewHolder(View itemView) {
            super(itemView);

            this.userImage = itemView.findViewById(ViewIds.ivUser);
            LinearLayout mNameLayout = itemView.findViewById(ViewIds.mNameLayout);
            imageAttach = itemView.findViewById(ViewIds.msg_image_attach);
            playIcon = itemView.findViewById(ViewIds.msg_video_play_icon);
            caption = itemView.findViewById(ViewIds.mTxtCaption);

        }

        public void bind(MessageHistory msg, int position) {
            try {
                super.bindCommon(msg, position);

                // Both values come from the message, so each bind restores the icon that
                // onViewRecycled hid.
                playIcon.setVisibility(msg.getPlayIconVisibility());
                playIcon.setImageResource(msg.getPlayIconResource());
                markwon = buildMarkwon(itemView.getContext());

                if (msg.getAttachment() != null) {
                    if (!TextUtils.isEmpty(msg.getAttachment()
                            .getRawCaption())) {

                        // Same mention rewrite as the outgoing image row, run on the io scheduler
                        // with its result delivered on the main thread.
                        io.reactivex.Observable.fromCallable(new Callable<String>() {
                            @Override
                            public String call() throws Exception {

                                String PATTERN = "(@\\{-?[\\d].*?\\})";
                                Pattern sPattern;
                                sPattern = Pattern.compile(PATTERN);
                                String caption = msg.getAttachment()
                                        .getRawCaption();

                                Map<Integer, MentionedUser> userMentionedUserMap = null;

                                if (msg.getMentionUsers() != null && !(msg.getMentionUsers()
                                        .isEmpty())) {
                                    userMentionedUserMap = new HashMap<>();
                                    for (MentionedUser key : msg.getMentionUsers()) {
                                        // Keys are getUserId() values and tag ids are looked up
                                        // through Integer.valueOf, so ids compare as whole
                                        // integers; @{007} finds the user whose id is 7.
                                        userMentionedUserMap.put(key.getUserId(), key);
                                    }
                                }
                                if (userMentionedUserMap != null && !(userMentionedUserMap.isEmpty())) {
                                    Matcher m = sPattern.matcher(caption);

                                    // A tag whose id has no user stays in the text and the matcher
                                    // moves past it. After each replacement the new matcher finds
                                    // such tags again from the start and skips them again.
                                    while (m.find()) {
                                        String id = caption.substring(m.start() + 2, m.end() - 1);

                                        if (id.length() > 0) {
                                            MentionedUser mentionedUser = userMentionedUserMap.get(
                                                    Integer.valueOf(id));

                                            if (mentionedUser != null) {
                                                caption = caption.substring(0, m.start()) +
                                                        "[" + Utilities.getUserName(
                                                                mentionedUser.getFirstName(),
                                                                mentionedUser.getLastName()) + "](" + id + ")" + caption.substring(m.end());

                                                m = sPattern.matcher(caption);
                                            }


                                        }
                                    }
                                }

                                return caption;
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new io.reactivex.Observer<String>() {
                                    @Override
                                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                        textDisposable = d;
                                    }

                                    @Override
                                    public void onNext(String caption_data) {
                                        caption.setVisibility(View.VISIBLE);
                                        markwon.setMarkdown(caption, caption_data);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Utilities.Log(e);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    } else {
                        if (!TextUtils.isEmpty(msg.getAttachment()
                                .getCaption())) {
                            caption.setVisibility(View.VISIBLE);
                            markwon.setMarkdown(caption, msg.getAttachment()
                                    .getCaption());

                        } else {
                            caption.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Unlike the outgoing image row, a message with no attachment hides the
                    // caption here.
                    caption.setVisibility(View.GONE);
                }

                // Runs before the image load, so a message with a null sender throws here, the
                // catch logs it, and the attachment image is not loaded for this bind.
                userImage.setNameAndImageUrl(Utilities.getName(msg.getSender()
                                .getFirstName(),
                        msg.getSender()
                                .getLastName()), msg.getSender()
                        .getProfileImageUrl());

                // A GIF with a non-empty GIF URL plays once through loadChatImage along with the
                // play icon. Otherwise a non-empty image URL loads as a still bitmap, and with
                // neither URL the image view is left untouched.
                if (msg.getAttachment() != null) {
                    if (msg.getAttachment()
                            .isGif() && !TextUtils.isEmpty(msg.getAttachment()
                            .getGifUrl())) {
                        loadChatImage(msg.getAttachment()
                                        .getGifUrl(),
                                imageAttach,
                                playIcon);
                    } else {
                        if (!TextUtils.isEmpty(msg.getAttachment()
                                .getImageUrl())) {
                            loadImage(msg.getAttachment()
                                    .getImageUrl(), imageAttach);
                        }
                    }

                }

            } catch (Exception e) {
                Utilities.Log(e);
            }

        }
    }

    /**
     * Outgoing voice row; playback and its controls live in AudioPlayerForChat, which
     * onViewRecycled pauses.
     */
    public class AudioRightViewHolder extends OutgoingViewHolder {

        public AudioPlayerForChat audioPlayer;

        public AudioRightViewHolder(View itemView) {
            super(itemView);

            audioPlayer = itemView.findViewById(ViewIds.audioChat);

        }

        public void bind(MessageHistory msg, int position) {
            try {
                super.bindCommon(msg, position);
                // The player receives the adapter listener, which may be null.
                audioPlayer.bindMessage(position, msg, listener);
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    /**
     * Incoming voice row with the sender avatar.
     */
    public class AudioLeftViewHolder extends IncomingViewHolder {

        public AudioPlayerForChat audioPlayer;
        public UserProfileImageView userImage;

        public AudioLeftViewHolder(View itemView) {
            super(itemView);

            userImage = itemView.findViewById(ViewIds.ivUser);
            audioPlayer = itemView.findViewById(ViewIds.audioChat);

        }

        public void bind(MessageHistory msg, int position) {
            try {
                super.bindCommon(msg, position);
                // A null sender throws here, before the player is bound, so bindMessage is skipped
                // for that bind.
                userImage.setNameAndImageUrl(Utilities.getName(msg.getSender()
                                .getFirstName(),
                        msg.getSender()
                                .getLastName()), msg.getSender()
                        .getProfileImageUrl());
                audioPlayer.bindMessage(position, msg, listener);
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    /**
     * Outgoing text row with a markdown body and an optional link preview card.
     */
    public class TextRightViewHolder extends OutgoingViewHolder {
        public TextView messageText;
        public RelativeLayout previewLayout, urlInfoLayout;
        public TextView title, description, canonicalUrl;
        public AspectRatioImageView previewImage;
        public Markwon markwon;

        public TextRightViewHolder(View itemView) {
            super(itemView);

            messageText = itemView.findViewById(ViewIds.tvMessage);
            previewLayout = itemView.findViewById(ViewIds.rlPreview);
            urlInfoLayout = itemView.findViewById(ViewIds.rlUrlPreviewInfo);
            // These lookups search inside previewLayout, so the layout must nest the title,
            // description, URL, close and image views under rlPreview.
            title = previewLayout.findViewById(ViewIds.tvUrlTitle);
            description = previewLayout.findViewById(ViewIds.tvUrlDescription);
            canonicalUrl = previewLayout.findViewById(ViewIds.tvCannonicalUrl);
            ImageView close = previewLayout.findViewById(ViewIds.ivUrlPreviewClose);
            previewImage = previewLayout.findViewById(ViewIds.ivUrlPreviewImage);
        }

        public void bind(MessageHistory msg, int position) {
            try {
                super.bindCommon(msg, position);
                markwon = buildMarkwon(itemView.getContext());
                // A raw message is rewritten on a background thread and rendered when done;
                // otherwise the plain message renders at once.
                if (!TextUtils.isEmpty(msg.getRawMessage())) {
                    io.reactivex.Observable.fromCallable(new Callable<String>() {
                        @Override
                        public String call() throws Exception {

                            String PATTERN = "(@\\{-?[\\d].*?\\})";
                            Pattern sPattern;
                            sPattern = Pattern.compile(PATTERN);
                            // Mentions are rewritten as in the caption holders. The resulting
                            // [name](id) link is rendered as markdown, so tapping it goes through
                            // LinkClickHandler, which opens the profile for the numeric id.
                            String m_message = msg.getRawMessage();

                            Map<Integer, MentionedUser> userMentionedUserMap = null;

                            if (msg.getMentionUsers() != null && !(msg.getMentionUsers()
                                    .isEmpty())) {
                                userMentionedUserMap = new HashMap<>();
                                for (MentionedUser key : msg.getMentionUsers()) {
                                    userMentionedUserMap.put(key.getUserId(), key);
                                }
                            }
                            if (userMentionedUserMap != null && !(userMentionedUserMap.isEmpty())) {
                                Matcher m = sPattern.matcher(m_message);
                                while (m.find()) {
                                    String id = m_message.substring(m.start() + 2, m.end() - 1);

                                    if (id.length() > 0) {
                                        MentionedUser mentionedUser = userMentionedUserMap.get(
                                                Integer.valueOf(id));

                                        if (mentionedUser != null) {
                                            m_message = m_message.substring(0, m.start()) +
                                                    "[" + Utilities.getUserName(
                                                            mentionedUser.getFirstName(),
                                                            mentionedUser.getLastName()) + "](" + id + ")" + m_message.substring(m.end());

                                            // Each replacement restarts the scan at index 0, so a
                                            // message with n known tags is scanned about n + 1
                                            // times.
                                            m = sPattern.matcher(m_message);
                                        }


                                    }
                                }
                            }

                            return m_message;
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new io.reactivex.Observer<String>() {
                                @Override
                                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                    textDisposable = d;
                                }

                                @Override
                                public void onNext(String message) {
                                    // Renders with the Markwon built in this bind.
                                    markwon.setMarkdown(messageText, message);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Utilities.Log(e);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                } else {
                    markwon.setMarkdown(messageText, msg.getMessage());
                }
                // This has its own try, so a failure in the preview hides the card without
                // touching the text already set.
                try {
                    UrlPreview urlPreview = msg.getUrlPreview();
                    // A deleted message never shows its preview card.
                    if (urlPreview != null && !msg.isDeleted()) {
                        previewLayout.setVisibility(View.VISIBLE);
                        urlInfoLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(urlPreview.getTitle())) {
                            title.setVisibility(View.VISIBLE);
                            title.setText(urlPreview.getTitle());
                        } else {
                            title.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(urlPreview.getDescription())) {
                            description.setVisibility(View.VISIBLE);
                            description.setText(urlPreview.getDescription());
                        } else {
                            description.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(urlPreview.getCanonicalUrl())) {
                            canonicalUrl.setVisibility(View.VISIBLE);
                            canonicalUrl.setText(urlPreview.getCanonicalUrl());
                        } else {
                            canonicalUrl.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(urlPreview.getImageUrl())) {
                            previewImage.setVisibility(View.VISIBLE);
                            // Starts a load that shows the sharp bitmap first and then a blurred
                            // copy in the card image.
                            loadAspectImage(urlPreview.getImageUrl(), previewImage);
                        } else {
                            previewImage.setVisibility(View.GONE);
                        }
                        // The card is hidden again when both title and description are empty, even
                        // though an image load may just have started. For example, a preview with
                        // only a URL and an image shows no card.
                        if (TextUtils.isEmpty(urlPreview.getTitle()) && TextUtils.isEmpty(urlPreview.getDescription())) {
                            previewLayout.setVisibility(View.GONE);
                            urlInfoLayout.setVisibility(View.GONE);
                        }
                    } else {
                        previewLayout.setVisibility(View.GONE);
                        urlInfoLayout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    previewLayout.setVisibility(View.GONE);
                    urlInfoLayout.setVisibility(View.GONE);
                    Utilities.Log(e);
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }

        }
    }

    /**
     * Incoming text row: same body and preview handling as the outgoing text row, plus the sender
     * avatar.
     */
    public class TextLeftViewHolder extends IncomingViewHolder {
        public TextView messageText;
        public UserProfileImageView userImage;
        public RelativeLayout previewLayout, urlInfoLayout;
        public TextView title, description, canonicalUrl;
        public AspectRatioImageView previewImage;
        public Markwon markwon;

        public TextLeftViewHolder(View itemView) {
            super(itemView);

            messageText = itemView.findViewById(ViewIds.tvMessage);
            userImage = itemView.findViewById(ViewIds.ivUser);
            previewLayout = itemView.findViewById(ViewIds.rlPreview);
            urlInfoLayout = itemView.findViewById(ViewIds.rlUrlPreviewInfo);
            title = previewLayout.findViewById(ViewIds.tvUrlTitle);
            description = previewLayout.findViewById(ViewIds.tvUrlDescription);
            canonicalUrl = previewLayout.findViewById(ViewIds.tvCannonicalUrl);
            ImageView close = previewLayout.findViewById(ViewIds.ivUrlPreviewClose);
            previewImage = previewLayout.findViewById(ViewIds.ivUrlPreviewImage);

        }

        public void bind(MessageHistory msg, int position) {
            try {
                super.bindCommon(msg, position);
                markwon = buildMarkwon(itemView.getContext());

                if (!TextUtils.isEmpty(msg.getRawMessage())) {
                    io.reactivex.Observable.fromCallable(new Callable<String>() {
                        @Override
                        public String call() throws Exception {

                            String PATTERN = "(@\\{-?[\\d].*?\\})";
                            Pattern sPattern;
                            sPattern = Pattern.compile(PATTERN);
                            // A negative id such as @{-3} also matches the pattern and is looked
                            // up under the key -3.
                            String m_message = msg.getRawMessage();

                            Map<Integer, MentionedUser> userMentionedUserMap = null;

                            if (msg.getMentionUsers() != null && !(msg.getMentionUsers()
                                    .isEmpty())) {
                                userMentionedUserMap = new HashMap<>();
                                for (MentionedUser key : msg.getMentionUsers()) {
                                    userMentionedUserMap.put(key.getUserId(), key);
                                }
                            }
                            if (userMentionedUserMap != null && !(userMentionedUserMap.isEmpty())) {
                                Matcher m = sPattern.matcher(m_message);
                                while (m.find()) {
                                    String id = m_message.substring(m.start() + 2, m.end() - 1);

                                    if (id.length() > 0) {
                                        MentionedUser mentionedUser = userMentionedUserMap.get(
                                                Integer.valueOf(id));

                                        if (mentionedUser != null) {
                                            m_message = m_message.substring(0, m.start()) +
                                                    "[" + Utilities.getUserName(
                                                            mentionedUser.getFirstName(),
                                                            mentionedUser.getLastName()) + "](" + id + ")" + m_message.substring(m.end());

                                            m = sPattern.matcher(m_message);
                                        }


                                    }
                                }
                            }

                            return m_message;
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new io.reactivex.Observer<String>() {
                                @Override
                                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                    textDisposable = d;
                                }

                                @Override
                                public void onNext(String message) {
                                    markwon.setMarkdown(messageText, message);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Utilities.Log(e);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                } else {
                    markwon.setMarkdown(messageText, msg.getMessage());
                }
                // Runs before the preview block, so a null sender throws here and skips the
                // preview update, leaving the card as the previous bind set it.
                userImage.setNameAndImageUrl(Utilities.getName(msg.getSender()
                                .getFirstName(),
                        msg.getSender()
                                .getLastName()), msg.getSender()
                        .getProfileImageUrl());

                try {
                    UrlPreview urlPreview = msg.getUrlPreview();
                    if (urlPreview != null && !msg.isDeleted()) {
                        previewLayout.setVisibility(View.VISIBLE);
                        urlInfoLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(urlPreview.getTitle())) {
                            title.setVisibility(View.VISIBLE);
                            title.setText(urlPreview.getTitle());
                        } else {
                            title.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(urlPreview.getDescription())) {
                            description.setVisibility(View.VISIBLE);
                            description.setText(urlPreview.getDescription());
                        } else {
                            description.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(urlPreview.getCanonicalUrl())) {
                            canonicalUrl.setVisibility(View.VISIBLE);
                            canonicalUrl.setText(urlPreview.getCanonicalUrl());
                        } else {
                            canonicalUrl.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(urlPreview.getImageUrl())) {
                            previewImage.setVisibility(View.VISIBLE);
                            loadAspectImage(urlPreview.getImageUrl(), previewImage);
                        } else {
                            previewImage.setVisibility(View.GONE);
                        }
                        if (TextUtils.isEmpty(urlPreview.getTitle()) && TextUtils.isEmpty(urlPreview.getDescription())) {
                            previewLayout.setVisibility(View.GONE);
                            urlInfoLayout.setVisibility(View.GONE);
                        }
                    } else {
                        previewLayout.setVisibility(View.GONE);
                        urlInfoLayout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    previewLayout.setVisibility(View.GONE);
                    urlInfoLayout.setVisibility(View.GONE);
                    Utilities.Log(e);
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    /**
     * Loads url as a bitmap into image. The placeholder shows while loading and after a failure.
     * When the bitmap arrives, the prepared copy is set at once, and Blurry later replaces it with
     * a blurred copy at radius 10 and sampling 8; for example, an 800 by 400 bitmap is blurred at
     * 100 by 50. Exceptions are logged, not thrown.
     */
    public final void loadAspectImage(String url, final AspectRatioImageView image) {
        try {
            CustomTarget<Bitmap> bitmapImageViewTarget = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    if (bitmap != null) {
                        try {
                            // BitmapUtils.prepare runs twice on the same source: once for the
                            // sharp copy set here and once to give Blurry its input.
                            image.setImageBitmap(BitmapUtils.prepare(bitmap));

                            Blurry.with(image.getContext())
                                    .async()
                                    .radius(10)
                                    .sampling(8)
                                    .from(BitmapUtils.prepare(bitmap))
                                    .into(image);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    try {
                        image.setImageDrawable(image.getContext()
                                .getResources()
                                .getDrawable(DrawableRes.ic_content_placeholder));
                    } catch (Resources.NotFoundException e) {
                        Utilities.Log(e);
                    }
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    image.setImageDrawable(image.getContext()
                            .getResources()
                            .getDrawable(DrawableRes.ic_content_placeholder));
                }

                // Left empty, so a cleared load keeps whatever image is shown; onViewRecycled
                // empties the preview views itself.
                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            };

            ImageLoader.getInstance()
                    .loadBitmap(image.getContext(), url, bitmapImageViewTarget);

        } catch (Exception e) {
            Utilities.Log(e);
        }

    }

    /**
     * Incoming row for internal shares. It shows a link preview card when the message has one, and
     * otherwise a type icon with the attachment caption shown as a file path.
     */
    public class UrlPreviewLeftViewHolder extends IncomingViewHolder {
        public UserProfileImageView userImage;
        public RelativeLayout previewLayout, urlInfoLayout;
        public TextView title, description, canonicalUrl, filePath;
        public ImageView audioIcon;
        public AspectRatioImageView previewImage;

        public UrlPreviewLeftViewHolder(View itemView) {
            super(itemView);

            filePath = itemView.findViewById(ViewIds.msg_attach_file_path);
            audioIcon = itemView.findViewById(ViewIds.msg_audio_play_icon);
            LinearLayout mNameLayout = itemView.findViewById(ViewIds.mNameLayout);
            userImage = itemView.findViewById(ViewIds.ivUser);
            previewLayout = itemView.findViewById(ViewIds.rlPreview);
            urlInfoLayout = itemView.findViewById(ViewIds.rlUrlPreviewInfo);
            title = previewLayout.findViewById(ViewIds.tvUrlTitle);
            description = previewLayout.findViewById(ViewIds.tvUrlDescription);
            canonicalUrl = previewLayout.findViewById(ViewIds.tvCannonicalUrl);
            ImageView close = previewLayout.findViewById(ViewIds.ivUrlPreviewClose);
            previewImage = previewLayout.findViewById(ViewIds.ivUrlPreviewImage);
        }

        public void bind(MessageHistory msg,
                         int position) {
            try {
                super.bindCommon(msg, position);
                userImage.setNameAndImageUrl(Utilities.getName(msg.getSender()
                                .getFirstName(),
                        msg.getSender()
                                .getLastName()), msg.getSender()
                        .getProfileImageUrl());
                try {
                    UrlPreview urlPreview = msg.getUrlPreview();
                    // Unlike the text rows, this test does not look at isDeleted.
                    if (urlPreview != null) {

                        audioIcon.setVisibility(View.GONE);
                        filePath.setVisibility(View.GONE);
                        previewLayout.setVisibility(View.VISIBLE);
                        urlInfoLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(urlPreview.getTitle())) {
                            title.setVisibility(View.VISIBLE);
                            title.setText(urlPreview.getTitle());
                        } else {
                            title.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(urlPreview.getDescription())) {
                            description.setVisibility(View.VISIBLE);
                            description.setText(urlPreview.getDescription());
                        } else {
                            description.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(urlPreview.getCanonicalUrl())) {
                            canonicalUrl.setVisibility(View.VISIBLE);
                            canonicalUrl.setText(urlPreview.getCanonicalUrl());
                        } else {
                            canonicalUrl.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(urlPreview.getImageUrl())) {
                            previewImage.setVisibility(View.VISIBLE);
                            loadAspectImage(urlPreview.getImageUrl(), previewImage);
                        } else {
                            previewImage.setVisibility(View.GONE);
                        }
                        if (TextUtils.isEmpty(urlPreview.getTitle()) && TextUtils.isEmpty(urlPreview.getDescription())) {
                            previewLayout.setVisibility(View.GONE);
                            urlInfoLayout.setVisibility(View.GONE);
                        }
                    } else {
                        previewLayout.setVisibility(View.GONE);
                        urlInfoLayout.setVisibility(View.GONE);
                        audioIcon.setImageResource(msg.getTypeIconResource());

                        // A message without an attachment gets empty file path text.
                        filePath.setText(msg.getAttachment() != null ? msg.getAttachment().getCaption() : "");
                        audioIcon.setVisibility(View.VISIBLE);

                        filePath.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    previewLayout.setVisibility(View.GONE);
                    urlInfoLayout.setVisibility(View.GONE);
                    Utilities.Log(e);
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }

        }
    }

    /**
     * Outgoing counterpart of the left preview row, without an avatar.
     */
    public class UrlPreviewRightViewHolder extends OutgoingViewHolder {
        public RelativeLayout previewLayout, urlInfoLayout;
        public TextView title, description, canonicalUrl, filePath;
        public ImageView audioIcon;
        public AspectRatioImageView previewImage;

        public UrlPreviewRightViewHolder(View itemView) {
            super(itemView);

            filePath = itemView.findViewById(ViewIds.msg_attach_file_path);

            audioIcon = itemView.findViewById(ViewIds.msg_audio_play_icon);
            RelativeLayout mNameLayout = itemView.findViewById(ViewIds.mNameLayout);
            previewLayout = itemView.findViewById(ViewIds.rlPreview);
            urlInfoLayout = itemView.findViewById(ViewIds.rlUrlPreviewInfo);
            title = previewLayout.findViewById(ViewIds.tvUrlTitle);
            description = previewLayout.findViewById(ViewIds.tvUrlDescription);
            canonicalUrl = previewLayout.findViewById(ViewIds.tvCannonicalUrl);
            ImageView close = previewLayout.findViewById(ViewIds.ivUrlPreviewClose);
            previewImage = previewLayout.findViewById(ViewIds.ivUrlPreviewImage);
        }

        public void bind(MessageHistory msg,
                         int position) {
            try {
                super.bindCommon(msg, position);

                try {
                    UrlPreview urlPreview = msg.getUrlPreview();
                    if (urlPreview != null) {

                        audioIcon.setVisibility(View.GONE);
                        filePath.setVisibility(View.GONE);
                        previewLayout.setVisibility(View.VISIBLE);
                        urlInfoLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(urlPreview.getTitle())) {
                            title.setVisibility(View.VISIBLE);
                            title.setText(urlPreview.getTitle());
                        } else {
                            title.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(urlPreview.getDescription())) {
                            description.setVisibility(View.VISIBLE);
                            description.setText(urlPreview.getDescription());
                        } else {
                            description.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(urlPreview.getCanonicalUrl())) {
                            canonicalUrl.setVisibility(View.VISIBLE);
                            canonicalUrl.setText(urlPreview.getCanonicalUrl());
                        } else {
                            canonicalUrl.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(urlPreview.getImageUrl())) {
                            previewImage.setVisibility(View.VISIBLE);
                            loadAspectImage(urlPreview.getImageUrl(), previewImage);
                        } else {
                            previewImage.setVisibility(View.GONE);
                        }
                        if (TextUtils.isEmpty(urlPreview.getTitle()) && TextUtils.isEmpty(urlPreview.getDescription())) {
                            previewLayout.setVisibility(View.GONE);
                            urlInfoLayout.setVisibility(View.GONE);
                        }
                    } else {
                        previewLayout.setVisibility(View.GONE);
                        urlInfoLayout.setVisibility(View.GONE);
                        audioIcon.setVisibility(View.VISIBLE);
                        audioIcon.setImageResource(msg.getTypeIconResource());

                        // filePath is only made visible here; with an empty caption its visibility
                        // and text stay as the previous bind left them.
                        if (msg.getAttachment() != null && !TextUtils.isEmpty(msg.getAttachment()
                                .getCaption())) {
                            filePath.setVisibility(View.VISIBLE);
                            filePath.setText(msg.getAttachment()
                                    .getCaption());
                        }

                    }

                } catch (Exception e) {
                    previewLayout.setVisibility(View.GONE);
                    urlInfoLayout.setVisibility(View.GONE);
                    Utilities.Log(e);
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    /**
     * Incoming document row: DocViewForChat draws the file, with an optional markdown caption and
     * the sender avatar.
     */
    public class DocLeftViewHolder extends IncomingViewHolder {
        public UserProfileImageView userImage;
        public DocViewForChat docView;

        public TextView caption;
        public Markwon markwon;

        public DocLeftViewHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(ViewIds.ivUser);
            caption = itemView.findViewById(ViewIds.tvCaption);
            docView = itemView.findViewById(ViewIds.docview);
        }

        public void bind(MessageHistory msg, int position) {
            try {
                super.bindCommon(msg, position);


                // The document view is set before the caption and avatar, so a later failure still
                // leaves the file shown.
                docView.setChatDocView(msg);

                markwon = buildMarkwon(itemView.getContext());


                if (msg.getAttachment() != null) {
                    if (!TextUtils.isEmpty(msg.getAttachment()
                            .getRawCaption())) {

                        io.reactivex.Observable.fromCallable(new Callable<String>() {
                            @Override
                            public String call() throws Exception {

                                String PATTERN = "(@\\{-?[\\d].*?\\})";
                                Pattern sPattern;
                                sPattern = Pattern.compile(PATTERN);
                                String caption = msg.getAttachment()
                                        .getRawCaption();

                                Map<Integer, MentionedUser> userMentionedUserMap = null;

                                if (msg.getMentionUsers() != null && !(msg.getMentionUsers()
                                        .isEmpty())) {
                                    userMentionedUserMap = new HashMap<>();
                                    for (MentionedUser key : msg.getMentionUsers()) {
                                        userMentionedUserMap.put(key.getUserId(), key);
                                    }
                                }
                                if (userMentionedUserMap != null && !(userMentionedUserMap.isEmpty())) {
                                    Matcher m = sPattern.matcher(caption);

                                    while (m.find()) {
                                        // An id beyond the int range, such as @{9999999999}, makes
                                        // Integer.valueOf throw NumberFormatException, which ends
                                        // in onError and leaves the caption unrendered for this
                                        // bind.
                                        String id = caption.substring(m.start() + 2, m.end() - 1);

                                        if (id.length() > 0) {
                                            MentionedUser mentionedUser = userMentionedUserMap.get(
                                                    Integer.valueOf(id));

                                            if (mentionedUser != null) {
                                                caption = caption.substring(0, m.start()) +
                                                        "[" + Utilities.getUserName(
                                                                mentionedUser.getFirstName(),
                                                                mentionedUser.getLastName()) + "](" + id + ")" + caption.substring(m.end());
                                                m = sPattern.matcher(caption);
                                            }

                                        }
                                    }
                                }

                                return caption;
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new io.reactivex.Observer<String>() {
                                    @Override
                                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                        textDisposable = d;
                                    }

                                    @Override
                                    public void onNext(String caption_data) {
                                        caption.setVisibility(View.VISIBLE);
                                        markwon.setMarkdown(caption, caption_data);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Utilities.Log(e);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });

                    } else {
                        if (!TextUtils.isEmpty(msg.getAttachment()
                                .getCaption())) {
                            caption.setVisibility(View.VISIBLE);
                            markwon.setMarkdown(caption, msg.getAttachment()
                                    .getCaption());

                        } else {
                            caption.setVisibility(View.GONE);
                        }
                    }
                } else {
                    caption.setVisibility(View.GONE);
                }

                // The avatar is set last, so a null sender still leaves the document and caption
                // bound.
                userImage.setNameAndImageUrl(Utilities.getName(msg.getSender()
                                .getFirstName(),
                        msg.getSender()
                                .getLastName()), msg.getSender()
                        .getProfileImageUrl());
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    /**
     * Outgoing document row with an optional markdown caption.
     */
    public class DocRightViewHolder extends OutgoingViewHolder {
        public TextView caption;
        public DocViewForChat docView;
        public Markwon markwon;

        public DocRightViewHolder(View itemView) {
            super(itemView);
            caption = itemView.findViewById(ViewIds.tvCaption);
            docView = itemView.findViewById(ViewIds.docview);
        }

        public void bind(MessageHistory msg, int position) {
            try {
                super.bindCommon(msg, position);

                docView.setChatDocView(msg);

                markwon = buildMarkwon(itemView.getContext());


                if (msg.getAttachment() != null) {
                    if (!TextUtils.isEmpty(msg.getAttachment()
                            .getRawCaption())) {

                        io.reactivex.Observable.fromCallable(new Callable<String>() {
                            @Override
                            public String call() throws Exception {

                                String PATTERN = "(@\\{-?[\\d].*?\\})";
                                Pattern sPattern;
                                sPattern = Pattern.compile(PATTERN);
                                String caption = msg.getAttachment()
                                        .getRawCaption();

                                Map<Integer, MentionedUser> userMentionedUserMap = null;

                                if (msg.getMentionUsers() != null && !(msg.getMentionUsers()
                                        .isEmpty())) {
                                    userMentionedUserMap = new HashMap<>();
                                    for (MentionedUser key : msg.getMentionUsers()) {
                                        userMentionedUserMap.put(key.getUserId(), key);
                                    }
                                }
                                // If the caption has no tags, a single scan finds nothing and the
                                // caption is returned as it came in.
                                if (userMentionedUserMap != null && !(userMentionedUserMap.isEmpty())) {
                                    Matcher m = sPattern.matcher(caption);

                                    while (m.find()) {
                                        String id = caption.substring(m.start() + 2, m.end() - 1);

                                        if (id.length() > 0) {
                                            MentionedUser mentionedUser = userMentionedUserMap.get(
                                                    Integer.valueOf(id));

                                            if (mentionedUser != null) {
                                                caption = caption.substring(0, m.start()) +
                                                        "[" + Utilities.getUserName(
                                                                mentionedUser.getFirstName(),
                                                                mentionedUser.getLastName()) + "](" + id + ")" + caption.substring(m.end());
                                                m = sPattern.matcher(caption);
                                            }

                                        }
                                    }
                                }

                                return caption;
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new io.reactivex.Observer<String>() {
                                    @Override
                                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                        textDisposable = d;
                                    }

                                    @Override
                                    public void onNext(String caption_data) {
                                        caption.setVisibility(View.VISIBLE);
                                        markwon.setMarkdown(caption, caption_data);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Utilities.Log(e);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });

                    } else {
                        if (!TextUtils.isEmpty(msg.getAttachment()
                                .getCaption())) {
                            caption.setVisibility(View.VISIBLE);
                            markwon.setMarkdown(caption, msg.getAttachment()
                                    .getCaption());

                        } else {
                            caption.setVisibility(View.GONE);
                        }
                    }
                } else {
                    caption.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    /**
     * System notice row: plain text only, with no markdown, time label or click handling.
     */
    public class NotificationViewHolder extends MessageViewHolder {
        public TextView notificationText;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            notificationText = itemView.findViewById(ViewIds.tvChatLog);
        }

        public void bind(MessageHistory msg, int position) {
            try {
                super.bindCommon(msg, position);

                notificationText.setText(msg.getMessage());
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    /**
     * Static helper behind MessageKeyProvider.getPosition; returns -1 when the key is not in the
     * current list.
     */
    public static int getItemPosition(MessageAdapter adapter, MessageHistory item) {
        return adapter.indexOfItem(item);
    }

    /**
     * Gives the selection library MessageHistory entries as keys. getKey reads by position from
     * the current list, and getPosition searches that list with equals. Both work for any row in
     * the list, bound or not, and getPosition returns -1 for a key that is no longer present.
     */
    public static class MessageKeyProvider extends ItemKeyProvider<MessageHistory> {

        public MessageAdapter adapter;


        public MessageKeyProvider(MessageAdapter adapter) {
            super(0);

            this.adapter = adapter;
        }

        @Override
        public MessageHistory getKey(int position) {
            return adapter.getItem(position);
        }

        @Override
        public int getPosition(MessageHistory key) {
            return getItemPosition(adapter, key);
        }
    }

    /**
     * Maps a status code to its icon: 0 gives the sent icon, 1 the read icon, and every other
     * value, such as 2 or -1, the not-sent icon.
     */
    public static int getStatusIcon(int status) {
        return status == 0 ? DrawableRes.message_sent
                : status == 1 ? DrawableRes.message_read
                : DrawableRes.message_not_sent;
    }

    /**
     * Loads a drawable into errorImage. A GIF is started with setLoopCount(1) and a play icon that is hidden
     * while it runs and shown 100 ms after it stops; tapping the icon restarts it.
     */
    public static void loadGifImage(final String url, final ImageView errorImage, final ImageView playIcon) {
        CustomTarget<Drawable> bimapDraweableTarget = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // Set for any drawable, so a still image shows too; the play icon handling below
                // applies only to GIFs.
                errorImage.setImageDrawable(resource);

                if (resource instanceof GifDrawable) {
                    final GifDrawable gif = (GifDrawable) resource;
                    if (playIcon != null) {
                        playIcon.setImageDrawable(
                                playIcon.getContext()
                                        .getDrawable(DrawableRes.ic_gif_play_pause));

                        // Hidden when the GIF is loaded; the watcher thread below shows it once
                        // playback ends.
                        playIcon.setVisibility(View.GONE);
                        playIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gif.start();
                                // The thread polls isRunning() in a loop with no pause and posts
                                // each visibility change to the icon, because views may only be
                                // changed on the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        while (gif.isRunning()) {
                                            if (playIcon.getVisibility() != View.GONE) {
                                                playIcon.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        playIcon.setVisibility(View.GONE);
                                                    }
                                                });
                                            }

                                        }
                                        // 100 ms after playback stops, the icon reappears and is
                                        // brought to the front so it sits above the image.
                                        playIcon.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                playIcon.setVisibility(View.VISIBLE);
                                                playIcon.bringToFront();
                                            }
                                        }, 100);
                                    }
                                }).start();
                                // Hides the icon at once, before the watcher thread first sees the
                                // GIF running.
                                playIcon.setVisibility(View.GONE);
                            }
                        });
                    }
                    gif.start();
                    // A loop count of 1 plays the GIF a single time, after which isRunning() turns
                    // false and the watcher shows the icon.
                    gif.setLoopCount(1);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (gif.isRunning()) {
                                // playIcon may be null on this path, unlike in the click handler,
                                // so each use is checked.
                                if (playIcon != null) {
                                    if (playIcon.getVisibility() != View.GONE) {
                                        playIcon.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                playIcon.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }
                            }
                            if (playIcon != null)
                                playIcon.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        playIcon.setVisibility(View.VISIBLE);
                                        playIcon.bringToFront();
                                    }
                                }, 100);

                        }
                    }).start();
                }

            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // Logs the URL that failed, then shows the placeholder.
                Utilities.e("ChatImage", "Failed");
                Utilities.e("LeftChatImageUrl", url);

                errorImage.setImageDrawable(
                        errorImage.getContext()
                                .getResources()
                                .getDrawable(DrawableRes.ic_content_placeholder));
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                errorImage.setImageDrawable(
                        errorImage.getContext()
                                .getResources()
                                .getDrawable(DrawableRes.ic_content_placeholder));
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        };

        ImageLoader.getInstance()
                .loadDrawable(errorImage.getContext(), url, bimapDraweableTarget, true);
    }

    /**
     * Delegates to loadGifImage, which also shows still images without the play icon handling.
     */
    public static void loadChatImage(String url,
                                     final ImageView errorImage,
                                     final ImageView playIcon) {
        MessageAdapter.loadGifImage(url, errorImage, playIcon);
    }

    public static void loadBitmapImage(final String url,
                                       final ImageView errorImage) {
        // An empty or null URL loads nothing and leaves the view as it is.
        if (!TextUtils.isEmpty(url)) {
            CustomTarget<Bitmap> bitmapSimpleTarget = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        // Shows the copy returned by BitmapUtils.prepare, not the raw bitmap.
                        errorImage.setImageBitmap(BitmapUtils.prepare(resource));
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    Utilities.e("ChatImage", "Failed");
                    Utilities.e("ImageUrl", url);
                    errorImage.setImageDrawable(
                            errorImage.getContext()
                                    .getResources()
                                    .getDrawable(DrawableRes.ic_content_placeholder));

                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    errorImage.setImageDrawable(
                            errorImage.getContext()
                                    .getResources()
                                    .getDrawable(DrawableRes.ic_content_placeholder));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            };

            ImageLoader.getInstance()
                    .loadBitmap(errorImage.getContext(), url, bitmapSimpleTarget);


        }
    }

    /**
     * Delegates to loadBitmapImage, so an empty URL leaves the view unchanged.
     */
    public static void loadImage(String url, final ImageView errorImage) {
        MessageAdapter.loadBitmapImage(url, errorImage);
    }
}
