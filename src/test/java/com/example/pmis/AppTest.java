package com.example.pmis;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.example.pmis.Common.RequestManager;
import com.example.pmis.Conductor.ConductorHome;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import parkingapi.ParkingApiServer;

/**
 * The app under Robolectric, talking to the stand-in parking API on the address the
 * pmis.api.url setting names, reset to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ParkingApiServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = ParkingApiServer.start(URI.create(CommonVariables.URL).getPort(), Paths.get("stubs/server/seed.json"));
        }
        server.reset();
        // Snackbars then show and hide without animating, as with a screen reader on: one that waits
        // for another to animate out is held only weakly by Material, and a garbage collection in
        // that time would drop it.
        AccessibilityServiceInfo reader = new AccessibilityServiceInfo();
        reader.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(List.of(reader));
        // A new process starts with no snackbar: one that an earlier test left showing in Material's
        // shared manager would queue this test's first one behind it, held only weakly.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        // Nor has it a request queue: one kept from an earlier test sends for that test's application.
        RequestQueue queue = ReflectionHelpers.getStaticField(RequestManager.class, "requestQueue");
        if (queue != null) {
            queue.stop();
        }
        ReflectionHelpers.setStaticField(RequestManager.class, "requestQueue", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Idles the main looper until the condition holds, letting the server's replies arrive.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Whether every request sent on the app's queue has had its reply delivered.
     */
    protected static boolean replied() {
        RequestQueue queue = ReflectionHelpers.getStaticField(RequestManager.class, "requestQueue");
        return queue == null || ReflectionHelpers.<Set<?>>getField(queue, "mCurrentRequests").isEmpty();
    }

    /**
     * The launcher's start: the app's launcher activity, from the launch intent.
     */
    protected static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) throws ClassNotFoundException {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Waits for the activity to start another and starts that one as Android would.
     */
    protected static <T extends Activity> T next(Activity from) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return start(shadowOf(from).getNextStartedActivity());
    }

    /**
     * The Login screen, after the user typed the account and tapped to sign in.
     */
    protected static Login tapSignIn(String username, String password) throws Exception {
        Login login = start(Login.class);
        type(login, R.id.username, username);
        type(login, R.id.password, password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /**
     * Signs in through the Login screen and returns the screen it opens, not yet started.
     */
    protected static Intent login(String username, String password) throws Exception {
        Login login = tapSignIn(username, password);
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Signs in and opens the home screen, as Login does.
     */
    protected static ConductorHome signIn(String username, String password) throws Exception {
        return start(login(username, password));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Every text shown under the view, in order; an empty field gives its hint.
     */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            TextView field = (TextView) view;
            out.add(field.length() == 0 && field.getHint() != null ? field.getHint().toString() : field.getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Waits, letting time pass and replies arrive, until the newest snackbar on the screen says
     * the text (spaces around it aside).
     */
    protected static void assertSnackbar(Activity activity, String expected) throws Exception {
        String[] seen = {null};
        try {
            await(() -> {
                idleFor(100);
                List<View> found = new ArrayList<>();
                collect(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text, found);
                seen[0] = found.isEmpty() ? null : ((TextView) found.get(found.size() - 1)).getText().toString().trim();
                return expected.equals(seen[0]);
            });
        } catch (AssertionError e) {
            throw new AssertionError("snackbar: expected <" + expected + "> but was <" + seen[0] + ">");
        }
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * Taps the toolbar's navigation arrow.
     */
    protected static void up(Activity activity, int toolbar) {
        ViewGroup bar = activity.findViewById(toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Types into the toolbar's search box.
     */
    protected static void search(Activity activity, String query) {
        idleFor(100);
        Toolbar bar = activity.findViewById(R.id.includeInProfile);
        ((SearchView) bar.getMenu().findItem(R.id.searchActiveSessionList).getActionView()).setQuery(query, false);
        idleFor(100);
    }

    /**
     * The row at the position in a list, laid out as on the screen.
     */
    protected static View row(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Drags the slider's knob from its start to its end, as a finger would, and lets it finish.
     */
    protected static void slide(View slider) {
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getHeight() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
        idleFor(2000);
    }
}
