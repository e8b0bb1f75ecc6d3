/*
 * Robolectric tests check three pieces of shared app state. Two SessionManager stores opened under
 * different names keep separate flags, and sign-out clears only the login store. The UuidManager
 * device flags are set and read independently of each other. GreetConductor picks its greeting
 * from the local hour of the default time zone.
 */
package com.example.pmis.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StoresAndGreetingTest {
    /**
     * Application context passed to every store and view built in these tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theSessionStoresKeepTheirFlagsApartAndSignOutClearsOne() {
        SessionManager login = new SessionManager(app, "userLoginSession");
        SessionManager locations = new SessionManager(app, "");
        // The ninth argument decides the login flag. With false, checkLoginStatus stays false even
        // though the user details, with id "1", are stored; the second call with true sets it.
        login.createLoginSession("Jane Akello", "conductor", "", "3", "1", "", "", "", false, "t");
        assertFalse(login.checkLoginStatus());
        assertEquals("1", login.getUserDetailsFromSession().get("id"));
        login.createLoginSession("Jane Akello", "conductor", "", "3", "1", "", "", "", true, "t");
        assertTrue(login.checkLoginStatus());

        // An unwritten location store gives null rather than an empty list. After storing the JSON
        // text "[]", the flag is set and the list comes back empty.
        assertNull(locations.getLocationDetailsFromSession());
        assertFalse(locations.checkLocationStatus());
        locations.createUserLocation("[]");
        assertTrue(locations.checkLocationStatus() && locations.getLocationDetailsFromSession().isEmpty());
        // The location flag is only set in the store it was written to, and writing locations does
        // not set the clamp-reason flag.
        assertFalse(login.checkLocationStatus() || locations.checkVehicleClamReasonStatus());

        // Signing out clears the login flag and the token in the login store, while the location
        // store keeps its flag.
        login.userLogout();
        assertFalse(login.checkLoginStatus());
        assertNull(login.getUserDetailsFromSession().get("token"));
        assertTrue(locations.checkLocationStatus());
    }

    @Test
    public void theDeviceFlagsAreEachTheirOwn() {
        UuidManager device = new UuidManager(app, "assignedUuid");
        assertFalse(device.checkUuidStatus());
        // A null UUID still sets the UUID flag; the stored value reads back as null.
        device.createDeviceUuid(null);
        assertTrue(device.checkUuidStatus());
        assertNull(device.getUuidFromSession().get("assignedUuid"));

        // End, fallback, start and fall are four separate flags. Setting two leaves the other two
        // false, and fallback can be switched back off.
        device.createEnd(true);
        device.createFallback(true);
        assertTrue(device.checkEndStatus() && device.checkFallbackStatus());
        assertFalse(device.checkStartStatus() || device.checkFallStatus());
        device.createFall(true);
        device.createFallback(false);
        assertTrue(device.checkFallStatus());
        assertFalse(device.checkFallbackStatus());
    }

    @Test
    public void theGreetingFollowsTheHour() {
        TimeZone zone = TimeZone.getDefault();
        TextView welcome = new TextView(app);
        String[] expected = {"Good Night", "Good morning", "Good morning", "Good Afternoon", "Good Afternoon",
                "Good evening", "Good evening", "Good Night"};
        // Hours pair index by index with the expected greetings. The tested hours sit at the edges
        // of each band: 0 and 22 give night, 1 and 11 morning, 12 and 16 afternoon, 17 and 21
        // evening.
        int[] hours = {0, 1, 11, 12, 16, 17, 21, 22};
        try {
            for (int i = 0; i < hours.length; i++) {
                // The default zone is offset so that local time lands on the wanted hour. With UTC
                // at 14 and a target of 22, the offset is (22 - 14) * 3600000, eight hours; a
                // target of 0 gives minus fourteen hours. The UTC hour is re-read on each pass, so
                // a pass stays right if the clock crosses an hour.
                int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
                TimeZone.setDefault(new SimpleTimeZone((hours[i] - utcHour) * 3600000, "test"));
                GreetConductor.INSTANCE.setWelcomeMessage(welcome, "conductor");
                assertEquals(expected[i] + ", conductor", welcome.getText().toString());
            }
        } finally {
            // Restoring the saved zone keeps the shifted default out of later tests, even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
