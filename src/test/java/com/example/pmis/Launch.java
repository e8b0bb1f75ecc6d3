package com.example.pmis;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the app launched under Robolectric as Android's launcher starts it,
 * followed to the screen it settles on, whose name and texts are printed. It talks to whatever
 * server pmis.api.url names.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Activity screen = AppTest.launch();
        AppTest.idleFor(6000);
        while (shadowOf(screen).peekNextStartedActivity() != null) {
            screen = AppTest.next(screen);
            AppTest.idleFor(1000);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppTest.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
