/*
 * Robolectric tests of the conductor's start-session screen, driven through the app against the
 * test server, whose stored data the tests read with server.db(). Both tests reach the screen
 * through fromHome, then fill the plate field and the location spinner, slide to start, and check
 * the snackbars, the toast, the next activity and the stored sessions.
 */
package com.example.pmis.Conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.pmis.AppTest;
import com.example.pmis.Common.SessionManager;
import com.example.pmis.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartSessionTest extends AppTest {

    /**
     * Signs in as the conductor and waits until checkLocationStatus returns true. It then taps the
     * start-sessions card and returns the activity that the tap started.
     */
    private static StartSession fromHome() throws Exception {
        ConductorHome home = signIn("conductor", "park2026");
        await(() -> new SessionManager(home, "").checkLocationStatus());
        home.findViewById(R.id.startSessions).performClick();
        return next(home);
    }

    @Test
    public void aStartedSessionIsListedAndCountedAtHome() throws Exception {
        StartSession screen = fromHome();
        // With nothing entered, the plate is checked before the location, so the plate message
        // comes first.
        slide(screen.findViewById(R.id.slideToStartSession));
        assertSnackbar(screen, "Please type/choose number plate");

        type(screen, R.id.numberPlateStartSession, "uax 789-z");
        AutoCompleteTextView plate = screen.findViewById(R.id.numberPlateStartSession);
        // Suggestions arrive asynchronously, so the test waits for exactly one before reading it.
        // The typed "uax 789-z" is expected back as "UAX789Z", with the space and dash dropped and
        // the letters upper-cased.
        await(() -> plate.getAdapter() != null && plate.getAdapter().getCount() == 1);
        assertEquals("UAX789Z", plate.getAdapter().getItem(0));
        slide(screen.findViewById(R.id.slideToStartSession));
        assertSnackbar(screen, "Please select location");

        screen.findViewById(R.id.materialSpinnerLocation).performClick();
        // clickOnItem(1) picks the second location in the spinner's dialog. The stored session
        // checked below is expected to carry that location's id, "11".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Nakasero Market", text(screen, R.id.materialSpinnerLocation));
        slide(screen.findViewById(R.id.slideToStartSession));
        ActiveSessions list = next(screen);
        assertEquals("Session started for UAX789Z", ShadowToast.getTextOfLatestToast());
        RecyclerView rows = list.findViewById(R.id.recyclerViewSessionList);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        assertEquals("UAX789Z", texts(row(list, R.id.recyclerViewSessionList, 1)).get(0));
        // The new session is stored fourth, at index 3, after the three sessions that the next
        // test counts before any start.
        assertEquals("11", server.db().getAsJsonArray("sessions").get(3).getAsJsonObject().get("location_id").getAsString());

        ConductorHome home = start(ConductorHome.class);
        await(() -> text(home, R.id.activeSessions).equals("2") && text(home, R.id.myTodayHistory).equals("4"));
    }

    @Test
    public void aPlateWithAnActiveSessionIsRefused() throws Exception {
        StartSession screen = fromHome();
        // UAB123X is expected to be already active, so the start is refused: no activity opens and
        // the stored count stays at 3.
        type(screen, R.id.numberPlateStartSession, "UAB123X");
        screen.findViewById(R.id.materialSpinnerLocation).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        slide(screen.findViewById(R.id.slideToStartSession));
        assertSnackbar(screen, "UAB123X already has an active session");
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertEquals(3, server.db().getAsJsonArray("sessions").size());

        // Back is blocked with a snackbar; only the up control in the profile bar leaves for
        // ConductorHome.
        screen.onBackPressed();
        assertSnackbar(screen, "Back button disabled, use in app navigation");
        up(screen, R.id.includeInProfile);
        assertEquals(ConductorHome.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
