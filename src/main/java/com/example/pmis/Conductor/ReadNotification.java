/*
 * Displays a single notification's text and sent time, both taken from the string extras
 * not_details and not_sent_at of the launching intent, under a toolbar with a back arrow.
 */
package com.example.pmis.Conductor;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.pmis.R;

import java.util.Objects;

import maes.tech.intentanim.CustomIntent;

public class ReadNotification extends AppCompatActivity {

    //initialise needed variables
    Toolbar toolbars;
    TextView notifications;
    TextView card_sent_ats;
    String notificationBody;
    String notificationTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_read_notification);

        //init variables
        toolbars = findViewById(R.id.includeNotifications);
        notifications = findViewById(R.id.notifications);
        card_sent_ats = findViewById(R.id.card_sent_ats);

        // getStringExtra returns null when an extra is absent, and setText then shows an empty
        // field.
        notificationBody = getIntent().getStringExtra("not_details");
        notificationTime = getIntent().getStringExtra("not_sent_at");

        notifications.setText(notificationBody);
        card_sent_ats.setText(notificationTime);

        //customize actionbar
        setSupportActionBar(toolbars);
        // The title comes from a string resource, so it follows the app's localisation.
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.message_head_notification);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        //method to go back to previous activity
        onBackArrowPressed();
    }

    private void onBackArrowPressed() {
        // The transition animation is set after onBackPressed so it applies to the closing of this
        // activity.
        toolbars.setNavigationOnClickListener(v -> {
            // your code to perform when user press back button
            //end current activity and go back to previous activity
            onBackPressed();
            CustomIntent.customType(ReadNotification.this, "right-to-left");
        });
    }
}
