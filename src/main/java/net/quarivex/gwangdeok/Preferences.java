/*
 * Wraps one private SharedPreferences file in static helpers, and only the push token is exposed
 * to other classes. init must run first, as App.onCreate does. Until then getPreferences returns
 * null, writes are dropped with an error log, and reads return "" or false.
 */
package net.quarivex.gwangdeok;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Preferences {
    private static final String TAG = "Preferences";

    private static final String NAME = "quarivex";

    /**
     * Holds the application context passed by App, so it is not tied to any activity.
     */
    private static Context mApplicationContext;
    public static void init(Context context) {
        mApplicationContext = context;
    }

    private static SharedPreferences getPreferences() {
        if (mApplicationContext == null) {
            Log.e(TAG, "error preferences not init");
            return null;
        }
        // Returns the same named file on every call, because the framework caches the instance per
        // name.
        return mApplicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static void putString(String key, String value) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            Log.e(TAG, "error Preferences not init putString key : " + key);
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key,value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getString already sees the new value.
        editor.apply();
    }

    private static void putBoolean(String key,boolean value){
        SharedPreferences preferences = getPreferences();
        if(preferences == null){
            Log.e(TAG,"error Preferences not init putString key : "+key + " value : "+value);
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key,value);
        editor.apply();
    }

    private static String getString(String key) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            Log.e(TAG, "error Preferences not init getString key : " + key);
            return "";
        }

        // A key never written reads as "", the same value returned before init, so callers cannot
        // tell the two cases apart.
        return preferences.getString(key, "");
    }
    private static boolean getBoolean(String key){
        SharedPreferences preferences = getPreferences();
        if(preferences == null){
            Log.e(TAG,"error Preferences not init getString key : "+key);
            return false;
        }

        return preferences.getBoolean(key,false);
    }

    private static boolean getBoolean(String key,boolean defalut){
        SharedPreferences preferences = getPreferences();
        if(preferences == null){
            Log.e(TAG,"error Preferences not init getString key : "+key);
            // Returns false here, not the given default, when init has not run.
            return false;
        }

        return preferences.getBoolean(key,defalut);
    }

    private static final String KEY_PUSH_REGISTRATION_ID = "key_push_registration_id";
    public static void setPushToken(String pushToken){
        putString(KEY_PUSH_REGISTRATION_ID,pushToken);
    }
    public static String getPushToken(){
        // Returns "" until onNewToken has stored a token.
        return getString(KEY_PUSH_REGISTRATION_ID);
    }
}
