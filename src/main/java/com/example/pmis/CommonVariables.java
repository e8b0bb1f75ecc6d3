package com.example.pmis;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Every endpoint is the base URL plus a literal path, so changing URL moves all of them at once.
 * Paths are appended exactly as written, dots included. URL is read from the system property
 * pmis.api.url, so that a run or a test points the app at another server.
 */
public class CommonVariables {

    //URL
    public static final String URL = System.getProperty("pmis.api.url", "https://api.citymeter.example/");

    ///Global EndPoints
    public static final String ON_LINE_STATUS_URL = URL + "log/online";
    public static final String LOGIN_URL = URL + "pos/login";

    //POS Register
    public static final String REGISTER_POS_URL = URL + "config/device/reg/status";

    public static final String USER_INFO_URL = URL + "user/profile";
    public static final String PASSWORD_RESET = URL + "user/auth/password.reset";

    public static final String VEHICLE_HINT_URL = URL + "vehicle/search";
    /**
     * Some paths use dots rather than slashes (e.g. "vehicle.report_wrongparking"), so they must
     * match the server character for character.
     */
    public static final String REPORT_WRONG_PARKING_URL = URL + "vehicle.report_wrongparking";
    //============ Notifications start ==================================================================
    //    Listen
public static final String NOTIFICATIONS_LISTEN_URL = URL + "notification/list/recent";

    //    List All
    public static final String LIST_RECENT_USER_NOTIFICATIONS_URL = URL + "notification/list/recent";

    //    Update the read status
    public static final String READ_NOTIFICATIONS_URL = URL + "notification.read";
    //============ Notifications end ===============================================================

    public static final String MULITPLEX_PHONE = "0300 000 000";
    public static final String MULITPLEX_EMAIL = "support@citymeter.example";

    //============ Start Sessions and Costing ====================================
    //    Get session Cost
    public static final String SESSION_COST_URL = URL + "session/invoice/info";
    //    Cost Estimate for scanned Ticket
    public static final String COST_ESTIMATE_URL = URL + "session/cost/estimate";
    //    Convert Scanned Ticket
    public static final String CONVERT_TICKET_URL = URL + "ticket/convert";
    //    Add Stage Payment
    public static final String STAGE_SESSION_URL = URL + "session.stage";
    //    End Session with Payment
    public static final String END_SESSION_URL = URL + "session.end";
    //    Start new Session
    public static final String START_SESSION_URL = URL + "session.start";
    //    Get my Active Sessions
    public static final String GET_MY_ACTIVE_SESSION_URL = URL + "session/conductor/active";
    //    Get my Active Session Count
    public static final String COUNT_MY_ACTIVE_SESSION_URL = URL + "session/conductor/active.count";
    //    Get my today Session Count
    public static final String COUNT_MY_TODAY_SESSION_URL = URL + "session/conductor/today.count";
    //    Get my today Sessions
    public static final String GET_MY_TODAY_SESSIONS_URL = URL + "session/conductor/today";
    //============ End Sessions and Costing ====================================


    //============ Start Locations ====================================
    //    Get User Assigned Locations Details
    public static final String MY_LOCATIONS_URL = URL + "location/user";
    //============ End Locations ====================================

    public static final String CLAMP_REASONS_DESCRIPTION_URL = URL + "description/list";

    //Set your timeout preferences here
    public static final int MY_SOCKET_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(3);
    /**
     * TimeUnit gives a long, and the cast gives 3000 ms here and 6000 ms for the longer timeout.
     */
    public static final int MY_SOCKET_TIMEOUT_MS2 = (int) TimeUnit.SECONDS.toMillis(6);

    //CreateFolder
    public static String getPath(Context context) {
        // The folder sits directly under the external storage root and is named by the app_name
        // string resource, so renaming the app moves the folder.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.app_name));

        if (!mediaStorageDir.exists()) {
            // mkdir creates only this last level, not any missing parents.
            mediaStorageDir.mkdir();
        }

        // The trailing separator lets callers append a file name directly, e.g. path +
        // "photo.jpg".
        return mediaStorageDir.getPath() + File.separator;
    }
}
