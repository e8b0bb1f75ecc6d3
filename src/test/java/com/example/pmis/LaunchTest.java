/*
 * Robolectric tests of the splash screen's three routes. Signed out and online, it opens Login
 * after a delay. With a stored login session, it opens ConductorHome at once. Offline, it shows a
 * dialog whose negative button reveals the connect layout and whose positive button opens Wi-Fi
 * settings.
 */
package com.example.pmis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.example.pmis.Common.SessionManager;
import com.example.pmis.Conductor.ConductorHome;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTest {

    @Test
    public void signedOutAndOnlineTheSplashOpensLoginAfterFiveSeconds() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashScreen);
        // The two idle steps bracket the delay: nothing has started after 4.9 seconds, and Login
        // has started by 5.1.
        idleFor(4900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idleFor(200);
        assertTrue(next(splash) instanceof Login);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInTheSplashOpensHomeAtOnce() throws Exception {
        // Writes a login session straight into the "userLoginSession" store, the same store
        // LoginTest reads after signing in, so the splash finds a signed-in user.
        new SessionManager(RuntimeEnvironment.getApplication(), "userLoginSession")
                .createLoginSession("Jane Akello", "conductor", "", "3", "1", "", "", "", true, "token");
        Activity splash = launch();
        // There is no idle step here, so home must already be started when launch returns.
        assertEquals(ConductorHome.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheSplashAsksToConnect() throws Exception {
        // Clearing both the Wi-Fi and the mobile network info leaves no connection, and the dialog
        // is expected as soon as the splash launches.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        Activity splash = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // After the negative button, nothing starts even after six seconds; the connect layout is
        // shown instead.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(6000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.connectLayout).getVisibility());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // A second launch, still offline, tests the positive button, which opens Wi-Fi settings
        // and finishes the splash.
        splash = launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }
}
