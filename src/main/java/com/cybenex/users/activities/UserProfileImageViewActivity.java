package com.cybenex.users.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows one image full screen on black ("extra_image_url": a web address or a local file path),
 * fitted to the screen; a tap closes it.
 */
public class UserProfileImageViewActivity extends AppCompatActivity {

    public static final String EXTRA_IMAGE_URL = "extra_image_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Some themes supply no action bar, so it is hidden only when there is one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A tap closes the screen and runs the reverse shared-element transition when one opened
        // it.
        imageView.setOnClickListener(v -> supportFinishAfterTransition());
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String url = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        // Without the extra the screen stays plain black, and a tap still closes it.
        if (url != null) {
            Glide.with(this).load(url).into(imageView);
        }
    }
}
