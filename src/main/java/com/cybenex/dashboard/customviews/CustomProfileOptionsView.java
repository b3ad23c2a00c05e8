/*
 * Reusable row for a profile options list showing a title, a left icon, a right arrow-style icon,
 * an error line and an optional bottom divider. The constructor stores the context and then
 * inflates the row and applies its XML attributes. Any exception there, including a null context,
 * is only printed, and the row is left without children. After that, the setters update the title,
 * its text style and the error line.
 */
package com.cybenex.dashboard.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.StyleIds;
import app.res.StyleableIds;
import app.res.ViewIds;

public class CustomProfileOptionsView extends LinearLayout {

    private Context context;

    TextView titleView, errorView;
    ImageView iconView, rightIconView;
    private View dividerView;

    public CustomProfileOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // A null context throws here, before applyAttributes, so nothing is inflated. The
            // views then stay null, which the null checks in getTitleText, setTitle and
            // setTitleTextAppearance guard against.
            setContext(context);
            applyAttributes(attrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setContext(Context context) throws NullPointerException {
        Objects.requireNonNull(context);
        try {
            this.context = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyAttributes(AttributeSet attrs) throws Exception {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        setLayoutParams(params);
        setOrientation(LinearLayout.VERTICAL);
        // The inflated layout is added as this view's only child. The findViewById calls below
        // then search inside it.
        addView(inflate(context, LayoutIds.layout_profile_options, null));
        titleView = findViewById(ViewIds.tvOptionsTitle);
        errorView = findViewById(ViewIds.tvOptionsError);
        iconView = findViewById(ViewIds.ivOptionsIcon);
        rightIconView = findViewById(ViewIds.ivOptionsRightIcon);
        dividerView = findViewById(ViewIds.dividerView);
        if (attrs != null) {
            // Style_Base_Body_Margin is the default style resource, giving values for any
            // attribute the XML leaves out.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.CustomProfileOptionsView,
                    0, StyleIds.Style_Base_Body_Margin);
            try {
                // API 23 added the one-argument setTextAppearance. The default style differs by
                // branch: Style_Base_Body_Margin on newer devices and 0 on older ones.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    titleView.setTextAppearance(a.getResourceId(StyleableIds.
                            CustomProfileOptionsView_TitleStyle, StyleIds.Style_Base_Body_Margin));
                } else {

                    titleView.setTextAppearance(context, a.getResourceId(StyleableIds.
                            CustomProfileOptionsView_TitleStyle, 0));
                }
                iconView.setImageResource(a.getResourceId(StyleableIds.
                        CustomProfileOptionsView_optionIcon, 0));
                if (a.getBoolean(StyleableIds.CustomProfileOptionsView_optionIconVisibility, true)) {
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned
                    // whether or not an icon is shown.
                    iconView.setVisibility(View.INVISIBLE);
                }
                // With no right icon given, the row shows the next arrow icon.
                rightIconView.setImageResource(a.getResourceId(StyleableIds.CustomProfileOptionsView_optionRightIcon,
                        DrawableRes.ic_notifications_next));
                if (a.getBoolean(StyleableIds.CustomProfileOptionsView_optionRightIconVisibility, true)) {
                    rightIconView.setVisibility(View.VISIBLE);
                } else {
                    rightIconView.setVisibility(View.INVISIBLE);
                }
                titleView.setText(a.getText(StyleableIds.
                        CustomProfileOptionsView_optionTitle));
                // The divider is hidden unless the XML asks for it.
                if(a.getBoolean(StyleableIds.CustomProfileOptionsView_showBottomDivider,false)){
                    dividerView.setVisibility(View.VISIBLE);
                }else{
                    dividerView.setVisibility(View.GONE);
                }
            } finally {
                // Recycled in finally, so the TypedArray goes back even if applying an attribute
                // throws.
                a.recycle();
            }
        }
    }

    /**
     * Returns an empty string, not null, when the views were never inflated.
     */
    public String getTitleText() {
        if (titleView != null) {
            return titleView.getText().toString();
        }
        return "";
    }

    /**
     * Passing null or an empty string hides the error line, and its space goes with it.
     */
    public void setErrorMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(message);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleTextAppearance(int styleId) {
        if (titleView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleView.setTextAppearance(styleId);
            } else {
                titleView.setTextAppearance(context, styleId);
            }
        }
    }
}
