/*
 * Robolectric tests of the filters in ListSessionsAdapter and ListMessagesAdaptor, which narrow
 * the very list they were built with. The filters run asynchronously, so each test awaits the
 * list's new size.
 */
package com.example.pmis.Modal;

import static org.junit.Assert.assertEquals;

import com.example.pmis.AppTest;
import com.example.pmis.Helpers.ListMessagesHelper;
import com.example.pmis.Helpers.ListSessionsHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class AdapterFiltersTest extends AppTest {

    /**
     * Builds a session row in which only the plate varies.
     */
    private static ListSessionsHelper session(String plate) {
        return new ListSessionsHelper(plate, "", "", "", "", "", "", "", "", "1", "", "", "");
    }

    @Test
    public void sessionsFilterByPlateIgnoringCaseAndAnEmptyQueryRestoresAll() throws Exception {
        List<ListSessionsHelper> shown = new ArrayList<>(List.of(session("UAB123X"), session("UBA456Y"), session("xab124")));
        ListSessionsAdapter adapter = new ListSessionsAdapter(RuntimeEnvironment.getApplication(), shown);
        // "aB1" matches UAB123X and xab124 but not UBA456Y, ignoring case, so two rows stay in
        // their original order.
        adapter.getFilter().filter("aB1");
        await(() -> shown.size() == 2);
        assertEquals("xab124", shown.get(1).getPlateNumberList());
        adapter.getFilter().filter("");
        await(() -> shown.size() == 3);
    }

    @Test
    public void messagesFilterBySentTimeOnly() throws Exception {
        List<ListMessagesHelper> shown = new ArrayList<>(List.of(
                new ListMessagesHelper("1", "16 Dec 2026 at 08:15 am", "PMIS", "dec", "UNREAD"),
                new ListMessagesHelper("2", "15 Dec 2026 at 04:40 pm", "PMIS", "16 dec", "READ")));
        ListMessagesAdaptor adapter = new ListMessagesAdaptor(RuntimeEnvironment.getApplication(), shown);
        // Only the message whose sent time contains the query, ignoring case, is kept. The other
        // holds the query text in another field and is dropped.
        adapter.getFilter().filter("16 DEC");
        await(() -> shown.size() == 1);
        assertEquals("1", shown.get(0).getMessageId());
        adapter.getFilter().filter("");
        await(() -> shown.size() == 2);
    }
}
