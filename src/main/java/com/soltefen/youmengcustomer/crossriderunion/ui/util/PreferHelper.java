/*
 * Saves and loads JSON as strings in the application's private SharedPreferences, addressed by
 * preference file name and key. Reads return null when the key is absent or its text does not
 * parse as a JSON object. Writes and clears commit synchronously before returning. The string
 * constants name keys that callers use.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.util;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferHelper {
    private static final  String TAG = PreferHelper.class.getSimpleName();

    /**
     * Taken once at class load and shared by every method, so the application instance must
     * already exist when this class is first used.
     */
    private static Application mApp = MainApplication.getInstance();

    public static final String PREFER_PLACELIST = "placeList";
    public static final String PREFER_LINELIST = "lineList";
    public static final String PREFER_TIME = "TIME";
    public static final String PREFER_DISTANCE = "distance";

    public static void clear(String preferName, String key) {
        int mode = Activity.MODE_PRIVATE;
        SharedPreferences preferences = mApp.getSharedPreferences(preferName, mode);

        SharedPreferences.Editor editor = preferences.edit();
        // A null key wipes the whole preference file; otherwise only that key is removed.
        if(key == null) {
            editor.clear();
        } else {
            editor.remove(key);
        }
        // commit blocks until the change is written.
        editor.commit();
    }

    public static JSONObject readJson(String preferName, String key) {
        if(mApp == null) {
            Log.e(TAG, "mApp is null");
        }
        int mode = Activity.MODE_PRIVATE;
        SharedPreferences preferences = mApp.getSharedPreferences(preferName, mode);
        // A missing key yields null, so the method returns null.
        String json = preferences.getString(key, null);
        JSONObject object = null;
        if(json != null) {
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public static void writeJson(String preferName, String key, JSONObject data) {
        if(mApp == null) {
            Log.e(TAG, "mApp is null");
        }
        int mode = Activity.MODE_PRIVATE;
        SharedPreferences preferences = mApp.getSharedPreferences(preferName, mode);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as the object's compact JSON text; data must be non-null.
        editor.putString(key, data.toString());
        editor.commit();
    }

    public static void writeJson(String preferName, String key, String jsondata) {
        if(mApp == null) {
            Log.e(TAG, "mApp is null");
        }
        int mode = Activity.MODE_PRIVATE;
        SharedPreferences preferences = mApp.getSharedPreferences(preferName, mode);
        SharedPreferences.Editor editor = preferences.edit();

        // Stored exactly as given with no validation; readJson later returns null if the text is
        // not a JSON object.
        editor.putString(key, jsondata);
        editor.commit();
    }
}
