/*
 * Shows one profile attribute as a title above a value, using an inflated row layout. The
 * constructor rejects a null context and then builds the views once. setData can then be called
 * repeatedly to fill the title and content views captured in initView.
 */
package com.cybenex.users.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.Objects;

import app.res.LayoutIds;
import app.res.ViewIds;

public class UserAttributeDetailsView extends LinearLayout {
    public Context context;
    public View rootView;
    public TextView titleView;
    public TextView contentView;
    public ImageView nextIcon;

    public UserAttributeDetailsView(Context context) {
        super(context);
        setContext(context);
        initView();
    }

    /**
     * requireNonNull runs outside the try, so a null context throws NullPointerException out of
     * the constructor before any view is built.
     */
    private void setContext(Context context) throws NullPointerException {
        Objects.requireNonNull(context);
        try {
            this.context = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes this container full width, wrap height and vertical, inflates the row and keeps the
     * title, content and arrow views; the arrow is always hidden here. Exceptions are only
     * printed, so a failed step can leave fields null, which setData checks before use.
     */
    public final void initView() {
        try {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(0, 0, 0, 0);
            setLayoutParams(linearParams);
            setOrientation(LinearLayout.VERTICAL);
            rootView = LinearLayout.inflate(context, LayoutIds.layout_user_attribute_details, null);
            if (rootView != null) {
                titleView = rootView.findViewById(ViewIds.tvTextTitle);
                contentView = rootView.findViewById(ViewIds.tvTextContent);
                nextIcon = rootView.findViewById(ViewIds.ivNext);
                View mSeperator = rootView.findViewById(ViewIds.viewSeperator);
                TextView tvMessage = rootView.findViewById(ViewIds.tvErrorMessage);
                nextIcon.setVisibility(View.GONE);
            }
            addView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null attribute is ignored. The title is hidden when the label is null or empty. The
     * content view is always shown, but its text changes only for a non-empty display value, so an
     * empty value keeps whatever text was there before.
     */
    public void setData(UserProfileAttribute attribute) {
        if (attribute != null) {
            try {
                if (titleView != null) {
                    if (!TextUtils.isEmpty(attribute.getAttributeLabel())) {
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(attribute.getAttributeLabel());
                    } else {
                        titleView.setVisibility(View.GONE);
                    }

                }
                if (contentView != null) {
                    contentView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(attribute.getDisplayValue())) {
                        contentView.setVisibility(VISIBLE);
                        contentView.setText(attribute.getDisplayValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
