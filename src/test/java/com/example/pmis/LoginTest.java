/*
 * Robolectric tests of the Login screen. They cover its empty-field checks, the offline dialog, a
 * wrong password, an account of another app, and a first login that must reset its password. A
 * good sign-in is checked through what it stores in the SessionManager and UuidManager stores and
 * through the screens it opens.
 */
package com.example.pmis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.pmis.Common.SessionManager;
import com.example.pmis.Common.UuidManager;
import com.example.pmis.Conductor.ConductorHome;
import com.example.pmis.Helpers.DecodeJWT;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

public class LoginTest extends AppTest {

    @Test
    public void registrationOnShowsTheDeviceRegistration() throws Exception {
        // The registration view appears asynchronously, so the test waits for it instead of
        // checking once.
        Login login = start(Login.class);
        await(() -> login.findViewById(R.id.deviceRegister).getVisibility() == View.VISIBLE);
    }

    @Test
    public void signingInStoresTheSessionFromTheTokenAndProfileAndOpensHome() throws Exception {
        ConductorHome home = signIn("conductor", "park2026");
        // The session is read back under "userLoginSession", the store name the app writes to.
        HashMap<String, String> stored = new SessionManager(home, "userLoginSession").getUserDetailsFromSession();
        assertEquals("1", stored.get("id"));
        // The stored token is checked by decoding it: its user id is expected to be "1" and its
        // app type "CONDUCTOR".
        assertEquals("1", DecodeJWT.decoded(stored.get("token")));
        assertEquals("CONDUCTOR", DecodeJWT.decodedApp(stored.get("token")));
        assertEquals("Jane Akello", stored.get("fullName"));
        assertEquals("conductor", stored.get("username"));
        assertEquals("3", stored.get("role"));
        // The device gets an id of 32 upper-case hex digits, kept in its own "assignedUuid" store.
        assertTrue(new UuidManager(home, "assignedUuid").getUuidFromSession().get("assignedUuid").matches("[0-9A-F]{32}"));
    }

    @Test
    public void emptyFieldsAreCheckedUsernameFirst() throws Exception {
        Login login = start(Login.class);
        // The username is validated first: with both fields empty only its error shows, and the
        // password error appears once a username is typed. The field error and the snackbar are
        // worded differently.
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Please enter username", ((TextView) login.findViewById(R.id.username)).getError().toString());
        assertSnackbar(login, "Please enter a username");

        type(login, R.id.username, "conductor");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Please enter password", ((TextView) login.findViewById(R.id.password)).getError().toString());
        assertSnackbar(login, "Please enter a password");
    }

    @Test
    public void offlineTheLoginOnlyOffersToConnect() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both networks cleared, signing in shows the "No internet connection" alert.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        tapSignIn("conductor", "park2026");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        assertEquals("No internet connection", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        Login login = tapSignIn("conductor", "wrong");
        // The server's message appears asynchronously in loginError, and no activity is started.
        await(() -> login.findViewById(R.id.loginError).getVisibility() == View.VISIBLE);
        assertEquals("Wrong username or password", text(login, R.id.loginError));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void anAccountOfAnotherAppIsSentToItsApp() throws Exception {
        // A valid supervisor account is refused with a snackbar, and neither a login session nor a
        // device id is stored.
        Login login = tapSignIn("supervisor", "super123");
        assertSnackbar(login, "PLEASE USE SUPERVISOR APPLICATION TO LOGIN");
        assertFalse(new SessionManager(login, "userLoginSession").checkLoginStatus());
        assertFalse(new UuidManager(login, "assignedUuid").checkUuidStatus());
    }

    @Test
    public void aFirstLoginResetsThePasswordThenSignsInWithTheNewOne() throws Exception {
        // This account must reset its password, so the test waits for the reset dialog, recognised
        // by its newPassword field, before using it.
        Login login = tapSignIn("newconductor", "welcome1");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.newPassword) != null);
        Dialog reset = ShadowDialog.getLatestDialog();
        View confirm = reset.findViewById(R.id.reset_password_confirm);

        // Each confirm tap fails on one rule, in this order: the new password is present, the
        // confirmation is present, then the two match.
        confirm.performClick();
        assertSnackbar(login, "please enter new password");
        ((TextView) reset.findViewById(R.id.newPassword)).setText("fresh2026");
        confirm.performClick();
        assertSnackbar(login, "please confirm new password");
        ((TextView) reset.findViewById(R.id.reTypeNewPassword)).setText("fresh2027");
        confirm.performClick();
        assertSnackbar(login, "Passwords don't match");
        ((TextView) reset.findViewById(R.id.reTypeNewPassword)).setText("fresh2026");
        // With matching passwords the dialog closes, both login fields are cleared and no screen
        // opens. The user must sign in again with the new password, which the last line does.
        confirm.performClick();
        await(() -> !reset.isShowing());
        assertEquals("", text(login, R.id.username));
        assertEquals("", text(login, R.id.password));
        assertNull(shadowOf(login).peekNextStartedActivity());

        assertTrue(signIn("newconductor", "fresh2026") instanceof ConductorHome);
    }
}
