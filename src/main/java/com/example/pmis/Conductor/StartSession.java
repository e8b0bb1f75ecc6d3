/*
 * Collects a plate, a location and a slot count and, once the server answers OK, opens the active
 * sessions list. onCreate wires the plate suggestions, the slider and the toolbar arrow. onStart
 * fills the location spinner, whose listener keeps the chosen location's id in selectedLocation
 * for the slider's check. Each change to the plate field posts the text as a hint and replaces the
 * field's suggestions with the plate numbers returned. Both requests send the token from the
 * userLoginSession store, and the start request also sends that store's user id. The system back
 * key only shows a snackbar; the toolbar arrow goes back to the conductor home.
 */
package com.example.pmis.Conductor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.pmis.Common.RequestManager;
import com.example.pmis.Common.SessionManager;
import com.example.pmis.CommonVariables;
import com.example.pmis.Helpers.LocationsHelper;
import com.example.pmis.R;
import com.google.android.material.snackbar.Snackbar;
import com.ncorti.slidetoact.SlideToActView;
import com.tiper.MaterialSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for starting a parking session: a cleaned plate, one of the conductor's stored locations
 * and the number of slots are posted to session.start through RequestManager.
 */
public class StartSession extends AppCompatActivity {

    /**
     * Suggestions for the plate field; each OK hint reply clears it, refills it and hands it to a
     * new adapter.
     */
    List<String> VehicleList;
    AutoCompleteTextView numberPlateStartSession;
    MaterialSpinner materialSpinnerLocation;
    EditText numberOfSlots;
    SlideToActView slideToStartSession;
    /**
     * A new dialog is made for each start request and dismissed by its reply; onDestroy also
     * closes it if the screen goes while it still shows.
     */
    ProgressDialog pDialog;
    Toolbar toolbars;
    /**
     * Holds the location's id, not its name; it stays null until the spinner reports a choice, and
     * TextUtils.isEmpty in the slider treats null and "" alike.
     */
    String selectedLocation;

    /**
     * The location spinner is refilled from the stored locations on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // When checkLocationStatus is false the spinner keeps the adapter it had, so on a first
        // start nothing can be chosen and the slider stops at the location check.
        initLocations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // closed here.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so the system back key never leaves this screen.
        Snackbar.make(findViewById(android.R.id.content), "Back button disabled, use in app navigation", Snackbar.LENGTH_LONG).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_start_session);

        toolbars = findViewById(R.id.includeInProfile);
        numberPlateStartSession = findViewById(R.id.numberPlateStartSession);
        materialSpinnerLocation = findViewById(R.id.materialSpinnerLocation);
        numberOfSlots = findViewById(R.id.numberOfSlots);
        slideToStartSession = findViewById(R.id.slideToStartSession);
        // Made before the text watcher is added, since hint replies fill this list.
        VehicleList = new ArrayList<>();

        //toolbar
        setSupportActionBar(toolbars);
        // getSupportActionBar returns non-null only after setSupportActionBar, so the call above
        // must come first.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Start session");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        //init methods
        autoCompleteVehicle();
        initStartSlider();
        onBackArrowPressed();
    }

    /**
     * Checks run in order (plate, location), and only the first missing item gets a snackbar.
     */
    private void initStartSlider() {

        slideToStartSession.setOnSlideCompleteListener(slideToActView -> {

            // The text is trimmed and then every character outside A–Z, a–z and 0–9 is stripped:
            // "KA 01-AB 1234" becomes "KA01AB1234". A plate typed only as spaces or symbols comes
            // out empty and fails the first check.
            String vehicle = numberPlateStartSession.getText().toString().trim().replaceAll("[^a-zA-Z0-9]", "");
            if (TextUtils.isEmpty(vehicle)) {
                Snackbar.make(findViewById(android.R.id.content), "Please type/choose number plate ", Snackbar.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(selectedLocation)) {
                Snackbar.make(findViewById(android.R.id.content), "Please select location", Snackbar.LENGTH_LONG).show();
            } else {
                // The slot count is sent as typed, only trimmed; nothing checks it, so an empty
                // field posts "".
                startSession(vehicle, selectedLocation, numberOfSlots.getText().toString().trim());
            }
            // Runs on every outcome, the sent request included, so the knob goes back to the start
            // and the slider can be used again.
            slideToStartSession.resetSlider();
        });
    }

    private void initLocations() {

        SessionManager locationsSession = new SessionManager(this, "");
        if (locationsSession.checkLocationStatus()) {
            // The spinner rows show each item's toString, its name, while the listener reads its
            // id.
            ArrayAdapter<LocationsHelper> arrayAdapterLocations = new ArrayAdapter<>(StartSession.this, android.R.layout.simple_list_item_1, locationsSession.getLocationDetailsFromSession());
            materialSpinnerLocation.setAdapter(arrayAdapterLocations);
            materialSpinnerLocation.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner spinner, View view, int position, long id) {
                    // The cast holds because the adapter built above holds only LocationsHelper
                    // items.
                    selectedLocation = ((LocationsHelper) spinner.getSelectedItem()).getLocationId();
                }

                @Override
                public void onNothingSelected(MaterialSpinner spinner) {
                    // Reset to empty so the slider's location check fails once more.
                    selectedLocation = "";
                }
            });
        }
    }

    /**
     * OK opens ActiveSessions, where the new session is listed; any other reply keeps the form.
     */
    private void startSession(String plate, String location, String slots) {
        pDialog = new ProgressDialog(StartSession.this);
        pDialog.setMessage("Starting session...");
        // A dialog that cannot be cancelled keeps the form blocked until the reply dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        HashMap<String, String> user = new SessionManager(StartSession.this, "userLoginSession").getUserDetailsFromSession();
        JSONObject body = new JSONObject();
        try {
            body.put("plate_number", plate);
            body.put("location_id", location);
            body.put("number_of_slots", slots);
            body.put("user_id", user.get("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager.getInstance(StartSession.this, response -> {
            // The dialog is closed first, so it goes away whatever the reply holds.
            pDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The message is read before status is checked, so a reply without details.message
                // lands in the catch even when its status is OK.
                String message = jsonObject.getJSONObject("details").getString("message");
                // Only the literal "OK" counts as success; any other status shows the server's
                // message and keeps the values entered.
                if (jsonObject.getString("status").equals("OK")) {
                    Toast.makeText(StartSession.this, message, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(StartSession.this, ActiveSessions.class));
                    CustomIntent.customType(StartSession.this, "left-to-right");
                    // This screen finishes, so it is not left under the list it opened.
                    finish();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // The exception's text is shown, followed by a general message.
                Snackbar.make(findViewById(android.R.id.content), e + " Something went wrong", Snackbar.LENGTH_LONG).show();
            }
        }).postRequest(body, CommonVariables.START_SESSION_URL, user.get("token"));
    }

    /**
     * Each text change asks the vehicle search for plates matching the text so far.
     */
    private void autoCompleteVehicle() {

        numberPlateStartSession.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, deletions included, so each keystroke posts one hint
                // request, and the suggestions come from whichever reply is handled last.
                populateVehiclePlate(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void populateVehiclePlate(CharSequence s) {
        HashMap<String, String> user = new SessionManager(StartSession.this, "userLoginSession").getUserDetailsFromSession();
        JSONObject body = new JSONObject();
        try {
            body.put("hint", s);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager.getInstance(StartSession.this, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A reply that is not OK leaves the current suggestions as they were.
                if (jsonObject.getString("status").equals("OK")) {
                    JSONArray result = jsonObject.getJSONObject("details").getJSONArray("content");
                    // The list is cleared before it is refilled, so it holds only this reply's
                    // plates.
                    VehicleList.clear();
                    for (int i = 0; i < result.length(); i++) {
                        VehicleList.add(result.getJSONObject(i).getString("plate_number"));
                    }
                    // Inside the lambda, this is the activity, so the adapter gets the activity's
                    // context.
                    numberPlateStartSession.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, VehicleList));
                }
            } catch (JSONException e) {
                Snackbar.make(findViewById(android.R.id.content), e + " Something went wrong", Snackbar.LENGTH_LONG).show();
            }
        }).postRequest(body, CommonVariables.VEHICLE_HINT_URL, user.get("token"));
    }

    private void onBackArrowPressed() {
        toolbars.setNavigationOnClickListener(v -> {
            // The arrow opens ConductorHome and finishes this screen, using a right-to-left
            // transition where a successful start uses left-to-right.
            startActivity(new Intent(StartSession.this, ConductorHome.class));
            CustomIntent.customType(StartSession.this, "right-to-left");
            finish();
        });
    }
}
