package co.com.solrenex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.com.solrenex.util.AccessibilityHandler;
import co.com.solrenex.util.IGeneralInterfaceSign;
import co.com.solrenex.util.IKeyboardConnection;
import co.com.solrenex.util.SignLanguageInputHandler;

import java.util.ArrayList;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Clase que sobreescribe los métodos de interfaz gráfica requeridos para una pantalla de entrada
 * mediante Fragment Keyboard. Permite mostrar las imágenes correspondientes a cada
 * key del keyboard, elimina y avanza a otra activity que requiera esta interfaz
 * gráfica de una manera mucho más simple.
 */
public class SignLanguageInputFieldActivity extends AppCompatActivity implements IGeneralInterfaceSign,
        SignKeyboardFragment.OnFragmentInteractionListener, IKeyboardConnection {


    SharedPreferences sharedPreferences;
    AccessibilityHandler accessibilityHandler = new AccessibilityHandler();

    /* VIEWS Smart Sign Characters
     */
    //Botones principales
    ImageButton accessibilityMenuImageButton, backImageButton, advanceImageButton;

    //Variable para la visibilidad del menú de ventanas flotante para configuración de la forma en
    //la que visualiza la app
    private boolean accessibilityMenuIsVisible = false;
    AccessibilityMenuFragmentSign accessibilityMenuFragment = new AccessibilityMenuFragmentSign();
    FrameLayout menusFrameLayout;

    /* VIEWS Input Fields
     */
    View auxView;
    ScrollView registrationNameFieldMainScroll;

    //Labels
    GifImageView labelGif;
    TextView textViewLabelDescription;

    //FIELD VISIBILITY
    /**
     * Con el fin de desconstruir la activity y mantener las imágenes ingresadas se guardan ids de las
     * imágenes y luego al reestablecer se recrean todas las imágenes.
     */
    //List of Images
    private ArrayList<Integer> listSignFieldCompleteRegistrationDrawableResourceId;
    GridLayout registrationNameFieldLayout;
    private int idSelectedField = 0;


    //Keyboard - Teclado
    SignKeyboardFragment signKeyboardFragment = new SignKeyboardFragment();
    private boolean keyboardIsVisible = false;
    private String inputString = "";
    private ValidationTask validationTask;

    /**
     * Clase auxiliar encargada de asignar configuraciones particulares.
     */
    SignLanguageInputHandler signLanguageInputHandler;
    JSONObject JSONFormData;

    /**Método para obtener las especificaciones de la activity anterior.
     * Generalmente sobre qué key se está ingresando data y el tipo de información o formato a
     * ingresar.
     *
     * Por ejemplo: Campos de autenticación.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Get input data from another activity
        Intent intent = getIntent();
        // The extras carry "inputCode", which picks the field handler, and "dataJsonString", the
        // form data gathered by earlier screens; both are passed on to the next screen.
        Bundle bundle = intent.getExtras();
        String auxiliarInputCode = "";
        if (bundle != null) {
            auxiliarInputCode = bundle.getString("inputCode");
            try {
                JSONFormData = new JSONObject(bundle.getString("dataJsonString"));
            } catch(Exception e) {
            }
            // Only the names of the fields gathered so far are logged: the values may hold a password
            Log.d("ACTUALMENTE", "" +JSONFormData.names());
            signLanguageInputHandler = new SignLanguageInputHandler(auxiliarInputCode);

        }
        // The theme and layout are set after super.onCreate, which installs AppCompat's view
        // factory, and after the handler above is chosen, so that it can fill in the label GIF and
        // description while the views are bound.
        super.onCreate(savedInstanceState);
        createGraphicElements();

        //All fields to handle sign mode
        listSignFieldCompleteRegistrationDrawableResourceId = new ArrayList<>();


        //Columns of the input field
        calculateNumCols();

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Se declaran las variables abstractas para manejar las configuraciones por defecto referentes
     * a la interfaz gráfica.
     * Por ejemplo, color de fuente, tipo de fuente, tamaño, colores en tonos neutros, temas, etc.
     */
    private void createGraphicElements() {
        //Fetch stored preferences
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        // The defaults 10, 30 and 70 are used when no preference is stored; they are the same
        // defaults the success screen reads.
        int mainTheme = sharedPreferences.getInt("MAIN_THEME", 10);
        int secondaryTheme = sharedPreferences.getInt("SECONDARY_THEME", 30);
        int fontFamily = sharedPreferences.getInt("FAMILY_FONT", 70);

        //Set selected theme
        setTheme(accessibilityHandler.getSelectedTheme(mainTheme, secondaryTheme, fontFamily));

        //Set layout
        setContentView(R.layout.activity_sign_language_input_field);
        // This assumes the theme supplies an action bar; with a NoActionBar theme
        // getSupportActionBar() returns null.
        getSupportActionBar().hide();

        //Asign buttons
        accessibilityMenuImageButton = findViewById(R.id.id_accessibility_text_image_button_main);
        accessibilityMenuImageButton.setOnClickListener(this);

        advanceImageButton = findViewById(R.id.id_image_button_advance);
        advanceImageButton.setOnClickListener(this);
        backImageButton = findViewById(R.id.id_image_button_back);
        backImageButton.setOnClickListener(this);

        //Asign fields
        registrationNameFieldLayout = findViewById(R.id.registration_name_field_layout);
        registrationNameFieldLayout.setOnClickListener(this);
        registrationNameFieldMainScroll = findViewById(R.id.id_activity_registration_name_field_main_scroll);

        //Asign Gifs and text
        labelGif = findViewById(R.id.id_label_gif_registration);
        labelGif.setImageResource(signLanguageInputHandler.getLabelGifResource());
        textViewLabelDescription = findViewById(R.id.id_text_view_label_description);
        textViewLabelDescription.setText(signLanguageInputHandler.getLabelDescription());
        menusFrameLayout = findViewById(R.id.id_frame_layout_container_sign_language_profile);
    }

    /**
     * Se define cuántas columnas con imágenes se pueden tener en el grid layout que se muestra en
     * el campo de ingreso a partir del tamaño de las imágenes y del espacio total de la pantalla.
     */
    private void calculateNumCols() {
        // Posting to the grid delays the code until after layout, when getWidth() returns real
        // sizes.
        registrationNameFieldLayout.post(new Runnable() {
            @Override
            public void run() {
                ImageView auxProveImage = findViewById(R.id.id_prove_image_in_field);
                // The sample image's width is the width of one cell. For example, a 1080 px grid
                // with 150 px images gives 7.2, which is cut down to 7 columns.
                float imageWidth = auxProveImage.getWidth();
                float layoutWidth = registrationNameFieldLayout.getWidth();
                float numCol = layoutWidth / imageWidth;
                int numCols = (int) numCol;
                registrationNameFieldLayout.setColumnCount(numCols);
                // This clears the grid, so anything added before this runnable runs is removed;
                // restored images are added later with a longer delay.
                registrationNameFieldLayout.removeAllViews();
                // The 13 px added to one image's height keeps an empty field tall enough to tap.
                registrationNameFieldLayout.setMinimumHeight(auxProveImage.getHeight()+13);
            }
        });
    }

    /**
     * Se sobreescribe el método propio para las clases que implementen View.OnClickListener.
     * Para determinar qué se hace y que view es pulsada, en este caso:
     * * Seleccionar un campo de ingreso
     * * Activar/desactivar el menú flotante de ventanas.
     *
     * @param v Vista lista para seleccionar en pantalla.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_accessibility_text_image_button_main:
                // The handler returns the new visibility of the menu, so the flag follows whatever
                // it decided.
                accessibilityMenuIsVisible = accessibilityHandler.showAccessibilityMenuSign(getSupportFragmentManager(),accessibilityMenuFragment,menusFrameLayout);
                break;

            case R.id.id_image_button_advance:
                // The advance button runs the same validation path as the keyboard's control key
                // 2.
                getPressedControlKey(2);
                break;

            case R.id.id_image_button_back:
                onBackPressed();
                break;


            case R.id.registration_name_field_layout:
                showKeyboardFragment(R.id.registration_name_field_layout);
                break;

        }
    }

    /**
     * Método para visualizar el keyboard en pantalla, y que no se retorne o se deba
     * a otro evento en el que se destruye.
     */
    private void showKeyboardFragment(int idSelectedField) {
        // The keyboard fragment is added only once; a repeated tap on the field only scrolls to
        // it.
        if (!keyboardIsVisible) {
            //Perform these ACTIONS, if the keyboard was not visible before
            //Set the View for the KeyboardFragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            //Add fragment
            fragmentTransaction.add(R.id.id_frame_layout_container_registration_name_field_keyboard, signKeyboardFragment);
            //Add transition saved
            fragmentTransaction.addToBackStack(null);
            //Commit
            fragmentTransaction.commit();
            keyboardIsVisible = true;
            // A weight of 1 makes the scroll area share the height with the keyboard container
            // instead of covering it.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            registrationNameFieldMainScroll.setLayoutParams(param);

        }
        // An id of 0 means no field is selected, so there is no scroll and the stored selection is
        // left as it is.
        if (idSelectedField != 0) {
            moveScrollTo(findViewById(idSelectedField));
            this.idSelectedField = idSelectedField;
        }
    }

    /**
     * Si el keyboard está visible lo oculta; en caso contrario cierra la activity.
     */
    @Override
    public void onBackPressed() {
        // Back first closes the keyboard and clears the selected field; only a second Back, with
        // the keyboard hidden, closes the screen.
        if (keyboardIsVisible) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(getSupportFragmentManager().findFragmentById(R.id.id_frame_layout_container_registration_name_field_keyboard));
            fragmentTransaction.commit();
            keyboardIsVisible = false;
            idSelectedField = 0;
        } else {
            this.finish();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }

    /**
     * Inserta una imagen correspondiente a una tecla simulada en el teclado.
     * @param drawableResource, identificador de recurso (en este caso, imagen) para los mecanismos
     *                          internos de Android.
     * @param field GridLayout al cuál se le agrega dicha imagen.
     */
    private void putDrawableResource(int drawableResource, GridLayout field) {
        ImageView auxCharacterImageView = new ImageView(this);
        auxCharacterImageView.setImageResource(drawableResource);
        // WRAP_CONTENT keeps each image at its own size, which matches the cell width used for the
        // column count.
        auxCharacterImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //Add the view to the parent
        field.addView(auxCharacterImageView);
    }

    /**
     *  Se guarda el estado de la activity para almacenar variables de importancia.
     *
     * @param savedInstanceState
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putBoolean("keyboardVisibility", keyboardIsVisible);
        savedInstanceState.putString("inputString", inputString);
        // Only the resource ids are saved, because views cannot go into a Bundle; the images are
        // rebuilt from these ids.
        savedInstanceState.putIntegerArrayList("listIdDrawable", listSignFieldCompleteRegistrationDrawableResourceId);
        savedInstanceState.putInt("idSelectedField", idSelectedField);

    }

    /**
     *  Se recupera el estado de la activity para "restaurar" las variables de importancia vitales.
     *
     * @param savedInstanceState
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        keyboardIsVisible = savedInstanceState.getBoolean("keyboardVisibility");
        inputString = savedInstanceState.getString("inputString");
        listSignFieldCompleteRegistrationDrawableResourceId = savedInstanceState.getIntegerArrayList("listIdDrawable");
        idSelectedField = savedInstanceState.getInt("idSelectedField");
        if (listSignFieldCompleteRegistrationDrawableResourceId.size() > 0) {
            // The 300 ms delay puts the rebuild after the column setup posted in onCreate, which
            // calls removeAllViews on the grid.
            registrationNameFieldLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listSignFieldCompleteRegistrationDrawableResourceId.size(); i++) {
                        putDrawableResource(listSignFieldCompleteRegistrationDrawableResourceId.get(i), registrationNameFieldLayout);
                    }
                }
            }, 300);

        }
        // The restored keyboard fragment is removed and the flag is cleared, so that
        // showKeyboardFragment adds a new instance and scrolls to the saved field.
        if (keyboardIsVisible) {
            //Set the View for the KeyboardFragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            //Remove fragment from container
            fragmentTransaction.remove(getSupportFragmentManager().findFragmentById(R.id.id_frame_layout_container_registration_name_field_keyboard));
            //Commit
            fragmentTransaction.commit();
            keyboardIsVisible = false;
            showKeyboardFragment(idSelectedField);
        }
    }


    /**
     * Se sobreescribe el método propio para las clases que implementen SignKeyboardFragment.OnFragmentInteractionListener.
     * Para determinar qué se hace al seleccionar una key en el keyboard, a partir del código
     * identificador correspondiente.
     *
     * @param keyCharacter
     */
    @Override
    public void getPressedSignKey(String keyCharacter) {
        // Text is only appended while it is shorter than the handler's maxLength. At the limit,
        // further keys are ignored.
        if(inputString.length() < signLanguageInputHandler.maxLength) {
            inputString = inputString + keyCharacter;
            // A secret field's text is not written to the log
            Log.d("INGRESO: ", signLanguageInputHandler.getIsSecretField() ? "****" : inputString);
        }
    }

    /**
     * Recibe el identificador de la imagen presionada en el teclado y la inserta en el campo de
     * ingreso correspondiente (mientras aún no se haya alcanzado la capacidad máxima).
     * @param drawableResource identificador de la imagen del teclado pulsada.
     */
    @Override
    public void getPressedSignKeyImage(int drawableResource) {
        // This uses the same length limit as getPressedSignKey. The check runs against
        // inputString, so the order in which the keyboard calls the two methods decides whether
        // the last image fits.
        if(inputString.length() < signLanguageInputHandler.maxLength) {
            // For a secret field, a generic placeholder image is shown and saved in place of the
            // real sign, so the restored state does not reveal it either.
            if (!signLanguageInputHandler.getIsSecretField()) {
                listSignFieldCompleteRegistrationDrawableResourceId.add(drawableResource);
                putDrawableResource(drawableResource, registrationNameFieldLayout);
                moveScrollTo(registrationNameFieldLayout);
            } else {

                listSignFieldCompleteRegistrationDrawableResourceId.add(R.drawable.default_character_view);
                putDrawableResource(R.drawable.default_character_view, registrationNameFieldLayout);
                moveScrollTo(registrationNameFieldLayout);
            }

        }
    }

    /**
     * Mueve hacia el botón de avanzar cuando el usuario se aproxima a los extremos del Scroll para
     * evitar mostrar la mitad la imagen / información ingresada.
     * @param view Vista hacia la que se quiere mover.
     */
    @Override
    public void moveScrollTo(View view) {
        // A null view falls back to the stored selected field, and nothing happens when none is
        // selected.
        if (view != null) {
            auxView = view;

            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageButton auxImageButton = findViewById(R.id.id_image_button_advance);
                    // The scroll target is the view's bottom minus the advance button's height, so
                    // the last image sits above the button. For example, a bottom of 900 and a
                    // button of 120 scroll to y = 820.
                    int y = auxView.getBottom() - auxImageButton.getHeight();
                    // The delay lets a newly added image be laid out first, so that getBottom
                    // includes it.
                    registrationNameFieldMainScroll.scrollTo(0, y);
                }
            }, 300);
        } else if (idSelectedField != 0) {
            auxView = findViewById(idSelectedField);
            auxView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageButton auxImageButton = findViewById(R.id.id_image_button_advance);
                    int y = auxView.getBottom() - auxImageButton.getHeight();
                    registrationNameFieldMainScroll.smoothScrollTo(0, y);
                }
            }, 300);
        }
    }


    /**
     * Este método determina la acción a efectuar si se quiere validar el texto ingresado o eliminar
     * el último caracter de la cadena de texto ingresado.
     * @param keyCode identificador de la tecla pulsada.
     */
    @Override
    public void getPressedControlKey(int keyCode) {
        switch (keyCode) {
            case 1: {
                // A delete on empty input does nothing. Otherwise the text, the last grid child
                // and the last saved id are removed together so that they stay aligned.
                if (inputString.length() > 0) {
                    inputString = inputString.substring(0, inputString.length() - 1);
                    registrationNameFieldLayout.removeViewAt(registrationNameFieldLayout.getChildCount() - 1);
                    listSignFieldCompleteRegistrationDrawableResourceId.remove(listSignFieldCompleteRegistrationDrawableResourceId.size() - 1);
                }
                break;
            }
            case 2:
                 // Validation runs through an AsyncTask. A press while the last one still runs is
                 // ignored, so the next or warning screen opens only once.
                 if (validationTask == null || validationTask.getStatus() == AsyncTask.Status.FINISHED) {
                     validationTask = new ValidationTask();
                     validationTask.execute();
                 }
                break;
        }
    }

    /**
     * Se sobreescribe el método propio para las clases que implementen SignKeyboardFragment.OnFragmentInteractionListener.
     * @param uri
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    /**
     * Para efectuar el cambio de orientación Horizontal/ Vertical, aumento/ disminución de tamaño,
     * fuente y selección de otros temas.
     * @param accessibilityOptionPressed código de configuración preferida
     */
    @Override
    public void getAccessibilityOptionPressed(int accessibilityOptionPressed) {
        accessibilityHandler.changeThemePreferences(accessibilityOptionPressed, sharedPreferences);
        refreshActivity(accessibilityOptionPressed);
    }

    /**
     * Permite la actualización de activity para ejecutar los cambios pertinentes en lo que se
     * refiere a accesibilidad.
     * @param accessibilityOptionPressed código de configuración preferida
     */
    private void refreshActivity(int accessibilityOptionPressed){
        // Option 120 changes the preferences without restarting the screen; every other option
        // rebuilds the activity so that the new theme is applied in onCreate.
        if (accessibilityOptionPressed != 120) {
            Intent intent = new Intent(this, SignLanguageInputFieldActivity.class);
            // The restart passes the same input code and form data that a first start receives,
            // but the typed text is not passed on.
            intent.putExtra("inputCode", signLanguageInputHandler.getCurrentFormInputName());
            intent.putExtra("dataJsonString", JSONFormData.toString());
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Tarea para validar la entrada.
     * En caso de validar correctamente, lleva a otra activity para continuar; en caso contrario
     * muestra la advertencia correspondiente.
     */
    class ValidationTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            int valueReturned = signLanguageInputHandler.validateInput(inputString, JSONFormData.toString(), getApplicationContext());
            // A result of 1 means the input is valid; any other value shows the warning screen.
            if (valueReturned == 1) {
                //Show next activity

                if (signLanguageInputHandler.getNextLoginFormInput() == null) {
                    // When there is no next field, a success resource of 0 means the flow skips
                    // the success screen and opens the default next activity directly.
                    if (signLanguageInputHandler.getOnSuccessResource() != 0) {
                        Intent intent = new Intent(getApplicationContext(), SignLanguageSuccessInfoActivity.class);
                        intent.putExtra("id_resource", signLanguageInputHandler.getOnSuccessResource());
                        intent.putExtra("success_text", signLanguageInputHandler.getOnSuccessText());
                        // The class name is passed as a string, and the success screen maps it
                        // back to a class.
                        intent.putExtra("nextClass", signLanguageInputHandler.getDefaultNextActivity().getName());
                        startActivity(intent);
                        if (signLanguageInputHandler.isDestroyOnSuccess()) {
                            finish();
                        }
                    }
                    else {
                        Intent intent = new Intent(getApplicationContext(), signLanguageInputHandler.getDefaultNextActivity());
                        startActivity(intent);
                        if (signLanguageInputHandler.isDestroyOnSuccess()) {
                            finish();
                        }
                    }

                } else {

                    Intent intent = new Intent(getApplicationContext(), signLanguageInputHandler.getDefaultNextActivity());
                    intent.putExtra("inputCode", signLanguageInputHandler.getNextLoginFormInput());
                    try {
                        // The value is saved under the handler's fill key, so each screen adds its
                        // field to the form data before it is passed on.
                        JSONFormData.put(signLanguageInputHandler.getFillKey(), inputString);
                    } catch (Exception e) {

                    }
                    intent.putExtra("dataJsonString", JSONFormData.toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    if (signLanguageInputHandler.isDestroyOnSuccess()) {
                        finish();
                    }

                }
            } else {
                Intent intent = new Intent(getApplicationContext(), SignLanguageWarningInfoActivity.class);
                intent.putExtra("id_resource", signLanguageInputHandler.getResourceIdWarning());
                intent.putExtra("warning_text", signLanguageInputHandler.getWarningText());
                startActivity(intent);

            }
            return null;
        }
    }

}
