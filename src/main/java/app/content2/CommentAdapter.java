/*
 * Shows a list of comments in a RecyclerView, with a null entry at the end of the list standing
 * for a loading row. getItemViewType sorts each entry into a row kind: null gives -1 (spinner), a
 * comment whose user id equals the id stored in AppPreferences gives 2 (owner layout), any other
 * comment gives 3 (layout with avatar), and an exception gives -2. onCreateViewHolder inflates the
 * layout for that type, and onBindViewHolder fills it and sends taps and long presses to the
 * CommentActionListener as adapter positions. addLoadingItem and removeLoadingItem add and drop
 * the trailing null entry.
 */
package app.content2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import listeners.CommentActionListener;
import app.links.OnMentionClickListener;
import preferences.AppPreferences;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;
import app.util.ClickListenerWrapper;

import com.cybenex.autolinklibrary.LinkMode;
import com.cybenex.autolinklibrary.RichTextView;
import com.cybenex.content.new_models.Comment;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.DateUtils;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * This is the caller's list itself, not a copy, so changes the caller makes show up here
         * only after it calls one of the notify methods; each null entry in it is drawn as a
         * loading row.
         */
        private ArrayList<Comment> comments;
        /**
         * Receives name taps as onCommentClick, and long presses and menu taps as
         * onCommentLongClick, each with the row's adapter position.
         */
        private CommentActionListener listener;
        /**
         * Used only by getItemViewType, to read the stored user id.
         */
        private Context context;

        public CommentAdapter(Context context,ArrayList<Comment> comments, CommentActionListener listener) {
            this.comments = comments;
            this.listener = listener;
            this.context = context;
        }

        /**
         * Ids equal positions, so a comment's id changes whenever a row is inserted or removed
         * above it.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
            // Any other type, including the -2 that getItemViewType returns on failure, gets an
            // empty placeholder holder.
            RecyclerView.ViewHolder holder = null;

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v1 = null;

            try {

                switch (viewType) {
                    case -1:

                        View v = inflater.inflate(LayoutIds.progress_item, parent, false);
                        holder = new ProgressViewHolder(v);

                        break;
                    case 2:

                        // Inflated with attachToRoot false, because RecyclerView adds the row view
                        // to the parent itself; owner rows and other users' rows use different
                        // layouts.
                        v1 = inflater.inflate(LayoutIds.layout_owner_comment, parent, false);
                        holder = new OwnerCommentViewHolder(v1);
                        break;

                    case 3:

                        v1 = inflater.inflate(LayoutIds.layout_single_comment, parent, false);
                        holder = new CommentViewHolder(v1);

                        break;

                    default:

                        holder = null;
                        break;

                }
            } catch (Exception e) {
                // A failed inflate is only logged, and the row gets an empty placeholder holder.
                Utilities.Log(e);
            }

            // RecyclerView does not accept a null holder, and ViewHolder is abstract, so an
            // anonymous subclass wrapping an empty View is returned instead. For type -2
            // onBindViewHolder matches no case and binds nothing. For type 2 or 3 after a failed
            // inflate, the cast in onBindViewHolder fails and the exception is logged there.
            if (holder == null) {
                holder = new RecyclerView.ViewHolder(new View(parent.getContext())) {};
            }

            return holder;
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderBase, final int position) {

            // Any exception while binding, such as one from a comment with no user, is logged, and
            // the row is left as far as it got.
            try {
                if(holderBase != null) {
                    // Switches on the type the holder was created with, so a placeholder holder
                    // made for -2 falls through with nothing bound.
                    switch (holderBase.getItemViewType()) {
                        case -1://progress bar

                            ProgressViewHolder holder = (ProgressViewHolder) holderBase;
                            holder.getProgressBar().setVisibility(View.VISIBLE);

                            break;

                        case 2://owner comment


                            // The cast holds because only holders created for type 2 reach this
                            // case.
                            final OwnerCommentViewHolder ownerCommentHolder = (OwnerCommentViewHolder) holderBase;
                            // Position is the bind position, and the entry there is a non-null
                            // comment, since the view type was 2.
                            Comment ownerComment = this.comments.get(position);
                            ownerCommentHolder.getUsername().setText(Utilities.getUserName(ownerComment.getUser().getFirstName(), ownerComment.getUser().getLastName()));
                            // All five link kinds are turned on and given the same color resource,
                            // so hashtags, mentions, links, emails and phone numbers look alike.
                            ownerCommentHolder.getComment().setModes(LinkMode.MODE_HASHTAG, LinkMode.MODE_MENTION, LinkMode.MODE_URL, LinkMode.MODE_EMAIL, LinkMode.MODE_PHONE);
                            ownerCommentHolder.getComment().setHashtagModeColor(androidx.core.content.ContextCompat.getColor(ownerCommentHolder.itemView.getContext(), ColorIds.contentCommentUsernameColor));
                            ownerCommentHolder.getComment().setMentionModeColor(androidx.core.content.ContextCompat.getColor(ownerCommentHolder.itemView.getContext(), ColorIds.contentCommentUsernameColor));
                            ownerCommentHolder.getComment().setUrlModeColor(androidx.core.content.ContextCompat.getColor(ownerCommentHolder.itemView.getContext(), ColorIds.contentCommentUsernameColor));
                            ownerCommentHolder.getComment().setEmailModeColor(androidx.core.content.ContextCompat.getColor(ownerCommentHolder.itemView.getContext(), ColorIds.contentCommentUsernameColor));
                            ownerCommentHolder.getComment().setPhoneModeColor(androidx.core.content.ContextCompat.getColor(ownerCommentHolder.itemView.getContext(), ColorIds.contentCommentUsernameColor));
                            ownerCommentHolder.getComment().setCommentAsync(ownerComment, false);
                            ownerCommentHolder.getComment().setAutoLinkOnClickListener(new OnMentionClickListener() {
                                @Override
                                public void onMentionClicked(LinkMode linkType, String clickedTextStr, SocialFeedDataModel feedDetail) {



                                }
                            });
                            // If the creation time can't be formatted, the time text is cleared,
                            // so a recycled holder does not keep the time of the comment it showed
                            // before.
                            try{
                                String commentTime = DateUtils.formatTimeAgo(ownerCommentHolder.itemView.getContext(), ownerComment.getCreatedAt());
                                ownerCommentHolder.getTime().setText(commentTime);
                            }

                            catch (Exception e){
                                Utilities.Log(e);
                                ownerCommentHolder.getTime().setText("");
                            }



                            // The listeners read the row's current position, so they still name
                            // the right comment after an insert or removal above the row.
                            ownerCommentHolder.getParent().setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    listener.onCommentLongClick(ownerCommentHolder.getAdapterPosition());
                                    return true;
                                }
                            });

                            ownerCommentHolder.getCommentContent().setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    listener.onCommentLongClick(ownerCommentHolder.getAdapterPosition());
                                    return true;
                                }
                            });

                            // Tapping the menu icon reports the same onCommentLongClick as a long
                            // press, so the listener cannot tell the two apart.
                            ownerCommentHolder.getMenus().setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listener.onCommentLongClick(ownerCommentHolder.getAdapterPosition());
                                }
                            }));

                            // Tapping the name is the only tap on an owner row that reports
                            // onCommentClick.
                            ownerCommentHolder.getUsername().setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listener.onCommentClick(ownerCommentHolder.getAdapterPosition());
                                }
                            }));

                            break;
                        case 3://single comment


                            final CommentViewHolder commentHolder = (CommentViewHolder) holderBase;
                            // Unlike the owner case, this row also builds a display name for the
                            // avatar from the user's first and last names.
                            Comment singleComment = comments.get(position);
                            String userImageUrl = singleComment.getUser().getProfileImageUrl();
                            // Builds name and lastName for the avatar. First "Ana" and last "Lee"
                            // give "Ana Lee" and "Lee"; only "Ana" gives "Ana" and ""; only "Lee"
                            // gives " Lee", with a leading space, and "Lee"; with neither, both
                            // stay empty. Null and empty names are treated alike.
                            String name = "";
                            String lastName = "";
                            if (singleComment.getUser().getFirstName() != null && singleComment.getUser().getLastName() != null && singleComment.getUser().getFirstName().length() > 0 && singleComment.getUser().getLastName().length() > 0) {
                                name = singleComment.getUser().getFirstName() + " " + singleComment.getUser().getLastName();
                                lastName = singleComment.getUser().getLastName();
                            } else if (singleComment.getUser().getFirstName() != null && singleComment.getUser().getFirstName().length() > 0) {
                                name = singleComment.getUser().getFirstName();
                            } else if (singleComment.getUser().getLastName() != null && singleComment.getUser().getLastName().length() > 0) {
                                name = " " + singleComment.getUser().getLastName();
                                lastName = singleComment.getUser().getLastName();
                            }

                            commentHolder.getUserImage().setNameAndImageUrl(Utilities.getName(name,lastName), userImageUrl);
                            // The visible name comes from the raw first and last names, not from
                            // the name built above.
                            commentHolder.getUsername().setText(Utilities.getUserName(singleComment.getUser().getFirstName(), singleComment.getUser().getLastName()));
                            commentHolder.getComment().setModes(LinkMode.MODE_HASHTAG, LinkMode.MODE_MENTION, LinkMode.MODE_URL, LinkMode.MODE_EMAIL, LinkMode.MODE_PHONE);
                            commentHolder.getComment().setHashtagModeColor(androidx.core.content.ContextCompat.getColor(commentHolder.itemView.getContext(), ColorIds.contentCommentUsernameColor));
                            commentHolder.getComment().setMentionModeColor(androidx.core.content.ContextCompat.getColor(commentHolder.itemView.getContext(), ColorIds.contentCommentUsernameColor));
                            commentHolder.getComment().setUrlModeColor(androidx.core.content.ContextCompat.getColor(commentHolder.itemView.getContext(), ColorIds.contentCommentUsernameColor));
                            commentHolder.getComment().setEmailModeColor(androidx.core.content.ContextCompat.getColor(commentHolder.itemView.getContext(), ColorIds.contentCommentUsernameColor));
                            commentHolder.getComment().setPhoneModeColor(androidx.core.content.ContextCompat.getColor(commentHolder.itemView.getContext(), ColorIds.contentCommentUsernameColor));
                            commentHolder.getComment().setCommentAsync(singleComment, false);
                            commentHolder.getComment().setAutoLinkOnClickListener(new OnMentionClickListener() {
                                @Override
                                public void onMentionClicked(LinkMode linkType, String clickedTextStr, SocialFeedDataModel feedDetail) {



                                }
                            });
                            try{
                                // On a formatting failure the time is blanked as on the owner row,
                                // but the exception is printed rather than passed to
                                // Utilities.Log.
                                String commentTime = DateUtils.formatTimeAgo(commentHolder.itemView.getContext(), singleComment.getCreatedAt());
                                commentHolder.getTime().setText(commentTime);
                            }

                            catch (Exception e){
                              e.printStackTrace();
                                commentHolder.getTime().setText("");
                            }


                            // Long presses on the whole row and on the user header both report
                            // onCommentLongClick, as on owner rows.
                            commentHolder.getSingleComment().setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    listener.onCommentLongClick(commentHolder.getAdapterPosition());
                                    return true;
                                }
                            });

                            commentHolder.getUserLayout().setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    listener.onCommentLongClick(commentHolder.getAdapterPosition());
                                    return true;
                                }
                            });

                            // As on owner rows, the menu tap reports a long click.
                            commentHolder.getMenus().setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listener.onCommentLongClick(commentHolder.getAdapterPosition());
                                }
                            }));

                            commentHolder.getUsername().setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listener.onCommentClick(commentHolder.getAdapterPosition());
                                }
                            }));

                            // The avatar tap reports onCommentClick just like the name tap, so the
                            // listener sees the same event for both.
                            commentHolder.getUserImage().setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    listener.onCommentClick(commentHolder.getAdapterPosition());
                                }
                            }));

                            break;
                    }
                }
            }
            catch (Exception e){
                Utilities.Log(e);
            }


        }

        /**
         * Remove the last item from the RecyclerView if it is the null loading placeholder and notify the Adapter
         */
        public void removeLoadingItem() {

            // Only a null in the last slot is removed, so with no placeholder present, or with an
            // empty or null list, the call changes nothing.
            if (comments != null && !comments.isEmpty() && comments.get(comments.size() - 1) == null) {

                this.comments.remove(comments.size() - 1);

                // After the removal, the size equals the index the placeholder had. With six
                // entries and a null at index 5, the size drops to 5 and row 5 is reported
                // removed.
                notifyItemRemoved(comments.size());
            }

        }

        /**
         * Add a null loading placeholder to the bottom of the RecyclerView
         */
        public void addLoadingItem() throws NullPointerException, ArrayIndexOutOfBoundsException {
            // Appends without notifying the adapter, so the spinner appears only once the caller
            // reports the insert, for example with notifyItemInserted(getItemCount() - 1). A null
            // list throws NullPointerException here.
            comments.add(null);
        }


        @Override
        public int getItemCount() {
            // Counts the null loading entry as a row; a null list throws here.
            return comments.size();
        }

        @Override
        public int getItemViewType(int position) {

            try{
                // Null is checked first because a null entry has no user to read.
                if (comments.get(position) == null) {
                    return -1;
                } else if (comments.get(position).getUser().getUserId() == AppPreferences.getUserId(context))//owner
                {
                    return 2;
                } else//other users
                {
                    return 3;
                }
            }

            catch (Exception e){
                Utilities.Log(e);
                // Any failure, such as one from a comment whose user is null, yields -2, which
                // becomes an empty placeholder row.
                return -2;
            }

        }

        /**
         * Holder for comments by other users: avatar, name, text, time, menu icon, and the two
         * layouts that take long presses.
         */
        public class CommentViewHolder extends RecyclerView.ViewHolder {

            private UserProfileImageView userImage;
            private TextView time;
            private RichTextView comment;
            private TextView username;
            private RelativeLayout singleComment;
            private ImageView menus;
            private RelativeLayout userLayout;

            public CommentViewHolder(@NonNull View itemView) {
                super(itemView);

                username = itemView.findViewById(ViewIds.tvUserName);
                userImage = itemView.findViewById(ViewIds.ivUser);
                comment = itemView.findViewById(ViewIds.tvComment);
                time = itemView.findViewById(ViewIds.tvTime);
                singleComment = itemView.findViewById(ViewIds.rlSingleComment);
                menus = itemView.findViewById(ViewIds.ivMenus);
                userLayout = itemView.findViewById(ViewIds.rlUser);

                // The menu icon is made visible for every other-user row.
                menus.setVisibility(View.VISIBLE);

                // The line limits and trim length are set once, when the holder is made rather
                // than on each bind, so they hold for every comment the holder later shows; the
                // text view gets 99 through both setMaxLines and the library's setMaxLine.
                comment.setMaxLines(99);
                comment.setMaxLine(99);
                comment.setTrimModeLength(1100);
            }

            /**
             * Gets  user Image.
             **/
            public UserProfileImageView getUserImage() {
                return userImage;
            }

            /**
             * Gets  Username.
             **/
            public TextView getUsername() {
                return username;
            }

            /**
             * Gets Comment.
             **/
            public RichTextView getComment() {
                return comment;
            }

            /**
             * Gets Time.
             **/
            public TextView getTime() {
                return time;
            }

            /**
             * Gets SingleComment Layout.
             **/
            public RelativeLayout getSingleComment() {
                return singleComment;
            }

            /**
             * Gets UserLAyout.
             **/
            public RelativeLayout getUserLayout() {
                return userLayout;
            }

            /**
             * Gets Menus.
             **/
            public ImageView getMenus() {
                return menus;
            }

        }

        /**
         * Owner rows have no avatar; long presses go to the outer layout and to the comment
         * content layout instead.
         */
        public class OwnerCommentViewHolder extends RecyclerView.ViewHolder {


            private TextView time;
            private RichTextView comment;
            private TextView username;
            private ImageView menus;
            private LinearLayout commentContent;
            private RelativeLayout parent;

            public OwnerCommentViewHolder(@NonNull View v) {
                super(v);

                username = v.findViewById(ViewIds.tvUserName);
                comment = v.findViewById(ViewIds.tvComment);
                time = v.findViewById(ViewIds.tvTime);
                parent = v.findViewById(ViewIds.rlParent);
                commentContent = v.findViewById(ViewIds.llCommentContent);
                menus = v.findViewById(ViewIds.ivMenus);

                // Same text limits as the other-user holder.
                comment.setMaxLines(99);
                comment.setMaxLine(99);
                comment.setTrimModeLength(1100);
            }

            /**
             * Gets  Username.
             **/
            public TextView getUsername() {
                return username;
            }

            /**
             * Gets Comment.
             **/
            public RichTextView getComment() {
                return comment;
            }

            /**
             * Gets Time.
             **/
            public TextView getTime() {
                return time;
            }

            /**
             * Gets Parent.
             **/
            public RelativeLayout getParent() {
                return parent;
            }

            /**
             * Gets CommentContent.
             **/
            public LinearLayout getCommentContent() {
                return commentContent;
            }

            /**
             * Gets Menus.
             **/
            public ImageView getMenus() {
                return menus;
            }

        }

        /**
         * Holder for the loading row; its spinner is tinted once, at creation.
         */
        public class ProgressViewHolder extends RecyclerView.ViewHolder {
            private ProgressBar progressBar;

            public ProgressViewHolder(View v) {
                super(v);
                progressBar = v.findViewById(ViewIds.progressBar);
                // A theme button color of -1 is taken as unset, and the spinner falls back to the
                // fixed username color resource; otherwise the theme color is applied with SRC_IN.
                if(ThemeHelper.getButtonBackgroundColor(v.getContext()) != -1){
                    progressBar.getIndeterminateDrawable().setColorFilter(ThemeHelper.getButtonBackgroundColor(v.getContext()), android.graphics.PorterDuff.Mode.SRC_IN);
                }
                else
                    progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(ColorIds.social_feed_username_color), android.graphics.PorterDuff.Mode.SRC_IN);

            }

            public ProgressBar getProgressBar() {
                return progressBar;
            }
        }
    }
