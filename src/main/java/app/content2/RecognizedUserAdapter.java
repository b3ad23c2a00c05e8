/*
 * Shows one card per user with name, designation, a list of profile attributes and a message
 * button. onBindViewHolder fills the card and appends one UserAttributeDetailsView for each
 * attribute worth showing, or shows an error text when the user's attributes failed to load.
 * onViewRecycled empties the attribute list and hides the error, so a reused card starts without
 * them. Clicks go to an optional RecognizedUserListener given through setListener, and every click
 * handler checks for a null listener.
 */
package app.content2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;
import app.util.ClickListenerWrapper;

import com.cybenex.base.model.UserData;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.users.views.UserAttributeDetailsView;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

public class RecognizedUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<UserData> users;
    /**
     * Null until setListener is called. The click handlers read this field when clicked, so a
     * listener set after binding still gets clicks from rows already shown.
     */
    private RecognizedUserListener listener;

    /**
     * Keeps the caller's list itself; getItemCount reads its size directly, so it must not be
     * null.
     */
    public RecognizedUserAdapter(@NonNull  ArrayList<UserData> users, Context context) {
        this.users = users;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever the view type.
        View v = LayoutInflater.from(context).inflate(LayoutIds.row_horizontal_recognized_user, parent ,false);
        return new RecognizedUserViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull  RecyclerView.ViewHolder holdeerBase, int position) {

        if (holdeerBase instanceof RecognizedUserViewHolder){

            RecognizedUserViewHolder holder = (RecognizedUserViewHolder)holdeerBase;
            // A null entry returns before anything is set, so the card keeps whatever it last
            // showed, apart from what onViewRecycled cleared.
            if (users.get(position) == null){
                return;
            }

            // The name is set only when the first name is non-empty, and a missing last name is
            // passed as "": first "Ana" with no last name gives getUserName("Ana", ""). With no
            // first name the text is left unchanged, even if a last name is set.
            if(!TextUtils.isEmpty(users.get(position).getFirstName())){
                if(!TextUtils.isEmpty(users.get(position).getLastName())){
                    holder.getName().setText(Utilities.getUserName(users.get(position).getFirstName(), users.get(position).getLastName()));
                }
                else{
                    holder.getName().setText(Utilities.getUserName(users.get(position).getFirstName(), ""));
                }
            }

            if(!TextUtils.isEmpty(users.get(position).getDesignation())){
                holder.getDesignation().setVisibility(View.VISIBLE);
                holder.getDesignation().setText(users.get(position).getDesignation());
            }
            else{
                holder.getDesignation().setVisibility(View.GONE);
            }

            // Attribute views are appended without clearing the container first; it is emptied in
            // onViewRecycled and in the else branch below.
            if( users.get(position).getAttributes() != null &&
                    !users.get(position).getAttributes().isEmpty()){

                holder.getError().setVisibility(View.GONE);
                for (UserProfileAttribute attribute : users.get(position).getAttributes()){
                    if(attribute != null){

                        // Attributes named firstname or lastname, in any letter case, and
                        // attributes with an empty display value get no view.
                        if(! attribute.getAttributeName().equalsIgnoreCase("firstname")
                                && !attribute.getAttributeName().equalsIgnoreCase("lastname") &&
                                !TextUtils.isEmpty(attribute.getDisplayValue())){
                            UserAttributeDetailsView attributeView = new UserAttributeDetailsView(context);
                            attributeView.setData(attribute);
                            attributeView.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener(){
                                @Override
                                public void onClick(View view) {
                                    if (listener != null){
                                        // The click reports the attribute and the position
                                        // captured at this bind.
                                        listener.onAttributeClick(attribute, position);
                                    }
                                }

                            }));

                            holder.getAttributeContainer().addView(attributeView);
                        }

                    }

                }//end for


            }else{
                // With no attributes, the error text shows only if loading them failed, and any
                // attribute views left in the container are removed.
                if(users.get(position).isAttributeLoadFailed()){
                    holder.getError().setVisibility(View.VISIBLE);
                    holder.getError().setText(context.getString(StringResourceIds.something_went_wrong));
                }else{
                    holder.getError().setVisibility(View.GONE);
                }
                holder.getAttributeContainer().removeAllViews();
            }

            // The button is shown only when SessionManager.isCurrentUser returns true for this
            // user, and it is tinted with the theme button color on each such bind.
            if (SessionManager.isCurrentUser(context, users.get(position))){
                holder.getSendMessageButton().setVisibility(View.VISIBLE);
                ThemeHelper.setStrokeAndTextColor(holder.getSendMessageButton(), ThemeHelper.getButtonBackgroundColor(context));
                holder.getSendMessageButton().setOnClickListener(new ClickListenerWrapper(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {

                        if (listener != null){
                            // Reports only the position captured at bind.
                            listener.onSendMessageClick(position);
                        }
                    }

                }));
            }
            else{
                holder.getSendMessageButton().setVisibility(View.GONE);
            }
        }
    }



    @Override
    public int getItemCount() {
        return users.size();
    }


    /**
     * An inner class, so its constructor can read the adapter's context to set the button label.
     */
    public class RecognizedUserViewHolder extends RecyclerView.ViewHolder{

        private TextView name;
        private TextView designation;
        private TextView error;
        private LinearLayout attributeContainer;
        private Button sendMessageButton;

        public RecognizedUserViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(ViewIds.tvProfileName);
            designation = itemView.findViewById(ViewIds.tvProfileDesignation);
            sendMessageButton = itemView.findViewById(ViewIds.btnSendMessage);
            attributeContainer = itemView.findViewById(ViewIds.llAttributeContainer);
            // The label is set once per holder, not on each bind.
            sendMessageButton.setText(context.getResources().getString(StringResourceIds.message));
            error = itemView.findViewById(ViewIds.tvError);
            // Hidden at creation; onBindViewHolder shows it only after a failed attribute load.
            error.setVisibility(View.GONE);

        }

        public TextView getName() {
            return name;
        }

        public TextView getDesignation() {
            return designation;
        }

        public TextView getError() {
            return error;
        }

        public LinearLayout getAttributeContainer() {
            return attributeContainer;
        }

        public Button getSendMessageButton() {
            return sendMessageButton;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holdeerBase) {
        // Clears per-user state before the holder goes back to the pool. Without removeAllViews,
        // the next user bound to this holder would also show the old user's attribute views,
        // because onBindViewHolder only appends them.
        super.onViewRecycled(holdeerBase);
        if (holdeerBase instanceof RecognizedUserViewHolder) {
            try {
                RecognizedUserViewHolder holder = (RecognizedUserViewHolder) holdeerBase;
                holder.getError().setVisibility(View.GONE);
                if (holder.getAttributeContainer() != null) {
                    holder.getAttributeContainer().removeAllViews();
                }
            }catch (Exception e){
                Utilities.Log(e);
            }
        }
    }

    /**
     * Notified when a user's send-message button or one of the user's attributes is clicked.
     */
    public interface RecognizedUserListener {

        void onSendMessageClick(int postion);
        void onAttributeClick(UserProfileAttribute attribute, int position);
    }



    /**
     * May be called at any time, including with null, which makes every click handler do nothing.
     */
    public void setListener(RecognizedUserListener listener) {
        this.listener = listener;
    }

}
