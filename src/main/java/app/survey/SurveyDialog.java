/*
 * Modal dialog that offers a submission or a summary action for one interaction and hands the
 * chosen action back through a listener. onCreate sets the untitled layout, makes the dialog
 * non-cancelable and then calls initViews, which looks up the views, themes them and routes their
 * clicks to onClick. onClick tells the listener which action was picked and closes the dialog,
 * while the close icon dismisses it without a callback.
 */
package app.survey;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;

import app.res.LayoutIds;
import app.res.ViewIds;

import app.theme.ThemeHelper;

import app.util.ClickListenerWrapper;

public class SurveyDialog extends Dialog implements
    View.OnClickListener {

  public Activity activity;
  public ImageView closeButton;
  public RelativeLayout titleLayout;
  public TextView titleText;
  public Button submitButton;
  public Button summaryButton;
  public SurveyListener listener;
  public InteractionDetailsModel details;
  public LinearLayout summaryLayout;
  public ImageView summaryIcon;
  public TextView summaryText;
  public LinearLayout submissionLayout;
  public ImageView submissionIcon;
  public TextView submissionText;

  /**
   * The details may be null; initViews then hides the title, and the listener receives null.
   */
  public SurveyDialog(Activity activity,
      SurveyListener listener, InteractionDetailsModel details) {
    super(activity);
    this.activity = activity;
    this.listener = listener;
    this.details = details;

  }

  /**
   * Must run after setContentView, since every lookup here goes through the dialog's content view.
   */
  public final void initViews() {
    closeButton = findViewById(ViewIds.ivImageClose);
    closeButton.setOnClickListener(new ClickListenerWrapper(this));

    titleLayout = findViewById(ViewIds.titleLayout);
    titleText = findViewById(ViewIds.titleTextView);
    submitButton = findViewById(ViewIds.btnSubmission);
    summaryButton = findViewById(ViewIds.btnSummary);
    summaryLayout  = findViewById(ViewIds.llSummary);
    summaryIcon = findViewById(ViewIds.ivSummary);
    summaryText = findViewById(ViewIds.tvSummary);
    submissionLayout  = findViewById(ViewIds.llSubmission);
    submissionIcon = findViewById(ViewIds.ivSubmission);
    submissionText = findViewById(ViewIds.tvSubmission);
    submitButton.setOnClickListener(new ClickListenerWrapper(this));
    summaryButton.setOnClickListener(new ClickListenerWrapper(this));
    // The buttons are hidden, so the outlined submission and summary layouts are the visible
    // targets; each button and its layout lead to the same action in onClick.
    submitButton.setVisibility(View.GONE);
    summaryButton.setVisibility(View.GONE);

    summaryLayout.setOnClickListener(new ClickListenerWrapper(this));
    submissionLayout.setOnClickListener(new ClickListenerWrapper(this));

    titleLayout
        .setBackgroundColor(ThemeHelper.getToolbarBackgroundColor(getContext()));
    titleText.setTextColor(ThemeHelper.getToolbarForegroundColor(getContext()));
    closeButton.setColorFilter(ThemeHelper.getToolbarForegroundColor(getContext()));
    ThemeHelper.setButtonColors(submitButton,
        ThemeHelper.getButtonBackgroundColor(getContext()),
        ThemeHelper.getButtonForegroundColor(getContext()));
    ThemeHelper.setButtonColors(summaryButton,
        ThemeHelper.getButtonBackgroundColor(getContext()),
        ThemeHelper.getButtonForegroundColor(getContext()));

    // The layout outlines, icons and labels all take the button background colour from the
    // activity's theme.
    ThemeHelper.setBackgroundStrokeColor(summaryLayout,ThemeHelper.getButtonBackgroundColor(activity));
    ThemeHelper.setBackgroundStrokeColor(submissionLayout,ThemeHelper.getButtonBackgroundColor(activity));
    summaryIcon.setColorFilter(ThemeHelper.getButtonBackgroundColor(activity));
    submissionIcon.setColorFilter(ThemeHelper.getButtonBackgroundColor(activity));
    summaryText.setTextColor(ThemeHelper.getButtonBackgroundColor(activity));
    submissionText.setTextColor(ThemeHelper.getButtonBackgroundColor(activity));

    if (details != null && !TextUtils.isEmpty(details.getTitle())) {
      titleText.setText(details.getTitle());
      titleText.setVisibility(View.VISIBLE);
    } else {
      titleText.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View view) {
    // Views are matched by identity against the stored fields, so onClick works only after
    // initViews has assigned them.
    if (view == closeButton) {
      dismiss();
    } else if (view == submitButton||view == submissionLayout) {
      // Without a listener the choice is ignored and the dialog stays open.
      if (listener != null) {
        listener.onSubmission(details);
        dismiss();
      }
    } else if (view == summaryButton||view == summaryLayout) {
      if (listener != null) {
        listener.onSummary(details);
        dismiss();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The feature request has to come before setContentView, which Android requires for window
    // features.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(LayoutIds.survey_dialog);

    // Back presses and outside touches cannot close the dialog, so within this class it closes
    // through the close icon or a chosen action.
    setCancelable(false);

    // Empty hook invoked before the views are looked up.
    onPrepare();

    // Initialize views
    initViews();
  }

  public final void onPrepare() {
  }
}
