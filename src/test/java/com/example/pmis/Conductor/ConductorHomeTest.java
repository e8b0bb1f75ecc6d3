/*
 * Robolectric tests drive the conductor home screen and the report screen against the test server
 * set up by AppTest. They cover the dashboard counts and the location list filled from the server,
 * and the notification badge poll together with its lifecycle. They also cover forced sign-out of
 * a suspended account and the sign-out confirmation dialog. Stores are read back through
 * SessionManager under the names the app uses: "userLoginSession", "clampVehicleReason" and the
 * location store.
 */
package com.example.pmis.Conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pmis.AppTest;
import com.example.pmis.Common.SessionManager;
import com.example.pmis.Helpers.ClampReasonHelper;
import com.example.pmis.Helpers.LocationsHelper;
import com.example.pmis.R;
import com.example.pmis.SplashScreen;
import com.nex3z.notificationbadge.NotificationBadge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class ConductorHomeTest extends AppTest {

    /**
     * Reads the number shown on the notification badge as text.
     */
    private static String badge(ConductorHome home) {
        return ((NotificationBadge) home.findViewById(R.id.notBadge)).getTextView().getText().toString();
    }

    @Test
    public void theDashboardFillsFromTheServerAndPollsTheBadge() throws Exception {
        ConductorHome home = signIn("conductor", "park2026");
        RecyclerView row = home.findViewById(R.id.assignedLocations);
        // The dashboard fills asynchronously. Every server-fed count, the badge, the two-row
        // location list and the clamp-reason flag are therefore waited on together before any
        // assertion runs.
        await(() -> text(home, R.id.activeSessions).equals("1") && text(home, R.id.myTodayHistory).equals("3")
                && badge(home).equals("1") && row.getAdapter().getItemCount() == 2
                && new SessionManager(home, "clampVehicleReason").checkVehicleClamReasonStatus());
        assertTrue(text(home, R.id.nameProfile).endsWith(", conductor"));
        assertEquals("Jane Akello", text(home, R.id.fullNameProfile));
        assertNotNull(((ImageView) home.findViewById(R.id.proPicView)).getDrawable());
        assertTrue(texts(row).containsAll(java.util.List.of("Kampala Road North", "Kampala Road", "20 slots")));

        // The locations and clamp reasons cached by home keep the server's order. Index 1 checks
        // that both the id and the display name come through, with toString giving the name.
        ArrayList<LocationsHelper> locations = new SessionManager(home, "").getLocationDetailsFromSession();
        assertEquals("11", locations.get(1).getLocationId());
        assertEquals("Nakasero Market", locations.get(1).toString());
        ArrayList<ClampReasonHelper> reasons = new SessionManager(home, "clampVehicleReason").getClampReasonsFromSession();
        assertEquals("2", reasons.get(1).getDescription_id());
        assertEquals("Blocking an entrance", reasons.get(1).toString());

        // Marking the second stored notification unread must not reach the badge before the next
        // poll. After 29 s of idle time, a short real pause and another 10 ms, the badge still
        // says 1. It reaches 2 only after one more second of idle time.
        server.db().getAsJsonArray("notifications").get(1).getAsJsonObject().addProperty("status", "UNREAD");
        idleFor(29000);
        Thread.sleep(300);
        idleFor(10);
        assertEquals("1", badge(home));
        idleFor(1000);
        await(() -> badge(home).equals("2"));
    }

    /**
     * True while the home screen's message handler still has the poll runnable queued.
     */
    private static boolean polling(ConductorHome home) {
        return home.handler_messages.hasCallbacks(home.runnable_messages);
    }

    @Test
    public void theBadgePollStopsWhileHomeIsHiddenOrGoneAndStartsAgainOnReturn() throws Exception {
        Intent intent = login("conductor", "park2026");
        ActivityController<ConductorHome> shown = Robolectric.buildActivity(ConductorHome.class, intent).setup();
        ConductorHome home = shown.get();
        await(() -> polling(home));
        // Pressing logout and then stopping the screen must leave no poll queued; restarting and
        // resuming queues one again.
        home.findViewById(R.id.logout_button).performClick();
        shown.pause().stop();
        assertFalse(polling(home));
        shown.restart().resume();
        await(() -> polling(home));

        // A card leaves home for good while its first poll is still unanswered.
        ActivityController<ConductorHome> left = Robolectric.buildActivity(ConductorHome.class, intent);
        // Synchronizing on the server spans the whole setup, the click to history and the destroy.
        // The reply to the first poll therefore lands after destroy: the badge still updates to 1,
        // but no new poll is queued.
        synchronized (server) {
            left.setup().get().findViewById(R.id.yourHistory).performClick();
            left.pause().stop().destroy();
        }
        await(() -> badge(left.get()).equals("1"));
        assertFalse(polling(left.get()));
    }

    @Test
    public void aSuspendedConductorIsSignedOutFromHome() throws Exception {
        ConductorHome home = signIn("suspended", "gone2026");
        Intent splash = next(home).getIntent();
        // Sign-out starts the splash screen in a new, cleared task, so no screen from the
        // signed-out session stays on the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        assertFalse(new SessionManager(home, "userLoginSession").checkLoginStatus());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aSuspendedConductorIsSignedOutFromTheReportScreen() throws Exception {
        login("suspended", "gone2026");
        // An empty location list is written first so the location flag is set. The later assertion
        // then shows that the forced sign-out also cleared it.
        new SessionManager(RuntimeEnvironment.getApplication(), "").createUserLocation("[]");
        ReportWrongParking report = start(ReportWrongParking.class);
        assertTrue(next(report) instanceof SplashScreen);
        assertFalse(new SessionManager(report, "userLoginSession").checkLoginStatus());
        assertFalse(new SessionManager(report, "").checkLocationStatus());
    }

    @Test
    public void signingOutAsksFirstThenClearsTheStores() throws Exception {
        ConductorHome home = signIn("conductor", "park2026");
        // Waiting for the location flag ensures that sign-out has a location store to clear.
        await(() -> new SessionManager(home, "").checkLocationStatus());
        home.findViewById(R.id.proPicView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only dismisses the dialog: nothing is started and the login flag
        // stays set.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertTrue(new SessionManager(home, "userLoginSession").checkLoginStatus());

        home.findViewById(R.id.proPicView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertTrue(next(home) instanceof SplashScreen);
        assertFalse(new SessionManager(home, "userLoginSession").checkLoginStatus());
        assertFalse(new SessionManager(home, "").checkLocationStatus());
    }
}
