/*
 * Chooses the first screen after a connectivity check: a stored login session opens ConductorHome
 * at once, and otherwise Login opens after a fixed delay. When offline, only a connection alert is
 * shown and nothing is scheduled.
 */
package com.example.pmis;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.pmis.Common.SessionManager;
import com.example.pmis.Conductor.ConductorHome;

import java.util.HashMap;

import maes.tech.intentanim.CustomIntent;

public class SplashScreen extends AppCompatActivity {
    /**
     * Delay in milliseconds before Login opens; 5000 means five seconds.
     */
    private static int SPLASH_SCREEN = 5000;
    LinearLayout connectLayout;
    /**
     * Created while the activity is constructed on the main thread, so the delayed runnable runs
     * on that thread; it is kept as a field so onDestroy can cancel it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onStart() {
        super.onStart();
        CustomIntent.customType(this,"fadein-to-fadeout");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_screen);

        setValuesFromSession();

        connectLayout = findViewById(R.id.connectLayout);

        // When offline, init is skipped entirely, so the session is not checked and no navigation
        // happens until the app is started again.
        if(!isConnected(SplashScreen.this)){
            showConnectionError();
        }
        else{
            init();
        }
    }

    /**
     * A valid session skips the delay and finishes the splash so back does not return to it;
     * without one, the delayed jump to Login is scheduled.
     */
    private void init() {
        SessionManager sessionManager = new SessionManager(this, "userLoginSession");
        if (sessionManager.checkLoginStatus()) {
            startActivity(new Intent(SplashScreen.this, ConductorHome.class));
            CustomIntent.customType(this,"fadein-to-fadeout");
            finish();
        } else {
            splashScreen();
        }
    }

    private void setValuesFromSession() {
        SessionManager sessionManager = new SessionManager(this, "userLoginSession");
        HashMap<String, String> userDetails = sessionManager.getUserDetailsFromSession();

        String fullName = userDetails.get("fullName");
    }

    //SPLASH SCREEN (AUTOMATIC PAGE LOAD)
    private void splashScreen() {
        // The runnable opens Login and finishes the splash, so Login becomes the bottom screen of
        // the task.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(SplashScreen.this, Login.class);
                startActivity(intent);
                CustomIntent.customType(SplashScreen.this,"fadein-to-fadeout");
                finish();
            }
        }, SPLASH_SCREEN);

    }

    /**
     * Leaving the splash within the delay cancels the pending Login.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token matches every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns true only when Wi-Fi or mobile reports connected; a null NetworkInfo means the
     * device lacks that network type.
     */
    private boolean isConnected(SplashScreen splashScreen) {
        ConnectivityManager cm = (ConnectivityManager) splashScreen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiConn = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileConn = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((wifiConn != null && wifiConn.isConnected()) || (mobileConn != null && mobileConn.isConnected())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Connect opens Wi-Fi settings and finishes the splash; Cancel reveals connectLayout and
     * leaves the splash on screen with no navigation pending.
     */
    private void showConnectionError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("No internet connection")
                .setCancelable(false)
                .setPositiveButton("Connect", (dialog, id) -> {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    connectLayout.setVisibility(View.GONE);
                    finish();
                }).setNegativeButton("Cancel", (dialog, id) -> {
            connectLayout.setVisibility(View.VISIBLE);
        });
        final AlertDialog alert = builder.create();
        alert.setOnShowListener(dialog -> {
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorDanger));
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorStartBtn));
        });
        alert.show();
    }
}
