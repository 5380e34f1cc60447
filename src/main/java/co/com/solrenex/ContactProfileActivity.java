/*
 * Shows the profile of the contact stored as JSON under "SELECTED_CONTACT" in the "CONTACT_VALUES"
 * preferences and lets the user block that contact through a remote POST. onResume does the setup
 * each time the screen is shown: session check, theme and layout, the name fields and idContact
 * from the stored JSON, and then two background threads that fetch the large and small profile
 * pictures through UserDAO. The block button toggles a confirmation panel. Its confirm button
 * posts the user and contact ids, and a "201" reply clears the stored contact and opens the
 * contact list.
 */
package co.com.solrenex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.com.solrenex.co.com.solrenex.dao.UserDAO;
import co.com.solrenex.co.com.solrenex.entity.UserBO;
import co.com.solrenex.util.AccessibilityHandler;
import co.com.solrenex.util.IChatMenuConnection;
import co.com.solrenex.util.IGeneralInterface;
import co.com.solrenex.util.MenusHandler;
import co.com.solrenex.util.RequestQueueSingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, menu and Volley listener interfaces itself, so `this` is registered
 * everywhere and the callbacks dispatch on ids and codes.
 */
public class ContactProfileActivity extends AppCompatActivity implements IGeneralInterface, IChatMenuConnection, Response.Listener<String>, Response.ErrorListener {

    //Variables globales relacionadas con las sesiones
    private SharedPreferences sessionData;
    private int idUser = 0;
    /**
     * Stays 0 until a stored contact parses; the picture runnables read it when their threads
     * start.
     */
    private  int idContact = 0;

    //Variables de elementos graficos globales
    ScrollView mainScroll;
    ImageButton accessibilityMenuImageButton;
    Button blockContactButton;
    Button confirmBlockContactButton;
    TextView warningMessageTextView;
    LinearLayout confirmBlockContactLinearLayout;


    //Variables de menu de accesibilidad
    private boolean accessibilityMenuIsVisible = false;
    AccessibilityMenuFragment accessibilityMenuFragment = new AccessibilityMenuFragment();
    AccessibilityHandler accessibilityHandler = new AccessibilityHandler();
    SharedPreferences sharedPreferences;

    //Variables de menu de chat
    MenusHandler menusHandler = new MenusHandler();
    ImageButton chatMenuOptionsImageButton;
    private boolean chatMenuOptionsIsVisible = false;
    ChatMenuFragment chatMenuFragment = new ChatMenuFragment();

    //Variables de elementos graficos de la actividad
    ImageView contactProfilePicture;
    ImageView contactMiniProfilePicture;
    TextView contactHeaderNameTextView;
    TextView contactCompleteNameTextView;
    TextView contactNicknameTextView;

    //Variables para almacenar temporalmente los datos del contacto seleccionado
    private SharedPreferences contactInformation;
    String contactData;
    /**
     * Assigned only when the stored string is not "NONE" and parses as JSON; blockContact reads
     * the contact id from it.
     */
    JSONObject jsonContactData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The layout is not built here: onResume runs after onCreate every time the screen becomes
        // visible, so the theme, session and contact data are reloaded there, also when returning
        // from another screen.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The session is checked before the layout is built, which may end this screen through
        // logoutOption.
        verifySession();
        createGraphicElements();
        super.onResume();
    }

    private void verifySession(){
        sessionData = getSharedPreferences("SESSION_VALUES", Context.MODE_PRIVATE);
        contactInformation = getSharedPreferences("CONTACT_VALUES", Context.MODE_PRIVATE);
        String idUser_session = sessionData.getString("ID_USER", "0000");

        if(idUser_session.equals("0000")){
            logoutOption();
        }

        // A stored id such as "42" becomes 42; after a logout the missing key falls back to
        // "0000", which parses to 0.
        idUser = Integer.parseInt(sessionData.getString("ID_USER", "0000"));
    }

    private void createGraphicElements(){
        //ACTUALIZAR TEMA DE APLICACION
        sharedPreferences = getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        int selectedMainTheme = sharedPreferences.getInt("MAIN_THEME", 10);
        int selectedSecondaryTheme = sharedPreferences.getInt("SECONDARY_THEME", 30);
        int selectedFontFamily = sharedPreferences.getInt("FAMILY_FONT", 70);
        // The theme must be set before setContentView so the inflated views use the stored theme
        // and font choices.
        setTheme(accessibilityHandler.getSelectedTheme(selectedMainTheme, selectedSecondaryTheme, selectedFontFamily));

        //GENERACION DE CAMBIOS GRAFICOS
        setContentView(R.layout.activity_contact_profile);
        getSupportActionBar().hide();   //Ocultando Action Bar

        //MENU DE ACCESIBILIDAD
        accessibilityMenuImageButton = findViewById(R.id.id_accessibility_text_image_button_main);
        accessibilityMenuImageButton.setOnClickListener(this);

        //MENU OPTIONS DEL CHAT
        chatMenuOptionsImageButton = findViewById(R.id.id_chat_menu_options); chatMenuOptionsImageButton.setOnClickListener(this);

        //BLOCK CONTACT BUTTON
        blockContactButton = findViewById(R.id.id_block_contact_button); blockContactButton.setOnClickListener(this);
        confirmBlockContactButton = findViewById(R.id.id_confirm_block_contact_button); confirmBlockContactButton.setOnClickListener(this);
        warningMessageTextView = findViewById(R.id.id_block_contact_warning_text_view);
        confirmBlockContactLinearLayout = findViewById(R.id.id_confirm_block_contact_linear_layout);
        mainScroll = findViewById(R.id.id_main_scroll_view);

        //GRAPHIC ELEMENTS
        contactProfilePicture = findViewById(R.id.id_contact_picture_image_view);
        contactMiniProfilePicture = findViewById(R.id.id_mini_contact_profile_picture);
        contactHeaderNameTextView = findViewById(R.id.id_contact_chat_header_text_view_user_name);
        contactNicknameTextView = findViewById(R.id.id_nickname_contact_text_view);
        contactCompleteNameTextView = findViewById(R.id.id_complete_name_contact_text_view);

        //Cargando a la actividad los datos del contacto seleccionado
        contactInformation = getSharedPreferences("CONTACT_VALUES", Context.MODE_PRIVATE);
        contactData = contactInformation.getString("SELECTED_CONTACT", "NONE");

        // With "NONE" the views keep their layout text and idContact keeps its previous value. If
        // a key is missing, the fields set before it stay filled: a JSON without "idContact" still
        // shows both names but leaves idContact unchanged.
        if(! contactData.equals("NONE")){
            try {
                jsonContactData = new JSONObject(contactData);
                contactHeaderNameTextView.setText(jsonContactData.getString("contactName"));
                contactNicknameTextView.setText(jsonContactData.getString("contactNickName"));
                contactCompleteNameTextView.setText(jsonContactData.getString("contactName"));
                idContact = Integer.parseInt(jsonContactData.getString("idContact"));
            } catch (JSONException e){

            }
        }

        //Carga de las fotos de perfil en hilos aparte, para que un servidor lento no congele la
        //pantalla; las imagenes se asignan en el hilo principal
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Both threads start after idContact is parsed, so they ask for this contact's pictures;
        // they run independently and either may finish first.
        new Thread(getProfilePicture).start();
        new Thread(getMiniProfilePicture).start();
    }
    /**
     * Kept as a field and reused, with a new Thread created around it on each onResume. When no
     * bitmap comes back, the view keeps its current image.
     */
    private Runnable getProfilePicture = new Runnable() {
        @Override
        public void run() {
            UserDAO dao = new UserDAO();
            // The int id is sent as its decimal string, e.g. 7 becomes "7".
            UserBO bo = dao.getUserProfilePicture(idContact + "");

            if(bo.getProfilePictureBitmap()!= null){
                runOnUiThread(() -> contactProfilePicture.setImageBitmap(bo.getProfilePictureBitmap()));
            }
        }
    };
    private Runnable getMiniProfilePicture = new Runnable() {
        @Override
        public void run() {
            UserDAO dao = new UserDAO();
            UserBO bo = dao.getMiniUserProfilePicture(idContact + "");

            if(bo.getProfilePictureBitmap() != null){
                runOnUiThread(() -> contactMiniProfilePicture.setImageBitmap(bo.getProfilePictureBitmap()));
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.id_accessibility_text_image_button_main:
                accessibilityMenuIsVisible = accessibilityHandler.showAccessibilityMenu(getSupportFragmentManager(), accessibilityMenuIsVisible,
                        accessibilityMenuFragment);
                break;

            case R.id.id_chat_menu_options:
                // The returned visibility is stored back so the next press toggles the chat menu
                // the other way.
                chatMenuOptionsIsVisible = menusHandler.showChatMenuOptions(getSupportFragmentManager(), chatMenuOptionsIsVisible, chatMenuFragment);
                break;

            case R.id.id_block_contact_button:
                showConfirmBlockContactLayout();
                break;

            case R.id.id_confirm_block_contact_button:
                blockContact();
                break;
        }
    }


    /**
     * Only a GONE panel becomes visible; any other state, INVISIBLE included, hides it. The scroll
     * is posted 150 ms later so it runs after the layout pass has measured the newly shown panel,
     * and the scroll view's bottom then reflects the larger content.
     */
    private void showConfirmBlockContactLayout(){
        if(confirmBlockContactLinearLayout.getVisibility() == View.GONE){
            confirmBlockContactLinearLayout.setVisibility(View.VISIBLE);

            mainScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainScroll.scrollTo(0, mainScroll.getBottom());
                }
            }, 150);
        } else {
            confirmBlockContactLinearLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {finish();overridePendingTransition(R.anim.right_in, R.anim.right_out);}

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void getAccessibilityOptionPressed(int accessibilityOptionPressed) {
        accessibilityHandler.changeThemePreferences(accessibilityOptionPressed, sharedPreferences);
        refreshActivity(accessibilityOptionPressed);
    }

    /**
     * Any option other than 120 restarts this screen so the new theme is applied. Option 120
     * stores the page label for SiteMapActivity and opens it while keeping this screen below it.
     */
    private void refreshActivity(int accesibilityOptionPressed){
        if(accesibilityOptionPressed != 120){
            Intent intent = new Intent(this, ContactProfileActivity.class);
            startActivity(intent);
            finish();
        } else {
            sharedPreferences.edit().putString("PRESENT_ACTIVITY", "                     1.1.1.1.1.1 Perfil de contacto").apply();
            Intent intent = new Intent(this, SiteMapActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.up_in, R.anim.up_out);
        }
    }

    @Override
    public void getMenuChatOptionPressed(int chatMenuOptions) {
        // Only 1102 is handled; other chat menu codes are ignored here.
        switch (chatMenuOptions){
            case 1102:
            //Cerrar sesion
                logoutOption();
                break;
        }
    }

    private void logoutOption(){
        sessionData.edit().remove("ID_USER").commit();
        sessionData.edit().remove("NAME_USER").commit();
        sessionData.edit().remove("NICKNAME_USER").commit();
        // The selected contact is cleared together with the session, so a later login does not
        // reopen this profile.
        contactInformation.edit().remove("SELECTED_CONTACT").commit();

        finish();

        overridePendingTransition(R.anim.right_in, R.anim.right_out);

    }


    /**
     * Sends the session id as stored text and the contact id read again from the parsed JSON,
     * falling back to "0000" when the "idContact" key is missing.
     */
    private void blockContact(){
        String final_idUser = sessionData.getString("ID_USER", "0000");
        String auxIdContact = "0000";
        try {
            auxIdContact = jsonContactData.getString("idContact");
        } catch (JSONException e){

        }
        final String final_idContact = auxIdContact;


        RequestQueue request = RequestQueueSingleton.getRequestQueue(getApplicationContext());
        String url = "https://chat-service.example/android_app/block_contact.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, ContactProfileActivity.this, ContactProfileActivity.this){

            @Override
            public String getBodyContentType() {
                return  "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put( "idUser", final_idUser);
                params.put("idContact", final_idContact);

                return params;
            }
        };

        request.add(stringRequest);

    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // Any network or HTTP failure of the block request shows this toast, and the screen stays
        // as it is.
        Toast.makeText(getApplicationContext(), "Ha ocurrido un error. Por favor intente más tarde", Toast.LENGTH_LONG).show();
    }
    @Override
    public void onResponse(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            switch (jsonResponse.getString("code")) {
                case "201":
                    contactInformation.edit().remove("SELECTED_CONTACT").commit();
                    Toast toast =  Toast.makeText(getApplicationContext(),"Contacto eliminado", Toast.LENGTH_LONG);
                    toast.show();

                    Intent intent = new Intent(this, TextContactListActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    break;
            }
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Ha ocurrido un error. Por favor intente más tarde", Toast.LENGTH_LONG).show();
        }
    }
}
