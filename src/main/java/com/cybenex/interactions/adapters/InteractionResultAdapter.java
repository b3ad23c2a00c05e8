/*
 * Turns each parsed result entry into a three-line row of question, given answers and correct
 * answers. onBindViewHolder reads keys from the entry map and falls back to the parallel
 * userAnswers list by index. It hands answer values to titles, which flattens a map, a list or a
 * plain value into display text. Null constructor lists become empty lists, so getItemCount and
 * the lookups never fail on null.
 */
package com.cybenex.interactions.adapters;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows of a quiz result: each question's text with the answers the user gave and the correct
 * ones, the question coloured green when answered correctly and red otherwise. Items are the
 * parsed JSON maps of ActionHelper.parseResult ("RESULT_ARRAY"); the user's answers list
 * ("ANS_ARRAY") is kept for rows whose question carries no submitted answers.
 */
public class InteractionResultAdapter extends RecyclerView.Adapter<InteractionResultAdapter.ResultHolder> {

    private final List<?> questions;
    private final List<?> userAnswers;

    public InteractionResultAdapter(ArrayList questions, ArrayList userAnswers) {
        this.questions = questions != null ? questions : new ArrayList<>();
        this.userAnswers = userAnswers != null ? userAnswers : new ArrayList<>();
    }

    @NonNull
    @Override
    public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResultHolder(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
        Object item = questions.get(position);
        // An entry that is not a map is shown as its plain text, with no numbering or colour.
        if (!(item instanceof Map)) {
            holder.questionView.setText(String.valueOf(item));
            return;
        }
        Map<?, ?> question = (Map<?, ?>) item;
        holder.questionView.setText((position + 1) + ". " + valueOf(question.get("questionText")));
        // Either key may mark the answer right; a missing key, false, or a non-Boolean value such
        // as the string "true" counts as wrong.
        boolean correct = Boolean.TRUE.equals(question.get("isCorrect")) || Boolean.TRUE.equals(question.get("correct"));
        holder.questionView.setTextColor(correct ? Color.rgb(46, 125, 50) : Color.rgb(198, 40, 40));
        Object submitted = question.get("submittedAnswers");
        // The fallback pairs question N with userAnswers entry N, so both lists must be in the
        // same order; beyond the end of userAnswers the submitted value stays null and shows as
        // empty.
        if (submitted == null && position < userAnswers.size()) {
            submitted = userAnswers.get(position);
        }
        holder.answerView.setText(titles(submitted));
        // A correct answer needs no key, so the third line is set to empty; rows are recycled, and
        // clearing it removes text left by an earlier wrong answer.
        holder.correctView.setText(correct ? "" : titles(question.get("correctAnswers")));
    }

    private static String valueOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** The titles of a list of answer maps, one per line. */
    private static String titles(Object answers) {
        // For example, [{title: A}, "B"] gives "A\nB", a single map gives its title, and null
        // gives an empty string.
        if (answers instanceof Map) {
            return valueOf(((Map<?, ?>) answers).get("title"));
        }
        if (!(answers instanceof List)) {
            return valueOf(answers);
        }
        StringBuilder builder = new StringBuilder();
        for (Object answer : (List<?>) answers) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(answer instanceof Map ? valueOf(((Map<?, ?>) answer).get("title")) : valueOf(answer));
        }
        return builder.toString();
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public static class ResultHolder extends RecyclerView.ViewHolder {
        final TextView questionView;
        final TextView answerView;
        final TextView correctView;

        ResultHolder(LinearLayout row) {
            super(row);
            row.setOrientation(LinearLayout.VERTICAL);
            // This is 12 dp in pixels, cast down: on a density 2.0 screen the padding is 24 px.
            int padding = (int) (12 * row.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            questionView = new TextView(row.getContext());
            answerView = new TextView(row.getContext());
            correctView = new TextView(row.getContext());
            row.addView(questionView);
            row.addView(answerView);
            row.addView(correctView);
        }
    }
}
