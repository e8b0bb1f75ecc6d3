/*
 * Shows the logged-in conductor's sessions for the current day in a searchable list and drives the
 * device's built-in receipt printer. In onResume the session list is fetched from the server. The
 * response callback turns each JSON row into a ListSessionsHelper and puts the rows in a
 * RecyclerView through a ListSessionsAdapter, and the search box in the toolbar filters that
 * adapter. onCreate binds the views, asks the server for configuration flags and initializes the
 * printer. It also registers a main-thread handler that reacts to printer status messages.
 * onDestroy frees the printer, so init and free bracket the activity's lifetime.
 */
package com.example.pmis.Conductor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pmis.CommonVariables;
import com.example.pmis.Common.RequestManager;
import com.example.pmis.Common.SessionManager;
import com.example.pmis.Common.UuidManager;
import com.example.pmis.Helpers.ListSessionsHelper;
import com.example.pmis.Modal.ListSessionsAdapter;
import com.example.pmis.R;
import com.goodcom.gcprinter.GCAndroidPrint;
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

public class  YourHistory extends AppCompatActivity{
    RecyclerView  recyclerViewSessionList;
    /**
     * Holds the parsed rows. It is cleared and refilled on each successful response, and the same
     * list is handed to every new adapter.
     */
    List<ListSessionsHelper> listOfSessions;
    Toolbar toolbars;
    ShimmerLayout placeholder;
    /**
     * Scratch values that are overwritten for each JSON row inside the response loop. Each row's
     * values go straight into a ListSessionsHelper, so after the loop these fields only hold the
     * last row.
     */
    String  plateNumberList_,LocationList_,sessionIdList_,streetList_,slotsList_,startTimeList_,startDeviceList_;
    String endTimeList_,endDeviceList_,sessionCheck_,invoiceRef,outstandingBalance_;
    /**
     * Stays null until the first OK response arrives, which is why the search listener checks it
     * before filtering.
     */
    ListSessionsAdapter adapter;
    GCAndroidPrint mGcAndroidPrint;
    private String TAG = "GCPRN";
    Button print;
    private RadioButton LeftAlign,CenterAlign,RightAlign;
    private RadioGroup FontSzGroup,AlignGroup;
    private RadioButton SmallRB,MidRB,BigSizeRB;
    /**
     * align and fontSz take the values 1 to 3 from the radio listeners below. They keep Java's
     * default of 0 until a button is checked.
     */
    private int align,fontSz;
    Bitmap bitmap,scaledBitmap;

    int speed = 2000;


    /**
     * Creating the printer object here means it already exists when onCreate calls GcPRNInit and
     * when onDestroy calls GcPRNFree.
     */
    public YourHistory() {
        mGcAndroidPrint = new GCAndroidPrint();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded each time the screen comes back to the foreground. The fetch relies
        // on onCreate having already bound placeholder and the RecyclerView.
        listMyTodaySessionsHistory();
    }

    @Override
    protected void onDestroy() {
       // Releases the printer that onCreate initialized, and stops the shimmer before the activity
       // goes away.
       mGcAndroidPrint.GcPRNFree();
       placeholder.stopShimmerAnimation();
        super.onDestroy();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the shimmer animation while the screen is not visible.
        placeholder.stopShimmerAnimation();
    }
    @Override
    public void onBackPressed() {

      // super.onBackPressed is not called, so the system back key leaves the activity open. Only
      // the toolbar arrow navigates away.
      Snackbar.make(findViewById(android.R.id.content), " Back button disabled, use in app navigation", Snackbar.LENGTH_LONG).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_history);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The printer is initialized before the message handler, language and barcode settings are
        // applied further down in this method.
        mGcAndroidPrint.GcPRNInit();
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.logo_normal);
        // Scales the logo to 300 by 90 pixels without filtering. initInbuiltPrinter prints this
        // bitmap at the top of the receipt.
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, 300, 90, false);
        toolbars = findViewById(R.id.includeInProfile);
        placeholder = findViewById(R.id.placeholderHistory);
        listOfSessions = new ArrayList<>();
        recyclerViewSessionList = findViewById(R.id.recyclerViewSessionList);
        recyclerViewSessionList.setHasFixedSize(true);
        recyclerViewSessionList.setLayoutManager(new LinearLayoutManager(this));
        setSupportActionBar(toolbars);
        // setSupportActionBar runs just before these calls, so getSupportActionBar returns the
        // toolbar here rather than null.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Daily History");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        onBackArrowPressed();
        // Fires a separate request for the start, end and fallback flags. Its callback runs
        // independently of the session list request.
        configurations();
        // The handler is bound to the main looper, so handleMessage can safely show Snackbars and
        // play sounds on the UI thread.
        GcMsgHandler handler = new GcMsgHandler(this.getMainLooper());
        mGcAndroidPrint.GcSetMsgHandler(handler);
        mGcAndroidPrint.GcSeLanguageType(0, 0);
        mGcAndroidPrint.GcSetBarcodeType(8);
    }

    /**
     * Receives printer status messages. A message with what equal to 1 reports no paper and 2
     * reports overheating. Both play the default notification sound and then show a Snackbar, and
     * any other code is ignored.
     */
    public class GcMsgHandler extends Handler {
        public GcMsgHandler(Looper looper) {
            super(looper);
        }

        /**
         * Plays the default notification sound. Any exception here is caught in handleMessage and
         * only logged, so the Snackbar still appears.
         */
        public void defaultMediaPlayer() throws Exception {
            Uri  uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Ringtone ringtone = RingtoneManager.
                    getRingtone(YourHistory.this, uri);
            ringtone.play();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        defaultMediaPlayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Snackbar.make(findViewById(android.R.id.content), "No paper!", Snackbar.LENGTH_LONG).show();
                    break;

                case 2:
                    try {
                        defaultMediaPlayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Snackbar.make(findViewById(android.R.id.content), "Too hot!", Snackbar.LENGTH_LONG).show();
                    break;

            }
        }
    }
    /**
     * Prints a receipt when the printer status is 0. Any other status only shows a busy Snackbar
     * and prints nothing. When printing, the logo, header lines, a divider, the labeled fields and
     * the footer are drawn in order, and GcPrintText then outputs them. Every field is fixed text
     * except the device number, which comes from the login session.
     */
    private void initInbuiltPrinter() {

        SessionManager sessionManager = new SessionManager(YourHistory.this, "userLoginSession");
        // The device number below reads from this map.
        HashMap<String,String> details = sessionManager.getUserDetailsFromSession();


        if (mGcAndroidPrint.GcGetPrnStatus()  != 0) {
            Snackbar.make(findViewById(android.R.id.content), "Busy ,please wait.", Snackbar.LENGTH_LONG).show();
        } else {
            mGcAndroidPrint.GcPrintBitmap(scaledBitmap, 2, false);
            mGcAndroidPrint.GcDrawFormatText("\r".toCharArray(), null);

            mGcAndroidPrint.GcDrawText(null, 0, "P. O Box 0000 Sampletown".toCharArray(), 1, null, 0);
            mGcAndroidPrint.GcDrawText(null, 0, "TIN: 0000000000".toCharArray(), 1, null, 0);
            mGcAndroidPrint.GcDrawText(null, 0, "Tel No: 0000000000".toCharArray(), 1, null, 0);


            mGcAndroidPrint.GcDrawText(null, 0, "PAYMENT - RECEIPT".toCharArray(), 1, null, 0);
            mGcAndroidPrint.GcDrawText(null, 0, "- - SESSION - -".toCharArray(), 1, null, 0);

            mGcAndroidPrint.GcDrawText("-------------------------------".toCharArray(), 0, null, 0, null, 0);


            mGcAndroidPrint.GcDrawText("Receipt No :".toCharArray(), 0, null, 0, "000079".toCharArray(), 0);
            mGcAndroidPrint.GcDrawText("Invoice ref :".toCharArray(), 0, null, 0, "00063".toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Start :".toCharArray(), 0, null, 0, "04 Oct 2020 at 09:28 am".toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("End :".toCharArray(), 0, null, 0, "04 Oct 2020 at 09:28 am".toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Vehicle no :".toCharArray(), 0, null, 0, "XXX000X".toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("No. of slots :".toCharArray(), 0, null, 0, "1".toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Location :".toCharArray(), 0, null, 0, "kyambogo lane".toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Street :".toCharArray(), 0, null, 0, "Kireka street".toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Duration :".toCharArray(), 0, null, 0, "22 minutes".toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Amount paid :".toCharArray(), 0, null, 0, "UGX 2,000".toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Balance after :".toCharArray(), 0, null, 0, "UGX 0".toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Payment mode :".toCharArray(), 0, null, 0, "Office Payment".toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Served by :".toCharArray(), 0, null, 0, "Sample Conductor".toCharArray(), 1);
            // The session must contain a deviceSerial entry, because the value is upper-cased
            // directly. For example, "ab12" prints as "AB12".
            mGcAndroidPrint.GcDrawText("Device no :".toCharArray(), 0, null, 0, details.get("deviceSerial").toUpperCase().toCharArray(), 1);

            mGcAndroidPrint.GcDrawText("-------------------------------".toCharArray(), 0, null, 0, null, 0);

            mGcAndroidPrint.GcDrawText("Thank you !".toCharArray(), 0, null, 0, null, 1);
            mGcAndroidPrint.GcDrawText("info@company.example".toCharArray(), 0, null, 0, null, 1);
            mGcAndroidPrint.GcDrawText("000 000 000".toCharArray(), 0, null, 0, null, 1);

            // Nothing drawn by the calls above is output until this call.
            mGcAndroidPrint.GcPrintText(true);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu,menu);

        MenuItem menuItem = menu.findItem(R.id.searchActiveSessionList);
        // The search widget comes from the action view of the searchActiveSessionList item in
        // main_menu.
        SearchView searchView = (SearchView)menuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra, because the list is already filtered on every
                // text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text typed before the first list arrives is not applied. A later adapter starts
                // unfiltered.
                if(adapter !=null){
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);

    }



    /**
     * The toolbar arrow opens ConductorHome with a right-to-left transition and then finishes this
     * activity, so it does not stay on the back stack.
     */
    private void onBackArrowPressed() {

        toolbars.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YourHistory.this,ConductorHome.class);
                startActivity(intent);
                CustomIntent.customType(YourHistory.this,"right-to-left");
                finish();

            }
        });


    }
    /**
     * Shows the shimmer placeholder and posts the user id and conductor id, with the session
     * token, to the today-sessions URL. The callback fills the list on "OK" and shows the server's
     * message for any other status. Every path through the callback, including a parse failure,
     * hides and stops the placeholder.
     */
    private void listMyTodaySessionsHistory() {


        placeholder.startShimmerAnimation();

        SessionManager sessionManager = new SessionManager(YourHistory.this,"userLoginSession");
        HashMap<String,String> details = sessionManager.getUserDetailsFromSession();

        String userId = details.get("id");

        // Both request fields take the same "id" value from the session.
        String conductorId = details.get("id");


        JSONObject postData = new JSONObject();
        try{
            postData.put("user_id",userId);
            postData.put("conductor_id",conductorId);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        String url = CommonVariables.GET_MY_TODAY_SESSIONS_URL;

        RequestManager.getInstance(YourHistory.this, response -> {
            try {
                JSONObject object = new JSONObject(response);
                String status = object.getString("status");

                if(status.equals("OK")){

                    placeholder.setVisibility(View.GONE);
                    placeholder.stopShimmerAnimation();

                    JSONArray array = object.getJSONObject("details").getJSONArray("content");
                    // Clearing first keeps repeated onResume calls from piling up duplicate rows.
                    listOfSessions.clear();

                    for(int i= 0;i<array.length();i++){

                        JSONObject o = array.getJSONObject(i);
                        plateNumberList_ = o.getJSONObject("vehicle").getString("plate_number");
                        String vehicleIdList_ = o.getJSONObject("vehicle").getString("vehicle_id");
                        LocationList_ = o.getJSONObject("location").getString("location_name");
                        sessionIdList_ = o.getString("session_id");
                        startTimeList_ = o.getJSONObject("start_time").getString("long_date");
                        streetList_ = o.getJSONObject("location").getJSONObject("street").getString("street_name");
                        slotsList_ = o.getString("number_of_slots");
                        startDeviceList_ = o.getJSONObject("start_device").getString("tag_number");

                        String activeSessions = o.getString("active");

                        // An active row ("1") has no end data yet. It gets "Ongoing", a dashed end
                        // device, invoice "None" and an empty balance instead of reading end_time,
                        // session_id_c or invoice.
                        if (activeSessions.equals("1")){

                            sessionCheck_= "1";
                            endTimeList_ = "Ongoing";
                            endDeviceList_ = "-- -- -- ";
                            invoiceRef = "None";
                            outstandingBalance_ = "";

                        }else{
                            sessionCheck_ = "0";
                            endTimeList_=o.getJSONObject("end_time").getString("long_date");
                            invoiceRef = o.getString("session_id_c");


                            // optBoolean returns false only when end_device is false. In that case
                            // the row shows " System". A JSON object is not a boolean, so it
                            // yields the fallback true and tag_number is read from it; for
                            // example, {"tag_number":"T7"} gives "T7". A missing key also yields
                            // true, and then getJSONObject throws and the catch below aborts the
                            // whole list.
                            if (!o.optBoolean("end_device", true)){
                                endDeviceList_ = " System";
                            }
                            else {
                                endDeviceList_ = o.getJSONObject("end_device").getString("tag_number");
                            }

                            //invoice
                            if (!o.optBoolean("invoice", true)){

                                // This branch is taken when invoice is false.
                                outstandingBalance_ = "Unknown";

                            }
                            else{
                                // Reads invoice.vehicle.balance.amount_c. For example, an amount_c
                                // of "2,000" becomes "UGX 2,000".
                                outstandingBalance_ = "UGX " + o.getJSONObject("invoice").getJSONObject("vehicle").getJSONObject("balance").getString("amount_c");
                            }


                        }

                        // The arguments follow ListSessionsHelper's parameter order, with the
                        // vehicle id last.
                        ListSessionsHelper listSessionsHelper = new ListSessionsHelper(plateNumberList_, LocationList_, sessionIdList_,
                                startTimeList_,streetList_,slotsList_, endTimeList_ , startDeviceList_,
                                endDeviceList_,sessionCheck_,invoiceRef,outstandingBalance_,vehicleIdList_);

                        listOfSessions.add(listSessionsHelper);

                    }

                    // A new adapter replaces the old one on each load, so the search filter always
                    // works on the latest rows.
                    adapter = new ListSessionsAdapter(YourHistory.this, listOfSessions);
                    recyclerViewSessionList.setAdapter(adapter);
                }
                else if (status.equals("OTHER")){

                    placeholder.setVisibility(View.GONE);
                    placeholder.stopShimmerAnimation();
                    // The message is read from details.message. If that key is absent, the catch
                    // below shows the exception text instead.
                    Snackbar.make(findViewById(android.R.id.content), object.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                }
                else{

                    placeholder.setVisibility(View.GONE);
                    placeholder.stopShimmerAnimation();
                    Snackbar.make(findViewById(android.R.id.content), object.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();

                }



            } catch (JSONException e) {
                // Any missing key or malformed row stops parsing of the whole response. No new
                // adapter is set, because setAdapter only runs after the loop completes.
                placeholder.setVisibility(View.GONE);
                placeholder.stopShimmerAnimation();
                Snackbar.make(findViewById(android.R.id.content), e + " Something went wrong", Snackbar.LENGTH_LONG).show();

            }
        }).postRequest(postData, url, details.get("token"));



    }
    /**
     * Requests device configuration and stores the start, end and fallback booleans through
     * UuidManager. A status other than "OK" is ignored silently, and only a JSON error is reported
     * to the user.
     */
    private void configurations() {

        UuidManager uuidManager = new UuidManager(YourHistory.this,"assignedUuid");


        RequestManager.getInstance(YourHistory.this, response -> {
            try {
                JSONObject object = new JSONObject(response);
                String status = object.getString("status");

                if (status.equals("OK")) {

                    // All three flags are read from details.content. A missing one throws before
                    // any later flag is stored, while flags already stored stay saved.
                    uuidManager.createStartsSession(object.getJSONObject("details").getJSONObject("content").getBoolean("start"));
                    uuidManager.createEnd(object.getJSONObject("details").getJSONObject("content").getBoolean("end"));
                    uuidManager.createFallback(object.getJSONObject("details").getJSONObject("content").getBoolean("fallback"));

                }


            } catch (JSONException e) {
                e.printStackTrace();
                Snackbar.make(findViewById(android.R.id.content), e + " Something " +
                        "went wrong", Snackbar.LENGTH_LONG).show();
            }
        }).posRequest();

    }

    /**
     * Maps the checked alignment button to align: left is 1, center is 2 and right is 3. An
     * unmatched id leaves align unchanged.
     */
    class AlignGroupListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (checkedId == LeftAlign.getId()) {
                align = 1;
            } else if (checkedId == CenterAlign.getId()) {
                align = 2;
            } else if (checkedId == RightAlign.getId()) {
                align = 3;
            }
        }

    }

    /**
     * Maps the checked size button to fontSz: big is 3, middle is 2 and small is 1. An unmatched
     * id leaves fontSz unchanged.
     */
    class FontSzGroupListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == BigSizeRB.getId()) {
                fontSz = 3;
            } else if (checkedId == MidRB.getId()) {
                fontSz = 2;
            } else if (checkedId == SmallRB.getId()) {
                fontSz = 1;
            }
        }

    }


}
