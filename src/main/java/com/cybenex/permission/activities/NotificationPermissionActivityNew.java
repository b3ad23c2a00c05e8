package com.cybenex.permission.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import app.res.StringResourceIds;

/**
 * Asks the user to turn on notifications for the app: "allow" opens the system notification
 * settings of the app, "later" closes the screen. Coming back with notifications on closes it
 * too.
 */
public class NotificationPermissionActivityNew extends AppCompatActivity {

    private boolean settingsOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(StringResourceIds.enable_notification);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView message = new TextView(this);
        message.setText(StringResourceIds.enable_notification_message);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, padding / 2, 0, padding);
        root.addView(message);

        Button allow = new Button(this);
        allow.setText(StringResourceIds.allow);
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsOpened = true;
                startActivity(buildSettingsIntent());
            }
        });
        root.addView(allow);

        Button later = new Button(this);
        later.setText(StringResourceIds.later);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(later);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (settingsOpened && NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            finish();
        }
    }

    private Intent buildSettingsIntent() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(android.net.Uri.fromParts("package", getPackageName(), null));
        }
        return intent;
    }
}
