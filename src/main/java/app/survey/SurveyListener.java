/*
 * Callback for the two survey dialog actions, each receiving the interaction details.
 */
package app.survey;

import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;

public interface SurveyListener {
  void onSubmission(InteractionDetailsModel details);

  void onSummary(InteractionDetailsModel details);
}
