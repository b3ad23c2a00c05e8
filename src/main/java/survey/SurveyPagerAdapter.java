/*
 * Each page is created on demand from its position alone. The question list is used only to count
 * the pages, so each QuestionFragment has to find its question by index. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed state.
 */
package survey;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cybenex.interactions.NewInteraction.fragments.QuestionFragment;
import com.cybenex.interactions.NewInteraction.models.QuestionModel;

import java.util.List;

/**
 * One QuestionFragment page per survey question; the last page submits.
 */
public class SurveyPagerAdapter extends FragmentStatePagerAdapter {

    private final List<QuestionModel> questions;

    public SurveyPagerAdapter(FragmentManager fragmentManager, List<QuestionModel> questions) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.questions = questions;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Only the final index gets true; with 4 questions, page 3 is the submitting one.
        return QuestionFragment.newInstance(position, position == getCount() - 1);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return questions != null ? questions.size() : 0;
    }
}
