/*
 * Robolectric tests cover the conductor's notification list and the single-message screen against
 * the test server. The list can be searched by sent time and marks unread rows. Opening an unread
 * message marks it read on the server before the message screen opens. Empty or failed fetches are
 * reported in a snackbar.
 */
package com.example.pmis.Conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.pmis.AppTest;
import com.example.pmis.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NotificationsTest extends AppTest {

    /**
     * Number of rows in the message list, or zero before an adapter is attached.
     */
    private static int count(Notifications screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerViewMessages);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void theListSearchesByTimeAndOpensMessagesMarkingUnreadOnesRead() throws Exception {
        login("conductor", "park2026");
        Notifications screen = start(Notifications.class);
        // Both the create and the resume fetch have replied, so neither resets the search.
        await(() -> count(screen) == 2 && replied());
        assertEquals(View.VISIBLE, row(screen, R.id.recyclerViewMessages, 0).findViewById(R.id.un_read).getVisibility());

        // Searching for "15 DEC" keeps only the older message, which is already read. The first
        // row therefore switches from the unread marker to the read one.
        search(screen, "15 DEC");
        await(() -> count(screen) == 1);
        // The row that showed the unread message now shows a read one.
        assertEquals(View.GONE, row(screen, R.id.recyclerViewMessages, 0).findViewById(R.id.un_read).getVisibility());
        assertEquals(View.VISIBLE, row(screen, R.id.recyclerViewMessages, 0).findViewById(R.id.read).getVisibility());
        // Opening a read message starts ReadNotification at once, with the message body passed as
        // an extra.
        row(screen, R.id.recyclerViewMessages, 0).performClick();
        Intent read = shadowOf(screen).getNextStartedActivity();
        assertEquals("Remember to print a receipt for every session you end.", read.getStringExtra("not_details"));

        search(screen, "");
        await(() -> count(screen) == 2);
        // Opening the unread message starts nothing straight away. The message screen follows only
        // later, by which time the server has stored the message as READ.
        row(screen, R.id.recyclerViewMessages, 0).performClick();
        assertNull(shadowOf(screen).peekNextStartedActivity());
        ReadNotification message = next(screen);
        // The send time reaches the message screen in the long form "dd Mon yyyy at hh:mm am".
        assertEquals("16 Dec 2026 at 08:15 am", message.getIntent().getStringExtra("not_sent_at"));
        assertEquals("READ", server.db().getAsJsonArray("notifications").get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void noNotificationsIsSaid() throws Exception {
        // The suspended account has no pending notifications on the test server, so the empty-list
        // message is shown.
        login("suspended", "gone2026");
        Notifications screen = start(Notifications.class);
        assertSnackbar(screen, "You don't have pending unread notifications");
    }

    @Test
    public void aFailedRequestSaysWhyAndStopsThePlaceholder() throws Exception {
        login("conductor", "park2026");
        // Changing the server secret makes the stored token fail. The request then errors with an
        // AuthFailureError, whose class name and message appear in the snackbar, and the loading
        // placeholder is hidden.
        server.db().addProperty("secret", "rotated");
        Notifications screen = start(Notifications.class);
        assertSnackbar(screen, "com.android.volley.AuthFailureError Authentication failure");
        assertEquals(View.GONE, screen.findViewById(R.id.placeholder).getVisibility());
    }

    @Test
    public void aNotificationShowsItsBodyAndTimeAndTheArrowGoesBack() throws Exception {
        // The message screen reads its body and time only from these two intent extras, so it can
        // be started without going through the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadNotification.class)
                .putExtra("not_details", "Kampala Road North has two new slots from today.")
                .putExtra("not_sent_at", "16 Dec 2026 at 08:15 am");
        ReadNotification screen = start(intent);
        assertEquals("Kampala Road North has two new slots from today.", text(screen, R.id.notifications));
        assertEquals("16 Dec 2026 at 08:15 am", text(screen, R.id.card_sent_ats));
        // The up arrow in the included toolbar finishes the screen.
        up(screen, R.id.includeNotifications);
        assertTrue(screen.isFinishing());
    }
}
