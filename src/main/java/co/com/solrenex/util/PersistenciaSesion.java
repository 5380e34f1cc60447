/*
 * Keeps login credentials and a device id in the private LoginPrefs preferences file, together
 * with an auto-login flag. Saving writes all four entries, and clearing removes every entry in
 * that file. hasSavedLogin requires the flag plus username and password keys. Each getter returns
 * an empty string when its key is missing.
 */
package co.com.solrenex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PersistenciaSesion {
    private static final String PREFS_NAME = "LoginPrefs";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_AUTO_LOGIN = "auto_login";

    /**
     * apply writes to disk asynchronously but updates the in-memory preferences at once, so a
     * following hasSavedLogin sees the values. A null username or password removes that key, so
     * hasSavedLogin then returns false.
     */
    public static void saveLoginData(Context context, String username, String password, String deviceId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_PASSWORD, password);
        editor.putString(KEY_DEVICE_ID, deviceId);
        editor.putBoolean(KEY_AUTO_LOGIN, true);
        editor.apply();
    }

    public static void clearLoginData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // clear drops every key, auto_login included, so hasSavedLogin returns false afterward.
        editor.clear();
        editor.apply();
    }

    // Métodos para recuperar los datos
    public static boolean hasSavedLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        Log.d("hasSavedLogin",prefs.getBoolean(KEY_AUTO_LOGIN, false) +"\n"+
                prefs.contains(KEY_USERNAME) +"\n"+
                prefs.contains(KEY_PASSWORD));

        // The device id is not required. A stored empty string still counts as present, because
        // contains checks only that the key exists.
        return prefs.getBoolean(KEY_AUTO_LOGIN, false) &&
                prefs.contains(KEY_USERNAME) &&
                prefs.contains(KEY_PASSWORD);
    }

    public static String getSavedUsername(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_USERNAME, "");
    }

    public static String getSavedPassword(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_PASSWORD, "");
    }

    public static String getSavedDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_DEVICE_ID, "");
    }

    // Método para obtener todos los datos de una vez
    public static Map<String, String> getSavedLoginData(Context context) {
        // The map keys match the stored key names, and a missing entry becomes an empty string
        // rather than null.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Map<String, String> data = new HashMap<>();
        data.put("username", prefs.getString(KEY_USERNAME, ""));
        data.put("password", prefs.getString(KEY_PASSWORD, ""));
        data.put("device_id", prefs.getString(KEY_DEVICE_ID, ""));

        // La contraseña no se escribe en el log
        Log.d("getSavedLoginData", prefs.getString(KEY_USERNAME, "") +"\n"+
                "****" +"\n"+
                prefs.getString(KEY_DEVICE_ID, "") +"\n");
        return data;
    }
}
