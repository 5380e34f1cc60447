/*
 * Lets a signed-in user add another user or a chat group to their contacts by posting the typed
 * name to a remote service and reacting to the coded JSON reply. The session id stored in the
 * "SESSION_VALUES" preferences is read each time a request is built. The theme values in "VALUES"
 * pick the theme that is applied before the layout is inflated. All three POST requests go through
 * the Volley queue with this activity as both listeners, so the reply codes for users and groups
 * are handled in one switch. A "254" reply opens a dialog whose "Si" button sends a create-group
 * request built from the group field.
 */
package co.com.solrenex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.com.solrenex.util.AccessibilityHandler;
import co.com.solrenex.util.IContactsListConnection;
import co.com.solrenex.util.IGeneralInterface;
import co.com.solrenex.util.MenusHandler;
import co.com.solrenex.util.RequestQueueSingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, menu callback target and Volley listener, so `this` is
 * passed wherever a listener is needed and onClick/onResponse dispatch on ids and codes.
 */
public class AddContactActivity extends AppCompatActivity implements IGeneralInterface, IContactsListConnection, Response.Listener<String>, Response.ErrorListener {

    //Variables de menu de accesibilidad
    private boolean accessibilityMenuIsVisible = false;
    ImageButton accessibilityMenuImageButton;
    /**
     * Created once per activity instance and handed to the accessibility handler on every toggle,
     * so the same fragment is shown and hidden each time.
     */
    AccessibilityMenuFragment accessibilityMenuFragment = new AccessibilityMenuFragment();
    AccessibilityHandler accessibilityHandler = new AccessibilityHandler();
    /**
     * Reassigned in createGraphicElements; getAccessibilityOptionPressed writes the new theme
     * choice through this reference.
     */
    SharedPreferences sharedPreferences;

    //Variables de menu de lista de contactos
    MenusHandler menusHandler = new MenusHandler();
    private boolean contactListMenuOptionsIsVisible = false;
    ImageButton contactsListMenuOptionsImageButton;
    ContactListMenuFragment contactsListMenuFragment = new ContactListMenuFragment();

    //Variables globales de la actividad actual
    private SharedPreferences sessionData;
    TextView headerTextView;
    /**
     * Filled only when a session id is found, then written into the header by
     * createGraphicElements; it stays null otherwise.
     */
    String userCompleteName;
    EditText contactNicknameEditText;
    EditText contactChatGroupEditText;
    TextView warningTextView;
    Button addContactButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The session check runs first because createGraphicElements copies userCompleteName into
        // the header.
        verifyActiveSession();
        createGraphicElements();
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onResume() {
        // The layout is inflated again so that a theme changed elsewhere applies; what was typed
        // so far is carried over to the new fields.
        String typedNickname = contactNicknameEditText.getText().toString();
        String typedChatgroup = contactChatGroupEditText.getText().toString();
        // createGraphicElements rebinds every view field to freshly inflated views, so the typed
        // text must be read before this call; reading it afterwards would return the empty new
        // fields.
        createGraphicElements();
        contactNicknameEditText.setText(typedNickname);
        contactChatGroupEditText.setText(typedChatgroup);
        super.onResume();
    }

    /**
     * The default "0000" stands for a missing ID_USER entry: with no stored id the logout path
     * runs, and any stored id such as "17" keeps the user and loads the stored name.
     */
    private void verifyActiveSession() {
        //VERIFICA SI HAY UN USUARIO CON SESIÓN ACTIVA
        sessionData = getSharedPreferences("SESSION_VALUES", Context.MODE_PRIVATE);
        String idUser_session = sessionData.getString("ID_USER", "0000");
        String completeName_session = sessionData.getString("NAME_USER", "NO");

        if(idUser_session.equals("0000")){
            logoutOption();
        } else {
            userCompleteName = completeName_session;
        }
    }
    /**
     * The three stored ints (10, 30 and 70 when nothing is saved) are turned into one theme
     * resource by AccessibilityHandler; setTheme has to come before setContentView, or the
     * inflated views would not pick up the theme attributes.
     */
    private void createGraphicElements(){

        //ACTUALIZAR TEMA DE APLICACION
        sharedPreferences = getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        int selectedMainTheme = sharedPreferences.getInt("MAIN_THEME", 10);
        int selectedSecondaryTheme = sharedPreferences.getInt("SECONDARY_THEME", 30);
        int selectedFontFamily = sharedPreferences.getInt("FAMILY_FONT", 70);
        setTheme(accessibilityHandler.getSelectedTheme(selectedMainTheme, selectedSecondaryTheme, selectedFontFamily));

        //GENERACIÓN DE CAMBIOS GRAFICOS
        setContentView(R.layout.activity_add_contact);
        getSupportActionBar().hide();   //Ocultando Action Bar

        //MENU DE ACCESIBILIDAD
        accessibilityMenuImageButton = findViewById(R.id.id_accessibility_text_image_button_main);
        // Each of the registered buttons routes to onClick, which tells them apart by view id.
        accessibilityMenuImageButton.setOnClickListener(this);

        //MENU DE OPCIONES DE CONTACTOS
        contactsListMenuOptionsImageButton = findViewById(R.id.id_contact_list_menu_options_button);
        contactsListMenuOptionsImageButton.setOnClickListener(this);

        //OBJETOS VARIOS
        contactNicknameEditText = findViewById(R.id.id_edit_text_nickname_to_add);
        contactChatGroupEditText = findViewById(R.id.id_edit_text_chatgroup_to_add);
        warningTextView = findViewById(R.id.id_add_contact_text_view);
        addContactButton = findViewById(R.id.id_add_contact_form_button); addContactButton.setOnClickListener(this);

        //HEADER
        headerTextView = findViewById(R.id.id_main_text_header_text_view_user_name); headerTextView.setText(userCompleteName);
    }

    /**
     * Each key is removed with its own synchronous commit, so the session is already cleared when
     * finish() closes the screen and the slide animation runs.
     */
    private void logoutOption(){
        sessionData.edit().remove("ID_USER").commit();
        sessionData.edit().remove("NAME_USER").commit();
        sessionData.edit().remove("NICKNAME_USER").commit();

        finish();

        overridePendingTransition(R.anim.right_in, R.anim.right_out);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.id_accessibility_text_image_button_main:
                // The handler returns the new visibility, which is stored back so the next click
                // on the same button toggles the menu the other way.
                accessibilityMenuIsVisible = accessibilityHandler.showAccessibilityMenu(getSupportFragmentManager(), accessibilityMenuIsVisible,
                        accessibilityMenuFragment);
                break;

            case R.id.id_contact_list_menu_options_button:
                menusHandler.showContactsListMenuOptions(getSupportFragmentManager(), contactsListMenuFragment);
                break;

            case R.id.id_add_contact_form_button:
                verifyContactToAdd();
                break;
        }
    }

    /**
     * The group field takes precedence: nickname "ana" with group "team" sends only an add-group
     * request for "team". With both fields empty, a warning and the tinted error icon on the
     * nickname field are shown and nothing is sent. The warning is cleared first so a message from
     * an earlier reply does not stay on screen.
     */
    private void verifyContactToAdd(){
        warningTextView.setText("");

        String contactNickname = contactNicknameEditText.getText().toString();
        String contactChatgroup = contactChatGroupEditText.getText().toString();
        if(!contactChatgroup.isEmpty()){
            addChatGroup(contactChatgroup);
        } else {
            // Only an empty string fails this check; a nickname made only of spaces, such as " ",
            // is sent as typed.
            if(contactNickname.length() < 1){
                warningTextView.setText("Ingresa el nombre único del usuario o grupo que deseas agregar");
                contactNicknameEditText.setError("", getErrorIcon());
            } else {
                addContact(contactNickname);
            }
        }



    }

    @Override
    public void onBackPressed() {
        // Back opens the contact list explicitly and closes this screen, instead of returning to
        // whatever was below it.
        Intent intent = new Intent(this, TextContactListActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void getAccessibilityOptionPressed(int accessibilityOptionPressed) {
        accessibilityHandler.changeThemePreferences(accessibilityOptionPressed, sharedPreferences);
        refreshActivity(accessibilityOptionPressed);
    }

    /**
     * Any option other than 120 restarts this activity so the newly saved theme is applied from
     * scratch. Option 120 stores this page's label for SiteMapActivity and opens it without
     * finishing, so pressing back there returns here.
     */
    private void refreshActivity(int accesibilityOptionPressed){
        if(accesibilityOptionPressed != 120){
            Intent intent = new Intent(this, AddContactActivity.class);
            startActivity(intent);
            finish();
        } else {
            sharedPreferences.edit().putString("PRESENT_ACTIVITY",
                    "                 1.1.1.1.2 Agregar contacto").apply();
            Intent intent = new Intent(this, SiteMapActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.up_in, R.anim.up_out);
        }
    }

    /**
     * Reads the warningFormIconColor attribute from the current theme (0 if the theme lacks it)
     * and tints the error bitmap with SRC_IN, which keeps the icon's shape but replaces its
     * colour.
     */
    private Drawable getErrorIcon() {

        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{R.attr.warningFormIconColor});
        int colorNumber = typedArray.getInt(0,0);
        // A TypedArray is a shared resource and has to be recycled once the value is read.
        typedArray.recycle();

        Drawable errorIcon = getResources().getDrawable(R.drawable.bitmap_error_icon);
        errorIcon.setColorFilter(colorNumber, PorterDuff.Mode.SRC_IN);
        // setError draws the icon using its own bounds, and a new drawable has empty bounds, so
        // without this the icon would take up no space and not show.
        errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
        return errorIcon;
    }

    @Override
    public void getContactListMenuOptionPressed(int option) {
        // 1201 opens profile editing, 1202 calls addContactOption, 1203 logs out; any other code
        // is ignored.
        switch (option){
            case 1201:
                editProfileOption();
                break;

            case 1202:
                addContactOption();
                break;

            case 1203:
                logoutOption();
                break;


        }
    }

    private void editProfileOption(){
        Intent intent = new Intent(this, EditProfileActivity.class);
        startActivity(intent);
        // Finishing makes the profile screen replace this one rather than stack on top of it.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void addContactOption(){
    }
    /**
     * Posts the session id and the nickname as a form-encoded body; getParams supplies the fields
     * and getBodyContentType declares the matching encoding. Replies 201, 204, 202 and 400 are
     * handled in onResponse.
     */
    private void addContact(String contactNickname){
        // Read into a local here so the anonymous request can capture it; an id removed since
        // onCreate yields "0000".
        String idUser_session = sessionData.getString("ID_USER", "0000");

        RequestQueue request = RequestQueueSingleton.getRequestQueue(getApplicationContext());
        String url = "https://chat-service.example/android_app/add_contact.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, AddContactActivity.this, AddContactActivity.this){

            @Override
            public String getBodyContentType() {
                return  "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put( "idUser", idUser_session);
                params.put("nicknameContact", contactNickname);

                return params;
            }
        };

        request.add(stringRequest);
    }
    /**
     * Same request shape as addContact, but with the group name under "chatgroupContact"; the
     * matching replies are 251, 252, 254 and 400.
     */
    private void addChatGroup(String contactChatgroup){
        String idUser_session = sessionData.getString("ID_USER", "0000");

        RequestQueue request = RequestQueueSingleton.getRequestQueue(getApplicationContext());
        String url = "https://chat-service.example/android_app/add_chatgroup.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, AddContactActivity.this, AddContactActivity.this){

            @Override
            public String getBodyContentType() {
                return  "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put( "idUser", idUser_session);
                params.put("chatgroupContact", contactChatgroup);

                return params;
            }
        };

        request.add(stringRequest);
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // Any transport or HTTP failure from any of the three requests ends here, so the message
        // cannot say which request failed.
        warningTextView.setText("Ha ocurrido un error. Por favor intente más tarde");
    }
    /**
     * One handler serves all three endpoints, told apart only by the "code" value. 201 and 251
     * return to the contact list; 253 only shows a toast and stays on the form; 254 asks whether
     * to create the group. Unlisted codes change nothing on screen, and a body that is not JSON or
     * lacks "code" ends in the catch with the generic message.
     */
    @Override
    public void onResponse(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            String code = jsonResponse.getString("code");

            switch (code){
                //Contacto añadido
                case "201":
                    Toast added_contact_toast =  Toast.makeText(getApplicationContext(),"¡ Contacto añadido !", Toast.LENGTH_LONG);
                    added_contact_toast.show();

                    Intent intent = new Intent(this, TextContactListActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    break;

                case "204":
                    warningTextView.setText("El usuario no existe");
                    break;

                case "202":
                    warningTextView.setText("El usuario ya es contacto tuyo");
                    break;

                case "253":
                    Toast.makeText(this, "¡Grupo Creado!", Toast.LENGTH_SHORT).show();
                    break;
                case "251":
                    Toast added_chatgroup_toast =  Toast.makeText(getApplicationContext(),"¡ Grupo añadido !", Toast.LENGTH_LONG);
                    added_chatgroup_toast.show();

                    Intent intent2 = new Intent(this, TextContactListActivity.class);
                    startActivity(intent2);
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    break;

                case "252":
                    warningTextView.setText("El grupo ya es contacto tuyo");
                    break;

                case "254":
                    mostrarDialogoCrearChatGrupal();
                    break;

                case "400":
                    warningTextView.setText("Ha ocurrido un error. Por favor intente más tarde");
                    break;
            }

        } catch (JSONException e) {
            warningTextView.setText("Ha ocurrido un error. Por favor intente más tarde");
        }
    }
    /**
     * The dialog only sends a request from "Si"; "No" just shows a message.
     */
    private void mostrarDialogoCrearChatGrupal() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Grupo no encontrado");
        builder.setMessage("¿Deseas crear el grupo?");

        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Aquí crea el chat grupal
                String contactChatgroup = contactChatGroupEditText.getText().toString();
                insertNewChatGroup(contactChatgroup);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                warningTextView.setText("El grupo no existe");
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends the group name as both complete name and nickname, plus a password made of the name
     * followed by the hex form of a random 64-bit value. For name "team" and a random value of 255
     * the password is "teamff"; negative values give 16 hex digits. The reply goes through the
     * same onResponse switch.
     */
    private void insertNewChatGroup(String nickNameToInsert){
        RequestQueue request = RequestQueueSingleton.getRequestQueue(getApplicationContext());
        String url = "https://chat-service.example/android_app/insert_new_chatgroup.php";

        final String finalPassword = nickNameToInsert + Long.toHexString(new SecureRandom().nextLong());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, AddContactActivity.this, AddContactActivity.this){

            @Override
            public String getBodyContentType() {
                return  "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put( "completeName", nickNameToInsert);
                params.put( "nickname", nickNameToInsert);
                params.put( "password", finalPassword);

                return params;
            }
        };

        request.add(stringRequest);
    }


}
