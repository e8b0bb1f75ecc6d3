/*
 * Signs a conductor in and sends them to the conductor home screen. onCreate binds the form,
 * attaches the login click handler and, at the same time, asks the server whether the device
 * registration panel should be shown. A valid click picks a stored or fresh device UUID, checks
 * connectivity and posts the credentials. An OK reply stores the access token in the static
 * encodedJWT and requires its app claim to be CONDUCTOR. A first-time account then gets a password
 * reset dialog; otherwise the profile is fetched, saved into the "userLoginSession" session, and
 * ConductorHome replaces this screen.
 */
package com.example.pmis;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.pmis.Common.IRequestManager;
import com.example.pmis.Common.RequestManager;
import com.example.pmis.Common.SessionManager;
import com.example.pmis.Common.UuidManager;
import com.example.pmis.Conductor.ConductorHome;
import com.example.pmis.Helpers.DecodeJWT;
import com.example.pmis.Helpers.LocationsHelper;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    private Button login,confirm;
    private TextView username,password, loginError, engrave,new_pass,retype_pass;
    private LinearLayout deviceRegister;
    /**
     * Progress indicator shared by the login, profile and reset requests; processLogin and
     * reset_password each create a new one, and the response handlers dismiss whichever one is
     * current.
     */
    ProgressDialog pDialog;

    //Necessary variables
    String deviceSerial;
    /**
     * Static, so the token outlives this activity instance for the life of the process; the
     * registration check and the login request send whatever it holds, which stays null until a
     * login in this process has succeeded.
     */
    private static String encodedJWT;
    /**
     * Output of DecodeJWT.decoded on the token; it is sent to the profile endpoint as user_id and
     * stored in the session as the user id.
     */
    private static String decodedJWT;

    /**
     * Static copies of the trimmed form fields, overwritten on each valid click and passed
     * straight to processLogin.
     */
    private static String _username;
    private static String _password;
    private static String _deviceTagNumber;


    String locationIdLocations;
    String streetNameLocations;
    String locationNameLocations;
    ArrayList<LocationsHelper> assignedLocation = new ArrayList<>();

    //password reset
    Dialog passwordReset;

    /**
     * Sets the CustomIntent fade transition each time the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        CustomIntent.customType(this,"fadein-to-fadeout");
    }
    /**
     * Dismisses any dialog still on screen so it is not left attached to the destroyed activity's
     * window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        if (passwordReset != null && passwordReset.isShowing()) {
            passwordReset.dismiss();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        login = findViewById(R.id.loginButton);
        username = findViewById(R.id.username);
        engrave = findViewById(R.id.engrave);
        deviceRegister = findViewById(R.id.deviceRegister);
        loginError = findViewById(R.id.loginError);
        password = findViewById(R.id.password);

        // The hardware serial is used only for the registration status check; the login request
        // identifies the device by the UUID chosen in the click handler instead.
        deviceSerial = Build.SERIAL;
        // Only attaches the click listener, so no login request happens until a tap, while the
        // registration check below runs at once.
        login();
        //Check device status for registration
        checkDeviceRegistrationStatus();
    }

    /**
     * Posts the device serial to the registration status endpoint. Only a reply with status OK and
     * details.content.config_value equal to "ON" shows the registration panel; any other value
     * leaves the panel at its layout visibility. A malformed reply dismisses pDialog when one
     * exists, which at startup is usually null.
     */
    private void checkDeviceRegistrationStatus() {
        final JSONObject postParams = new JSONObject();
        try {
            postParams.put("device_number", deviceSerial);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager requestManager = RequestManager.getInstance(this, response -> {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.getString("status").equals("OK")) {

                    JSONObject details = obj.getJSONObject("details");
                    JSONObject content = details.getJSONObject("content");

                    String config_value = content.getString("config_value");
                    if(config_value.equals("ON")){
                        deviceRegister.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }catch (Exception exception){
                Log.d("CATCH JWT", Objects.requireNonNull(exception.getMessage()));
            }

        });

        //Call the volley post request method from the request manager
        requestManager.postRequest(postParams, CommonVariables.REGISTER_POS_URL, encodedJWT);
    }

    /**
     * Checks run in order, so with both fields blank only the username error is shown; trim makes
     * whitespace-only input count as blank.
     */
    private void login() {
        login.setOnClickListener(v -> {

            if (username.getText().toString().trim().isEmpty()) {
                username.setError("Please enter username");
                Snackbar.make(findViewById(android.R.id.content), "Please enter a username", Snackbar.LENGTH_LONG).show();
            } else if (password.getText().toString().trim().isEmpty()) {
                password.setError("Please enter password");
                Snackbar.make(findViewById(android.R.id.content), "Please enter a password", Snackbar.LENGTH_LONG).show();
            }else {
                //Create uuid if it does not exist
                UuidManager uuidManager = new UuidManager(this, "assignedUuid");
                // Reuses the UUID stored under "assignedUuid" if one exists; otherwise a random
                // UUID of 36 characters loses its four dashes and is upper-cased into 32 hex
                // characters. The new value is persisted only after a successful CONDUCTOR login,
                // so a failed attempt leads to a different UUID next time.
                boolean uuidStatus = uuidManager.checkUuidStatus();
                String uuidNumber;
                if (uuidStatus) {
                    HashMap<String, String> uuidFromSession = uuidManager.getUuidFromSession();
                    uuidNumber = uuidFromSession.get("assignedUuid");
                } else {
                    uuidNumber = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
                }

                _username =  username.getText().toString().trim();
                _password = password.getText().toString().trim();
                _deviceTagNumber = engrave.getText().toString().trim();

                // Checked after the fields are read but before any progress dialog, so going
                // offline only shows the alert and leaves the typed values in place.
                if(!isConnected(Login.this)){
                    showConnectionError();
                    return;
                }

                //Main Login method
                processLogin(_username, _password, _deviceTagNumber, uuidNumber);
            }

        });
    }

    /**
     * Shows a non-cancelable progress dialog and posts the credentials with app_type fixed to
     * CONDUCTOR. The reply is split three ways on status: OK continues the login, OTHER shows the
     * server message in a snackbar, and any other status shows it inline in loginError.
     */
    private void processLogin(String _username, String _password, String _deviceTagNumber, String uuidNumber) {

        pDialog = new ProgressDialog(this);

        passwordReset = new ProgressDialog(this);

        pDialog.setMessage("Signing you in...");
        pDialog.setCancelable(false);
        pDialog.show();

        final JSONObject postParams = new JSONObject();
        try {
            postParams.put("username", _username);
            postParams.put("password", _password);
            postParams.put("device_tag_number", _deviceTagNumber);
            postParams.put("app_type", "CONDUCTOR");
            postParams.put("device_number", uuidNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager requestManager = RequestManager.getInstance(this, response -> {
            try {
                JSONObject obj = new JSONObject(response);
                String status = obj.getString("status");

                if (status.equals("OK")) {
                    try {
                        pDialog.dismiss();

                        JSONObject details = obj.getJSONObject("details");
                        JSONObject content = details.getJSONObject("content");
                        // The token is kept statically for later requests, and its decoded form
                        // becomes the user id for the profile request.
                        encodedJWT = content.getString("access_token");
                        decodedJWT =  DecodeJWT.decoded(encodedJWT);

                        //check application type
                        if (DecodeJWT.decodedApp(encodedJWT).equals("CONDUCTOR")) {
                            //generate uuid session
                            UuidManager uuidManager = new UuidManager(this, "assignedUuid");
                            // The device UUID is persisted only here, after the token has passed
                            // the app check.
                            uuidManager.createDeviceUuid(uuidNumber);

                            //check if first time login
                            if(content.getString("is_secure").equals("0")){
                                showPasswordReset(encodedJWT);
                            }else{
                                //Proceed to retrieve user details
                                extractUserInformation(decodedJWT, encodedJWT);
                                Snackbar.make(findViewById(android.R.id.content), obj.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), "PLEASE USE " + DecodeJWT.decodedApp(encodedJWT) + " APPLICATION TO LOGIN", Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        pDialog.dismiss();
                        Snackbar.make(findViewById(android.R.id.content), "Error Code 1" + e.getMessage(), Snackbar.LENGTH_LONG).show();
                    }

                } else if (status.equals("OTHER")) {
                    pDialog.dismiss();
                    Snackbar.make(findViewById(android.R.id.content), obj.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                } else {
                    // Statuses other than OK and OTHER are shown inline under the form rather than
                    // in a snackbar, so the message stays visible.
                    pDialog.dismiss();
                    loginError.setText(obj.getJSONObject("details").getString("message"));
                    loginError.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                pDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Error Code 1" + e.getMessage(), Snackbar.LENGTH_LONG).show();
            } catch (Exception e) {

            }

        });

        //Call the volley post request method from the request manager
        requestManager.postRequest(postParams, CommonVariables.LOGIN_URL, encodedJWT);
    }

    /**
     * Posts the decoded token as user_id and, on OK, reads the name, username, phone, role id,
     * email and photo path from details.content, saving them into the "userLoginSession" session
     * before opening ConductorHome. Any missing key throws JSONException, which dismisses pDialog
     * and shows the parsing error instead of logging in.
     */
    private void extractUserInformation(String user_id, String encodedJWT) {
        final JSONObject postParams = new JSONObject();
        try {
            postParams.put("user_id", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager requestManager = RequestManager.getInstance(this, new IRequestManager() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");

                    if (status.equals("OK")) {
                        SessionManager sessionManager = new SessionManager(Login.this, "userLoginSession");
                        JSONObject details = obj.getJSONObject("details");
                        String first_name = details.getJSONObject("content").getString("first_name");
                        String last_name = details.getJSONObject("content").getString("last_name");
                        String username = details.getJSONObject("content").getString("username");
                        String phone_number = details.getJSONObject("content").getString("phone_number");
                        JSONObject role = details.getJSONObject("content").getJSONObject("user_role");
                        String role_id = role.getString("role_id");
                        String email = details.getJSONObject("content").getString("email");
                        JSONObject profile_photo = details.getJSONObject("content").getJSONObject("profile_photo");
                        String file_path = profile_photo.getString("file_path");
                        
                        // Arguments are positional and must follow createLoginSession's parameter
                        // order; the full name is first and last name joined by one space, and
                        // user_id is the decoded token value, not a field of the reply.
                        sessionManager.createLoginSession(first_name + " " + last_name, username, phone_number, role_id, user_id, email, file_path, "", true, encodedJWT);
                        pDialog.dismiss();

                        loginError.setVisibility(View.GONE);
                        Intent intent = new Intent(Login.this, ConductorHome.class);
                        startActivity(intent);
                        CustomIntent.customType(Login.this,"left-to-right");
                        // Finishing removes Login from the back stack, so pressing back from the
                        // home screen does not return to the form.
                        finish();
                    } else if (status.equals("OTHER")) {
                        Snackbar.make(findViewById(android.R.id.content), obj.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), obj.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    pDialog.dismiss();
                    Snackbar.make(findViewById(android.R.id.content), "Error Code 1" + e.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            }

        });

        //Call the volley post request method from the request manager
        requestManager.postRequest(postParams, CommonVariables.USER_INFO_URL, encodedJWT);
    }

    /**
     * Returns true only when the Wi-Fi or mobile network reports connected; other transports such
     * as Ethernet count as offline. getNetworkInfo returns null for a type the device lacks, hence
     * the null checks.
     */
    private boolean isConnected(Login login) {
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiConn = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileConn = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((wifiConn != null && wifiConn.isConnected()) || (mobileConn != null && mobileConn.isConnected())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Non-cancelable alert: Connect opens Wi-Fi settings and finishes this activity, so the app
     * must be reopened afterwards; Cancel only closes the alert and leaves the form ready for
     * another tap.
     */
    private void showConnectionError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("No internet connection")
                .setCancelable(false)
                .setPositiveButton("Connect", (dialog, id) -> {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    finish();
                }).setNegativeButton("Cancel", (dialog, id) -> {
        });
        final AlertDialog alert = builder.create();
        // Button colours are set in the show listener because getButton returns null until the
        // dialog has been shown.
        alert.setOnShowListener(dialog -> {
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorDanger));
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorStartBtn));
        });
        alert.show();
    }

    //password reset method
    private void showPasswordReset(String jwtToken) {
        passwordReset = new Dialog(this);

        // set no title for the dialog
        passwordReset.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // set the user defined layout for the dialog
        passwordReset.setContentView(R.layout.reset_password);
        Objects.requireNonNull(passwordReset.getWindow()).setBackgroundDrawable(getDrawable(R.drawable.card_other_shape_reset));
        // Back and outside taps cannot close it; only an OK reply in reset_password dismisses it.
        passwordReset.setCancelable(false);

        confirm = passwordReset.findViewById(R.id.reset_password_confirm);
        new_pass = passwordReset.findViewById(R.id.newPassword);
        retype_pass = passwordReset.findViewById(R.id.reTypeNewPassword);
        confirm = passwordReset.findViewById(R.id.reset_password_confirm);

        passwordReset.show();
        confirm.setOnClickListener(v -> {
            if (new_pass.getText().toString().trim().isEmpty()) {
                Snackbar.make(findViewById(android.R.id.content), "please enter new password", Snackbar.LENGTH_LONG).show();
            } else if (retype_pass.getText().toString().trim().isEmpty()) {
                Snackbar.make(findViewById(android.R.id.content), "please confirm new password", Snackbar.LENGTH_LONG).show();
            } else if (!new_pass.getText().toString().trim().equals(retype_pass.getText().toString().trim())) {
                Snackbar.make(findViewById(android.R.id.content), "Passwords don't match", Snackbar.LENGTH_LONG).show();
            } else {
                reset_password(new_pass.getText().toString().trim(), encodedJWT);
            }

        });
    }
    /**
     * Posts the new password with the token. On OK both dialogs close and the username, password
     * and engrave fields are cleared, leaving the user on the login form to sign in again. On any
     * other status the reset dialog stays open with the server message shown, so the user can
     * retry.
     */
    private void reset_password(String _encPassword, String encodedJWT) {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait, processing ...");
        pDialog.setCancelable(false);
        pDialog.show();

        final JSONObject postParams = new JSONObject();
        try {
            postParams.put("password", _encPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager requestManager = RequestManager.getInstance(this, response -> {
            try {
                JSONObject obj = new JSONObject(response);
                String status = obj.getString("status");

                if (status.equals("OK")) {
                    pDialog.dismiss();
                    passwordReset.dismiss();

                    //Clear login credentials
                    username.setText("");
                    password.setText("");
                    engrave.setText("");

                    Snackbar.make(findViewById(android.R.id.content), obj.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                } else if (status.equals("OTHER")) {
                    pDialog.dismiss();
                    Snackbar.make(findViewById(android.R.id.content), obj.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                } else {
                    pDialog.dismiss();
                    Snackbar.make(findViewById(android.R.id.content), obj.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                pDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Error Code 1" + e.getMessage(), Snackbar.LENGTH_LONG).show();
            } catch (Exception e) {

            }

        });

        //Call the volley post request method from the request manager
        requestManager.postRequest(postParams, CommonVariables.PASSWORD_RESET, encodedJWT);
    }
}
