/*
 * Shows the sales layout in a fullscreen window with a toolbar whose back arrow returns to
 * ConductorHome. The system back button only shows a message, and every finish runs a fade
 * transition before the activity closes.
 */
package com.example.pmis.Conductor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.pmis.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

import maes.tech.intentanim.CustomIntent;

public class Sales extends AppCompatActivity {

    Toolbar toolbars;

    /**
     * Every finish passes through here, including the one called by the toolbar arrow right after
     * its right-to-left transition.
     */
    @Override
    public void finish() {
        CustomIntent.customType(Sales.this,"fadein-to-fadeout");
        super.finish();
    }

    @Override
    public void onBackPressed() {

        // The toolbar arrow is the only way to leave this screen.
        Snackbar.make(findViewById(android.R.id.content), " Back button disabled, use in app navigation", Snackbar.LENGTH_LONG).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);

        //hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //toolbar
        toolbars = findViewById(R.id.includeInProfile);
        setSupportActionBar(toolbars);
        // An empty title leaves the toolbar showing only the back arrow.
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        //init methods
        onBackArrowPressed();

    }

    /**
     * Opens ConductorHome and finishes this activity, so Sales is not kept on the back stack.
     */
    private void onBackArrowPressed() {

        toolbars.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent back = new Intent(Sales.this, ConductorHome.class);
                startActivity(back);
                CustomIntent.customType(Sales.this,"right-to-left");
                finish();

            }
        });

    }
}
