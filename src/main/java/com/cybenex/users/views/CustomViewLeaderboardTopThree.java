/*
 * Header view for the top three leaderboard entries, built in the constructor by inflating the
 * leaderboard layout and attaching it as this layout's child. initLayout then looks up each of the
 * three ranks' container, rank number text, avatar and name views.
 */
package com.cybenex.users.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenex.customview.SquareTextView;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.util.Utilities;

import app.res.LayoutIds;
import app.res.ViewIds;

public class CustomViewLeaderboardTopThree extends LinearLayout {

    public Context context;

    public CustomViewLeaderboardTopThree(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    /**
     * Any failure during inflation or lookup is logged and leaves the view empty or partly built.
     */
    public final void initLayout() {
        try {
            // Inflating with a null parent means the layout root's own layout_ attributes are not
            // applied; addView then gives it this LinearLayout's default layout params.
            View rootView = LinearLayout.inflate(context, LayoutIds.leaderboard_top_layout, null);
            addView(rootView);
            RelativeLayout relSecond = rootView.findViewById(ViewIds.rlSecondRank);
            RelativeLayout relFirst = rootView.findViewById(ViewIds.rlFirstRank);
            RelativeLayout relThird = rootView.findViewById(ViewIds.rlThirdRank);
            SquareTextView tvSecondRank = rootView.findViewById(ViewIds.tvSecondRank);
            UserProfileImageView ivSecondUser = rootView.findViewById(ViewIds.ivSecondRank);
            TextView tvSecondUserName = rootView.findViewById(ViewIds.tvSecondRankUser);
            SquareTextView tvFirstRank = rootView.findViewById(ViewIds.tvFirstRank);
            UserProfileImageView ivFirstUser = rootView.findViewById(ViewIds.ivFirstRank);
            TextView tvFirstUserName = rootView.findViewById(ViewIds.tvFirstRankUser);
            SquareTextView tvThirdRank = rootView.findViewById(ViewIds.tvThirdRank);
            UserProfileImageView ivThirdUser = rootView.findViewById(ViewIds.ivThirdRank);
            TextView tvThirdUserName = rootView.findViewById(ViewIds.tvThirdRankUser);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }
}
