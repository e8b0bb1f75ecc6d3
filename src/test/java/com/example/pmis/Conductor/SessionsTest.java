/*
 * Robolectric tests cover the conductor's parking sessions: the active list, today's history, and
 * the details screen opened from either one. They check the intent extras handed to details, the
 * invoice shown and the duplicate receipt printed. They also check ending a session with or
 * without a paper ticket, a refused end, and the printer warnings. Device flags fetched by the
 * lists are read back through UuidManager, and printed lines are read from
 * mGcAndroidPrint.printed.
 */
package com.example.pmis.Conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.pmis.AppTest;
import com.example.pmis.Common.UuidManager;
import com.example.pmis.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

public class SessionsTest extends AppTest {

    /**
     * Long date form used on rows and in the details extras, for example "16 Dec 2026 at 08:15
     * am".
     */
    private static final String LONG_DATE = "\\d\\d [A-Z][a-z]{2} \\d{4} at \\d\\d:\\d\\d [ap]m";

    private static int count(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerViewSessionList);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static JsonObject stored(String list, int index) {
        return server.db().getAsJsonArray(list).get(index).getAsJsonObject();
    }

    /**
     * Formats a stored amount the way the screens show it, with English thousands separators: 1000
     * becomes "UGX 1,000".
     */
    private static String ugx(JsonObject o, String key) {
        return "UGX " + String.format(Locale.ENGLISH, "%,d", o.get(key).getAsLong());
    }

    /**
     * The details screen of the row, opened from the list as the app does.
     */
    private static SessionItemDetails open(Activity list, int position) throws Exception {
        row(list, R.id.recyclerViewSessionList, position).performClick();
        return next(list);
    }

    /**
     * Opens the details of the single active session once the list's flag fetch has set the start
     * flag.
     */
    private static SessionItemDetails activeSessionDetails() throws Exception {
        login("conductor", "park2026");
        ActiveSessions list = start(ActiveSessions.class);
        // The list's flags reply must not overwrite a flag that the test then sets.
        await(() -> count(list) == 1 && new UuidManager(list, "assignedUuid").checkStartStatus());
        return open(list, 0);
    }

    /**
     * Opens the second of the three rows in today's history.
     */
    private static SessionItemDetails endedSessionDetails() throws Exception {
        login("conductor", "park2026");
        YourHistory list = start(YourHistory.class);
        await(() -> count(list) == 3);
        return open(list, 1);
    }

    @Test
    public void activeSessionsAreListedSearchedOpenedAndLeftByTheArrowOnly() throws Exception {
        // Setting end in the server config turns on the end flag, which is read back with start
        // set and fallback clear.
        server.db().getAsJsonObject("config").addProperty("end", true);
        login("conductor", "park2026");
        ActiveSessions screen = start(ActiveSessions.class);
        UuidManager flags = new UuidManager(screen, "assignedUuid");
        await(() -> count(screen) == 1 && flags.checkStartStatus() && flags.checkEndStatus() && !flags.checkFallbackStatus());
        List<String> row = texts(row(screen, R.id.recyclerViewSessionList, 0));
        // A row shows the plate, then the location, then the start time in the long date form.
        assertEquals(List.of("UAB123X", "Kampala Road North"), row.subList(0, 2));
        assertTrue(row.get(2).matches(LONG_DATE));

        // Search matches inside the plate without regard to case: "xyz" hides the row, and "ab1"
        // finds UAB123X.
        search(screen, "xyz");
        await(() -> count(screen) == 0);
        search(screen, "ab1");
        await(() -> count(screen) == 1);
        Intent details = open(screen, 0).getIntent();
        // sessionCheck "1" marks an active session; an ended row in history carries "0".
        assertEquals("1", details.getStringExtra("sessionID"));
        assertEquals("1", details.getStringExtra("sessionCheck"));
        assertEquals("100", details.getStringExtra("vehicleId"));

        // The system back press is refused with a snackbar. Only the up arrow leaves, going to
        // ConductorHome.
        screen.onBackPressed();
        assertSnackbar(screen, "Back button disabled, use in app navigation");
        assertFalse(screen.isFinishing());
        up(screen, R.id.includeInProfile);
        assertTrue(next(screen) instanceof ConductorHome);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void todaysHistoryListsEndedSessionsWithTheirDeviceAndBalance() throws Exception {
        server.db().getAsJsonObject("config").addProperty("fallback", true);
        // The ongoing session is listed last, after the ended ones.
        server.db().getAsJsonArray("sessions").add(server.db().getAsJsonArray("sessions").remove(0));
        login("conductor", "park2026");
        YourHistory screen = start(YourHistory.class);
        await(() -> count(screen) == 3 && new UuidManager(screen, "assignedUuid").checkFallbackStatus());

        Intent system = open(screen, 1).getIntent();
        // Three kinds of session show up here. One ended by the system has the end device "
        // System", with a leading space, and an "Unknown" balance. An ongoing one has the invoice
        // "None" and an empty balance. A normally ended one carries its device name, its invoice
        // number and the vehicle's balance.
        assertEquals(" System", system.getStringExtra("sessionEndDevice"));
        assertEquals("Unknown", system.getStringExtra("outstandingBalance"));
        Intent ongoing = open(screen, 2).getIntent();
        assertEquals("None", ongoing.getStringExtra("invoice"));
        assertEquals("", ongoing.getStringExtra("outstandingBalance"));
        Intent ended = open(screen, 0).getIntent();
        assertEquals("0", ended.getStringExtra("sessionCheck"));
        assertEquals("PMIS-001", ended.getStringExtra("sessionEndDevice"));
        assertEquals("SES00002", ended.getStringExtra("invoice"));
        assertEquals(ugx(stored("vehicles", 1), "balance"), ended.getStringExtra("outstandingBalance"));
        assertTrue(ended.getStringExtra("sessionEndTime").matches(LONG_DATE));

        search(screen, "UBA");
        await(() -> count(screen) == 1);
    }

    @Test
    public void anEndedSessionShowsItsInvoiceAndPrintsADuplicate() throws Exception {
        // With the invoice taken off the session, the duplicate button reports "Duplicate not
        // ready" and prints nothing. Putting the invoice back lets the next press load it.
        JsonObject invoice = stored("sessions", 1).remove("invoice").getAsJsonObject();
        SessionItemDetails details = endedSessionDetails();
        details.findViewById(R.id.duplicateReceipt).performClick();
        assertSnackbar(details, "Duplicate not ready");
        assertTrue(details.mGcAndroidPrint.printed.isEmpty());

        stored("sessions", 1).add("invoice", invoice);
        details.findViewById(R.id.duplicateReceipt).performClick();
        // The first press after the invoice returns only fills the invoice fields; the second
        // press prints.
        await(() -> text(details, R.id.durationSesItem).equals(invoice.get("duration").getAsString() + " Min(s)"));
        assertEquals(ugx(invoice, "total"), text(details, R.id.costSesItem));
        assertEquals("INV00001", text(details, R.id.invoice_));
        assertEquals("1", text(details, R.id.receiptNo));
        // An unpaid invoice shows nothing paid and its whole total as the balance after.
        assertEquals("UGX 0", text(details, R.id.amount_paid));
        assertEquals(ugx(invoice, "total"), text(details, R.id.bal_after));
        assertEquals("UNPAID", text(details, R.id.invoice_state));

        details.findViewById(R.id.duplicateReceipt).performClick();
        List<String> printed = details.mGcAndroidPrint.printed;
        assertTrue(printed.contains("DUPLICATE TICKET INVOICE"));
        assertTrue(printed.contains("Invoice ref : INV00001"));
        assertTrue(printed.contains("Vehicle no : UBA456Y"));
        assertTrue(printed.contains("Served by : Jane Akello"));
    }

    @Test
    public void anActiveSessionShowsItsCostSoFar() throws Exception {
        SessionItemDetails details = activeSessionDetails();
        // An active session shows its running cost, and its duplicate receipt button is hidden.
        await(() -> text(details, R.id.amountToPay).equals("UGX : 1,000"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.currentCostView).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.duplicateReceipt).getVisibility());
    }

    /**
     * Pulls the end slider and waits for the end dialog to show its conversion panel, stating the
     * 1,000 cost.
     */
    private static Dialog slideToEnd(SessionItemDetails details) throws Exception {
        idleFor(100);
        slide(details.findViewById(R.id.slideToEndSessions));
        Dialog dialog = ShadowDialog.getLatestDialog();
        await(() -> dialog.findViewById(R.id.convertHolder).getVisibility() == View.VISIBLE);
        assertEquals("Yours cost is UGX : 1,000", ((android.widget.TextView) dialog.findViewById(R.id.expectedTickets)).getText().toString());
        return dialog;
    }

    @Test
    public void endingWithAPaperTicketPaysPrintsTheReceiptAndGoesHome() throws Exception {
        SessionItemDetails details = activeSessionDetails();
        Dialog dialog = slideToEnd(details);
        // Paying with a paper ticket marks the invoice PAID, prints the ticket invoice and returns
        // to home.
        dialog.findViewById(R.id.processTicketsNew).performClick();
        assertTrue(next(details) instanceof ConductorHome);
        assertFalse(dialog.isShowing());
        JsonObject invoice = stored("sessions", 0).getAsJsonObject("invoice");
        assertEquals("PAID", invoice.get("status").getAsString());
        List<String> printed = details.mGcAndroidPrint.printed;
        assertTrue(printed.contains("TICKET - INVOICE"));
        assertTrue(printed.contains("Invoice ref : " + invoice.get("invoice_id_c").getAsString()));
        assertTrue(printed.contains("Amount paid : UGX 1,000"));
        assertTrue(printed.contains("Start Device : PMIS-001"));
    }

    @Test
    public void endingWithoutATicketAddsTheCostToTheBalance() throws Exception {
        SessionItemDetails details = activeSessionDetails();
        // Cancelling the ticket leaves the invoice UNPAID and adds the 1,000 cost to the vehicle
        // balance, which is printed as outstanding.
        slideToEnd(details).findViewById(R.id.cancelButton).performClick();
        assertTrue(next(details) instanceof ConductorHome);
        assertEquals("UNPAID", stored("sessions", 0).getAsJsonObject("invoice").get("status").getAsString());
        assertEquals(1000, stored("vehicles", 0).get("balance").getAsLong());
        assertTrue(details.mGcAndroidPrint.printed.contains("Outstanding Balance: UGX 1,000"));
    }

    @Test
    public void aRefusedEndShowsTheMessageAndLetsTheDialogGo() throws Exception {
        SessionItemDetails details = activeSessionDetails();
        Dialog dialog = slideToEnd(details);
        // Marking the session ended on the server after the dialog opened makes the end request
        // fail. The dialog cannot be cancelled while the request runs and becomes cancelable again
        // once the error shows.
        stored("sessions", 0).addProperty("end", System.currentTimeMillis());
        dialog.findViewById(R.id.processTicketsNew).performClick();
        assertFalse(shadowOf(dialog).isCancelable());
        assertSnackbar(details, "This session is not active");
        assertTrue(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(details).peekNextStartedActivity());
        assertTrue(details.mGcAndroidPrint.printed.isEmpty());
    }

    @Test
    public void withTheEndFlagSetTheSlideOnlySpinsForThreeSeconds() throws Exception {
        SessionItemDetails details = activeSessionDetails();
        // With the end flag set locally, the slide shows only a progress spinner, which is gone
        // after 1.5 s of idle time. The stored session keeps its start and has no end.
        new UuidManager(details, "assignedUuid").createEnd(true);
        slide(details.findViewById(R.id.slideToEndSessions));
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof android.app.ProgressDialog);
        idleFor(1500);
        assertFalse(spinner.isShowing());
        assertTrue(stored("sessions", 0).has("start") && !stored("sessions", 0).has("end"));
    }

    @Test
    public void printerWarningsAreShownAndNoPaperStopsTheDetailsPrinter() throws Exception {
        SessionItemDetails details = endedSessionDetails();
        // Text is queued before message 1, the no-paper warning. After that warning, printing the
        // queue prints nothing.
        details.mGcAndroidPrint.GcDrawText("queued".toCharArray(), 0, null, 0, null, 0);
        details.mGcAndroidPrint.handler.sendEmptyMessage(1);
        assertSnackbar(details, "No paper!");
        details.mGcAndroidPrint.GcPrintText(true);
        assertTrue(details.mGcAndroidPrint.printed.isEmpty());
        // Message 2 gives the overheat warning.
        details.mGcAndroidPrint.handler.sendEmptyMessage(2);
        assertSnackbar(details, "Too hot!");

        // The history list's printer shows the same two warnings.
        YourHistory history = start(YourHistory.class);
        history.mGcAndroidPrint.handler.sendEmptyMessage(1);
        assertSnackbar(history, "No paper!");
        history.mGcAndroidPrint.handler.sendEmptyMessage(2);
        assertSnackbar(history, "Too hot!");
    }
}
