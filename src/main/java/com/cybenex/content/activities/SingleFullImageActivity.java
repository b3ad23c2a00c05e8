/*
 * start builds the launch intent with the url extra. onCreate makes a single ImageView the whole
 * content, loads that url into it with Glide and finishes on a tap.
 */
package com.cybenex.content.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/** One image shown full screen on black; a tap anywhere closes it. */
public class SingleFullImageActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "extra_url";

    public static void start(Activity activity, String url) {
        // A null activity or an empty url opens nothing.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        activity.startActivity(new Intent(activity, SingleFullImageActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> finish());
        setContentView(imageView);
        // Glide.with(this) ties the load to this activity's lifecycle, so the load is dropped when
        // the activity is destroyed.
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_URL)).into(imageView);
    }
}
