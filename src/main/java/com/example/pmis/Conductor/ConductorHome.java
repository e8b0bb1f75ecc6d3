/*
 * Runs the conductor's home dashboard. It shows the signed-in user's name, picture and greeting
 * from the login session, two session counters, a horizontal list of assigned locations and a
 * notification badge, and it routes card taps to other screens. Each onResume sends server
 * requests for the counters, locations, clamp reasons and online status, then fills the location
 * list from stored preferences. Location and clamp-reason replies are serialized with Gson into
 * SessionManager storage, and a locations reply runs init again so the list picks up what was just
 * stored. A Handler polls the notification count every 30 seconds while the screen is started;
 * onStop and onDestroy cancel the poll and onRestart starts it again.
 */
package com.example.pmis.Conductor;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.example.pmis.CommonVariables;
import com.example.pmis.Common.GreetConductor;
import com.example.pmis.Common.IRequestManager;
import com.example.pmis.Common.RequestManager;
import com.example.pmis.Common.SessionManager;
import com.example.pmis.Helpers.ClampReasonHelper;
import com.example.pmis.Helpers.LocationsAdaptor;
import com.example.pmis.Helpers.LocationsHelper;
import com.example.pmis.R;
import com.example.pmis.SplashScreen;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.nex3z.notificationbadge.NotificationBadge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConductorHome extends AppCompatActivity {

    ImageView imageView_other96,messagesButton,proPicView;
    TextView nameProfile,fullNameProfile,myTodayHistory,activeSessions;
    RecyclerView assignedLocations;
    CardView parking_space,daily_sales,startSession,yourHistory,activeSessionsCard,reportWrongParking;

    /**
     * Rows built either from the locations reply or as the single placeholder row; each rebuild
     * clears the list before refilling it.
     */
    ArrayList<LocationsHelper> assignedLocation = new ArrayList<>();

    /**
     * Scratch fields reused for each parsed location row, so after a parse they hold the values of
     * the last row.
     */
    String streetNameLocations,locationNameLocations,locationIdLocations,numberSlotsLocations;
    String locationLngLocations,locationLatLocations;

    LocationsAdaptor adapter;

    /**
     * Coordinates handed to LocationsHelper. The parse loop replaces this object for each row, and
     * the placeholder row reuses whatever it holds at that moment, which is an empty-provider
     * Location at first.
     */
    Location selectedLocationLocation = new Location("");

    @Override
    protected void onStart() {
        super.onStart();

        CustomIntent.customType(ConductorHome.this,"right-to-left");
    }

    @Override
    protected void onResume() {
        super.onResume();

        getActiveSessionCount();
        getSessionHistoryCount();
        setAssignedLocations();

        setAssignedClampReasons();

        onlineStatus();

        init();
    }

    /**
     * Read from the session in onCreate and used by setProfileDetails.
     */
    String fullName;
    String profileUrl;

    NotificationBadge notBadge;
    String messageCount;
    Handler handler_messages = new Handler();
    /**
     * Poll interval in milliseconds: 30000 ms gives 30 seconds between notification-count
     * requests.
     */
    int delay_messages = 30000;
    /**
     * The most recently posted poll; every removeCallbacks call in this class targets this
     * reference.
     */
    Runnable runnable_messages;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_conductor_home);

        assignedLocations =findViewById(R.id.assignedLocations);
        messagesButton=findViewById(R.id.logout_button);
        startSession=findViewById(R.id.startSessions);
        fullNameProfile=findViewById(R.id.fullNameProfile);
        activeSessions=findViewById(R.id.activeSessions);
        myTodayHistory=findViewById(R.id.myTodayHistory);
        yourHistory=findViewById(R.id.yourHistory);
        daily_sales=findViewById(R.id.daily_sales);
        parking_space=findViewById(R.id.parking_space);
        activeSessionsCard=findViewById(R.id.activeSessionsCard);
        reportWrongParking=findViewById(R.id.reportWrongParking);
        proPicView=findViewById(R.id.proPicView);
        notBadge = findViewById(R.id.notBadge);
        imageView_other96=findViewById(R.id.imageView_other96);
        nameProfile=findViewById(R.id.nameProfile);

        assignedLocations.setHasFixedSize(true);
        // The location cards scroll horizontally; setHasFixedSize lets the RecyclerView skip
        // re-measuring itself when the adapter's contents change.
        assignedLocations.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

        // Profile values come from the preferences named userLoginSession; the keys fullName,
        // profilePic, username, id and token read throughout this class must match what
        // SessionManager stored at sign-in.
        SessionManager sessionManager = new SessionManager(this,"userLoginSession");
        HashMap<String, String> userprofile = sessionManager.getUserDetailsFromSession();
        fullName = userprofile.get("fullName");
        profileUrl = userprofile.get("profilePic");
        String username = userprofile.get("username");
        GreetConductor.INSTANCE.setWelcomeMessage(nameProfile,username);

        // Each card below opens its screen with a left-to-right transition and finishes this
        // activity, so this home screen is not left on the back stack.
        startSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ConductorHome.this, StartSession.class);
                startActivity(i);
                CustomIntent.customType(ConductorHome.this, "left-to-right");
                ConductorHome.this.finish();
            }
        });

        reportWrongParking.setOnClickListener(v -> {
            Intent i = new Intent(ConductorHome.this, ReportWrongParking.class);
            startActivity(i);
            CustomIntent.customType(ConductorHome.this, "left-to-right");
            ConductorHome.this.finish();
        });

        daily_sales.setOnClickListener(v -> {
            Intent i = new Intent(ConductorHome.this, Sales.class);
            startActivity(i);
            CustomIntent.customType(ConductorHome.this, "left-to-right");
            ConductorHome.this.finish();
        });

        parking_space.setOnClickListener(v -> {
            Intent i = new Intent(ConductorHome.this, MyWallet.class);
            startActivity(i);
            CustomIntent.customType(ConductorHome.this, "left-to-right");
            ConductorHome.this.finish();
        });

        yourHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ConductorHome.this, YourHistory.class);
                startActivity(i);
                CustomIntent.customType(ConductorHome.this, "left-to-right");
                ConductorHome.this.finish();
            }
        });

        activeSessionsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ConductorHome.this, ActiveSessions.class);
                startActivity(i);
                CustomIntent.customType(ConductorHome.this, "left-to-right");
                ConductorHome.this.finish();
            }
        });

        // The view with id logout_button opens Notifications, and the profile picture opens the
        // sign-out dialog.
        messagesButton.setOnClickListener(v ->
                messages());
        proPicView.setOnClickListener(v -> signOut());

        // Fills in the profile text and picture, then sends the first notification poll; later
        // polls are scheduled by runNotificationsTask.
        setProfileDetails();
        initNotification();
    }

    /**
     * Fetches the recent-notification count for status 0 and drives the 30-second poll. An OK
     * reply sets the badge and, while the screen is started, schedules the next poll. OTHER or any
     * other status cancels the pending poll, which stops polling. A network error cancels nothing,
     * so the runnable's own repost keeps the poll going.
     */
    private void initNotification(){


        SessionManager sessionManager = new SessionManager(this,"userLoginSession");
        HashMap<String, String> userprofile = sessionManager.getUserDetailsFromSession();
        String userId = userprofile.get("id");

        // The body carries user_id and status 0. A JSONException from put is only logged, and the
        // request is still sent.
        JSONObject jsonObjectRequest = new JSONObject();
        try {
            jsonObjectRequest.put("user_id", userprofile.get("id"));
            jsonObjectRequest.put("status", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Built directly as a Volley JsonObjectRequest, so the reply arrives already parsed.
        // total_records is turned into an int for the badge, e.g. "5" shows 5.
        JsonObjectRequest messagesRequest = new JsonObjectRequest(Request.Method.POST, CommonVariables.NOTIFICATIONS_LISTEN_URL, jsonObjectRequest, response -> {
            try {
                String status = response.getString("status");
                JSONObject details;
                if (status.equals("OK")) {
                    // In the OK branch the keys are read before removeCallbacks runs, so a
                    // malformed OK reply jumps to the catch and leaves the runnable's own repost
                    // queued.
                    details = response.getJSONObject("details");
                    messageCount = details.getJSONObject("content").getString("total_records");

                    notBadge.setNumber(Integer.parseInt(messageCount));
                    // The pending poll is dropped before a new one is scheduled, so each OK reply
                    // leaves exactly one poll queued; none while the screen is stopped or gone.
                    handler_messages.removeCallbacks(runnable_messages);
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        runNotificationsTask();
                    }
                } else if (status.equals("OTHER")) {
                    handler_messages.removeCallbacks(runnable_messages);
                    details = response.getJSONObject("details");
                    String message = details.getString("message");
                    Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
                } else {
                    handler_messages.removeCallbacks(runnable_messages);
                }
            } catch (JSONException e) {
                Snackbar.make(findViewById(android.R.id.content), e + " Something went wrong", Snackbar.LENGTH_LONG).show();
            }
        }, error -> {
            try {
                // NoConnectionError extends Volley's NetworkError, so it has to be tested before
                // NetworkError or its message would never appear.
                if (error instanceof NoConnectionError) {
                    Snackbar.make(findViewById(android.R.id.content), " No internet connection", Snackbar.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Snackbar.make(findViewById(android.R.id.content), " Connection timeout", Snackbar.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Snackbar.make(findViewById(android.R.id.content), " Authentication failure", Snackbar.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Snackbar.make(findViewById(android.R.id.content), " Server error", Snackbar.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Snackbar.make(findViewById(android.R.id.content), " Network error", Snackbar.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Snackbar.make(findViewById(android.R.id.content), " Wrong api or resource call / response", Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), error.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any exception while showing the message is only logged, so the error callback
                // itself never throws.
                Log.d("networked", e.toString());
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + userprofile.get("token"));
                return params;
            }
        };
        // Volley delivers the reply on the main thread, which is why both callbacks can touch
        // views directly.
        RequestManager.getInstance(this).addToRequestQueue(messagesRequest);
    }

    private void runNotificationsTask() {
        // The runnable reposts itself before it requests, so polling goes on after a failed
        // request. The lambda is also stored in runnable_messages so that later removeCallbacks
        // calls can find it.
        handler_messages.postDelayed(runnable_messages = () -> {
            handler_messages.postDelayed(runnable_messages, delay_messages);

            initNotification();

        }, delay_messages);
    }

    private void setProfileDetails() {

        fullNameProfile.setText(fullName);
        // Glide center-crops the picture at profileUrl into proPicView and shows pos_profile while
        // it loads.
        Glide.with(ConductorHome.this)
                .load(profileUrl)
                .centerCrop()
                .placeholder(R.drawable.pos_profile)
                .into(proPicView);
    }

    private void signOut(){
        // Builds a non-cancelable dialog, so only its two buttons can close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sign Out")
                .setMessage("Do you really want to sign out ?")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Sign out", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Two preference stores are cleared: the login session and the unnamed
                        // store that holds the cached locations.
                        SessionManager session = new SessionManager(ConductorHome.this,"userLoginSession");
                        SessionManager session2 = new SessionManager(ConductorHome.this,"");

                        session.userLogout();
                        session2.userLogout();

                        //Destroying all activities here
                        Intent intent = new Intent(ConductorHome.this, SplashScreen.class);
                        // NEW_TASK together with CLEAR_TASK empties the task, so Back cannot
                        // return to screens of the signed-out user.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        ConductorHome.this.finish();
                    }
                })

                .setCancelable(false);
        AlertDialog dialog = builder.create();
        // The button colours are set in the show listener because getButton can only return the
        // buttons once the dialog is showing.
        dialog.setOnShowListener(dialog1 -> {
            Button a = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            a.setTextColor(getResources().getColor(R.color.colorDanger));
            Button b = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            b.setTextColor(getResources().getColor(R.color.colorStartBtn));
        });
        dialog.show();

    }

    /**
     * Unlike the card handlers this does not finish, so coming back from Notifications triggers
     * onRestart and a fresh poll.
     */
    private void messages(){
        Intent i= new Intent(ConductorHome.this, Notifications.class);
        startActivity(i);
        CustomIntent.customType(ConductorHome.this,"left-to-right");
    }


    /**
     * Shows one placeholder row with dashed text and a slot count of 00.
     */
    private void assignedLocationsHolder(){

        assignedLocation.clear();
        assignedLocation.add(new LocationsHelper("- - - - - - -",
                "- - - - - -",
                "- - - - - -",
                "00",selectedLocationLocation));

        adapter = new LocationsAdaptor(assignedLocation);
        assignedLocations.setAdapter(adapter);
    }

    /**
     * Uses the stored locations when checkLocationStatus reports true and the placeholder
     * otherwise. It runs from onResume and again after each successful locations reply.
     */
    private void init() {

        SessionManager userLocationTime = new SessionManager(ConductorHome.this, "");
        boolean isTimeToGetLocation = userLocationTime.checkLocationStatus();

        if (isTimeToGetLocation) {
            getAssignedLocations();
        } else {
            assignedLocationsHolder();
        }

    }

    /**
     * A null result from getLocationDetailsFromSession means nothing usable is stored, so the
     * placeholder row is shown instead.
     */
    private void getAssignedLocations(){

        SessionManager assignedLocationPrefs = new SessionManager(this, "");

        if (assignedLocationPrefs.getLocationDetailsFromSession() == null) {
            assignedLocationsHolder();
        } else {
            // The in-memory list is emptied, while the adapter receives the list read back from
            // the session.
            assignedLocation.clear();

            adapter = new LocationsAdaptor(assignedLocationPrefs.getLocationDetailsFromSession());
            assignedLocations.setAdapter(adapter);
        }
    }

    /**
     * Posts the user id as both user_id and conductor_id and shows total_c from details.content in
     * the active-sessions counter; e.g. content {"total_c":"3"} shows 3.
     */
    private void getActiveSessionCount() {

        SessionManager sessionManager = new SessionManager(this,"userLoginSession");
        HashMap<String, String> userprofile = sessionManager.getUserDetailsFromSession();
        String userId = userprofile.get("id");

        JSONObject postParam = new JSONObject();
        try {
            postParam.put("user_id",userId);
            postParam.put("conductor_id",userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager requestManager = RequestManager.getInstance(ConductorHome.this, new IRequestManager() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject result = new JSONObject(response);
                    JSONObject details;

                    //get the status
                    String status = result.getString("status");

                    if (status.equals("OK")){

                        details = result.getJSONObject("details");
                        activeSessions.setText(details.getJSONObject("content").getString("total_c"));

                    }else if (status.equals("OTHER")){

                        details = result.getJSONObject("details");
                        String message = details.getString("message");

                        Snackbar.make(ConductorHome.this.findViewById(android.R.id.content) ,message, Snackbar.LENGTH_LONG).show();

                    }else {
                        // A status other than OK or OTHER is shown as the raw status string.
                        Snackbar.make(ConductorHome.this.findViewById(android.R.id.content) ,status, Snackbar.LENGTH_LONG).show();
                    }

                }catch (JSONException e) {

                    Snackbar.make(ConductorHome.this.findViewById(android.R.id.content) ,e + " Something went wrong", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        requestManager.postRequest(postParam,CommonVariables.COUNT_MY_ACTIVE_SESSION_URL,userprofile.get("token"));
    }

    /**
     * Same request shape as getActiveSessionCount against the today-session URL; its total_c fills
     * the myTodayHistory counter.
     */
    private void getSessionHistoryCount() {

        SessionManager sessionManager = new SessionManager(this,"userLoginSession");
        HashMap<String, String> userprofile = sessionManager.getUserDetailsFromSession();
        String userId = userprofile.get("id");

        JSONObject postParam = new JSONObject();
        try {
            postParam.put("user_id",userId);
            postParam.put("conductor_id",userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager requestManager = RequestManager.getInstance(ConductorHome.this, new IRequestManager() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject result = new JSONObject(response);
                    JSONObject details;

                    //get the status
                    String status = result.getString("status");

                    if (status.equals("OK")){

                        details = result.getJSONObject("details");
                        myTodayHistory.setText(details.getJSONObject("content").getString("total_c"));

                    }else if (status.equals("OTHER")){

                        details = result.getJSONObject("details");
                        String message = details.getString("message");

                        Snackbar.make(ConductorHome.this.findViewById(android.R.id.content) ,message, Snackbar.LENGTH_LONG).show();

                    }else {
                        Snackbar.make(ConductorHome.this.findViewById(android.R.id.content) ,status, Snackbar.LENGTH_LONG).show();
                    }

                }catch (JSONException e) {

                    Snackbar.make(ConductorHome.this.findViewById(android.R.id.content) ,e + " Something went wrong", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        requestManager.postRequest(postParam,CommonVariables.COUNT_MY_TODAY_SESSION_URL,userprofile.get("token"));
    }

    /**
     * Requests the user's assigned locations. On an OK reply it rebuilds assignedLocation from
     * details.content and stores the list, without setting an adapter itself.
     */
    private void setAssignedLocations() {

        SessionManager sessionManager = new SessionManager(this,"userLoginSession");
        HashMap<String, String> userdata = sessionManager.getUserDetailsFromSession();
        String userId = userdata.get("id");

        JSONObject postParam = new JSONObject();
        try {
            postParam.put("user_id", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager requestManager = RequestManager.getInstance(this, new IRequestManager() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject result = new JSONObject(response);
                    JSONArray details;

                    //get the status
                    String status = result.getString("status");

                    if (status.equals("OK")) {

                        details = result.getJSONObject("details").getJSONArray("content");
                        assignedLocation.clear();

                        for (int a = 0; a < details.length(); a++) {

                            // Each item supplies street.street_name, location_name, location_id,
                            // total_slots.total_c, lat and lng.
                            JSONObject itemsObject = details.getJSONObject(a);

                            JSONObject streetName = itemsObject.getJSONObject("street");

                            streetNameLocations = streetName.getString("street_name");
                            locationNameLocations = itemsObject.getString("location_name");
                            locationIdLocations = itemsObject.getString("location_id");
                            numberSlotsLocations = itemsObject.getJSONObject("total_slots").getString("total_c");
                            locationLatLocations = itemsObject.getString("lat");
                            locationLngLocations = itemsObject.getString("lng");

                            // each location keeps its own coordinates
                            selectedLocationLocation = new Location("");
                            // lat and lng arrive as strings and are parsed to doubles, e.g. "6.93"
                            // becomes 6.93.
                            selectedLocationLocation.setLatitude(Double.parseDouble(itemsObject.getString("lat")));
                            selectedLocationLocation.setLongitude(Double.parseDouble(itemsObject.getString("lng")));

                            assignedLocation.add(new LocationsHelper(streetNameLocations,
                                    locationNameLocations,
                                    locationIdLocations,
                                    numberSlotsLocations,selectedLocationLocation));
                        }

                        // The whole list is serialized to JSON and stored in the unnamed
                        // preferences. init then reads it back through SessionManager, so the list
                        // on screen comes from storage and not from this in-memory list.
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(assignedLocation);

                        SessionManager locationsSession = new SessionManager(ConductorHome.this, "");
                        locationsSession.createUserLocation(jsonString);
                        init();

                    } else if (status.equals("OTHER")) {

                        String message = result.getJSONObject("details").getString("message");

                        Snackbar.make(ConductorHome.this.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();

                    } else {

                        // Statuses other than OK or OTHER are handled the same way: the message
                        // from details is shown.
                        String message = result.getJSONObject("details").getString("message");

                        Snackbar.make(ConductorHome.this.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
                    }

                } catch (JSONException e1) {

                    Snackbar.make(ConductorHome.this.findViewById(android.R.id.content), e1 + " Something went wrong", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        requestManager.postRequest(postParam, CommonVariables.MY_LOCATIONS_URL,userdata.get("token"));
    }

    /**
     * Scratch fields reused for each parsed clamp reason.
     */
    String clamp_reason;
    String clamp_reason_id;

    ArrayList<ClampReasonHelper> assignedVehicleClampReasons = new ArrayList<>();

    /**
     * Fetches clamp-reason descriptions and stores them as JSON in the clampVehicleReason
     * preferences; nothing on this screen displays them.
     */
    private void setAssignedClampReasons() {

        SessionManager sessionManager = new SessionManager(this,"userLoginSession");
        HashMap<String, String> userdata = sessionManager.getUserDetailsFromSession();

        JSONObject postParam = new JSONObject();
        try {
            postParam.put("user_id", "dummyValue");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager requestManager = RequestManager.getInstance(this, response -> {

            try {
                JSONObject result = new JSONObject(response);
                JSONObject details;
                JSONArray detailsArray;

                //get the status
                String status = result.getString("status");

                if (status.equals("OK")) {

                    details = result.getJSONObject("details");
                    detailsArray = details.getJSONArray("content");

                    assignedVehicleClampReasons.clear();

                    for (int a = 0; a < detailsArray.length(); a++) {

                        JSONObject itemObject = detailsArray.getJSONObject(a);

                        // Each item turns its description_id and description into one
                        // ClampReasonHelper.
                        clamp_reason_id = itemObject.getString("description_id");
                        clamp_reason = itemObject.getString("description");

                        assignedVehicleClampReasons.add(new ClampReasonHelper(clamp_reason_id,clamp_reason));

                    }

                    Gson gson = new Gson();
                    String jsonString = gson.toJson(assignedVehicleClampReasons);

                    // Inside this lambda, this refers to the activity, which is the context
                    // SessionManager needs.
                    SessionManager clampVehicleReasonSession = new SessionManager(this, "clampVehicleReason");
                    clampVehicleReasonSession.createUserClampReason(jsonString);

                } else if (status.equals("OTHER")) {

                    String message;

                    details = result.getJSONObject("details");
                    message = details.getString("message");

                    Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
                } else {

                    String message;

                    details = result.getJSONObject("details");
                    message = details.getString("message");

                    Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
                }

            } catch (JSONException e1) {
                Snackbar.make(findViewById(android.R.id.content), " Something went wrong", Snackbar.LENGTH_LONG).show();
            }
        });

        requestManager.postRequest(postParam, CommonVariables.CLAMP_REASONS_DESCRIPTION_URL, userdata.get("token"));
    }

    /**
     * Checks the account's online status. An OK or OTHER reply changes nothing; any other status
     * reads a message, and when that message is SUSP001 both preference stores are cleared and the
     * app restarts at SplashScreen in a fresh task.
     */
    private void onlineStatus() {

        SessionManager sessionManager = new SessionManager(this, "userLoginSession");
        HashMap<String, String> userprofile = sessionManager.getUserDetailsFromSession();
        String userId = userprofile.get("id");

        SessionManager assignedLocationPrefs = new SessionManager(this, "");

        JSONObject postParam = new JSONObject();
        try {
            postParam.put("user_id", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager requestManager = RequestManager.getInstance(ConductorHome.this, response -> {

            try {

                JSONObject result = new JSONObject(response);
                JSONObject details;

                //get the status
                String status = result.getString("status");

                if (status.equals("OK")) {

                    details = result.getJSONObject("details");


                } else if (status.equals("OTHER")) {

                } else {

                    String message;
                    // Unlike the other replies in this class, this branch reads message from the
                    // top level of the reply, not from details.
                    message = result.getString("message");
                    if (message.equals("SUSP001")) {

                        sessionManager.userLogout();
                        assignedLocationPrefs.userLogout();

                        Intent i = new Intent(ConductorHome.this, SplashScreen.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        ConductorHome.this.finish();

                    }
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
                Snackbar.make(findViewById(android.R.id.content), e1 + " Something went wrong", Snackbar.LENGTH_LONG).show();
            }
        });

        requestManager.postRequest(postParam, CommonVariables.ON_LINE_STATUS_URL, userprofile.get("token"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the pending poll keeps the handler from calling back into a destroyed
        // activity.
        handler_messages.removeCallbacks(runnable_messages);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Polling stops when the screen is hidden; onRestart starts it again.
        handler_messages.removeCallbacks(runnable_messages);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initNotification();
    }
}
