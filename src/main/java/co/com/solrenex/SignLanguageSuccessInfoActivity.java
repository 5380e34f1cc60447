package co.com.solrenex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.com.solrenex.util.AccessibilityHandler;

import pl.droidsonroids.gif.GifImageView;

/**Clase que extiende de AppCompatActivity utilizada para interfaz gráfica que muestra el último
 * GIF que muestra el resultado de haber validado correctamente uno o más inputs.
 *
 */
public class SignLanguageSuccessInfoActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * This screen shows a success GIF and text, then on close or Back opens the activity named in
     * the extras.
     */
    GifImageView gifImageView;
    String nextActivity = "";
    TextView successInfoTextView;
    ImageButton closeActivityButton;
    SharedPreferences sharedPreferences;
    AccessibilityHandler accessibilityHandler = new AccessibilityHandler();
    Class target;

    /*
     * Constantes para definir el nombre de activities para redireccionar
     */
    private final static String NEXT_ACTIVITY_LOGIN_SIGN="co.com.solrenex.FirstMenuSignLanguage";
    private final static String NEXT_ACTIVITY_CONTACT_LIST_SIGN="co.com.solrenex.SignLanguageContactListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Set theme as default before set content view
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        //Fetch stored preferences
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        int mainTheme = sharedPreferences.getInt("MAIN_THEME", 10);
        int secondaryTheme = sharedPreferences.getInt("SECONDARY_THEME", 30);
        int fontFamily = sharedPreferences.getInt("FAMILY_FONT", 70);

        //Set selected theme
        setTheme(accessibilityHandler.getSelectedTheme(mainTheme, secondaryTheme, fontFamily));

        //Set layout
        setContentView(R.layout.activity_sign_language_success_info);
        //Hide current action bar
        getSupportActionBar().hide();
        gifImageView = findViewById(R.id.id_success_gif_message);
        successInfoTextView = findViewById(R.id.idTextViewSuccessInfo);
        closeActivityButton = findViewById(R.id.id_image_button_close_success_info_activity);
        closeActivityButton.setOnClickListener(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Without extras, or without "nextClass", nextActivity stays empty and the switch below
        // falls back to MainActivity.
        if (bundle != null) {
            //Get GIF ID Resource
            int resourceId = bundle.getInt("id_resource");
            //Get success text
            String successInfo = bundle.getString("success_text");
            //Set new GIF
            gifImageView.setImageResource(resourceId);
            successInfoTextView.setText(successInfo);

            //Obtain next activity to go
            nextActivity = bundle.getString("nextClass", "");

        }

        /*
         * Evaluación de la siguiente activitiy y su atributo redirección que se declara como Class
         * (class.object)
         */
        switch (nextActivity) {
            case NEXT_ACTIVITY_LOGIN_SIGN: {
                target = FirstMenuSignLanguage.class;
                break;
            }
            case NEXT_ACTIVITY_CONTACT_LIST_SIGN: {
                target = SignLanguageContactListActivity.class;
                break;
            }
            // Any name that is not listed falls back to MainActivity, so target is always set once
            // the switch runs.
            default: {
                target = MainActivity.class;
                break;
            }
        }

    }



    /**
     * Se sobreescribe el método propio para las clases que implementen View.OnClickListener.
     * Para determinar qué se hace y que view es pulsada, en este caso:
     * * Cerrar la activity,
     * * Llamar a otra activity.
     *
     * @param v Vista lista para seleccionar en pantalla.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_image_button_close_success_info_activity: {
                closeActivity();
                break;
            }

        }
    }

    /**
     * Abre la activity destino (si está definida) limpiando las activities que estén por encima
     * de ella en la pila, y cierra esta activity.
     */
    private void closeActivity() {
        //Target should be set in onCreate method
        if(target!=null){
            Intent intent = new Intent(getApplicationContext(), target);
            // CLEAR_TOP goes back to an existing instance of the target, if there is one, and
            // drops the screens above it instead of stacking a duplicate.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Al momento que el usuario presiona el botón 'Regresar' se cierra esta activity y se
     * redirige a la activity destino.
     */
    @Override
    public void onBackPressed() {
        // Back does the same as the close button, so leaving always opens the target instead of
        // going back to the input screen.
        closeActivity();
    }
}
