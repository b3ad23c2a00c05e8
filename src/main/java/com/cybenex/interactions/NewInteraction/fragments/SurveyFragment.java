/*
 * Shows the submissions to one survey as a scrolling list under the survey title, building every
 * view in code. onCreateView reads the survey id and title from the arguments, builds the layout,
 * then starts loadSubmissions. On the main thread, the response fills the submissions list, which
 * SubmissionAdapter reads for each row. A progress bar sits over the list until the request ends
 * either way; an empty result or an error shows a message in its place. Pending requests are
 * cleared in onDestroyView, so a late response does not reach views that are gone.
 */
package com.cybenex.interactions.NewInteraction.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.interactions.NewInteraction.models.AnswerModel;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.models.QuestionModel;
import com.cybenex.interactions.NewInteraction.models.SubmissionModel;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

import api.ApiClient;

import app.res.StringResourceIds;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The submissions made to a survey (GET forms/{id}/submissions): for each, who submitted it and
 * when, and every question with the answers given. Opened with the survey ("survey_details") or
 * with its id and title.
 */
public class SurveyFragment extends Fragment {

    /**
     * Argument keys: a parcelled survey under EXTRA_SURVEY wins over the separate id and title
     * keys.
     */
    private static final String EXTRA_SURVEY = "survey_details";
    private static final String EXTRA_SURVEY_ID = "extra_survey_id";
    private static final String EXTRA_TITLE = "extra_label";

    /**
     * Owned by the fragment and read directly by the adapter, so it must only change on the main
     * thread, followed by a notify call.
     */
    private final ArrayList<SubmissionModel> submissions = new ArrayList<>();
    /**
     * Cleared rather than disposed in onDestroyView, so the same container still accepts the
     * request started when the view is created again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private SubmissionAdapter adapter;
    private ProgressBar progressBar;
    private TextView messageView;

    public static SurveyFragment newInstance(Bundle bundle) {
        SurveyFragment fragment = new SurveyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static SurveyFragment newInstance(int surveyId, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SURVEY_ID, surveyId);
        bundle.putString(EXTRA_TITLE, title);
        return newInstance(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        // With no arguments the request still goes out, for survey id 0 with no title.
        int surveyId = 0;
        String title = null;
        if (getArguments() != null) {
            InteractionDetailsModel survey = getArguments().getParcelable(EXTRA_SURVEY);
            if (survey != null) {
                surveyId = survey.getId();
                title = survey.getTitle();
            } else {
                surveyId = getArguments().getInt(EXTRA_SURVEY_ID);
                title = getArguments().getString(EXTRA_TITLE);
            }
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        // 16dp turned into pixels, for example density 2.0 gives 32 px; the cast drops any
        // fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, 0);
        titleView.setTextSize(20);
        titleView.setText(title);
        content.addView(titleView);
        FrameLayout frame = new FrameLayout(context);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SubmissionAdapter();
        list.setAdapter(adapter);
        frame.addView(list);
        progressBar = new ProgressBar(context);
        // Centred over the list and visible from the start, so it shows until the first response
        // or error hides it.
        frame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        messageView = new TextView(context);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setVisibility(View.GONE);
        frame.addView(messageView);
        // Height 0 with weight 1 lets the frame take all the height left below the title.
        content.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Runs on every view creation, so returning to the fragment reloads the list.
        loadSubmissions(surveyId, title);
        return content;
    }

    private void loadSubmissions(int surveyId, final String title) {
        // The call runs on the io scheduler and its result is handled on the main thread, because
        // the callbacks touch views; the empty map sends no extra query values.
        disposables.add(ApiClient.getInstance().getSubmissions(surveyId, new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    progressBar.setVisibility(View.GONE);
                    // Clearing before adding makes a reload replace the old rows; a failed
                    // response, a null response or null data leaves the list empty.
                    submissions.clear();
                    if (response != null && response.isSuccess() && response.getData() != null) {
                        submissions.addAll(response.getData());
                    }
                    adapter.notifyDataSetChanged();
                    if (submissions.isEmpty()) {
                        // The title is put into the empty message, with "" in its place when there
                        // is none.
                        messageView.setText(getString(StringResourceIds.empty_message, title == null ? "" : title));
                        messageView.setVisibility(View.VISIBLE);
                    }
                }, throwable -> {
                    // On error the list keeps whatever it showed before, and only the connection
                    // message is added.
                    progressBar.setVisibility(View.GONE);
                    Utilities.Log(throwable);
                    messageView.setText(StringResourceIds.connection_issue);
                    messageView.setVisibility(View.VISIBLE);
                }));
    }

    @Override
    public void onDestroyView() {
        // Dropping the subscription here stops a response from arriving after the views built in
        // onCreateView are released.
        disposables.clear();
        super.onDestroyView();
    }

    private class SubmissionAdapter extends RecyclerView.Adapter<SubmissionAdapter.SubmissionHolder> {

        @NonNull
        @Override
        public SubmissionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SubmissionHolder(new LinearLayout(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull SubmissionHolder holder, int position) {
            SubmissionModel submission = submissions.get(position);
            String by = submission.getSubmittedBy() != null ? submission.getSubmittedBy().getDisplayName() : "";
            // With a display name the header reads name, " - ", then the date; with no submitter
            // or an empty name it is only the date.
            holder.headerView.setText(TextUtils.isEmpty(by) ? submission.getSubmittedOn() : by + " - " + submission.getSubmittedOn());
            StringBuilder answers = new StringBuilder();
            if (submission.getQuestions() != null) {
                for (QuestionModel question : submission.getQuestions()) {
                    // Each question takes one line and each of its answers a line below it,
                    // indented two spaces, so one question with answers A and B gives "question\n
                    // A\n  B".
                    answers.append(question.getQuestionText()).append('\n');
                    if (question.getSubmittedAnswers() != null) {
                        for (AnswerModel answer : question.getSubmittedAnswers()) {
                            answers.append("  ").append(answer.getTitle()).append('\n');
                        }
                    }
                }
            }
            // trim removes the newline left after the last line; a submission with no questions
            // shows empty text.
            holder.answersView.setText(answers.toString().trim());
        }

        @Override
        public int getItemCount() {
            return submissions.size();
        }

        private class SubmissionHolder extends RecyclerView.ViewHolder {
            final TextView headerView;
            final TextView answersView;

            SubmissionHolder(LinearLayout row) {
                super(row);
                row.setOrientation(LinearLayout.VERTICAL);
                int padding = (int) (16 * row.getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding, padding, padding);
                // RecyclerView needs its own LayoutParams type here; MATCH_PARENT makes each row
                // span the list's width.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                headerView = new TextView(row.getContext());
                headerView.setTextSize(16);
                answersView = new TextView(row.getContext());
                row.addView(headerView);
                row.addView(answersView);
            }
        }
    }
}
