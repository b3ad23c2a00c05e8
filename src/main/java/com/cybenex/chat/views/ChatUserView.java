/*
 * Renders one row of the chat list, showing the chat's name, avatar, last message, unread count
 * and date for a Message. setChatUserView creates a ChatUserPresenter that calls back into the
 * set* methods, and it wires the row click. A click passes the presenter's message to the hosting
 * context, which is cast to ChatListListener. The Markwon instance built in initViews is used only
 * by setLastMessage, to turn formatted messages into plain text. The date and avatar text are
 * prepared through RxJava chains whose results are applied on the main thread.
 */
package com.cybenex.chat.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.chat.new_models.Message;
import com.cybenex.customview.UserProfileImageView;
import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.MarkwonVisitor;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.DateUtils;
import com.cybenex.util.Utilities;

import java.util.concurrent.Callable;

import org.commonmark.node.Heading;
import org.commonmark.parser.InlineParserFactory;
import org.commonmark.parser.Parser;
import org.commonmark.ext.gfm.strikethrough.Strikethrough;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.Link;
import org.commonmark.node.Emphasis;

import android.text.style.UnderlineSpan;

import io.noties.markwon.inlineparser.CloseBracketInlineProcessor;
import io.noties.markwon.inlineparser.HtmlInlineProcessor;
import io.noties.markwon.inlineparser.MarkwonInlineParser;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import io.reactivex.functions.Function;

import app.callback.ChatListListener;
import app.contract.ChatUserContract;
import app.presenter.ChatUserPresenter;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.StyleIds;
import app.res.ViewIds;

import app.theme.ThemeHelper;

import preferences.AppPreferences;

import app.util.ClickListenerWrapper;
import app.util.ImageLoader;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ChatUserView extends LinearLayout implements ChatUserContract, View.OnClickListener {

    public ChatUserPresenter presenter;
    public LinearLayout rootView;
    /**
     * Child views found in initViews; every setter below assumes the inflated layout contains
     * them.
     */
    public TextView nameView, messageView, countView, lastSeenView;
    public UserProfileImageView avatarView;
    public ChatListListener listener;
    /**
     * Built once per view in initViews and reused for every message bound to the row.
     */
    public Markwon markwon;

    public ChatUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ChatUserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    @Override
    public void setLastSeen(Message message) throws Exception {
        // Observable.just receives a value that is already computed, so formatDateOnly runs on the
        // calling thread; subscribeOn only moves the emission. The result is applied on the main
        // thread, and an empty string leaves the current text unchanged.
        Observable
                .just(DateUtils.formatDateOnly(getCurrentContext(), message.getTimestamp()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String time) {
                        if (!TextUtils.isEmpty(time)) {
                            lastSeenView.setText(time);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utilities.Log(e);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }

    @Override
    public void setUserName(Message message) throws Exception {
        // The chat type is compared without regard to case. Group chats show the group name, and
        // all other chats show a name built from the first and last names.
        if (message.getChatType().equalsIgnoreCase("group")) {
            nameView.setText(message.getGroupName());
        } else {
            nameView.setText(Utilities.getUserName(message.getFirstName(), message.getLastName()));
        }
    }

    @Override
    public void setLastMessage(Message message) throws Exception {
        // Plain-text messages are shown as they are, and all other messages go through the Markwon
        // pipeline built in initViews.
        if (message.isPlainText()) {
            messageView.setText(message.getLastMessage());
        } else {
            // toString drops any spans the renderer produced, and any literal "~~" left in the
            // text is removed, so the preview is unformatted text.
            String title = markwon.toMarkdown(message.getLastMessage()).toString().replace("~~", "");

            // The sender's id is compared with the logged-in user's id to choose the prefix: the
            // localized "you" string for the user's own messages, or the sender's display name
            // followed by ": " for anyone else's.
            if (AppPreferences.getUserId() == message.getSender().getUserId()) {
                messageView.setText(ActionHelper.formatWithPrefix(
                        getCurrentContext().getString(StringResourceIds.you_new) + " ", title));
            } else {
                messageView.setText(ActionHelper.formatWithPrefix(message.getSender().getDisplayName() + ": ", title));
            }
            // The message text gets its own click handler only in this branch; in the plain-text
            // branch the row click is the only way to open the chat.
            messageView.setOnClickListener(new ClickListenerWrapper(this));
        }
    }

    @Override
    public void setUnreadCount(Message message) throws Exception {
        // When Utilities.getCountForDisplay returns an empty string, the badge is hidden entirely.
        if (TextUtils.isEmpty(Utilities.getCountForDisplay(message.getUnreadCount()))) {
            countView.setVisibility(GONE);
        } else {
            countView.setVisibility(VISIBLE);
            countView.setText(Utilities.getCountForDisplay(message.getUnreadCount()));
        }
    }

    @Override
    public void setProfileImage(Message message) throws Exception {
        // The avatar text is computed on a new thread, and all image changes happen on the main
        // thread in onNext.
        buildAvatarText(message)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String name) {
                        // Any image the loader holds for this view and any drawable or bitmap
                        // already set are cleared, so the previous message's picture is not shown
                        // while the new one loads.
                        ImageLoader.getInstance().clear(avatarView);
                        avatarView.setImageDrawable(null);
                        avatarView.setImageBitmap(null);
                        // Shape 1 is used for group chats and shape 0 for other chats.
                        if (message.getChatType().equalsIgnoreCase("group")) {
                            avatarView.setShape(1);
                        } else {
                            avatarView.setShape(0);
                        }
                        avatarView.setNameAndImageUrl(name, message.getImageUrl());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utilities.Log(e);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }

    public Context getCurrentContext() {
        return getContext();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public Activity getCurrentActivity() {
        return null;
    }

    /**
     * Does the same image clearing as setProfileImage, for callers outside a bind; errors are only
     * logged.
     */
    public void clearAvatar() {
        try {
            if (avatarView != null) {
                ImageLoader.getInstance().clear(avatarView);
                avatarView.setImageDrawable(null);
                avatarView.setImageBitmap(null);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Produces the text used for the avatar's name. For a group, the first character of the group
     * name is upper-cased; for example, "team" gives "T". Otherwise it uses Utilities.getName with
     * the first name and the last name, replacing a missing last name with "". A null group name
     * throws inside the callable, so the error goes to the subscriber's onError, which logs it.
     * The switchMap emits the same value again unchanged.
     */
    public final Observable<String> buildAvatarText(Message message) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (message.getChatType().equalsIgnoreCase("group")) {
                    String name = message.getGroupName();
                    if (!TextUtils.isEmpty(name) && name.length() > 0) {
                        name = name.charAt(0) + "";
                    }
                    return !TextUtils.isEmpty(name.toUpperCase()) ? name.toUpperCase() : "";
                } else {
                    return Utilities.getName(message.getFirstName(),
                            !TextUtils.isEmpty(message.getLastName()) ? message.getLastName() : "");
                }
            }
        }).switchMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {
                return Observable.just(s);
            }
        });
    }

    /**
     * Inflates the row layout into this view, styles the unread badge with the theme's button
     * colours, and builds the Markwon renderer.
     */
    public final void initViews(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.chat_list_row_only_for_chatlist, this);
        rootView = view.findViewById(ViewIds.rootView);
        nameView = view.findViewById(ViewIds.tvUserName);
        messageView = view.findViewById(ViewIds.tvUserMessage);
        countView = view.findViewById(ViewIds.tvMessageCount);
        lastSeenView = view.findViewById(ViewIds.tvLastSeen);
        avatarView = view.findViewById(ViewIds.ivUser);

        countView.setTextAppearance(context, StyleIds.Style_ChatUnreadCount);

        ThemeHelper.setButtonColors(countView, ThemeHelper.getButtonBackgroundColor(getContext()), ThemeHelper.getButtonForegroundColor(getContext()));

        // The inline parser factory is built once per view and handed to the parser builder below.
        InlineParserFactory plugins = MarkwonInlineParser.factoryBuilderNoDefaults()
                .referencesEnabled(true)
                .addInlineProcessor(new io.noties.markwon.inlineparser.OpenBracketInlineProcessor())
                .addInlineProcessor(new CloseBracketInlineProcessor())
                .excludeInlineProcessor(io.noties.markwon.inlineparser.BangInlineProcessor.class)
                .excludeInlineProcessor(HtmlInlineProcessor.class)
                .excludeInlineProcessor(io.noties.markwon.inlineparser.EntityInlineProcessor.class)
                .build();


        markwon = Markwon.builder(getContext())
               .usePlugin(new AbstractMarkwonPlugin() {
                   @Override
                   public void configureVisitor(MarkwonVisitor.Builder builder) {
                       // Clears the registered visitors for emphasis, heading, strong emphasis,
                       // block quote, strikethrough and link nodes.
                       builder
                               .on(Emphasis.class, null)

                               .on(Heading.class, null)

                               .on(StrongEmphasis.class, null)

                               .on(org.commonmark.node.BlockQuote.class, null)

                               .on(Strikethrough.class, null)

                               .on(Link.class,
                                       null);
                   }

                   @Override
                   public void configureSpansFactory(MarkwonSpansFactory.Builder registry) {
                       // Registers an UnderlineSpan factory for link nodes.
                       registry.setFactory(
                               Link.class, (markwonVisitor, renderProps) -> new UnderlineSpan()
                               );


                   }

                   @Override
                   public void configureParser(Parser.Builder builder) {
                       // Installs the restricted inline parser built above in place of the default
                       // inline parsing.
                       builder.inlineParserFactory(plugins);


                   }
               })
                .build();


    }

    /**
     * Takes a colour int and paints rootView, not this LinearLayout itself.
     */
    public void setBackground(int color) {
        rootView.setBackgroundColor(color);
    }

    @Override
    public void onClick(View v) {
        // The hosting context must implement ChatListListener; it receives the message currently
        // held by the presenter.
        if (v == rootView || v == messageView) {
            listener = (ChatListListener) getCurrentContext();
            if (listener != null) {
                listener.onChatSelected(presenter.getMessage());
            }
        }
    }

    /**
     * A new presenter is created on every call, so binding the same view to another message
     * replaces the previous presenter. Errors are logged rather than thrown.
     */
    public void setChatUserView(Message Message) {
        try {
            presenter = new ChatUserPresenter(this, Message);
            presenter.bindView();
            rootView.setOnClickListener(new ClickListenerWrapper(this));
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }


}
