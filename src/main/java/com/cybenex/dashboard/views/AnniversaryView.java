/*
 * Extends the birthday card by swapping in its own row layout and filling one extra line.
 * BirthdayView.bind does all other binding and calls bindExtra with the recognized user.
 */
package com.cybenex.dashboard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cybenex.base.model.UserData;
import com.cybenex.util.Utilities;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

/**
 * A work-anniversary card in a feed (ContentFeedAdapter's "service" rows): the birthday card's
 * row (AnniversaryAdapter's layout) plus the years of service, hidden when 0.
 */
public class AnniversaryView extends BirthdayView {

    public TextView anniversaryView;

    public AnniversaryView(Context context) {
        this(context, null);
    }

    public AnniversaryView(Context context, AttributeSet attrs) {
        // The parent constructor inflates the layout from getLayoutId(), so the overridden
        // row_anniversary is already attached when tvAnniversary is looked up here.
        super(context, attrs);
        anniversaryView = findViewById(ViewIds.tvAnniversary);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.row_anniversary;
    }

    @Override
    public void bindExtra(UserData user) {
        if (user.getAnniversary() != 0) {
            anniversaryView.setVisibility(View.VISIBLE);
            anniversaryView.setText(Utilities.getAnniversaryString(user.getAnniversary(),
                    getResources().getString(StringResourceIds.anniversary)));
        } else {
            anniversaryView.setVisibility(View.GONE);
        }
    }
}
