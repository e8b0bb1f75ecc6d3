/*
 * Persists the logged-in user's profile and token, a start flag and two JSON lists in a
 * SharedPreferences file named by the caller, and reads them back. Each write method puts its
 * values on one shared Editor and commits at once, so they are on disk when it returns. The lists
 * are stored as JSON text and turned into ArrayLists with Gson on read, and saving either list
 * also sets a flag. Logging out clears every key in the file, lists and flags included.
 */
package com.example.pmis.Common;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.pmis.Helpers.ClampReasonHelper;
import com.example.pmis.Helpers.LocationsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SessionManager {

    /**
     * The file is picked by sessionName; two managers built with the same name read and write the
     * same data.
     */
    SharedPreferences userSession;
    /**
     * One Editor is reused by every write; pending puts are applied by the commit at the end of
     * each method.
     */
    SharedPreferences.Editor editor;
    Context context;

    /**
     * Flag keys stay private; the public KEY_ constants let callers look up entries in the map
     * from getUserDetailsFromSession.
     */
    private static final String IS_LOGIN="IsLoggedIn";
    private static final String IS_STARTING="IsStarting";
    private static final String IS_LOCATION_SET="IsLocationSet";
    private static final String IS_CLAMP_REASON_SET="IsClampReasonSet";
    public static final String KEY_PROFILE_PIC="profilePic";
    public static final String KEY_TOKEN="token";
    public static final String KEY_DEVICE_SERIAL="deviceSerial";
    public static final String KEY_FULL_NAME="fullName";
    public static final String KEY_USER_ID="id";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PHONE="phone";
    public static final String KEY_ROLE="role";
    public static final String KEY_EMAIL="email";
    public static final String USER_LOCATIONS = "";
    public static final String CLAMP_VEHICLE_REASON = "clampVehicleReason";
    public static final String USER_SESSION = "userLoginSession";
    public static final String KEY_LOCATIONS = "assignedLocations";
    public static final String KEY_CLAMP_REASONS = "clampReasons";




    public SessionManager(Context _context, String sessionName){
        userSession = _context.getSharedPreferences(sessionName, Context.MODE_PRIVATE);
        editor = userSession.edit();
    }

    /**
     * Writes all ten values in a single commit. logState must not be null because putBoolean
     * unboxes it, and putString with a null value removes that key.
     */
    public void createLoginSession(String mfullName,String musername, String mphone,
                                   String mrole,String mid,String memail,String mimage,String mdeviceSerial,Boolean logState, String token){
        editor.putBoolean(IS_LOGIN, logState);
        editor.putString(KEY_USER_ID, mid);
        editor.putString(KEY_FULL_NAME, mfullName);
        editor.putString(KEY_USERNAME, musername);
        editor.putString(KEY_PHONE, mphone);
        editor.putString(KEY_ROLE, mrole);
        editor.putString(KEY_EMAIL, memail);
        editor.putString(KEY_PROFILE_PIC, mimage);
        editor.putString(KEY_DEVICE_SERIAL, mdeviceSerial);
        editor.putString(KEY_TOKEN, token);
        editor.commit();
    }

    /**
     * Keys never written, or cleared by userLogout, come back as null values, so the map always
     * has all nine keys.
     */
    public HashMap<String, String> getUserDetailsFromSession(){
        HashMap<String, String> userLoginData = new HashMap<String, String>();

        userLoginData.put(KEY_FULL_NAME, userSession.getString(KEY_FULL_NAME,null));
        userLoginData.put(KEY_USERNAME, userSession.getString(KEY_USERNAME,null));
        userLoginData.put(KEY_USER_ID, userSession.getString(KEY_USER_ID,null));
        userLoginData.put(KEY_PHONE, userSession.getString(KEY_PHONE,null));
        userLoginData.put(KEY_ROLE, userSession.getString(KEY_ROLE,null));
        userLoginData.put(KEY_EMAIL, userSession.getString(KEY_EMAIL,null));
        userLoginData.put(KEY_PROFILE_PIC, userSession.getString(KEY_PROFILE_PIC,null));
        userLoginData.put(KEY_DEVICE_SERIAL, userSession.getString(KEY_DEVICE_SERIAL,null));
        userLoginData.put(KEY_TOKEN, userSession.getString(KEY_TOKEN,null));
        return  userLoginData;
    }

    /**
     * False until createLoginSession stores true, and false again after userLogout.
     */
    public boolean checkLoginStatus(){
        if(userSession.getBoolean(IS_LOGIN,false)){
            return  true;
        }else{
            return  false;
        }
    }

    /**
     * tandika is unboxed by putBoolean, so it must not be null.
     */
    public void createStartsSession(Boolean tandika){

        editor.putBoolean(IS_STARTING, tandika);

        editor.commit();
    }

    public boolean checkStartStatus(){
        return userSession.getBoolean(IS_STARTING, false);
    }

    /**
     * clear followed by commit removes every key in this preferences file, not only the login
     * data.
     */
    public void userLogout(){
        editor.clear();
        editor.commit();
    }

    /**
     * The text is not checked here; it must be a JSON array Gson can map to LocationsHelper items,
     * and bad text only fails when it is read back.
     */
    public void createUserLocation(String userLocations){
        editor.putBoolean(IS_LOCATION_SET, true);
        editor.putString(KEY_LOCATIONS, userLocations);

        editor.commit();
    }

    public  ArrayList<LocationsHelper> getLocationDetailsFromSession(){
        Gson gson = new Gson();
        String json = userSession.getString(KEY_LOCATIONS, null);
        Type type = new TypeToken<ArrayList<LocationsHelper>>(){}.getType();
       // Gson returns null for a null string, so this is null until createUserLocation has run,
       // and malformed stored text makes Gson throw.
       return  gson.fromJson(json, type);
    }

    /**
     * Only createUserLocation sets this flag, and it does not show whether the stored text parses.
     */
    public boolean checkLocationStatus(){
        if(userSession.getBoolean(IS_LOCATION_SET,false)){
            return  true;
        }else{
            return  false;
        }
    }

    public void createUserClampReason(String clampReasons){

        editor.putBoolean(IS_CLAMP_REASON_SET, true);
        editor.putString(KEY_CLAMP_REASONS, clampReasons);

        editor.commit();
    }

    public  ArrayList<ClampReasonHelper> getClampReasonsFromSession(){
        Gson gson = new Gson();
        String json = userSession.getString(KEY_CLAMP_REASONS, null);
        Type type = new TypeToken<ArrayList<ClampReasonHelper>>(){}.getType();
        // Null before createUserClampReason has run, as with the location list.
        return  gson.fromJson(json, type);
    }

    public boolean checkVehicleClamReasonStatus(){
        if(userSession.getBoolean(IS_CLAMP_REASON_SET,false)){
            return  true;
        }else{
            return  false;
        }
    }

}
