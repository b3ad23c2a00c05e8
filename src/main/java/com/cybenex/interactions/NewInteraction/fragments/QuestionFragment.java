/*
 * Builds one survey question page in code and records the user's input on that question's answer
 * submission. onCreateView reads its position from the arguments, takes the matching question from
 * the activity-scoped SurveyViewModel, and adds the widgets that fit the question type, plus the
 * navigation buttons. Every widget writes straight into the submission returned by getSubmission.
 * That submission is created on first use and stored on the question, so answers survive the page
 * being rebuilt and reach whoever reads the survey from the view model. The next button first
 * copies any picked file onto the answer, then blocks an unanswered mandatory question, and only
 * then calls the host.
 */
package com.cybenex.interactions.NewInteraction.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.cybenex.interactions.NewInteraction.customview.InteractionUploadMediaView;
import com.cybenex.interactions.NewInteraction.models.AnswerModel;
import com.cybenex.interactions.NewInteraction.models.AnswerSubmissionModel;
import com.cybenex.interactions.NewInteraction.models.QuestionModel;

import java.util.ArrayList;

import app.res.StringResourceIds;

import survey.QuestionType;

import viewmodel.SurveyViewModel;

/**
 * One page of the survey pager: shows a question and writes the user's answer into the
 * question's AnswerSubmissionModel. The question is read from the survey held by the host
 * activity's SurveyViewModel, so the answers given here are the ones the activity submits.
 * Previous/next/submit are passed to the host through SurveyPageListener.
 */
public class QuestionFragment extends Fragment {

    /** The survey screen hosting the question pages. */
    public interface SurveyPageListener {
        /**
         * Only offered from pages after the first.
         */
        void goToPreviousPage();

        void goToNextPage();

        /**
         * Called instead of goToNextPage when the page was created as the last one.
         */
        void startSubmission();
    }

    private static final String EXTRA_POSITION = "extra_position";
    private static final String EXTRA_IS_LAST = "extra_is_last";

    /**
     * Index into the survey's question list. It also decides whether a previous button is shown.
     */
    private int position;
    private boolean isLast;
    /**
     * Null when the view model has no survey or the position is past its end. The page then shows
     * only the navigation.
     */
    private QuestionModel question;
    private SurveyPageListener listener;
    /** The picker of a media question: its picked file becomes the answer. */
    private InteractionUploadMediaView mediaView;
    /** Whether the current picker has put a file on the answer since it was created. */
    private boolean mediaKeptFromView;

    /**
     * The values go into the arguments so a recreated page gets them back; onCreateView reads
     * them.
     */
    public static QuestionFragment newInstance(int position, boolean isLast) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_POSITION, position);
        bundle.putBoolean(EXTRA_IS_LAST, isLast);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not a SurveyPageListener leaves listener null, and the navigation buttons
        // then do nothing.
        if (context instanceof SurveyPageListener) {
            listener = (SurveyPageListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            position = getArguments().getInt(EXTRA_POSITION);
            isLast = getArguments().getBoolean(EXTRA_IS_LAST);
        }
        // Scoped to the activity, so every page and the activity share one view model and one
        // survey object.
        SurveyViewModel viewModel = ViewModelProviders.of(requireActivity()).get(SurveyViewModel.class);
        // Guards against a missing survey, a missing question list, or a position beyond the end
        // of that list.
        if (viewModel.getInteraction() != null && viewModel.getInteraction().getAllQuestions() != null
                && position < viewModel.getInteraction().getAllQuestions().size()) {
            question = viewModel.getInteraction().getAllQuestions().get(position);
        }

        Context context = requireContext();
        ScrollView scrollView = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at density 3.0 this is 48 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        scrollView.addView(content);

        if (question != null) {
            TextView questionText = new TextView(context);
            questionText.setText(question.getQuestionText());
            questionText.setTextSize(18);
            content.addView(questionText);
            if (!TextUtils.isEmpty(question.getHint())) {
                TextView hintText = new TextView(context);
                hintText.setText(question.getHint());
                content.addView(hintText);
            }
            addAnswerViews(context, content);
        }
        // Navigation is added even when no question was found, so the user can still move on.
        addNavigation(context, content);
        return scrollView;
    }

    private AnswerSubmissionModel getSubmission() {
        // Created on first use with the question's id and stored on the question, so later calls
        // and other readers of the survey get this same object.
        AnswerSubmissionModel submission = question.getAnswerSubmission();
        if (submission == null) {
            submission = new AnswerSubmissionModel();
            submission.setQuestionId(question.getId());
            question.setAnswerSubmission(submission);
        }
        return submission;
    }

    private void addAnswerViews(Context context, LinearLayout content) {
        int type = question.getQuestionType();
        // Single-choice types share radio buttons. List types share checkboxes but store their ids
        // in different lists (see getIds). Types with no branch here, such as INFO, get no answer
        // widget.
        if (type == QuestionType.SINGLE_CHOICE || type == QuestionType.DROPDOWN || type == QuestionType.CHOICE_WITH_COMMENT) {
            addSingleChoice(context, content);
        } else if (type == QuestionType.MULTIPLE_CHOICE || type == QuestionType.OPTION_LIST
                || type == QuestionType.ITEM_LIST || type == QuestionType.CHOICE_LIST) {
            addMultipleChoice(context, content, type);
        } else if (type == QuestionType.RATING_WITH_COMMENT) {
            addRating(context, content);
        } else if (type == QuestionType.MEDIA) {
            mediaView = new InteractionUploadMediaView(requireActivity(), null);
            // A new picker has not yet put anything on the answer, even if an earlier picker on
            // this page did.
            mediaKeptFromView = false;
            mediaView.setSubType(question.getQuestionSubType());
            // A document question asks for storage access through this page (pickDocument).
            mediaView.setBaseFragment(this);
            mediaView.refresh();
            content.addView(mediaView);
        }
        // The two comment types always get a comment box. Any other question gets one only when
        // the question asks for it.
        if (type == QuestionType.RATING_WITH_COMMENT || type == QuestionType.CHOICE_WITH_COMMENT || question.isIncludeComment()) {
            addComment(context, content);
        }
    }

    /** Storage access granted: the media view opens its document picker. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and the request code is passed on unchanged.
        if (mediaView != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mediaView.onStorageResult(requestCode);
        }
    }

    private void addSingleChoice(Context context, LinearLayout content) {
        if (question.getAnswers() == null) {
            return;
        }
        // The group keeps one button checked. Each button needs a distinct id, which
        // generateViewId supplies, for the group to uncheck the others.
        RadioGroup group = new RadioGroup(context);
        ArrayList<Integer> selected = getSubmission().getAnswerIds();
        for (final AnswerModel answer : question.getAnswers()) {
            RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setText(answer.getTitle());
            group.addView(button);
            // The saved choice is restored before the listener is attached, so restoring it does
            // not write back to the submission.
            if (selected != null && selected.contains(answer.getId())) {
                button.setChecked(true);
            }
            button.setOnCheckedChangeListener((view, checked) -> {
                // Only the newly checked button writes, replacing the answer with its single id.
                // The uncheck event of the previous button is ignored.
                if (checked) {
                    ArrayList<Integer> ids = new ArrayList<>();
                    ids.add(answer.getId());
                    getSubmission().setAnswerIds(ids);
                }
            });
        }
        content.addView(group);
    }

    private void addMultipleChoice(Context context, LinearLayout content, final int type) {
        if (question.getAnswers() == null) {
            return;
        }
        for (final AnswerModel answer : question.getAnswers()) {
            CheckBox box = new CheckBox(context);
            box.setText(answer.getTitle());
            // Read for each box from the list that matches the type, so every box reflects the
            // saved selection.
            ArrayList<Integer> current = getIds(type);
            box.setChecked(current != null && current.contains(answer.getId()));
            box.setOnCheckedChangeListener((view, checked) -> {
                ArrayList<Integer> ids = getIds(type);
                if (ids == null) {
                    ids = new ArrayList<>();
                }
                // Removing first avoids duplicates: ids [4] with box 7 checked become [4, 7], and
                // then unchecking 4 gives [7]. Integer.valueOf makes this remove the value, not
                // the element at that index.
                ids.remove(Integer.valueOf(answer.getId()));
                if (checked) {
                    ids.add(answer.getId());
                }
                // Written back because the list may have been newly created above.
                setIds(type, ids);
            });
            content.addView(box);
        }
    }

    /**
     * OPTION_LIST, ITEM_LIST and CHOICE_LIST each have their own id list, and every other type
     * uses the answer ids. setIds must map the types the same way.
     */
    private ArrayList<Integer> getIds(int type) {
        AnswerSubmissionModel submission = getSubmission();
        if (type == QuestionType.OPTION_LIST) {
            return submission.getOptionIds();
        } else if (type == QuestionType.ITEM_LIST) {
            return submission.getItemIds();
        } else if (type == QuestionType.CHOICE_LIST) {
            return submission.getChoiceIds();
        }
        return submission.getAnswerIds();
    }

    private void setIds(int type, ArrayList<Integer> ids) {
        AnswerSubmissionModel submission = getSubmission();
        if (type == QuestionType.OPTION_LIST) {
            submission.setOptionIds(ids);
        } else if (type == QuestionType.ITEM_LIST) {
            submission.setItemIds(ids);
        } else if (type == QuestionType.CHOICE_LIST) {
            submission.setChoiceIds(ids);
        } else {
            submission.setAnswerIds(ids);
        }
    }

    /** A rating is one of scaleMin..scaleMax, sent as the single answer id. */
    private void addRating(Context context, LinearLayout content) {
        RadioGroup group = new RadioGroup(context);
        group.setOrientation(RadioGroup.HORIZONTAL);
        ArrayList<Integer> selected = getSubmission().getAnswerIds();
        // The range is inclusive: scaleMin 1 and scaleMax 5 give five buttons, 1 to 5. If scaleMin
        // is above scaleMax, no buttons are shown.
        for (int value = question.getScaleMin(); value <= question.getScaleMax(); value++) {
            final int rating = value;
            RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setText(String.valueOf(rating));
            group.addView(button);
            // Restored before the listener is set, as in addSingleChoice.
            if (selected != null && selected.contains(rating)) {
                button.setChecked(true);
            }
            button.setOnCheckedChangeListener((view, checked) -> {
                if (checked) {
                    ArrayList<Integer> ids = new ArrayList<>();
                    ids.add(rating);
                    getSubmission().setAnswerIds(ids);
                }
            });
        }
        content.addView(group);
    }

    private void addComment(Context context, LinearLayout content) {
        EditText comment = new EditText(context);
        comment.setHint(StringResourceIds.comment);
        // Set before the watcher is added, so restoring the saved text does not fire it.
        comment.setText(getSubmission().getComment());
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored untrimmed on every edit; isAnswered treats any non-empty text as an
                // answer.
                getSubmission().setComment(s.toString());
            }
        });
        content.addView(comment);
    }

    /**
     * Puts the picked file (image or video, audio, document) on the answer. A newly picked file has
     * media id 0 until SurveyActivity uploads it; no file leaves nothing to upload.
     */
    private void keepPickedMedia() {
        String path = null;
        // Checked in this order, and only the first item is used, so a picked image or video wins
        // over audio, and audio wins over a document.
        if (mediaView.getMedia() != null && !mediaView.getMedia().isEmpty()) {
            path = mediaView.getMedia().get(0).getPath();
        } else if (mediaView.getAudio() != null && !mediaView.getAudio().isEmpty()) {
            path = mediaView.getAudio().get(0).getPath();
        } else if (mediaView.getAttachment() != null && !mediaView.getAttachment().isEmpty()) {
            path = mediaView.getAttachment().get(0).getPath();
        }
        // If this picker never supplied a file, an empty picker leaves the submission alone, so a
        // file kept before the page was rebuilt is not cleared.
        if (path == null && !mediaKeptFromView) {
            return;
        }
        // Once this picker has supplied a file, a later empty state of the same picker clears it
        // from the answer.
        mediaKeptFromView = path != null;
        AnswerSubmissionModel submission = getSubmission();
        // Only a changed path resets the media id. The same path keeps any id it already has, a
        // new path gets 0, and a removed file gets null.
        if (!TextUtils.equals(path, submission.getFilePath())) {
            submission.setFilePath(path);
            submission.setMediaId(path != null ? 0 : null);
        }
    }

    private boolean isAnswered() {
        // Pages without a question and information questions never block navigation.
        if (question == null || question.getQuestionType() == QuestionType.INFO) {
            return true;
        }
        // Read directly rather than through getSubmission, because a question with no submission
        // has no answer yet.
        AnswerSubmissionModel submission = question.getAnswerSubmission();
        if (submission == null) {
            return false;
        }
        ArrayList<Integer> ids = getIds(question.getQuestionType());
        // Any one of the type's ids, a comment, a file path or a signature is enough.
        return (ids != null && !ids.isEmpty()) || !TextUtils.isEmpty(submission.getComment())
                || !TextUtils.isEmpty(submission.getFilePath()) || !TextUtils.isEmpty(submission.getSignature());
    }

    private void addNavigation(Context context, LinearLayout content) {
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The first page has no previous button.
        if (position > 0) {
            Button previous = new Button(context);
            previous.setText(StringResourceIds.previous);
            previous.setOnClickListener(v -> {
                if (listener != null) {
                    listener.goToPreviousPage();
                }
            });
            buttons.addView(previous);
        }
        Button next = new Button(context);
        // The last page's button submits instead of moving on.
        next.setText(isLast ? StringResourceIds.submit : StringResourceIds.next);
        next.setOnClickListener(v -> {
            // Copied first so that a file picked on this page counts for the mandatory check
            // below.
            if (mediaView != null) {
                keepPickedMedia();
            }
            // A mandatory question must be answered before moving on or submitting.
            if (question != null && question.isMandatory() && !isAnswered()) {
                Toast.makeText(context, StringResourceIds.err_survey_submmission, Toast.LENGTH_SHORT).show();
                return;
            }
            // Without a listener, nothing happens after a passing check.
            if (listener != null) {
                if (isLast) {
                    listener.startSubmission();
                } else {
                    listener.goToNextPage();
                }
            }
        });
        buttons.addView(next);
        content.addView(buttons);
    }
}
