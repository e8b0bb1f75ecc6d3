package com.example.pmis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void signedOutAndOnlineTheSplashOpensLoginAfterFiveSeconds() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashScreen);
        idleFor(4900);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        idleFor(200);
        assertTrue(next(splash) instanceof Login);
        assertTrue(splash.isFinishing());
    }
}
