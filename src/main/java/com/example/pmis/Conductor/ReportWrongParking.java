/*
 * Lets a conductor report a wrongly parked vehicle by collecting a plate number, a camera photo, a
 * location and a clamp reason, then posting them as one JSON report. Location and reason spinners
 * are filled in onStart from session data, and their listeners store the chosen ids in fields. The
 * camera result stores a compressed bitmap and sets a marker field. The slider checks the plate
 * text, the marker and both ids, then sends the report, whose response opens a success or error
 * dialog. Typing in the plate autocomplete requests suggestions on each change, and onlineStatus
 * runs from onCreate and again in every onResume, restarting the app at the splash screen on one
 * error code.
 */
package com.example.pmis.Conductor;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.pmis.CommonVariables;
import com.example.pmis.Common.RequestManager;
import com.example.pmis.Common.SessionManager;
import com.example.pmis.Helpers.ClampReasonHelper;
import com.example.pmis.Helpers.LocationsHelper;
import com.example.pmis.Helpers.TextRecognition.ImageResizer;
import com.example.pmis.R;
import com.example.pmis.SplashScreen;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ncorti.slidetoact.SlideToActView;
import com.tiper.MaterialSpinner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportWrongParking extends AppCompatActivity {

    //list view
    List<String> VehicleList;
    //auto
    AutoCompleteTextView autoCompleteLocationLocations,autoCompleteTextView;
    /**
     * Adapters and selection listeners are attached in onStart, not onCreate, so they are rebuilt
     * each time the activity starts.
     */
    MaterialSpinner materialSpinnerWrong,materialSpinnerClampReasons;
    KeyListener numberPlateStartSessionKeyListener;
    AutoCompleteTextView numberPlateStartSession;
    /**
     * The cleaned text of this field, not of the autocomplete above it, is the plate that the
     * slider checks and sends.
     */
    EditText numberPlateStartSessionNew;
    //slider
    SlideToActView slideToReportClamp;
    //bitmap
    Bitmap imageBitmap, imageBitmapCompressed;
    String encodedImage;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * MediaStore entry created on each photo tap; the camera writes the full image here, and
     * onActivityResult either reads or deletes it.
     */
    Uri image_uri;
    /**
     * Non-empty only after a capture was read and compressed; the slider checks just its
     * emptiness, and the success dialog's OK button empties it again.
     */
    String encodedImageGetter;
    //image view
    ImageView takePicture,cameraScan;
    /**
     * Data URI sent as vehicle_photo, rebuilt in reportVehicle for every report.
     */
    String fullImage;
    //dialog
    Dialog wrongParkingSuccess,wrongParkingFail;
    Button reportOkay,failOkay,clampOkay,clampAbortOkay,clampAbortConfirmOkay;
    Dialog clampSuccess,clampAbort,clampAbortConfirmation;
    //progress dialog
    ProgressDialog pDialog;
    //linear layout
    LinearLayout cameraScanHolder;
    private LocationCallback locationCallback;
    private Boolean showClampLayout= true;
    //request
    private JsonObjectRequest jsonObjectRequest;
    //toolbar
    Toolbar toolbars;
    View bottomBar;
    //set limit range
    private final static double LIMIT_RANGE = 20;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest locationRequest;
    private Location currentLocation, previousLocation, cobraLocation;
    /**
     * selectedLocation and clampReason are written only by the spinner listeners and emptied after
     * a successful report, so an empty value means "not chosen yet".
     */
    String selectedLocation,numberPlate,getNumberPlateClean,clampReason;
    TextView text_address_vehicle_street_responding, clamp_vehicle_plate,
            text_address_vehicle_location_responding, clamp_vehicle_plate_nav;
    RequestQueue rQueue;
    //int
    int REQUEST_CODE = 100;

    /**
     * Both lists are read from the session on every start, so data saved there since the last
     * visit shows up when the screen returns.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initLocations();
        initClampReasons();
    }


    /**
     * Dismissing the progress dialog here keeps a report still in flight from leaving the dialog's
     * window attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * The system back button only shows a message; the toolbar arrow is the only way out of this
     * screen.
     */
    @Override
    public void onBackPressed() {

        Snackbar.make(findViewById(android.R.id.content), "Back button disabled, use in app navigation", Snackbar.LENGTH_LONG).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_report_wrong_parking);

        //material spinner
        materialSpinnerWrong =findViewById(R.id.materialSpinnerWrong);
        materialSpinnerClampReasons =findViewById(R.id.materialSpinnerClampReasons);
        //auto
        numberPlateStartSession =findViewById(R.id.numberPlateStartSession);
        numberPlateStartSessionNew =findViewById(R.id.numberPlateStartSessionNew);
        //slide
        slideToReportClamp = findViewById(R.id.slideToReportClamp);
        //img view
        toolbars = findViewById(R.id.includeInProfile);
        takePicture = findViewById(R.id.takePicture);
        cameraScan = findViewById(R.id.cameraScan);
        //layout
        cameraScanHolder = findViewById(R.id.cameraScanHolder);
        //keylistener
        numberPlateStartSessionKeyListener = numberPlateStartSession.getKeyListener();
        //list
        VehicleList = new ArrayList<>();
        //bottom nav
        bottomBar = findViewById(R.id.bottomBar);

        //toolbar
        setSupportActionBar(toolbars);
        // Throws if the toolbar could not be installed as the action bar, for example if the
        // layout lacks the included toolbar.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Report wrong parking");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        //camera
        initCamera();

        //init methods
        autoCompleteVehicle();
        initReportClampSlider();
        onBackArrowPressed();
        // A request is also sent from onResume, so on first launch the status check runs twice.
        onlineStatus();

    }

    /**
     * The checks run in a fixed order (plate, photo, location, reason), and only the first missing
     * input is reported in a snackbar.
     */
    private void initReportClampSlider() {

        slideToReportClamp.setOnSlideCompleteListener(slideToActView -> {

            cleanPlateNumber(numberPlate);

            // Non-alphanumeric characters are stripped, so "KCA 123-X" becomes "KCA123X", while
            // input like "- -" becomes empty and fails the check.
            String vehicle = cleanPlateNumberNew(numberPlateStartSessionNew.getText().toString().trim());
            if (!TextUtils.isEmpty(vehicle)){
                if (!TextUtils.isEmpty(encodedImageGetter)){
                    if (!TextUtils.isEmpty(selectedLocation)) {

                        if (!TextUtils.isEmpty(clampReason)) {
                            // The plate is cleaned a second time with the same rule, so the value
                            // sent equals the one checked.
                            reportVehicle(selectedLocation,clampReason,cleanPlateNumberNew(numberPlateStartSessionNew.getText().toString().trim()));

                            // Hidden while the report is in flight so it cannot be sent again; the
                            // response callback makes it visible again.
                            slideToReportClamp.setVisibility(View.GONE);

                        } else {
                            Snackbar.make(findViewById(android.R.id.content), "Please select clamp reason", Snackbar.LENGTH_LONG).show();
                        }

                    } else {
                        Snackbar.make(findViewById(android.R.id.content), "Please select clamp location", Snackbar.LENGTH_LONG).show();
                    }
                }else{
                    Snackbar.make(findViewById(android.R.id.content), "Please take vehicle picture", Snackbar.LENGTH_LONG).show();
                }

            }else{
                Snackbar.make(findViewById(android.R.id.content), "Please type/choose number plate ", Snackbar.LENGTH_LONG).show();
            }

            // Runs after every outcome, so the slider can be used again whether the checks passed
            // or not.
            slideToReportClamp.resetSlider();

        });

    }

    /**
     * The photo click listener is attached once the permission check finishes, and only when the
     * camera is allowed: without it the capture intent throws.
     */
    private void initCamera() {

        Dexter.withContext(this)
                .withPermissions(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA))
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        // Only the camera permission decides; the click listener is attached even
                        // if the storage permissions were denied.
                        if (ContextCompat.checkSelfPermission(ReportWrongParking.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            takePicture();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // Continuing the request lets the system permission dialog appear instead
                        // of stopping at the rationale step.
                        permissionToken.continuePermissionRequest();
                    }

                }).check();


    }

    /**
     * Each tap inserts a new MediaStore row and passes its URI as EXTRA_OUTPUT, so the camera
     * saves a full-size image there instead of returning only a thumbnail in the result intent.
     */
    private void takePicture() {

        takePicture.setOnClickListener(v -> {

            //intent to open the camera for the image and track the image using URI
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "wrong parking");

            image_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
            startActivityForResult(intent, REQUEST_CODE);

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves only the empty entry, which is removed. If reading the image
        // throws IOException, only the stack trace is logged and the marker keeps its previous value.
        if (requestCode == REQUEST_CODE && resultCode != RESULT_OK){
            // Uses the URI from the most recent tap, which is the entry this capture was meant to
            // fill.
            getContentResolver().delete(image_uri, null, null);
        } else if (requestCode == REQUEST_CODE){
            try {
                imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), image_uri);
                // Only this reduced copy is displayed and later encoded for the report; the full
                // bitmap stays in imageBitmap.
                imageBitmapCompressed = ImageResizer.reduceBitmapSize(imageBitmap, 345600);

                // Memory and disk caching are both off, so each capture is decoded from the bitmap
                // just taken rather than from an earlier cached load.
                Glide.with(this).load(imageBitmapCompressed)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .centerCrop()
                        .placeholder(R.drawable.image).into(cameraScan);
                // Set only after the compressed bitmap was assigned in the same try block, so a
                // non-empty marker means imageBitmapCompressed is available to reportVehicle.
                encodedImageGetter = "i have a picture";



            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Encodes the bitmap as PNG bytes, then as Base64; PNG is lossless, so the quality value does
     * not shrink it.
     */
    private String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteOfImage = byteArrayOutputStream.toByteArray();  //uint8 array
        // NO_WRAP keeps the Base64 text on a single line, so no line breaks end up inside the JSON
        // string value.
        return Base64.encodeToString(byteOfImage, Base64.NO_WRAP);

    }

    /**
     * Items come from the unnamed session store and are LocationsHelper objects, which the
     * selection listener casts back to read the id.
     */
    private void selectWrongParkingLocation() {

        //get locations data from session
        SessionManager locationsSession = new SessionManager(ReportWrongParking.this, "");

        ArrayAdapter arrayAdapterLocations = new ArrayAdapter<>(ReportWrongParking.this, android.R.layout.simple_list_item_1,locationsSession.getLocationDetailsFromSession());
        materialSpinnerWrong.setAdapter(arrayAdapterLocations);
        arrayAdapterLocations.notifyDataSetChanged();
        initSelection();



    }

    /**
     * Stores the id of the chosen location, not its display text; onNothingSelected leaves the
     * previous value unchanged.
     */
    private void initSelection() {
        materialSpinnerWrong.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner spinner, View view, int position, long id) {
                LocationsHelper item = (LocationsHelper) spinner.getSelectedItem();
                selectedLocation = item.getLocationId();

            }

            @Override
            public void onNothingSelected(MaterialSpinner spinner) {

            }
        });

    }

    private void initLocations() {

        //get locations data from sessions

        SessionManager sessionManager=new SessionManager(this,"");
        // When the session reports no locations, the spinner stays without an adapter and the
        // slider keeps asking for a location.
        if (sessionManager.checkLocationStatus()){
            selectWrongParkingLocation();
        }

    }

    /**
     * Same pattern as the location spinner, but reads ClampReasonHelper items from the
     * "clampVehicleReason" session store.
     */
    private void selectClampReason() {

        //get clamp reasons data from session
        SessionManager clampVehicleReasonSession = new SessionManager(ReportWrongParking.this, "clampVehicleReason");

        ArrayAdapter arrayAdapterClampReasons = new ArrayAdapter<>(ReportWrongParking.this, android.R.layout.simple_list_item_1,clampVehicleReasonSession.getClampReasonsFromSession());
        materialSpinnerClampReasons.setAdapter(arrayAdapterClampReasons);
        arrayAdapterClampReasons.notifyDataSetChanged();
        initClampSelection();

    }

    private void initClampSelection() {
        materialSpinnerClampReasons.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner spinner, View view, int position, long id) {
                ClampReasonHelper item = (ClampReasonHelper) spinner.getSelectedItem();
                // The description id, not the text shown, is what reportVehicle sends as
                // "description".
                clampReason = item.getDescription_id();

            }

            @Override
            public void onNothingSelected(MaterialSpinner spinner) {

            }
        });

    }

    private void initClampReasons() {
        SessionManager sessionManager=new SessionManager(this,"clampVehicleReason");
        // Without stored clamp reasons the spinner stays empty, and clampReason can never be set.
        if (sessionManager.checkVehicleClamReasonStatus()){
            selectClampReason();
        }

    }

    /**
     * Shows a non-cancelable progress dialog, builds the JSON body and posts it with the login
     * token through RequestManager.postImage. The response callback handles several cases: "OK"
     * with details.content true opens the success dialog and shows the message; "OK" with false
     * only closes the progress; "OTHER" shows the message; any other status opens the error dialog
     * and shows the message.
     */
    private void reportVehicle(String selectedLocations,String selectedClampReason,String plate) {
        //progress
        pDialog = new ProgressDialog(ReportWrongParking.this);
        pDialog.setMessage("Reporting...");
        pDialog.setCancelable(false);
        pDialog.show();

        //get user from session
        SessionManager session = new SessionManager(ReportWrongParking.this, "userLoginSession");
        //get user data from session
        HashMap<String, String> user = session.getUserDetailsFromSession();
        // Prefixes the Base64 PNG with a data-URI header so the server receives the type along
        // with the bytes.
        fullImage ="data:image/PNG;base64,"+encodeImage(imageBitmapCompressed);
        //body
        JSONObject body = new JSONObject();
        try {
            body.put("plate_number",plate);
            // The reporter id and, below, the token both come from the "userLoginSession" store.
            body.put("reported_by_id",user.get("id"));
            body.put("description",selectedClampReason);
            body.put("location_id",selectedLocations);
            body.put("vehicle_photo",fullImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager.getInstance(ReportWrongParking.this, response -> {
            // Closing the progress and restoring the slider before parsing keeps the form usable
            // even when the response cannot be parsed.
            pDialog.dismiss();
            slideToReportClamp.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject = new JSONObject(response);

                String status = jsonObject.getString("status");
                if (status.equals("OK")){
                    JSONObject details = jsonObject.getJSONObject("details");
                    boolean getConfirmationMessage = details.getBoolean("content");

                    if (getConfirmationMessage){
                        showReportConfirmation();
                        Snackbar.make(findViewById(android.R.id.content), jsonObject.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                    }

                }else if (status.equals("OTHER")){
                    Snackbar.make(findViewById(android.R.id.content), jsonObject.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();

                }
                else {
                    showReportErrorConfirmation();
                    Snackbar.make(findViewById(android.R.id.content), jsonObject.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();

                }

            } catch (JSONException e) {

                // The exception text is shown together with the message.
                Snackbar.make(findViewById(android.R.id.content), e+" Something went wrong", Snackbar.LENGTH_LONG).show();
            }
        }).postImage(body, CommonVariables.REPORT_WRONG_PARKING_URL,user.get("token"));

    }

    /**
     * Fires one hint request for every text change, with no delay between keystrokes.
     */
    private void autoCompleteVehicle() {

        numberPlateStartSession.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {


                populateVehiclePlate(s);


            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

    }

    /**
     * Posts the typed text as "hint" and, on status "OK", replaces VehicleList with the returned
     * plate_number values and installs them as the autocomplete's suggestions. Responses may
     * arrive out of order, so the last one to arrive decides the list.
     */
    private void populateVehiclePlate(CharSequence s) {
        //get user from session
        SessionManager session = new SessionManager(ReportWrongParking.this, "userLoginSession");
        //get user data from session
        HashMap<String, String> user = session.getUserDetailsFromSession();

        //body
        JSONObject body = new JSONObject();
        try {
            body.put("hint",s);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager.getInstance(ReportWrongParking.this, response -> {

            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("OK")){

                    JSONObject details = jsonObject.getJSONObject("details");
                    JSONArray result = details.getJSONArray("content");

                    //for loop to get the array of jsonObj
                    VehicleList.clear();
                    for (int i = 0; i<result.length(); i++){

                        JSONObject actualArray = result.getJSONObject(i);

                        //now get all the actual data from our array
                        String plateNumber = actualArray.getString("plate_number");

                        VehicleList.add(plateNumber);

                        //adapter
                        ArrayAdapter<String> categorySuggestion = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, VehicleList);
                        numberPlateStartSession.setAdapter(categorySuggestion);
                        categorySuggestion.notifyDataSetChanged();

                    }

                }

            } catch (JSONException e) {
                Snackbar.make(findViewById(android.R.id.content), e+" Something went wrong", Snackbar.LENGTH_LONG).show();
            }
            // Runs after every response, including error statuses and parse failures.
            numberPlateStartSession.setDropDownVerticalOffset(10);
        }).postRequest(body,CommonVariables.VEHICLE_HINT_URL,user.get("token"));
    }

    /**
     * Starts ConductorHome with a right-to-left animation and finishes this screen, so it is not
     * left on the back stack.
     */
    private void onBackArrowPressed() {

        toolbars.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent back = new Intent(ReportWrongParking.this, ConductorHome.class);
                startActivity(back);
                CustomIntent.customType(ReportWrongParking.this,"right-to-left");
                finish();

            }
        });

    }

    private void cleanPlateNumber(String plates) {
        // Reads the autocomplete's text and keeps only ASCII letters and digits, so "ab-12 c" is
        // stored as "ab12c"; case is kept.
        getNumberPlateClean = numberPlateStartSession.getText().toString().trim().replaceAll("[^a-zA-Z0-9]", "");
    }
    private String cleanPlateNumberNew(String plates) {
        // Returns the input with everything but ASCII letters and digits removed; an empty result
        // is treated by the slider as a missing plate.
        return plates.replaceAll("[^a-zA-Z0-9]", "");
    }




    /**
     * Shows a non-cancelable success dialog whose OK button clears both spinners, the photo
     * preview, both plate fields and the stored ids and marker, so the next slide asks for every
     * input again.
     */
    private void showReportConfirmation() {
        wrongParkingSuccess = new Dialog(ReportWrongParking.this);
        wrongParkingSuccess.requestWindowFeature(Window.FEATURE_NO_TITLE);
        wrongParkingSuccess.setContentView(R.layout.wrong_parking_success);
        Objects.requireNonNull(wrongParkingSuccess.getWindow()).setBackgroundDrawable(getDrawable(R.drawable.card_other_shape));
        wrongParkingSuccess.setCancelable(false);

        reportOkay = wrongParkingSuccess.findViewById(R.id.reportOkay);

        wrongParkingSuccess.show();

        reportOkay.setOnClickListener(v -> {
            wrongParkingSuccess.dismiss();
            //clear views
            materialSpinnerClampReasons.setSelection(-1);
            materialSpinnerWrong.setSelection(-1);
            cameraScan.setImageResource(R.drawable.image);
            numberPlateStartSession.setText("");
            numberPlateStartSessionNew.setText("");
            //clear var
            clampReason="";
            selectedLocation="";
            fullImage="";
            encodedImageGetter="";
        });

    }
    /**
     * The error dialog only closes, so the inputs stay filled in and the same report can be sent
     * again.
     */
    private void showReportErrorConfirmation() {
        wrongParkingFail = new Dialog(ReportWrongParking.this);
        wrongParkingFail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        wrongParkingFail.setContentView(R.layout.wrong_parking_error);
        Objects.requireNonNull(wrongParkingFail.getWindow()).setBackgroundDrawable(getDrawable(R.drawable.card_other_shape));
        wrongParkingFail.setCancelable(false);

        failOkay = wrongParkingFail.findViewById(R.id.failOkay);

        wrongParkingFail.show();

        failOkay.setOnClickListener(v -> wrongParkingFail.dismiss());

    }
    /**
     * Posts the user id to the online-status endpoint. "OK" and "OTHER" need no action, but for
     * other statuses the top-level "message" (not details.message) is compared against a fixed
     * code, and a match clears the login and locations sessions and restarts at SplashScreen.
     */
    private void onlineStatus() {


        //get user from session
        SessionManager session = new SessionManager(ReportWrongParking.this, "userLoginSession");
        //get user data from session
        HashMap<String, String> user = session.getUserDetailsFromSession();
        String get_id = user.get("id");

        // Created before the request so the callback can clear the locations store together with
        // the login session.
        SessionManager locationsSession = new SessionManager(ReportWrongParking.this, "");


        JSONObject body=new JSONObject();

        try {

            body.put("user_id",get_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        RequestManager.getInstance(this, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);

                String status = jsonObject.getString("status");
                if(status.equals("OK")){

                    JSONObject details = jsonObject.getJSONObject("details");

                } else if (status.equals("OTHER")){


                } else {

                    // Throws JSONException if the response has no top-level "message", which ends
                    // in the catch block's snackbar.
                    String message = jsonObject.getString("message");

                    if (message.equals("SUSP001")){
                        //clear session
                        session.userLogout();
                        locationsSession.userLogout();

                        Intent intent = new Intent(ReportWrongParking.this, SplashScreen.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity of the task, so
                        // back cannot return to a screen from the cleared session.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }


                }
            } catch (JSONException e) {

                e.printStackTrace();
                Snackbar.make(findViewById(android.R.id.content), e+" Something went wrong", Snackbar.LENGTH_LONG).show();

            }
        }).postRequest(body,CommonVariables.ON_LINE_STATUS_URL,user.get("token"));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checks the account status again each time the activity returns to the foreground.
        onlineStatus();

    }
}
