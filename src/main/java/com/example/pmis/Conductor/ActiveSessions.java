/*
 * Shows the signed-in user's parking sessions from the server as a list that can be searched from
 * the toolbar. onCreate sets up the toolbar and list, then sends a configuration request whose
 * start/end device flags are stored through UuidManager. Each onStart posts the user's id and
 * token, turns the returned entries into ListSessionsHelper rows and attaches a new adapter. A
 * shimmer placeholder runs until a response is parsed or fails to parse. The search listener
 * filters through the shared adapter field, so typing only has an effect once a list has loaded.
 */
package com.example.pmis.Conductor;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pmis.CommonVariables;
import com.example.pmis.Common.IRequestManager;
import com.example.pmis.Common.RequestManager;
import com.example.pmis.Common.SessionManager;
import com.example.pmis.Common.UuidManager;
import com.example.pmis.Helpers.ListSessionsHelper;
import com.example.pmis.Modal.ListSessionsAdapter;
import com.example.pmis.R;
import com.google.android.material.snackbar.Snackbar;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveSessions extends AppCompatActivity {

    Toolbar toolbars;
    ShimmerLayout placeholder;
    List<ListSessionsHelper> listOfSessions;
    RecyclerView recyclerViewSessionList;
    ListSessionsAdapter adapter;
    /**
     * These fields hold the values of the row being built in the response loop and are overwritten
     * on each pass, so they only mean something inside that loop.
     */
    String states,plateNumberList_,LocationList_,sessionIdList_,startTimeList_;
    String streetList_,slotsList_,endTimeList_,startDeviceList_,endDeviceList_,sessionCheck_;
    String startDevice;
    TextView loged;


    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs every time the activity comes back to the foreground, so the list is
        // fetched again each time and not just once after onCreate.
        listActiveSessions();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the animation is stopped here; the placeholder stays visible if no response has
        // been handled yet.
        placeholder.stopShimmerAnimation();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back action is swallowed and the toolbar arrow is the
        // only way out of this screen.
        Snackbar.make(findViewById(android.R.id.content), " Back button disabled, use in app navigation", Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_sessions);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        toolbars = findViewById(R.id.includeInProfile);
        placeholder=findViewById(R.id.placeholderActive);
        listOfSessions = new ArrayList<>();
        recyclerViewSessionList=findViewById(R.id.recyclerViewSessionList);
        // Tells RecyclerView that changes to the adapter's items do not change the list's own
        // size, so it can skip relayout for them.
        recyclerViewSessionList.setHasFixedSize(true);
        recyclerViewSessionList.setLayoutManager(new LinearLayoutManager(this));


        // This has to run before getSupportActionBar is used below, otherwise that call returns
        // null and requireNonNull throws.
        setSupportActionBar(toolbars);

        // initialize configurations
        configurations();

        Objects.requireNonNull(getSupportActionBar()).setTitle("Active Sessions");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);


        //back button clicked
        onBackArrowPressed();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.searchActiveSessionList);
        // The cast assumes the menu item's action view is the androidx SearchView, not the
        // framework one.
        SearchView searchView = (SearchView) searchItem.getActionView();


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // adapter stays null until the first OK response, so text typed before then is
                // ignored.
                if (adapter !=null){
                    adapter.getFilter().filter(newText);
                }

                // Returning false leaves the SearchView to do its default handling as well.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private void listActiveSessions(){

        placeholder.startShimmerAnimation();
        TextView dummyHead=findViewById(R.id.sessionDummyHead1);


        SessionManager sessionManager = new SessionManager(ActiveSessions.this, "userLoginSession");

        //fetching userdata from sessionManger
        HashMap<String, String> userDetails = sessionManager.getUserDetailsFromSession();


        //fetching values
        String userId = userDetails.get("id");
        // Either value may be null if nothing was stored. On Android, putting a null value into a
        // JSONObject removes that key, so the request then goes out without it.
        String userToken = userDetails.get("token");
        
        JSONObject userUsingSession = new JSONObject();
        try {
            // The same id is sent as both user_id and conductor_id, and page is fixed at "1", so
            // only the first page of results is ever asked for.
            userUsingSession.put("user_id",userId);
            userUsingSession.put("conductor_id",userId);
            userUsingSession.put("page","1");


        } catch (JSONException e1) {
            // If a put fails, the request is still sent with whatever keys were added before the
            // failure.
            e1.printStackTrace();
        }

        RequestManager.getInstance(ActiveSessions.this, new IRequestManager() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject details= new JSONObject(response);
                    // getString throws if status is missing, which sends control to the catch
                    // block below.
                    states = details.getString("status");
                    if (states.equals("OK")){


                        placeholder.setVisibility(View.GONE);
                        placeholder.stopShimmerAnimation();

                        JSONObject detailsObject = details.getJSONObject("details");
                        JSONObject contentObject = detailsObject.getJSONObject("content");
                        JSONArray listOfDetails = contentObject.getJSONArray("list");
                        // The list is cleared before refilling so that repeated onStart calls do
                        // not stack duplicate rows.
                        listOfSessions.clear();
                        for (int i =0; i<listOfDetails.length();i++){

                            JSONObject content = listOfDetails.getJSONObject(i);
                            plateNumberList_ = content.getJSONObject("vehicle").getString("plate_number");
                            String vehicleIdList_ = content.getJSONObject("vehicle").getString("vehicle_id");
                            LocationList_ = content.getJSONObject("location").getString("location_name");
                            sessionIdList_ = content.getString("session_id");
                            startTimeList_ = content.getJSONObject("start_time").getString("long_date");
                            streetList_ = content.getJSONObject("location").getJSONObject("street").getString("street_name");

                            slotsList_ = content.getString("number_of_slots");
                            startDeviceList_ = content.getJSONObject("start_device").getString("device_number");
                            String activeStateList_ = content.getString("active");


                            // An active value of "1" marks an ongoing session with no end yet, so
                            // placeholder text fills the end fields. Any other value needs
                            // end_time and end_device to be present. For example, active "0"
                            // without end_device throws, which aborts the whole loop and shows the
                            // error snackbar.
                            if (activeStateList_.equals("1")){
                                sessionCheck_="1";
                                endTimeList_="Ongoing";
                                endDeviceList_="-- -- -- ";
                            }else{
                                sessionCheck_="0";
                                endTimeList_ = content.getJSONObject("end_time").getString("long_date");
                                endDeviceList_ = content.getJSONObject("end_device").getString("device_number");

                            }


                            // Arguments are positional and must follow the constructor's order;
                            // the last three are a fixed "None", an empty string and the vehicle
                            // id.
                            ListSessionsHelper listSessionsHelper = new ListSessionsHelper(plateNumberList_,LocationList_,sessionIdList_,startTimeList_,streetList_,
                                    slotsList_,endTimeList_,startDeviceList_,endDeviceList_,sessionCheck_,"None","",vehicleIdList_);

                            listOfSessions.add(listSessionsHelper);
                        }

                        // A new adapter is built on every successful response, so the search
                        // filter always works on the latest list.
                        adapter = new ListSessionsAdapter(ActiveSessions.this,listOfSessions);
                        recyclerViewSessionList.setAdapter(adapter);

                    }else if (states.equals("OTHER")) {

                        // The OTHER branch and the final else branch do the same thing: hide the
                        // placeholder and show the server's details.message.
                        placeholder.setVisibility(View.GONE);
                        placeholder.stopShimmerAnimation();
                        JSONObject detailsOfFeedback = details.getJSONObject("details");
                        Snackbar.make(findViewById(android.R.id.content),detailsOfFeedback.getString("message"), Snackbar.LENGTH_LONG).show();
                    } else{
                        placeholder.setVisibility(View.GONE);
                        placeholder.stopShimmerAnimation();
                        JSONObject detailsOfFeedback = details.getJSONObject("details");
                        Snackbar.make(findViewById(android.R.id.content),detailsOfFeedback.getString("message"), Snackbar.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    placeholder.setVisibility(View.GONE);
                    placeholder.stopShimmerAnimation();
                    // The exception text is placed in front of the generic message, so parse
                    // errors are visible to the user.
                    Snackbar.make(findViewById(android.R.id.content), e+" Something went wrong", Snackbar.LENGTH_LONG).show();

                }

            }
        }).postRequest(userUsingSession,CommonVariables.GET_MY_ACTIVE_SESSION_URL,userToken);
    }

    private void configurations(){

        UuidManager uuidManager = new UuidManager(this, "assignedUuid");
        // IRequestManager is given here as a lambda; the response is handled the same way as in
        // listActiveSessions, by checking status first.
        RequestManager.getInstance(ActiveSessions.this, response -> {
            try {
                JSONObject details= new JSONObject(response);
                String statess = details.getString("status");
                // A status other than OK is ignored without any message, so the flags stored
                // earlier stay as they were.
                if (statess.equals("OK")) {
                    //storing the start/end device flags in android storage
                    JSONObject detailsOfStartDevice = details.getJSONObject("details");
                    JSONObject contentStartDevice = detailsOfStartDevice.getJSONObject("content");
                    // getBoolean throws if start or end is missing or is not a boolean, which
                    // skips the remaining stores and shows the snackbar.
                    uuidManager.createStartsSession(contentStartDevice.getBoolean("start"));
                    uuidManager.createEnd(contentStartDevice.getBoolean("end"));
                    // The fallback flag is reset to false on every successful configuration
                    // response.
                    uuidManager.createFallback(false);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Snackbar.make(findViewById(android.R.id.content), e+" Something went wrong", Snackbar.LENGTH_LONG).show();
            }
        }).posRequest();
    }

    private void onBackArrowPressed() {
        toolbars.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ConductorHome is started explicitly instead of popping the back stack; finish
                // then removes this screen so it cannot be returned to.
                Intent intent = new Intent(ActiveSessions.this, ConductorHome.class);
                startActivity(intent);
                // The transition is applied right after startActivity so it affects this switch of
                // screens.
                CustomIntent.customType(ActiveSessions.this,"right-to-left");
                finish();
            }
        });
    }


}
