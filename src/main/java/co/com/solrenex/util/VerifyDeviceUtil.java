/*
 * Checks this device's Android ID against a remote endpoint and pins the first ID the server
 * accepts in private shared preferences. verifyDevice reads the ID, loads the preferences into a
 * field and posts a form request through Volley. The asynchronous response goes to
 * handleServerResponse, which either records the first registration or shows an error dialog
 * through showError. The prefs field is shared, so verifyDevice must run before any response
 * handling. A lazily created singleton also holds an in-memory device ID through its setter and
 * getter, separate from verification.
 */
package co.com.solrenex.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyDeviceUtil {

    private static VerifyDeviceUtil instance;
    private String appIdDevice;

    private static final String PREFS_NAME = "DeviceAuthPrefs";
    private static final String IS_REGISTERED_KEY = "is_device_registered";
    private static final String ORIGINAL_DEVICE_ID_KEY = "original_device_id";
    private static final String DEVICE_EXISTS_KEY = "device_exists_in_db";

    private SharedPreferences prefs;

    /**
     * Reads the platform ANDROID_ID. On null or empty it shows error dialog 0 and returns "", the
     * signal callers check to stop.
     */
    private String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Log.d("ID DEVICE", "->" + deviceId);
        if (deviceId == null || deviceId.isEmpty()) {
            showError(context, 0);
            return "";
        }
        return deviceId;
    }

    /**
     * Sends the ID and the locally stored registered flag as a POST form. The outcome arrives
     * later on Volley's success or error callback, not as a return value.
     */
    public void verifyDevice(final Context context) {
        // Assigned before the request because handleServerResponse reads this field when the
        // response arrives.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = getDeviceId(context);

        // The error dialog was already shown by getDeviceId, so no request is sent.
        if (deviceId.isEmpty()) {
            return;
        }

        final boolean isRegistered = prefs.getBoolean(IS_REGISTERED_KEY, false);
        prefs.getString(ORIGINAL_DEVICE_ID_KEY, null);

        final Map<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        // Sent as the text "true" or "false"; false until a first successful registration is
        // stored.
        params.put("is_registered", String.valueOf(isRegistered));

        Log.d("DeviceAuth", "Enviando - ID: " + deviceId + ", Registrado: " + isRegistered);

        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://api.example/android_app/get_id_device.php",
                response -> handleServerResponse(context, response, deviceId),
                error -> {
                    // Any Volley failure, network or HTTP, ends in connection dialog 5; the
                    // message is only logged.
                    String errorMsg = "Error de red: " + (error.getMessage() != null ? error.getMessage() : "Desconocido");
                    Log.e("DeviceAuth", errorMsg);
                    showError(context, 5);
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes these pairs as the request body, matching the form content type
                // below.
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Each call builds a new request queue for this single request.
        Volley.newRequestQueue(context).add(request);
    }

    /**
     * "status" and "device_id" are required, and a missing key throws JSONException, which leads
     * to dialog 4. "message" is optional and defaults to "".
     */
    private void handleServerResponse(Context context, String response, String deviceId) {
        try {
            JSONObject json = new JSONObject(response);
            String status = json.getString("status");
            String serverDeviceId = json.getString("device_id");
            String message = json.optString("message", "");

            Log.d("DeviceAuth", "Respuesta del servidor - Status: " + status +
                    ", DeviceID: " + serverDeviceId + ", Mensaje: " + message);

            String originalDeviceId = prefs.getString(ORIGINAL_DEVICE_ID_KEY, null);

            // True only when the server echoes exactly the ID that was sent.
            boolean deviceExists = deviceId.equals(serverDeviceId);
            // With no pinned ID yet any ID is allowed. Otherwise it must equal the pinned one. For
            // example, pinned "abc" with current "xyz" gives false and dialog 3.
            boolean accessAllowed = (originalDeviceId == null) || deviceId.equals(originalDeviceId);

            if ("success".equals(status)) {
                if (deviceExists && accessAllowed) {
                    // Only the first success writes the pinned ID and flags. Later successes leave
                    // the preferences unchanged.
                    if (!prefs.getBoolean(IS_REGISTERED_KEY, false)) {
                        prefs.edit()
                                .putString(ORIGINAL_DEVICE_ID_KEY, deviceId)
                                .putBoolean(IS_REGISTERED_KEY, true)
                                .putBoolean(DEVICE_EXISTS_KEY, true)
                                .apply();
                        Log.d("DeviceAuth", "Dispositivo registrado por primera vez");
                    } else {
                        Log.d("DeviceAuth", "Dispositivo ya registrado, acceso autorizado");
                    }
                } else {
                    Log.e("DeviceAuth", "Error de validación: IDs no coinciden");
                    showError(context, 3);
                }
            } else {
                // Only this exact message text selects dialog 2. Every other non-success status
                // falls through to dialog 4.
                if ("Dispositivo no registrado".equals(message)) {
                    showError(context, 2);
                    return;
                }
                showError(context, 4);
            }
        } catch (JSONException e) {
            Log.e("DeviceAuth", "Error al parsear JSON: " + e.getMessage());
            showError(context, 4);
        }
    }

    /**
     * tipo indexes both arrays in parallel, so their entries must stay aligned by position. Values
     * of 6 or more get generic text, while a negative value would throw an index exception. The
     * codes used in this code are 0 missing ID, 2 not authorized, 3 ID mismatch, 4 bad data and 5
     * connection.
     */
    private void showError(Context context, int tipo) {
        String[] titulos = {
                "ID no encontrado",
                "ID registrado",
                "No autorizado",
                "ID no coincide",
                "Error de datos",
                "Error de Conexión"
        };

        String[] mensajes = {
                "No se pudo obtener el ID del dispositivo",
                "Este dispositivo ya está registrado",
                "Dispositivo no autorizado",
                "El ID del dispositivo no coincide con el registro",
                "Respuesta inválida del servidor",
                "Problema de conexión con el servidor"
        };

        // The dialog is not cancelable, so only the button closes it. The button finishes the
        // context when it is an Activity.
        new AlertDialog.Builder(context)
                .setTitle(tipo < titulos.length ? titulos[tipo] : "Error")
                .setMessage(tipo < mensajes.length ? mensajes[tipo] : "Error desconocido")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .setCancelable(false)
                .show();


        // This listener is created but never attached to any dialog
        if (tipo == 2 || tipo == 3) {
            new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            };
        }
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static VerifyDeviceUtil getInstance() {
        if (instance == null) {
            instance = new VerifyDeviceUtil();
        }
        return instance;
    }

    /**
     * Kept only in memory on the singleton, and verifyDevice does not read it.
     */
    public void SetIdDevice(String deviceId_local) {
        appIdDevice = deviceId_local;
        Log.d("SetIdDevice", "deviceId_local: " + deviceId_local + "|°|\nValor guardado IdDevice: " + appIdDevice);
    }

    /**
     * Returns null until SetIdDevice has been called.
     */
    public String GetIdDevice() {
        Log.d("GetIdDevice", "Valor guardado IdDevice: " + appIdDevice);
        return appIdDevice;
    }
}
