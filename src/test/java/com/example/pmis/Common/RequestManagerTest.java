/*
 * Checks RequestManager under Robolectric without sending anything: each request is held in a
 * stopped queue, its failure is fed in through deliverError, and the text passed to the reply
 * callback is compared. The first test runs every failure case against postRequest, postImage and
 * posRequest, all expecting a status OTHER reply with a fixed message, and then the case with no
 * active network. The second test shows that managers share one queue. The third checks the bearer
 * header and that a getRequest failure passes on its raw message.
 */
package com.example.pmis.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    /**
     * Each string the manager passes to its callback is collected here; the first test clears it
     * before each case.
     */
    private final List<String> replies = new ArrayList<>();

    /**
     * Makes the request through a manager on a new queue, held, and returns the queued request.
     */
    private Request<?> queued(Consumer<RequestManager> call) {
        // Clearing the static queue makes getInstance build a new one, so no request from an
        // earlier case is still waiting in it.
        ReflectionHelpers.setStaticField(RequestManager.class, "requestQueue", null);
        RequestManager manager = RequestManager.getInstance(RuntimeEnvironment.getApplication(), replies::add);
        RequestQueue queue = ReflectionHelpers.getField(manager, "requestQueue");
        // The queue is stopped before the call, so the request stays queued and never reaches
        // localhost:1.
        queue.stop();
        call.accept(manager);
        List<Request<?>> found = new ArrayList<>();
        // The filter records each request and returns false, so cancelAll visits the queue without
        // cancelling anything; on this new queue, get(0) is the only request.
        queue.cancelAll(request -> found.add(request) && false);
        return found.get(0);
    }

    private static String other(String message) {
        // The message is put in without escaping, so the expected messages must contain no quotes.
        return "{\"status\":\"OTHER\",\"details\":{\"message\":\"" + message + "\"}}";
    }

    @Test
    public void everyPostFailureIsMappedInTheWrittenOrder() throws Exception {
        // Each pair is a failure and the message its reply must carry. A bare VolleyError is told
        // apart only by its cause: an IOException saying "Connection timed out" gives "Connection
        // timeout", while one saying "lost connection" gives "Network error".
        Object[][] cases = {
                {new NoConnectionError(), "Server is not connected to internet."},
                {new TimeoutError(), "Connection timeout"},
                {new VolleyError(new ConnectException("refused")), "Connection timeout"},
                {new VolleyError(new IOException("Connection timed out")), "Connection timeout"},
                {new AuthFailureError(), "Authentication failure"},
                {new ServerError(), "Server error"},
                {new NetworkError(), "Network error"},
                {new VolleyError(new IOException("lost connection")), "Network error"},
                {new ParseError(), "Wrong api or resource call / response"},
                {new VolleyError(new JSONException("not json")), "Wrong api or resource call / response"},
                {new VolleyError(new OutOfMemoryError()), "Out Of Memory"},
                {new VolleyError(new MalformedURLException()), "Bad Request"},
                {new VolleyError(), "An unknown error occurred."},
        };
        List<Consumer<RequestManager>> calls = List.of(
                m -> m.postRequest(new JSONObject(), "http://localhost:1/post", "jwt"),
                m -> m.postImage(new JSONObject(), "http://localhost:1/image", "jwt"),
                RequestManager::posRequest);
        for (Consumer<RequestManager> call : calls) {
            for (Object[] c : cases) {
                replies.clear();
                queued(call).deliverError((VolleyError) c[0]);
                // The case's toString labels a failed assertion, and replies must hold exactly one
                // reply.
                assertEquals(c[0].toString(), List.of(other((String) c[1])), replies);
            }
        }

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same NoConnectionError must give "No internet connection"
        // instead of the connected-server message; only postRequest is checked for this.
        shadowOf(cm).setActiveNetworkInfo(null);
        replies.clear();
        queued(calls.get(0)).deliverError(new NoConnectionError());
        assertEquals(List.of(other("No internet connection")), replies);
    }

    @Test
    public void everyManagerSendsOnTheOneQueue() {
        RequestQueue first = ReflectionHelpers.getField(RequestManager.getInstance(RuntimeEnvironment.getApplication()), "requestQueue");
        // A manager made without a callback and one made with a callback must hold the same static
        // queue.
        RequestQueue next = ReflectionHelpers.getField(RequestManager.getInstance(RuntimeEnvironment.getApplication(), replies::add), "requestQueue");
        assertSame(first, next);
    }

    @Test
    public void postsCarryTheBearerTokenAndAGetFailurePassesItsRawMessage() throws Exception {
        assertEquals("Bearer jwt", queued(m -> m.postRequest(new JSONObject(), "http://localhost:1/post", "jwt")).getHeaders().get("Authorization"));
        // Building the request for the header check delivers nothing, so the only reply is this
        // failure's own message, passed on as it is rather than as OTHER JSON.
        queued(m -> m.getRequest("http://localhost:1/get")).deliverError(new VolleyError("raw failure"));
        assertEquals(List.of("raw failure"), replies);
    }
}
