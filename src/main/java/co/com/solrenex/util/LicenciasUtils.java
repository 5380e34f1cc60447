/*
 * Generates random license strings, checks whether a license is still valid by its end date, asks
 * the server to renew a license for 30 days and shows an expiry dialog. The user id is kept in a
 * static field that verifiLicence sets and that UpdateLicenseData and the dialog's logging read,
 * so verifiLicence has to run earlier in the process for them to use a real id. The field is
 * shared by every instance. Dates travel as yyyy-MM-dd strings built by FechaInicio and fechaFin.
 */
package co.com.solrenex.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import co.com.solrenex.MainActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenciasUtils {

    /**
     * Static, so one value is shared by all instances; it is empty until verifiLicence assigns it.
     */
    private static String Licence_Id_User = "";

 public  String GeneradorLicencia() {

     SecureRandom random = new SecureRandom();

     int LENGTH_Max = 14;
     StringBuilder licencia = new StringBuilder();
     // i runs from 0 to 14 inclusive, giving 15 characters, each picked by SecureRandom from the
     // 67-character alphabet (indexes 0 to 66).
     for (int i = 0; i <= LENGTH_Max; i++) {
         int randomIndex = random.nextInt("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_#$%".length());
         licencia.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_#$%".charAt(randomIndex));
     }
     return licencia.toString();
 }


    /**
     * Stores idUser in the shared field even when the result is false. The result is true only
     * when the license is non-empty and not "0", endDate parses, and the current moment is not
     * after that date.
     */
    public boolean verifiLicence(String license, String deviceId_BD, String endDate , String idUser){
        Licence_Id_User = idUser;

        Log.d("Licencias Utils", "licencia del usuario"+ Licence_Id_User);

            if(license != null){


            if(license != null && !license.isEmpty() ){

                if( !license.equals("0")){



                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // The parsed date is midnight at the start of the end day in the default
                        // time zone, so from the first instant of the end day onward
                        // currentDate.after returns true.
                        Date licenseEnd = sdf.parse(endDate);
                        Date currentDate = new Date();

                        // An endDate that does not parse goes to the catch below and also yields
                        // false.
                        if(currentDate.after(licenseEnd)){
                            return false;
                        }else{
                            return license != null && !license.isEmpty();
                        }


                    } catch (ParseException e) {
                        e.printStackTrace();
                        return false;
                    }

                }
            }

            }

    return false;
    }


    /**
     * Sends idUser with today as the start date and today plus 30 days as the end date. A "201"
     * code shows a success toast, any other code shows "No encontrado", and a reply without code
     * or desc is only logged.
     */
    public void UpdateLicenseData(Context context){

        if (Licence_Id_User == null || Licence_Id_User.isEmpty()) {
            Log.e("LICENSE_UPDATE", "ID de usuario no disponible");

        }

        // Both dates are computed once here and captured by getParams, so the request body carries
        // exactly the values logged below.
        String FechaInicio = FechaInicio();
        String fechaFin = fechaFin();

        // Registrar los datos en Log
        Log.d("LICENSE_UPDATE", "Actualizando licencia : " +Licence_Id_User);
        Log.d("LICENSE_UPDATE", "Fecha inicio: " + FechaInicio + " | Fecha fin: " + fechaFin);

        // Creates a new Volley queue on every call instead of reusing a shared one.
        RequestQueue request = Volley.newRequestQueue(context);
        String url = "https://api-server.example/android_solrenex/UpdateLicenceDate.php";

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            String code = jsonResponse.getString("code");
                            String desc = jsonResponse.getString("desc");
                            Log.d("LICENSE_UPDATE", "code: " + code);

                            if (code.equals("201")) {
                                Log.d("LICENSE_UPDATE", "exito: " + desc);
                                Toast.makeText(context,"Licencia Actualizada", Toast.LENGTH_SHORT).show();
                            } else {
                                Log.e("LICENSE_UPDATE", "Error: " + desc );
                                Toast.makeText(context, "No encontrado", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Log.e("LICENSE_UPDATE", "Error parsing response: " + e.getMessage());

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Starts as a network error; with an HTTP response it becomes the status
                        // code, and then the body decoded as UTF-8 replaces it. The status
                        // therefore shows only if decoding throws.
                        String errorMessage = "Error de red";
                        if (error.networkResponse != null) {
                            errorMessage = "Error: " + error.networkResponse.statusCode;
                            try {
                                errorMessage = new String(error.networkResponse.data, "UTF-8");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.e("LICENSE_UPDATE", errorMessage);

                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("idUser", Licence_Id_User);
                params.put("FechaInicio", FechaInicio);
                params.put("fechaFin", fechaFin);
                Log.d("VARIABLES UTILS", "idUser|| " +Licence_Id_User + "\nFechaInicio|| "+ FechaInicio + "\nfechaFin|| "+ fechaFin+ "\n");
                return params;
            }
        };

        request.add(stringRequest);

    }

    public void showLicenseExpiredDialog(Activity activity) {
        // The dialog is built inside runOnUiThread, so the method can be called from a background
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = "Licencia Expirada";
                String message = "Información contacto:\nTelefono| +00 000 0000000\nCorreo| soporte@contacto.example\n";
                String[] options = {"Volver al inicio", "Salir de la aplicación"};

                  new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(options[0], new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("LICENSE_DIALOG", "Usuario eligió pagar || ID || " + Licence_Id_User);
                                Intent intent = new Intent(activity, MainActivity.class);
                                activity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(options[1], new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("LICENSE_DIALOG", "Usuario eligió salir") ;

                                // finishAffinity finishes this activity and those below it in the
                                // task that share its affinity. The positive button above starts
                                // MainActivity without finishing the current activity.
                                activity.finishAffinity(); // Cierra la app completamente
                            }
                        })
                        .show();


            }
        });
    }

    /**
     * Builds a list dialog with the given items and click listener but does not show it; the
     * caller must call show on the result.
     */
    private static Dialog createCustomDialog(Activity activity, String title,
                                             String[] items, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(items, listener)
                .create();
    }

    /**
     * Today's date in the device's default time zone, for example a 4-digit year, 2-digit month
     * and 2-digit day joined by dashes.
     */
    public String FechaInicio(){

        String Current_Date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        return Current_Date;

        }

 public String fechaFin(){

     SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
     // Instanciamos un objeto Calendar
     Calendar c = Calendar.getInstance();
     // Calendar.add carries across month and year ends, so 30 days after a day late in one month
     // lands in the next month.
     c.add(Calendar.DAY_OF_MONTH, 30);
     return format.format(c.getTime());
    }


}
