package com.cybenex.app.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.app.fragments.TermsAndConditionsFragment;

/**
 * Shows the terms of service before the dashboard can be used. The terms screen ends this
 * activity: RESULT_OK once the user accepts, RESULT_CANCELED when skipped (the caller then signs
 * the user out). Back counts as skipping.
 */
public class TermsOfServiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on the first create. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // The terms screen builds its view model from its arguments: the intent's extras.
            TermsAndConditionsFragment fragment = new TermsAndConditionsFragment();
            // Without extras the fragment gets an empty bundle, never null arguments.
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so that back is reported as a skip.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
