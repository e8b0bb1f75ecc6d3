/*
 * Shows one parking session's details and lets a conductor end it and print a paper receipt on the
 * built-in printer. onCreate starts the printer, binds views and fills static rows from intent
 * extras, and onStart fetches the session's cost history each time the screen becomes visible.
 * Sliding the slider opens the ticket dialog, whose buttons call processEndOfSession; that request
 * stores the server's values in String fields, and sessionReceipt then reads those fields to
 * update the screen and print. The duplicate button prints from the fields filled by
 * getHistorySessionCost, so it waits until that request has succeeded.
 */
package com.example.pmis.Conductor;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.pmis.CommonVariables;
import com.example.pmis.Common.RequestManager;
import com.example.pmis.Common.SessionManager;
import com.example.pmis.Common.UuidManager;
import com.example.pmis.R;
import com.goodcom.gcprinter.GCAndroidPrint;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ncorti.slidetoact.SlideToActView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network callbacks write their results into plain String fields, and later methods read those
 * fields, so a print only works after the request that fills its fields has succeeded.
 */
public class SessionItemDetails extends AppCompatActivity {
    TextView locationSesItem,numberPlateSesItem,slotsSesItem,startTimeSesItem,endTimeSesItem,
            streetSesItem,startDeviceSesItem,durationSesItem,costSesItem,invoice_,servedBy_;
    LinearLayout currentCostView,receiptNoLinear,invoiceNoLinear,bal,pmod,sr_by,div_no,dur,amt,cst,convertHolder,sliderShow,endTimeShow,buttonsHolder,durationShow,endDeviceShow;
    TextView plateNumberCost,vipCost,minutesCost,typeCost,costCost,conductorCost,endDeviceCost,receiptNo,amountToPay,ticketAmountTint,
            expectedTickets,amount_paid,bal_after,invoice_state;
    ProgressDialog pDialog;
    ProgressBar getCurrentCostProgress;
    EditText enterTicketNumber,enterTicketPhoneClient;
    ProgressBar shareProgress;
    SlideToActView slideToEndSessions;
    Button payNow,payLater,duplicateReceipt,payWithTicket,processTickets;
    /**
     * Filled by processEndOfSession on an OK reply and read by sessionReceipt when the receipt is
     * printed; they stay null until a session has been ended here.
     */
    String plateNumberCost_,vipCost_,minutesCost_,typeCost_,costCost_,conductorCost_,endDeviceCost_,slotsList_,LocationList_,
            streetList_,startTimeList_,endTimeList_,invoiceNo_,receiptNo_,sessionID,endDevice, startDevice;
    /**
     * Filled by getHistorySessionCost and read by the duplicate print; minutesCostEnded_ also
     * serves as the readiness check for the duplicate button.
     */
    String minutesCostEnded_,invoiceNoH_,invoiceNoH2_,amountPaid_,balanceAfter_,invoiceStatus_,paymentMode_, invoice_status;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; used for the
     * delayed spinner and dialog dismissals.
     */
    final Handler handler = new Handler();
    Dialog sessionCost;
    Dialog enterTickets;
    Toolbar toolbars;
    /**
     * The logo is decoded and scaled to 300 by 90 pixels, and the scaled copy heads both the
     * receipt and the duplicate.
     */
    Bitmap bitmap,scaledBitmap;
    /**
     * One printer object lives as long as the activity: it is started in onCreate, used by both
     * print methods and freed in onDestroy.
     */
    GCAndroidPrint mGcAndroidPrint = new GCAndroidPrint();

    /**
     * Runs every time the activity becomes visible, so the cost history and the duplicate fields
     * are fetched again on each return to this screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String sesId = getIntent().getStringExtra("sessionID");
        getHistorySessionCost(sesId);
        CustomIntent.customType(this, "left-to-right");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The printer is freed only when its status is 0; while it reports any other status a busy
        // message is shown and the printer is not freed here.
        if(mGcAndroidPrint.GcGetPrnStatus() != 0){
            Snackbar.make(findViewById(android.R.id.content), "Busy ,please wait." ,
                    Snackbar.LENGTH_LONG).show();
        }else{
            mGcAndroidPrint.GcPRNFree();
        }
    }
    @Override
    public void onBackPressed() {
        // super is not called, so the system back key does nothing; the toolbar arrow set up in
        // onBackArrowPressed is the way out.
        Snackbar.make(findViewById(android.R.id.content), " Back button disabled, use in app navigation", Snackbar.LENGTH_LONG).show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_item_details);
        // Hides the status bar for this window.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /* Printer initialize */
        mGcAndroidPrint.GcPRNInit();
        bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.logo_normal);
        scaledBitmap = Bitmap.createScaledBitmap(bitmap,300,90,false);
        // The handler runs on the main looper, so printer messages such as paper-out can show a
        // Snackbar directly from handleMessage.
        GcMsgHandler msgHandler = new GcMsgHandler(getMainLooper());
        mGcAndroidPrint.GcSetMsgHandler(msgHandler);
        mGcAndroidPrint.GcSeLanguageType(0,0);
        mGcAndroidPrint.GcSetBarcodeType(8);

        /* Printer initialize */

        toolbars = findViewById(R.id.includeInProfile);
        // Views are looked up before any listener or network callback uses them; the callbacks
        // write straight into these fields.
        numberPlateSesItem = findViewById(R.id.numberPlateSesItem);
        locationSesItem = findViewById(R.id.locationSesItem);
        slotsSesItem = findViewById(R.id.slotsSesItem);
        startTimeSesItem = findViewById(R.id.startTimeSesItem);
        endTimeSesItem = findViewById(R.id.endTimeSesItem);
        receiptNo = findViewById(R.id.receiptNo);
        streetSesItem = findViewById(R.id.streetSesItem);
        startDeviceSesItem = findViewById(R.id.startDeviceSesItem);
        receiptNoLinear = findViewById(R.id.receiptNoLinear);
        invoiceNoLinear = findViewById(R.id.invoiceNoLinear);
        getCurrentCostProgress = findViewById(R.id.getCurrentCostProgress);
        amountToPay = findViewById(R.id.amountToPay);
        currentCostView = findViewById(R.id.currentCostView);
        invoice_ = findViewById(R.id.invoice_);
        servedBy_ = findViewById(R.id.servedBy_);
        bal = findViewById(R.id.bal);
        pmod = findViewById(R.id.pmod);
        sr_by = findViewById(R.id.sr_by);
        div_no = findViewById(R.id.div_no);
        dur = findViewById(R.id.dur);
        amt = findViewById(R.id.amt);
        cst = findViewById(R.id.cst);
        amount_paid = findViewById(R.id.amount_paid);
        bal_after = findViewById(R.id.bal_after);
        invoice_state = findViewById(R.id.invoice_state);
        durationSesItem = findViewById(R.id.durationSesItem);
        costSesItem = findViewById(R.id.costSesItem);
        sliderShow = findViewById(R.id.sliderShow);
        duplicateReceipt = findViewById(R.id.duplicateReceipt);
        slideToEndSessions = findViewById(R.id.slideToEndSessions);
        /* Initialize print view bitmap */
        bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.logo_normal);
        scaledBitmap = Bitmap.createScaledBitmap(bitmap,300,90,false);

        // When the slide completes, a true end status from the UUID store only shows a
        // three-second spinner and sends no request; otherwise the ticket dialog opens. In both
        // cases the slider is reset so it can be used again.
        slideToEndSessions.setOnSlideCompleteListener(v -> {
            UuidManager uuidManager = new UuidManager(SessionItemDetails.this,"assignedUuid");

            SessionManager sessionManager = new SessionManager(SessionItemDetails.this,"userLoginSession");
            HashMap<String,String>user = sessionManager.getUserDetailsFromSession();
            String id = user.get("id");
            Intent intent = getIntent();
            // The session id is read again from the intent and stored in the field before the
            // dialog receives it.
            sessionID =intent.getStringExtra("sessionID");
            if(uuidManager.checkEndStatus()){
                showShortSpinner();
                slideToEndSessions.resetSlider();
            }else{
                showEnterTicketDialog(sessionID, id);
                slideToEndSessions.resetSlider();
            }

        });
        // TextUtils.isEmpty treats null as empty, so before the history request succeeds the tap
        // fires that request again and reports the duplicate as not ready instead of printing.
        duplicateReceipt.setOnClickListener(v -> {
            if(TextUtils.isEmpty(minutesCostEnded_)){
                String sesId = getIntent().getStringExtra("sessionID");
                getHistorySessionCost(sesId);
                Snackbar.make(findViewById(android.R.id.content), "Duplicate not ready" ,
                        Snackbar.LENGTH_LONG).show();
            }else{
                duplicate();
            }
        });
        // Fills the rows taken from intent extras; it may also start the live cost request when
        // the session is still open.
        setValuesToTextViews();
        setSupportActionBar(toolbars);
        // requireNonNull fails at once if the toolbar was not installed as the action bar by the
        // previous line.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Session Details");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        //back button listener
        onBackArrowPressed();
        // Asks for storage access on each creation; the result callback is empty, so the screen
        // behaves the same whether access is granted or not.
        createReceiptDuplicatePermissions();

    }

    private void createReceiptDuplicatePermissions(){
        Dexter.withContext(SessionItemDetails.this)
                .withPermissions(
                        Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE))
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the token lets the system permission prompt appear instead of
                        // the request stopping after a rationale.
                        token.continuePermissionRequest();
                    }

                }).check();
    }
    /**
     * Posts session_id and user_id with the stored login token to the cost-history URL. On an OK
     * reply it reads the nested content object, adds "UGX " to money amounts and " Min(s)" to the
     * duration (for example duration 45 becomes "45 Min(s)"), and writes them to the screen. Any
     * other status is ignored without a message.
     */
    private void getHistorySessionCost(String sesId) {
        SessionManager sessionManager;
        sessionManager = new SessionManager(SessionItemDetails.this, "userLoginSession");
        HashMap<String, String> user;
        user = sessionManager.getUserDetailsFromSession();
        String id = user.get("id");
        JSONObject jsonObject = new JSONObject();
        // A failed put is only logged; the request is still sent with whatever keys were added.
        try {
            jsonObject.put("session_id", sesId);
            jsonObject.put("user_id", id);
        }catch (JSONException e){
            e.printStackTrace();
        }
        RequestManager.getInstance(SessionItemDetails.this, result -> {
            try {
                JSONObject obj = new JSONObject(result);
                String status = obj.getString("status");
                if (status.equals("OK")) {
                    // Every value below is read from details.content; a missing key throws
                    // JSONException part way through, so fields assigned before it keep their new
                    // values and later ones keep their old ones.
                    JSONObject resultobj = obj.getJSONObject("details");

                    costCost_ = "UGX "+resultobj.getJSONObject("content")
                            .getJSONObject("invoice_items")
                            .getJSONObject("total")
                            .getString("amount_c");

                    amountPaid_ = "UGX "+resultobj.getJSONObject("content")
                            .getJSONObject("payment")
                            .getJSONObject("paid")
                            .getString("amount_c");

                    invoiceStatus_ = resultobj.getJSONObject("content")
                            .getJSONObject("payment")
                            .getString("status");

                    balanceAfter_ ="UGX "+resultobj.getJSONObject("content")
                            .getJSONObject("payment")
                            .getJSONObject("balance")
                            .getString("amount_c");

                    // Assigned after cost, paid, status and balance, so once this field is
                    // non-empty those four have already been set in the same reply.
                    minutesCostEnded_ = resultobj.getJSONObject("content")
                            .getJSONObject("particulars")
                            .getString("duration")+" Min(s)";

                    invoiceNoH_ = resultobj.getJSONObject("content")
                            .getString("invoice_id_c");

                    invoiceNoH2_ = resultobj.getJSONObject("content")
                            .getString("invoice_id");

                    costSesItem.setText(costCost_);
                    durationSesItem.setText(minutesCostEnded_);
                    invoice_.setText(invoiceNoH_);
                    // The receipt number row shows invoice_id while the invoice row shows
                    // invoice_id_c from the same reply.
                    receiptNo.setText(invoiceNoH2_);
                    amount_paid.setText(amountPaid_);
                    bal_after.setText(balanceAfter_);
                    invoice_state.setText(invoiceStatus_);

                }
            } catch (JSONException e) {
                // Covers both an unparsable reply and a missing key; fields already set in the
                // callback are not cleared.
                Snackbar.make(findViewById(android.R.id.content), " Something went wrong" ,
                        Snackbar.LENGTH_LONG).show();
            }

        }).postRequest(jsonObject,CommonVariables.SESSION_COST_URL,user.get("token"));

    }

    /**
     * Copies the session's vehicle, street, location, slots and times from the intent extras, and
     * fills the served-by and device rows from the login session. locationSesItem goes through
     * requireNonNull, so a missing location extra throws instead of showing an empty row.
     */
    private void setValuesToTextViews() {
        SessionManager sessionManager;
        sessionManager = new SessionManager(SessionItemDetails.this, "userLoginSession");
        HashMap<String, String> user;
        user = sessionManager.getUserDetailsFromSession();

        numberPlateSesItem.setText(getIntent().getStringExtra("sessionVehicle"));
        streetSesItem.setText(getIntent().getStringExtra("sessionStreet"));
        locationSesItem.setText(Objects.requireNonNull(getIntent().getStringExtra("sessionLocation")));
        slotsSesItem.setText(getIntent().getStringExtra("sessionSlots"));
        startTimeSesItem.setText(getIntent().getStringExtra("sessionStartTime"));
        String checkIntent = getIntent().getStringExtra("sessionCheck");
        // Objects.equals also handles a missing extra, which counts as not "1". A sessionCheck of
        // "1" starts the live cost request and hides the duplicate button and every ended-session
        // row.
        if(Objects.equals(checkIntent, "1")){

            getCurrentCostProgress.setVisibility(View.VISIBLE);
            // true makes the cost estimate go to amountToPay on the main screen rather than into
            // the ticket dialog.
            getCurrentParkingBalance(true);
            duplicateReceipt.setVisibility(View.GONE);
            pmod.setVisibility(View.GONE);
            bal.setVisibility(View.GONE);
            sr_by.setVisibility(View.GONE);
            div_no.setVisibility(View.GONE);
            dur.setVisibility(View.GONE);
            amt.setVisibility(View.GONE);
            receiptNoLinear.setVisibility(View.GONE);
            invoiceNoLinear.setVisibility(View.GONE);
            cst.setVisibility(View.GONE);
        }
        servedBy_.setText(user.get("fullName"));
        endTimeSesItem.setText(getIntent().getStringExtra("sessionEndTime"));
        // The device serial from the login session is shown in upper case, for example "ab12"
        // becomes "AB12".
        startDeviceSesItem.setText((user.get("deviceSerial")).toUpperCase());
    }

    /**
     * The toolbar arrow opens the history screen and finishes this activity, so this screen is not
     * left under it on the back stack.
     */
    private void onBackArrowPressed() {
        //back button
        toolbars.setNavigationOnClickListener(v -> {
            Intent intent = new Intent(SessionItemDetails.this, YourHistory.class);
            startActivity(intent);
            CustomIntent.customType(this, "right-to-left");
            finish();
        });
    }
    /**
     * Ends the session on the server. A non-cancelable spinner is shown while session_id, user_id
     * and paper_ticket_payment ("1" or "0" from the two dialog buttons) are posted with the token.
     * On OK both dialogs close, every receipt field is parsed, and sessionReceipt prints. On any
     * other status or a parse error the spinner closes, the ticket dialog becomes cancelable again
     * and a message is shown.
     */
    private void processEndOfSession(String sessionID, String userID,String paperTicketPayment,Dialog enterTickets) {

        SessionManager sessionManager;
        sessionManager = new SessionManager(SessionItemDetails.this, "userLoginSession");
        HashMap<String, String> user;
        user = sessionManager.getUserDetailsFromSession();
        pDialog = new ProgressDialog(SessionItemDetails.this);
        pDialog.setMessage("Ending session ....");
        pDialog.setCancelable(false);
        pDialog.show();


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session_id", sessionID);
            jsonObject.put("user_id", userID);
            jsonObject.put("paper_ticket_payment", paperTicketPayment);

        }catch (JSONException e){
            e.printStackTrace();
        }
        RequestManager.getInstance(SessionItemDetails.this, result -> {
            try {
                JSONObject obj = new JSONObject(result);
                String status;
                status = obj.getString("status");
                if (status.equals("OK")) {
                    // All fields are parsed before sessionReceipt runs, because it reads them
                    // directly; a missing key jumps to the catch and nothing is printed.
                    JSONObject resultobj = obj.getJSONObject("details");

                    pDialog.dismiss();
                    enterTickets.dismiss();
                    plateNumberCost_ = resultobj.getJSONObject("content")
                            .getJSONObject("vehicle")
                            .getString("plate_number");

                    vipCost_ = "";
                    minutesCost_ = resultobj.getJSONObject("content")
                            .getJSONObject("invoice")
                            .getJSONObject("particulars")
                            .getString("duration") + " Min(s)";

                    costCost_ = "UGX " + resultobj.getJSONObject("content")
                            .getJSONObject("invoice")
                            .getJSONObject("invoice_items")
                            .getJSONObject("total")
                            .getString("amount_c");

                    typeCost_ = resultobj.getJSONObject("content")
                            .getJSONObject("invoice")
                            .getJSONObject("invoice_type")
                            .getString("invoice_name");

                    typeCost_ = resultobj.getJSONObject("content")
                            .getJSONObject("invoice")
                            .getJSONObject("invoice_type")
                            .getString("invoice_name");

                    amountPaid_ = "UGX " + resultobj.getJSONObject("content")
                            .getJSONObject("invoice")
                            .getJSONObject("payment")
                            .getJSONObject("paid")
                            .getString("amount_c");


                    balanceAfter_ = "UGX " + resultobj.getJSONObject("content")
                            .getJSONObject("vehicle")
                            .getJSONObject("balance")
                            .getString("amount_c");

                    // The served-by name comes from the local login session, not from the server
                    // reply.
                    conductorCost_ = user.get("fullName");

                    endDeviceCost_ = resultobj.getJSONObject("content")
                            .getJSONObject("end_device")
                            .getString("tag_number");

                    receiptNo_ = "100003";

                    invoiceNo_ = resultobj.getJSONObject("content")
                            .getJSONObject("invoice")
                            .getString("invoice_id_c");
                    // This status is the one printed on the new receipt; invoiceStatus_ belongs to
                    // the history and duplicate path.
                    invoice_status = resultobj.getJSONObject("content")
                            .getJSONObject("invoice")
                            .getJSONObject("payment")
                            .getString("status");
                    //session details

                    endTimeList_ = resultobj.getJSONObject("content")
                            .getJSONObject("invoice")
                            .getJSONObject("particulars")
                            .getJSONObject("session_info")
                            .getJSONObject("end_time")
                            .getString("long_date");

                    endDevice  = resultobj.getJSONObject("content")
                            .getJSONObject("end_device")
                            .getString("tag_number");
                    startDevice  = resultobj.getJSONObject("content")
                            .getJSONObject("start_device")
                            .getString("tag_number");

                    LocationList_ = resultobj.getJSONObject("content")
                            .getJSONObject("invoice")
                            .getJSONObject("particulars")
                            .getJSONObject("session_info")
                            .getJSONObject("location")
                            .getString("location_name");

                    startTimeList_ = resultobj.getJSONObject("content")
                            .getJSONObject("invoice")
                            .getJSONObject("particulars")
                            .getJSONObject("session_info")
                            .getJSONObject("start_time")
                            .getString("long_date");

                    streetList_ = resultobj.getJSONObject("content")
                            .getJSONObject("invoice")
                            .getJSONObject("particulars")
                            .getJSONObject("session_info")
                            .getJSONObject("location")
                            .getJSONObject("street")
                            .getString("street_name");

                    slotsList_ = resultobj.getJSONObject("content")
                            .getJSONObject("invoice")
                            .getJSONObject("particulars")
                            .getJSONObject("session_info")
                            .getString("number_of_slots");

                    // Called before the message Snackbar; when the printer is idle it also starts
                    // ConductorHome.
                    sessionReceipt();
                    Snackbar.make(findViewById(android.R.id.content), obj.getJSONObject("details").getString("message") ,
                            Snackbar.LENGTH_LONG).show();

                } else {
                    // Both non-OK branches do the same thing: close the spinner, let the user
                    // dismiss the dialog, and show the server's message.
                    if(status.equals("OTHER")){
                        enterTickets.setCancelable(true);
                        pDialog.dismiss();
                        Snackbar.make(findViewById(android.R.id.content), obj.getJSONObject("details").getString("message") ,
                                Snackbar.LENGTH_LONG).show();
                    }else{
                        pDialog.dismiss();
                        enterTickets.setCancelable(true);
                        Snackbar.make(findViewById(android.R.id.content), obj.getJSONObject("details").getString("message") ,
                                Snackbar.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                pDialog.dismiss();
                enterTickets.setCancelable(true);
                Snackbar.make(findViewById(android.R.id.content), " Something went wrong" ,
                        Snackbar.LENGTH_LONG).show();
            }

        }).postRequest(jsonObject,CommonVariables.END_SESSION_URL,user.get("token"));

    }
    /**
     * Builds a non-cancelable summary dialog from the fields set by processEndOfSession. payNow
     * dismisses pDialog, so a spinner must already exist when it is tapped; payLater replaces
     * pDialog with a new non-cancelable spinner.
     */
    private void showSessionCostDialog(){
        sessionCost = new Dialog(SessionItemDetails.this);
        sessionCost.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sessionCost.setContentView(R.layout.session_cost_window);
        Objects.requireNonNull(sessionCost.getWindow()).setBackgroundDrawable(getDrawable(R.drawable.card_other_shape));
        sessionCost.setCancelable(false);
        plateNumberCost = sessionCost.findViewById(R.id.plateNumberCost);
        vipCost = sessionCost.findViewById(R.id.vipCost);
        minutesCost = sessionCost.findViewById(R.id.minutesCost);
        typeCost = sessionCost.findViewById(R.id.typeCost);
        costCost = sessionCost.findViewById(R.id.costCost);
        conductorCost = sessionCost.findViewById(R.id.conductorCost);
        endDeviceCost = sessionCost.findViewById(R.id.endDeviceCost);

        plateNumberCost.setText(plateNumberCost_);
        vipCost.setText(vipCost_);
        minutesCost.setText(minutesCost_);
        typeCost.setText(typeCost_);
        costCost.setText(costCost_);
        conductorCost.setText(conductorCost_);
        endDeviceCost.setText(endDeviceCost_);

        payNow = sessionCost.findViewById(R.id.payNow);
        payLater = sessionCost.findViewById(R.id.payLater);
        slideToEndSessions.resetSlider();
        sessionCost.show();

        payNow.setOnClickListener(v -> {
            pDialog.dismiss();
            sessionCost.dismiss();
        });
        payLater.setOnClickListener(v -> {
            pDialog = new ProgressDialog(SessionItemDetails.this);
            pDialog.setMessage("Defaulting ....");
            pDialog.setCancelable(false);
            pDialog.show();
        });
    }

    /**
     * Builds and shows the ticket dialog, then starts the cost estimate with isShow false. The
     * dialog's views must be bound to the fields first, because that callback writes into
     * shareProgress, expectedTickets and convertHolder.
     */
    private void showEnterTicketDialog(String sessionID, String userID) {
        enterTickets = new Dialog(SessionItemDetails.this);
        enterTickets.requestWindowFeature(Window.FEATURE_NO_TITLE);
        enterTickets.setContentView(R.layout.enter_ticket_number_window);
        Objects.requireNonNull(enterTickets.getWindow()).setBackgroundDrawable(getDrawable(R.drawable.card_other_shape));
        Button processTicketsNew = enterTickets.findViewById(R.id.processTicketsNew);
        TextView headerText = enterTickets.findViewById(R.id.headerText);
        ticketAmountTint = enterTickets.findViewById(R.id.ticketAmountTint);
        expectedTickets = enterTickets.findViewById(R.id.expectedTickets);
        convertHolder = enterTickets.findViewById(R.id.convertHolder);
        buttonsHolder = enterTickets.findViewById(R.id.buttonsHolder);
        enterTicketNumber = enterTickets.findViewById(R.id.enterTicketNumber);
        enterTicketPhoneClient = enterTickets.findViewById(R.id.editText_Number_ticket);
        Button cancelButton = enterTickets.findViewById(R.id.cancelButton);
        shareProgress = enterTickets.findViewById(R.id.shareProgress);
        enterTickets.show();
        shareProgress.setVisibility(View.VISIBLE);
        getCurrentParkingBalance(false);

        // Both buttons make the dialog non-cancelable and hide the buttons so the request cannot
        // be sent twice; they differ only in the paper-ticket flag, "1" here and "0" for cancel.
        processTicketsNew.setOnClickListener(v -> {
            enterTickets.setCancelable(false);
            buttonsHolder.setVisibility(View.GONE);
            processEndOfSession(sessionID, userID,"1",enterTickets);
        });
        cancelButton.setOnClickListener(v -> {
            enterTickets.setCancelable(false);
            buttonsHolder.setVisibility(View.GONE);
            processEndOfSession(sessionID, userID,"0",enterTickets);
        });
    }
    /**
     * Posts the vehicleId extra to the cost-estimate URL. On OK the amount goes to the main screen
     * when isShow is true (for example amount_c "3,000" becomes "UGX : 3,000") or into the ticket
     * dialog when false. On any failure both spinners stop and the message goes to amountToPay,
     * whichever mode was asked for.
     */
    private void getCurrentParkingBalance(Boolean isShow) {
        SessionManager sessionManager;
        sessionManager = new SessionManager(SessionItemDetails.this, "userLoginSession");
        HashMap<String, String> user;
        user = sessionManager.getUserDetailsFromSession();


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vehicle_id", getIntent().getStringExtra("vehicleId"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        RequestManager.getInstance(SessionItemDetails.this, result -> {
            try {
                JSONObject obj = new JSONObject(result);
                String status = obj.getString("status");
                if (status.equals("OK")) {
                    getCurrentCostProgress.setVisibility(View.GONE);
                    // The false branch touches dialog views, so it relies on showEnterTicketDialog
                    // having bound them first.
                    if(isShow){
                        String currentPrkbal = obj.getJSONObject("details")
                                .getJSONObject("content")
                                .getString("amount_c");
                        amountToPay.setText("UGX : "+currentPrkbal);
                    }else{
                        shareProgress.setVisibility(View.GONE);
                        String currentPrkbal = obj.getJSONObject("details")
                                .getJSONObject("content")
                                .getString("amount_c");
                        expectedTickets.setText("Yours cost is UGX : "+currentPrkbal);
                        convertHolder.setVisibility(View.VISIBLE);
                    }
                    // The cost panel is made visible only on OK; on failure the message is written
                    // into amountToPay while the panel keeps its current visibility.
                    currentCostView.setVisibility(View.VISIBLE);
                } else if(status.equals("OTHER")) {
                    getCurrentCostProgress.setVisibility(View.GONE);
                    if(!isShow){
                        shareProgress.setVisibility(View.GONE);
                    }
                    amountToPay.setText(obj.getJSONObject("details").getString("message"));
                }else{
                    getCurrentCostProgress.setVisibility(View.GONE);
                    if(!isShow){
                        shareProgress.setVisibility(View.GONE);
                    }
                    amountToPay.setText(obj.getJSONObject("details").getString("message"));
                }
            } catch (JSONException e) {
                getCurrentCostProgress.setVisibility(View.GONE);
                if(!isShow){
                    shareProgress.setVisibility(View.GONE);
                }
                amountToPay.setText(e.getMessage());
            }

        }).postRequest(jsonObject,CommonVariables.COST_ESTIMATE_URL,user.get("token"));

    }
    /**
     * Prints a duplicate only while the printer reports status 0. It mixes the history fields with
     * intent extras such as outstandingBalance and the device tags, and each extra goes through
     * requireNonNull, so a missing extra throws before printing starts.
     */
    private void duplicate() {
        SessionManager sessionManager;
        sessionManager = new SessionManager(SessionItemDetails.this, "userLoginSession");
        HashMap<String, String> user;
        user = sessionManager.getUserDetailsFromSession();
        if(mGcAndroidPrint.GcGetPrnStatus() != 0){
            Snackbar.make(findViewById(android.R.id.content), "Busy ,please wait." ,
                    Snackbar.LENGTH_LONG).show();
        }else{
            /* Duplicate Receipt */
            mGcAndroidPrint.GcPrintBitmap(scaledBitmap,2,false);
            // Lines are queued one by one and printed only at GcPrintText below; headings pass
            // their text in the third argument, and rows pass a label first and a value in the
            // fifth.
            mGcAndroidPrint.GcDrawFormatText("\r".toCharArray(), null);
            mGcAndroidPrint.GcDrawText(null, 0, "P. O Box 1000 Sampletown".toCharArray(), 1, null,0);
            mGcAndroidPrint.GcDrawText(null, 0, "TIN: 0000000000".toCharArray(), 1, null,0);
            mGcAndroidPrint.GcDrawText(null, 0, "Tel No: 0300000000".toCharArray(), 1, null,0);
            mGcAndroidPrint.GcDrawText(null, 0, "PARKING SESSION".toCharArray(), 1, null,0);
            mGcAndroidPrint.GcDrawText("-------------------------------".toCharArray(), 0, null, 0, null,0);
            mGcAndroidPrint.GcDrawText(null, 0, "DUPLICATE TICKET INVOICE".toCharArray(), 1, null,0);
            mGcAndroidPrint.GcDrawText("-------------------------------".toCharArray(), 0, null, 0, null,0);
            // invoiceNoH_ and the other history fields must be non-null here; the caller lets this
            // run only once minutesCostEnded_ is non-empty.
            mGcAndroidPrint.GcDrawText("Invoice ref :".toCharArray(), 0,null, 0, invoiceNoH_.toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Start :".toCharArray(), 0,null, 0, Objects.requireNonNull(getIntent().getStringExtra("sessionStartTime")).toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("End :".toCharArray(), 0, null, 0,Objects.requireNonNull(getIntent().getStringExtra("sessionEndTime")).toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Vehicle no :".toCharArray(), 0,null, 0, Objects.requireNonNull(getIntent().getStringExtra("sessionVehicle")).toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("No. of slots :".toCharArray(), 0, null, 0,Objects.requireNonNull(getIntent().getStringExtra("sessionSlots")).toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Location :".toCharArray(), 0,null, 0, Objects.requireNonNull(getIntent().getStringExtra("sessionLocation")).toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Street :".toCharArray(), 0, null, 0,Objects.requireNonNull(getIntent().getStringExtra("sessionStreet")).toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Duration :".toCharArray(), 0, null, 0, minutesCostEnded_.toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Session cost :".toCharArray(), 0, null, 0, costCost_.toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Amount paid :".toCharArray(), 0,null, 0, amountPaid_.toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Invoice status :".toCharArray(), 0,null, 0,invoiceStatus_.toCharArray(), 1);
            // The printed balance is the outstandingBalance extra, not balanceAfter_ from the
            // history request.
            mGcAndroidPrint.GcDrawText("Outstanding Balance:".toCharArray(), 0,null, 0, Objects.requireNonNull(getIntent().getStringExtra("outstandingBalance")).toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Served by :".toCharArray(), 0, null, 0, Objects.requireNonNull(user.get("fullName")).toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Start Device :".toCharArray(), 0,null, 0, Objects.requireNonNull(getIntent().getStringExtra("sessionStartDevice")).toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("End Device :".toCharArray(), 0,null, 0, Objects.requireNonNull(getIntent().getStringExtra("sessionEndDevice")).toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("-------------------------------".toCharArray(), 0, null, 0, null,0);
            mGcAndroidPrint.GcDrawText("Thank you !".toCharArray(), 0, null, 0, null,1);
            mGcAndroidPrint.GcDrawText("info@curbside.example".toCharArray(), 0, null, 0, null,1);
            mGcAndroidPrint.GcDrawText("0300 000 000".toCharArray(), 0, null, 0, null,1);
            /* print start */
            mGcAndroidPrint.GcSetMaxSize(0);
            // Sends every queued line to the printer at once; nothing is printed before this call.
            mGcAndroidPrint.GcPrintText(true);
        }

    }

    /**
     * Switches the screen to the ended layout, hides the slider so the session cannot be ended
     * twice, and prints the receipt from the fields set by processEndOfSession. The navigation to
     * ConductorHome sits inside the idle-printer branch, so when the printer is busy there is
     * neither a print nor a navigation, and the user stays on the updated screen.
     */
    private void sessionReceipt() {

        // The same spinner is dismissed again by the caller's flow; the second dismissal has no
        // visible effect.
        pDialog.dismiss();
        duplicateReceipt.setVisibility(View.GONE);
        pmod.setVisibility(View.VISIBLE);
        slideToEndSessions.setVisibility(View.GONE);
        endTimeSesItem.setText(endTimeList_);
        bal.setVisibility(View.VISIBLE);
        sr_by.setVisibility(View.VISIBLE);
        div_no.setVisibility(View.VISIBLE);
        dur.setVisibility(View.VISIBLE);
        amt.setVisibility(View.VISIBLE);
        durationSesItem.setText(minutesCost_);
        costSesItem.setText(costCost_);
        invoice_.setText(invoiceNo_);
        SessionManager sessionManager;
        sessionManager = new SessionManager(SessionItemDetails.this, "userLoginSession");
        sessionManager.getUserDetailsFromSession();
        if(mGcAndroidPrint.GcGetPrnStatus() != 0){
            Snackbar.make(findViewById(android.R.id.content), "Busy ,please wait." ,
                    Snackbar.LENGTH_LONG).show();
        }else{
            /* PRINT INVOICE */
            mGcAndroidPrint.GcPrintBitmap(scaledBitmap,2,false);
            mGcAndroidPrint.GcDrawFormatText("\r".toCharArray(), null);
            mGcAndroidPrint.GcDrawText(null, 0, "P. O Box 1000 Sampletown".toCharArray(), 1, null,0);
            mGcAndroidPrint.GcDrawText(null, 0, "TIN: 0000000000".toCharArray(), 1, null,0);
            mGcAndroidPrint.GcDrawText(null, 0, "Tel No: 0300000000".toCharArray(), 1, null,0);
            mGcAndroidPrint.GcDrawText(null, 0, "TICKET - INVOICE".toCharArray(), 1, null,0);
            mGcAndroidPrint.GcDrawText(null, 0, "- - SESSION - -".toCharArray(), 1, null,0);
            mGcAndroidPrint.GcDrawText("-------------------------------".toCharArray(), 0, null, 0, null,0);
            // Each value here was set in processEndOfSession; startDevice and endDevice are
            // printed in upper case.
            mGcAndroidPrint.GcDrawText("Invoice ref :".toCharArray(), 0,null, 0, invoiceNo_.toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Start :".toCharArray(), 0,null, 0, startTimeList_.toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("End :".toCharArray(), 0, null, 0,endTimeList_.toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Vehicle no :".toCharArray(), 0,null, 0, plateNumberCost_.toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("No. of slots :".toCharArray(), 0, null, 0,slotsList_.toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Location :".toCharArray(), 0,null, 0, LocationList_.toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Street :".toCharArray(), 0, null, 0,streetList_.toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Duration :".toCharArray(), 0, null, 0, minutesCost_.toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Session cost :".toCharArray(), 0, null, 0, costCost_.toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Amount paid :".toCharArray(), 0,null, 0, amountPaid_.toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Invoice status :".toCharArray(), 0,null, 0,invoice_status.toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Outstanding Balance:".toCharArray(), 0,null, 0, balanceAfter_.toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Served by :".toCharArray(), 0, null, 0, conductorCost_.toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Start Device :".toCharArray(), 0,null, 0, (startDevice.toUpperCase()).toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("End Device :".toCharArray(), 0,null, 0, (endDevice.toUpperCase()).toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("-------------------------------".toCharArray(), 0, null, 0, null,0);
            mGcAndroidPrint.GcDrawText("Thank you !".toCharArray(), 0, null, 0, null,1);
            mGcAndroidPrint.GcDrawText("info@curbside.example".toCharArray(), 0, null, 0, null,1);
            mGcAndroidPrint.GcDrawText("0300 000 000".toCharArray(), 0, null, 0, null,1);
            /* print start */
            mGcAndroidPrint.GcPrintText(true);

            // This activity is not finished, so it stays under ConductorHome on the back stack.
            Intent intent = new Intent(SessionItemDetails.this, ConductorHome.class);
            startActivity(intent);
            CustomIntent.customType(this, "right-to-left");
        }

    }
    /**
     * Shows a non-cancelable spinner and closes it after 3000 ms through the shared handler;
     * nothing else happens.
     */
    private void showShortSpinner() {
        pDialog = new ProgressDialog(SessionItemDetails.this);
        pDialog.setCancelable(false);
        pDialog.show();
        handler.postDelayed(() -> {
            pDialog.dismiss();
        }, 3000);
    }


    /**
     * Inner class, so it can reach the activity's views and the printer object when the printer
     * library sends it messages.
     */
    public class GcMsgHandler extends Handler {
        public GcMsgHandler(Looper looper) {
            super(looper);
        }
        /**
         * Plays the default notification sound; any failure is caught and logged by handleMessage.
         */
        public void defaultMediaPlayer() throws Exception {

            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(SessionItemDetails.this, alert);
            ringtone.play();
        }
        @Override
        public void handleMessage(Message msg) {
            // what 1 plays the sound, shows the no-paper message and stops the printer; what 2
            // plays the sound and shows the too-hot message without stopping; any other code is
            // ignored.
            switch (msg.what){
                case 1:{
                    try {
                        defaultMediaPlayer();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    //PRN no paper
                    Snackbar.make(findViewById(android.R.id.content), "No paper!" ,
                            Snackbar.LENGTH_LONG).show();
                    mGcAndroidPrint.GcPrnStop();
                    break;
                }
                case 2:{
                    try {
                        defaultMediaPlayer();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Snackbar.make(findViewById(android.R.id.content), "Too hot!" ,
                            Snackbar.LENGTH_LONG).show();
                    break;
                }

                default:break;
            }
        }
    }

    /**
     * Posts the amount, phone number and plate to the ticket conversion URL. On OK the tint turns
     * to the start-button colour, shows the server message and closes the dialog after 3000 ms. On
     * any other status the buttons return and the dialog becomes cancelable again.
     */
    private void processTicketConversion(final String ticketAmount, final String phoneNumber,
                                         final String vehiclePlate, ProgressBar shareProgress,
                                         TextView headerText, Dialog enterTickets,final EditText enterTicketNumber, final EditText enterTicketPhoneClient) {
        SessionManager sessionManager;
        sessionManager = new SessionManager(SessionItemDetails.this, "userLoginSession");
        HashMap<String, String> user;
        user = sessionManager.getUserDetailsFromSession();


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("amount", ticketAmount);
            jsonObject.put("phone_number", phoneNumber);
            jsonObject.put("plate_number", vehiclePlate);
        }catch (JSONException e){
            e.printStackTrace();
        }
        RequestManager.getInstance(SessionItemDetails.this, result -> {
            try {
                JSONObject obj = new JSONObject(result);
                String status = obj.getString("status");
                // The input fields are made focusable again before the reply is checked, so they
                // are restored whatever the status.
                enterTicketNumber.setFocusable(true);
                enterTicketPhoneClient.setFocusable(true);
                if (status.equals("OK")) {
                    ticketAmountTint.setBackgroundColor(getResources().getColor(R.color.colorStartBtn));
                    ticketAmountTint.setText(obj.getJSONObject("details").getString("message"));
                    shareProgress.setVisibility(View.GONE);
                    handler.postDelayed(enterTickets::dismiss,3000);
                } else if(status.equals("OTHER")){
                    buttonsHolder.setVisibility(View.VISIBLE);
                    ticketAmountTint.setBackgroundColor(getResources().getColor(R.color.multiplexColor));
                    shareProgress.setVisibility(View.GONE);
                    ticketAmountTint.setText(obj.getJSONObject("details").getString("message"));
                    enterTickets.setCancelable(true);

                }
                else{
                    buttonsHolder.setVisibility(View.VISIBLE);
                    ticketAmountTint.setBackgroundColor(getResources().getColor(R.color.multiplexColor));
                    shareProgress.setVisibility(View.GONE);
                    ticketAmountTint.setText(obj.getJSONObject("details").getString("message"));
                    enterTickets.setCancelable(true);
                }
            } catch (JSONException e) {
                // A parse error shows the buttons and a generic message, but leaves the dialog's
                // cancelable setting as it was.
                buttonsHolder.setVisibility(View.VISIBLE);
                ticketAmountTint.setBackgroundColor(getResources().getColor(R.color.multiplexColor));
                shareProgress.setVisibility(View.GONE);
                ticketAmountTint.setText("Something went wrong");
            }

        }).postRequest(jsonObject,CommonVariables.CONVERT_TICKET_URL,user.get("token"));

    }

}
