/*
 * Shows the signed-in user's notifications in a searchable list fetched from the server. Each time
 * the screen comes to the foreground, listAllMessages reads the user id and token from the login
 * session and posts a Volley request with them. While the request runs, a shimmer placeholder is
 * animated. The response handler rebuilds the shared availableMessages list and sets a new adapter
 * on the RecyclerView, or shows a Snackbar when there is nothing to show or the call fails. The
 * search field in the options menu filters whatever adapter is current.
 */
package com.example.pmis.Conductor;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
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
import com.example.pmis.CommonVariables;
import com.example.pmis.Common.RequestManager;
import com.example.pmis.Common.SessionManager;
import com.example.pmis.Helpers.ListMessagesHelper;
import com.example.pmis.Modal.ListMessagesAdaptor;
import com.example.pmis.R;
import com.google.android.material.snackbar.Snackbar;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications extends AppCompatActivity {

    //initialize needed variables.
    ShimmerLayout placeholder;
    /**
     * Toolbar used as the action bar; its navigation arrow is wired to leave the screen.
     */
    Toolbar toolbars;
    /**
     * Backing list handed to each new adapter; cleared and refilled on every successful load, so
     * it never holds items from an earlier fetch.
     */
    List<ListMessagesHelper> availableMessages;
    RecyclerView recyclerViewMessages;
    /**
     * Null until the first response is handled, then replaced by a new instance on each load.
     */
    ListMessagesAdaptor adapterAllMessages;

    /**
     * Scratch fields overwritten for every item in the response loop; after a load they hold the
     * values of the last notification parsed.
     */
    String messageType;
    String messageId;
    String messageReadStatus;
    String messageTime;
    String messageBody;

    @Override
    public void onStop() {
        super.onStop();
        // Stops the placeholder animation when the screen is no longer visible, since a request
        // may still be pending and would otherwise leave it running.
        placeholder.stopShimmerAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Runs each time the activity returns to the foreground, so the list is refreshed after
        // coming back from another screen.
        super.onResume();
        //fetch and display notifications
        listAllMessages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_notifications);

        //init variables
        toolbars = findViewById(R.id.includeInProfile);

        availableMessages = new ArrayList<>();
        recyclerViewMessages = findViewById(R.id.recyclerViewMessages);
        placeholder = findViewById(R.id.placeholder);
        // Tells the RecyclerView that content changes don't alter its own size, so it can skip
        // relayout of itself.
        recyclerViewMessages.setHasFixedSize(true);
        recyclerViewMessages.setLayoutManager(new LinearLayoutManager(this));

        //customize actionbar
        setSupportActionBar(toolbars);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Notifications");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        //method to go back to previous activity
        onBackArrowPressed();

        //fetch and display notifications
        listAllMessages();

    }

    private void initMessages(){
        ListMessagesHelper message = new ListMessagesHelper("1", "04 OCT 2020 AT 09:28 AM", "WP", "This is a sample message from the syst...", "");
        availableMessages.add(message);

        //init adapter and set it to recyclerview
        adapterAllMessages = new ListMessagesAdaptor(Notifications.this, availableMessages);
        recyclerViewMessages.setAdapter(adapterAllMessages);
    }

    /**
     * Wires the toolbar's up arrow to the normal back behaviour, with a right-to-left transition
     * animation.
     */
    private void onBackArrowPressed() {
        toolbars.setNavigationOnClickListener(v -> {
            // your code to perform when user press back button
            //end current activity and go back to previous activity
            CustomIntent.customType(Notifications.this, "right-to-left");
            onBackPressed();
        });
    }

    /**
     * Starts the placeholder, builds a POST request whose body carries the session user id, and
     * queues it through the shared RequestManager. Both callbacks hide and stop the placeholder on
     * every path before showing any result or message.
     */
    private void listAllMessages(){

        placeholder.startShimmerAnimation(); //load shimmer effect at this point

        SessionManager sessionManager = new SessionManager(Notifications.this, "userLoginSession");
        HashMap<String, String> userAccountDetails = sessionManager.getUserDetailsFromSession();
        String idIn = userAccountDetails.get("id");

        JSONObject jsonBody = new JSONObject();
        try {
            // If the session has no id, put stores nothing under user_id, so the body goes out
            // without it.
            jsonBody.put("user_id", userAccountDetails.get("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, CommonVariables.LIST_RECENT_USER_NOTIFICATIONS_URL, jsonBody,
                    jsonResponse -> {
                        //handle http response here

                        try {

                            String status = jsonResponse.getString("status");

                            // Any status other than OK, including OTHER, is shown to the user as
                            // the server's details.message text.
                            if (status.equals("OK")) {

                                    placeholder.setVisibility(View.GONE);
                                    placeholder.stopShimmerAnimation();

                                // The record count is compared as a string, so only the exact text
                                // "0" takes the empty branch; an empty notifications array with
                                // any other count still goes through the loop and yields an empty
                                // list.
                                if(!(jsonResponse.getJSONObject("details").getJSONObject("content").getString("total_records").equals("0"))){

                                    JSONArray jsonArray = jsonResponse.getJSONObject("details").getJSONObject("content").getJSONArray("notifications");
                                    // Clears before refilling so repeated loads from onResume
                                    // don't duplicate entries.
                                    availableMessages.clear();

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                            messageId = jsonObject.getString("notification_id");
                                            messageType = jsonObject.getJSONObject("app_info").getString("app_initials");
                                            messageReadStatus = jsonObject.getString("status");
                                            messageBody = jsonObject.getString("notification");
                                            // Each item must have notification_id,
                                            // app_info.app_initials, status, notification and
                                            // created_at.long_date, or getString throws and the
                                            // whole load ends in the JSONException branch with no
                                            // list update.
                                            messageTime = jsonObject.getJSONObject("created_at").getString("long_date");

                                        ListMessagesHelper message = new ListMessagesHelper(messageId, messageTime, messageType, messageBody, messageReadStatus);
                                        availableMessages.add(message);
                                    }

                                    //init adapter and set it to recyclerview
                                    adapterAllMessages = new ListMessagesAdaptor(Notifications.this, availableMessages);
                                    recyclerViewMessages.setAdapter(adapterAllMessages);

                                }else{

                                    placeholder.setVisibility(View.GONE);
                                    placeholder.stopShimmerAnimation();
                                    availableMessages.clear();
                                    // A fresh adapter over the now empty list removes any items
                                    // shown by an earlier load.
                                    adapterAllMessages = new ListMessagesAdaptor(Notifications.this, availableMessages);
                                    recyclerViewMessages.setAdapter(adapterAllMessages);
                                    Snackbar.make(findViewById(android.R.id.content), " You don't have pending unread notifications", Snackbar.LENGTH_LONG).show();
                                }

                            } else if (status.equals("OTHER")) {

                                    placeholder.setVisibility(View.GONE);
                                    placeholder.stopShimmerAnimation();
                                    Snackbar.make(findViewById(android.R.id.content), jsonResponse.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();

                            } else {

                                placeholder.setVisibility(View.GONE);
                                placeholder.stopShimmerAnimation();
                                Snackbar.make(findViewById(android.R.id.content), jsonResponse.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            //hide shimmer animation
                            placeholder.setVisibility(View.GONE);
                            placeholder.stopShimmerAnimation();
                            // Any missing or mistyped field in the response ends up here, with the
                            // exception text prefixed to the message.
                            Snackbar.make(findViewById(android.R.id.content), e +" Something went wrong", Snackbar.LENGTH_LONG).show();
                        }
                    },
                    error -> {
                            // The placeholder is hidden before the try, so it stops even if
                            // building the message throws.
                            placeholder.setVisibility(View.GONE);
                            placeholder.stopShimmerAnimation();
                            try{
                        // NoConnectionError is a subclass of Volley's NetworkError, so it has to
                        // be tested first to get its own message.
                        if (error instanceof NoConnectionError) {
                            Snackbar.make(findViewById(android.R.id.content), error+ " No internet connection", Snackbar.LENGTH_LONG).show();

                        } else if (error instanceof TimeoutError) {
                            Snackbar.make(findViewById(android.R.id.content), error+ " Connection timeout", Snackbar.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Snackbar.make(findViewById(android.R.id.content), error+ " Authentication failure", Snackbar.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Snackbar.make(findViewById(android.R.id.content), error+ " Server error", Snackbar.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Snackbar.make(findViewById(android.R.id.content), error+ " Network error", Snackbar.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Snackbar.make(findViewById(android.R.id.content), error+ " Wrong api or resource call / response", Snackbar.LENGTH_LONG).show();
                        } else {
                            // An error with no message makes requireNonNull throw; the catch below
                            // only logs it, so no Snackbar appears in that case.
                            Snackbar.make(findViewById(android.R.id.content), Objects.requireNonNull(error.getMessage()), Snackbar.LENGTH_LONG).show();
                        }} catch (Exception e) {
                            Log.d("networked", e.toString());
                        }
                    }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The token is read from the session fetched at request time; a missing token
                // yields the header "Bearer null".
                params.put("Authorization", "Bearer " + userAccountDetails.get("token"));
                return params;
            }
        };
        RequestManager.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchView msearch = (SearchView) menu.findItem(R.id.searchActiveSessionList).getActionView();
        msearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // Null until the first list has loaded, so typing before then does nothing.
                if (adapterAllMessages != null) {
                    adapterAllMessages.getFilter().filter(s);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

}
