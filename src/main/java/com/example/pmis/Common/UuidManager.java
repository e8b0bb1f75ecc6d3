/*
 * Keeps a device UUID and several boolean flags in a SharedPreferences file named by the caller.
 * Each create method puts one or two values on a shared Editor and commits at once. Each check
 * method reads its flag back with false as the default, so a flag that was never set reads false.
 */
package com.example.pmis.Common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class UuidManager {

    SharedPreferences deviceUuid;
    SharedPreferences.Editor uuidEditor;

    /**
     * Flag set to true alongside the UUID by createDeviceUuid.
     */
    private static final String IS_UUID="uuidOfDevice";
    private static final String IS_STARTING="IsStarting";
    private static final String IS_ENDING="IsEnding";
    private static final String IS_FALLING="IsFalling";
    private static final String IS_FALLBACK="IsS";
    public static final String KEY_DEVICE_UUID="assignedUuid";



    public UuidManager(Context _context, String uuidSession){
        deviceUuid = _context.getSharedPreferences(uuidSession, Context.MODE_PRIVATE);
        uuidEditor = deviceUuid.edit();
    }

    public void createDeviceUuid(String uuId){

        uuidEditor.putBoolean(IS_UUID, true);
        uuidEditor.putString(KEY_DEVICE_UUID, uuId);

        uuidEditor.commit();
    }

    /**
     * The map holds one entry under KEY_DEVICE_UUID, which is null if createDeviceUuid has not
     * run.
     */
    public HashMap<String, String> getUuidFromSession(){
        HashMap<String, String> uuid = new HashMap<String, String>();

        uuid.put(KEY_DEVICE_UUID, deviceUuid.getString(KEY_DEVICE_UUID,null));
        return  uuid;
    }

    public boolean checkUuidStatus(){
        if(deviceUuid.getBoolean(IS_UUID,false)){
            return  true;
        }else{
            return  false;
        }
    }

    /**
     * putBoolean unboxes the Boolean arguments here and below, so null throws.
     */
    public void createStartsSession(Boolean tandika){

        uuidEditor.putBoolean(IS_STARTING, tandika);

        uuidEditor.commit();
    }

    public boolean checkStartStatus(){
        return deviceUuid.getBoolean(IS_STARTING, false);
    }

    public void createEnd(Boolean tandika){
        uuidEditor.putBoolean(IS_ENDING, tandika);
        uuidEditor.commit();
    }
    public boolean checkEndStatus(){
        return deviceUuid.getBoolean(IS_ENDING, false);
    }

    /**
     * createFallback writes IS_FALLBACK, read by checkFallbackStatus; createFall writes
     * IS_FALLING, read by checkFallStatus.
     */
    public void createFallback(Boolean tandika){
        uuidEditor.putBoolean(IS_FALLBACK, tandika);
        uuidEditor.commit();
    }
    public boolean checkFallStatus(){
        return deviceUuid.getBoolean(IS_FALLING, false);
    }

    public void createFall(Boolean tandika){
        uuidEditor.putBoolean(IS_FALLING, tandika);
        uuidEditor.commit();
    }
    public boolean checkFallbackStatus(){
        return deviceUuid.getBoolean(IS_FALLBACK, false);
    }


}
