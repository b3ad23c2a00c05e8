/*
 * Bottom-sheet dialog that presents a recognition template: its image, title and caption and,
 * depending on its data, a points box, a reward box or both. The Activity and the template are
 * passed to the constructor and kept in fields. onCreateView inflates the layout, and bindViews
 * finds the views, wires the clicks and calls bindAll, which fills each part from the template.
 * onCreateDialog adds a show listener that opens the sheet fully expanded. Submit dismisses the
 * sheet and returns the template to RecognitionListener, and tapping the reward box opens the
 * reward detail screen when the template has a reward.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cybenex.content.new_models.RecognitionTemplet;
import com.cybenex.customview.ListAspectRatioImageViewWithFixedWidth;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.util.Utilities;

import material.MaterialViewIds;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;

import jp.wasabeef.blurry.Blurry;

import images.BitmapUtils;
import app.util.ImageLoader;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import app.util.ClickListenerWrapper;

public class RecognitionDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment implements View.OnClickListener {

    public View rootView;
    public Button submitButton;
    public ImageView closeButton, rewardImage;
    public TextView titleView, captionView, pointsView, pointsLabel, rewardTitle;
    public FrameLayout rewardFrame, pointFrame;
    public ListAspectRatioImageViewWithFixedWidth recognitionImage;
    public View centerView;

    /**
     * Set only when the Activity given to the constructor implements RecognitionListener.
     */
    public RecognitionListener recognitionListener;
    /**
     * Source of every bound value. It is held in a field, not in fragment arguments, so the
     * no-argument constructor leaves it and activity null.
     */
    public RecognitionTemplet recognitionTemplet;

    public Activity activity;

    public RecognitionDialog() {
    }

    /**
     * Keeps the activity for string lookups, theming and starting the reward screen, and takes the
     * listener from it when it implements the interface.
     */
    public RecognitionDialog(Activity activity, RecognitionTemplet recognitionTemplet) {
        this.activity = activity;
        this.recognitionTemplet = recognitionTemplet;

        if (activity instanceof RecognitionListener) {
            recognitionListener = (RecognitionListener) activity;
        }
    }

    public static RecognitionDialog newInstance(Activity activity, RecognitionTemplet recognitionTemplet) {
        return new RecognitionDialog(activity, recognitionTemplet);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * An empty or missing URL hides the image view. Otherwise the view is shown at once and the
     * bitmap arrives later through the target.
     */
    public final void loadImage() {
        if (!TextUtils.isEmpty(recognitionTemplet.getImageUrl())) {
            CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onLoadStarted(Drawable placeholderDrawable) {
                    super.onLoadStarted(placeholderDrawable);

                }

                // Shows the transformed bitmap first. Blurry then renders a blurred copy of a
                // second transform asynchronously into the same view, so the plain image stays
                // visible until the blurred one replaces it. Any exception only prints a stack
                // trace.
                @Override
                public void onResourceReady(Bitmap circularBitmap, Transition<? super Bitmap> transition) {
                    if (circularBitmap != null) {
                        try {
                            recognitionImage.setImageBitmap(BitmapUtils.transform(circularBitmap));

                            Blurry.with(getActivity())
                                    .async()
                                    .radius(10)
                                    .sampling(8)
                                    .from(BitmapUtils.transform(circularBitmap))
                                    .into(recognitionImage);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            recognitionImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadBitmap(getContext(), recognitionTemplet.getImageUrl(), target);
        } else {
            recognitionImage.setVisibility(View.GONE);
        }

    }

    /**
     * With no caption, the view keeps the visibility the layout gives it.
     */
    public final void bindCaption() {
        if (!TextUtils.isEmpty(recognitionTemplet.getCaption())) {
            captionView.setVisibility(View.VISIBLE);
            captionView.setText(recognitionTemplet.getCaption());
        }
    }

    /**
     * Branches are tested in order and the first match wins, so a template with points and a
     * reward takes the first branch even when its type is 2. Example: points 0, type 2 with a
     * reward set reaches the third branch, which shows the custom reward title and ignores the
     * reward. Points 0, a type other than 2 and a reward reaches the last branch. With points 0,
     * no reward and a type other than 2, nothing is made visible here.
     */
    public final void bindPointsAndReward() {
        if (recognitionTemplet.getPoints() != 0 && recognitionTemplet.getReward() != null) {
            pointFrame.setVisibility(View.VISIBLE);
            rewardFrame.setVisibility(View.VISIBLE);
            centerView.setVisibility(View.VISIBLE);

            pointsView.setText(String.valueOf(recognitionTemplet.getPoints()));
            // Singular label for exactly one point, plural for any other count.
            if (recognitionTemplet.getPoints() == 1) {
                pointsLabel.setText(activity.getString(StringResourceIds.point));
            } else {
                pointsLabel.setText(activity.getString(StringResourceIds.points));
            }

            //reward image
            if (!TextUtils.isEmpty(recognitionTemplet.getReward().getImageUrl())) {
                // When the reward has an image, the title gets two lines at the bottom. When it
                // has none, the image is cleared and the title gets four centred lines.
                ImageLoader.getInstance().loadImage(getContext(), recognitionTemplet.getReward().getImageUrl(), rewardImage);

                rewardTitle.setMaxLines(2);
                rewardTitle.setEllipsize(TextUtils.TruncateAt.END);
                rewardTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

                // These params apply as layout gravity only because rewardTitle's parent must be a
                // FrameLayout; any other parent would not read them.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.BOTTOM;
                rewardTitle.setLayoutParams(params);
            } else {
                rewardImage.setImageDrawable(null);
                rewardTitle.setMaxLines(4);
                rewardTitle.setGravity(Gravity.CENTER);
                rewardTitle.setEllipsize(TextUtils.TruncateAt.END);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                rewardTitle.setLayoutParams(params);
            }

            //reward title
            if (!TextUtils.isEmpty(recognitionTemplet.getReward().getTitle())) {
                // Falls back to the template's own title when the reward has none.
                rewardTitle.setText(recognitionTemplet.getReward().getTitle());
            } else {
                rewardTitle.setText(recognitionTemplet.getTitle());
            }

        } else if (recognitionTemplet.getPoints() != 0 && recognitionTemplet.getType() == 2) {
            // Points with type 2 but no reward: the reward box shows the template's custom reward
            // title instead of reward data.
            pointFrame.setVisibility(View.VISIBLE);
            rewardFrame.setVisibility(View.VISIBLE);
            centerView.setVisibility(View.VISIBLE);

            pointsView.setText(String.valueOf(recognitionTemplet.getPoints()));
            if (recognitionTemplet.getPoints() == 1) {
                pointsLabel.setText(activity.getString(StringResourceIds.point));
            } else {
                pointsLabel.setText(activity.getString(StringResourceIds.points));
            }

            rewardImage.setImageDrawable(null);
            rewardTitle.setMaxLines(4);
            rewardTitle.setGravity(Gravity.CENTER);
            rewardTitle.setEllipsize(TextUtils.TruncateAt.END);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            rewardTitle.setLayoutParams(params);
            rewardTitle.setText(recognitionTemplet.getCustomRewardTitle());

        } else if (recognitionTemplet.getType() == 2) {
            // Type 2 with zero points: only the reward box is shown, without the points box or
            // centerView.
            rewardFrame.setVisibility(View.VISIBLE);

            rewardImage.setImageDrawable(null);
            rewardTitle.setMaxLines(4);
            rewardTitle.setGravity(Gravity.CENTER);
            rewardTitle.setEllipsize(TextUtils.TruncateAt.END);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            rewardTitle.setLayoutParams(params);

            rewardTitle.setText(recognitionTemplet.getCustomRewardTitle());

        } else if (recognitionTemplet.getPoints() != 0) {
            // Points only: the reward box and centerView keep their layout visibility.
            pointFrame.setVisibility(View.VISIBLE);

            pointsView.setText(String.valueOf(recognitionTemplet.getPoints()));
            if (recognitionTemplet.getPoints() == 1) {
                pointsLabel.setText(activity.getString(StringResourceIds.point));
            } else {
                pointsLabel.setText(activity.getString(StringResourceIds.points));
            }
        } else if (recognitionTemplet.getReward() != null) {
            // Reward only, using the same image and title rules as the first branch.
            rewardFrame.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(recognitionTemplet.getReward().getImageUrl())) {
                ImageLoader.getInstance().loadImage(getContext(), recognitionTemplet.getReward().getImageUrl(), rewardImage);

                rewardTitle.setMaxLines(2);
                rewardTitle.setEllipsize(TextUtils.TruncateAt.END);
                rewardTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.BOTTOM;
                rewardTitle.setLayoutParams(params);
            } else {
                rewardImage.setImageDrawable(null);
                rewardTitle.setMaxLines(4);
                rewardTitle.setEllipsize(TextUtils.TruncateAt.END);
                rewardTitle.setGravity(Gravity.CENTER);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                rewardTitle.setLayoutParams(params);
            }

            //reward title
            if (!TextUtils.isEmpty(recognitionTemplet.getReward().getTitle())) {
                rewardTitle.setText(recognitionTemplet.getReward().getTitle());
            } else {
                rewardTitle.setText(recognitionTemplet.getTitle());
            }
        }
    }

    public final void bindTitle() {
        titleView.setText(recognitionTemplet.getTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.dialog_recognition_type, container, false);
        // A failure in bindViews is logged, and the view is returned bound as far as it got.
        try {
            bindViews();
        } catch (Exception e) {
            Utilities.Log(e);
        }

        return rootView;
    }

    public final void bindViews() throws Exception {
        recognitionImage = rootView.findViewById(ViewIds.ivRecognitionType);
        titleView = rootView.findViewById(ViewIds.tvTitle);
        captionView = rootView.findViewById(ViewIds.tvCaption);
        pointsView = rootView.findViewById(ViewIds.tvPoint);
        pointsLabel = rootView.findViewById(ViewIds.mTvPointLabel);
        rewardTitle = rootView.findViewById(ViewIds.tvRewardTitle);
        pointFrame = rootView.findViewById(ViewIds.rlPoint);
        rewardFrame = rootView.findViewById(ViewIds.rlReward);
        centerView = rootView.findViewById(ViewIds.centerView);
        closeButton = rootView.findViewById(ViewIds.ivClose);
        submitButton = rootView.findViewById(ViewIds.btnSubmit);
        rewardImage = rootView.findViewById(ViewIds.ivReward);

        // Tints the close icon with the theme's button background colour using multiply blending.
        closeButton.setColorFilter(ThemeHelper.getButtonBackgroundColor(activity), PorterDuff.Mode.MULTIPLY);

        closeButton.setOnClickListener(new ClickListenerWrapper(this));
        submitButton.setOnClickListener(new ClickListenerWrapper(this));
        // The reward box takes clicks in every branch that shows it, but onClick acts only when
        // the template has a reward.
        rewardFrame.setOnClickListener(new ClickListenerWrapper(this));

        ThemeHelper.setButtonColors(submitButton, ThemeHelper.getButtonBackgroundColor(getContext()), ThemeHelper.getButtonForegroundColor(getContext()));

        //binds
        bindAll();
    }

    /**
     * Each call writes different views, so their order does not matter. All of them need bindViews
     * to have found the views first.
     */
    public final void bindAll() throws Exception {
        loadImage();
        bindTitle();
        bindCaption();
        bindPointsAndReward();
    }

    @Override
    public void onClick(View view) {
        // Close and submit both dismiss first. Submit then passes the template back, which
        // requires recognitionListener to be set.
        if (view == closeButton) {
            dismiss();
        } else if (view == submitButton) {
            dismiss();
            recognitionListener.onRecognitionSubmitted(recognitionTemplet);
        } else if (view == rewardFrame) {
            // Opens the reward detail screen for this reward id, marked as opened from the menu
            // and with no claim button.
            if (recognitionTemplet != null && recognitionTemplet.getReward() != null) {
                Bundle args = new Bundle();
                args.putInt("EXTRA_REWARD_ID", recognitionTemplet.getReward().getId());
                args.putBoolean("EXTRA_REWARD_IS_FROM_MENU", true);
                args.putBoolean("EXTRA_SHOW_CLAIM_BUTTON", false);
                AppContentActivity.start(activity, AppContentActivity.ScreenType.REWARD_DETAILS, args);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Expands on show, when the sheet container already exists inside the dialog.
        dialog.setOnShowListener(dialogInterface -> {
            expandBottomSheet(dialogInterface);
        });

        return dialog;
    }

    /**
     * Setting the peek height to the full screen height and the state to expanded makes the sheet
     * open at full height rather than partly collapsed. The interface must be a BottomSheetDialog
     * whose layout holds the Material design_bottom_sheet container.
     */
    public static void expandBottomSheet(final DialogInterface dialogInterface) {
        //  Get the BottomSheetDialog
        BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
        // Get the bottom sheet view
        FrameLayout bottomSheet = dialog.findViewById(MaterialViewIds.design_bottom_sheet);
        //Behaviour of Bottom sheet
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height set to the full screen height
        bottomSheetBehavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        // expand the Bottom Sheet
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Implemented by the Activity passed to the constructor.
     */
    public interface RecognitionListener {
        void onRecognitionSubmitted(RecognitionTemplet recognitionTemplet);
    }
}
