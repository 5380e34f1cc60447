package co.com.solrenex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import co.com.solrenex.co.com.solrenex.dao.UserDAO;
import co.com.solrenex.co.com.solrenex.entity.UserBO;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile editing screen. It reads the session from "SESSION_VALUES" and the theme from "VALUES",
 * shows the stored name and picture, and posts any change to the server. The activity is also the
 * Volley listener for that request.
 */
public class EditProfileActivity extends AppCompatActivity implements IGeneralInterface, IContactsListConnection, Response.Listener<String>, Response.ErrorListener {

    private boolean accessibilityMenuIsVisible = false;
    AccessibilityMenuFragment accessibilityMenuFragment = new AccessibilityMenuFragment();
    AccessibilityHandler accessibilityHandler = new AccessibilityHandler();
    ImageButton accessibilityMenuImageButton;
    SharedPreferences sharedPreferences;
    MenusHandler menusHandler = new MenusHandler();
    private boolean contactListMenuOptionsIsVisible = false;
    ContactListMenuFragment contactsListMenuFragment = new ContactListMenuFragment();
    ImageButton contactsListMenuOptionsImageButton;
    ImageView profilePictureImageView;
    Button updateProfileButton;
    Uri newProfilePicturePath;
    Bitmap bitmap, miniBitmap;
    TextView warningTextView;
    EditText completeNameEditText;
    String userCompleteName, userNickname, newCompleteName = "";
    TextView headerTextView, nicknameTextView;
    private SharedPreferences sessionData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate comes first, so AppCompat's view factory is in place when the layout is
        // inflated. The session check runs before createGraphicElements so the cached name and
        // nickname are set before they are written into the views. If no session id is stored,
        // logoutOption finishes the activity, yet the setup below still runs.
        super.onCreate(savedInstanceState);
        verifyActiveSession();
        createGraphicElements();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void verifyActiveSession() {
        // SharedPreferences to manage session and user values
        sessionData = getSharedPreferences("SESSION_VALUES", Context.MODE_PRIVATE);
        // get user values from SharedPreferences
        String idUser_session = sessionData.getString("ID_USER","0000");
        // "NO" is the fallback when the name or nickname key is absent. It is only shown on
        // screen, never checked.
        String completeName_session = sessionData.getString("NAME_USER","NO");
        String nickname_session = sessionData.getString("NICKNAME_USER","NO");
        // initialize
        if(idUser_session.equals("0000")){
            logoutOption();
        }else{
            userCompleteName = completeName_session;
            userNickname = nickname_session;
        }
    }

    private void createGraphicElements() {
        // gets values saved in SharedPreferences
        sharedPreferences =getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        // Defaults 10, 30 and 70 are used before any accessibility option has been saved. They are
        // passed straight to AccessibilityHandler, which maps them to a style.
        int selectedMainTheme = sharedPreferences.getInt("MAIN_THEME",10);
        int selectedSecondaryTheme = sharedPreferences.getInt("SECONDARY_THEME",30);
        int selectedFontFamily = sharedPreferences.getInt("FAMILY_FONT",70);
        // obtains id of current theme-style
        int selectedTheme = accessibilityHandler.getSelectedTheme(selectedMainTheme,selectedSecondaryTheme, selectedFontFamily);
        // sets the theme of the application
        setTheme(selectedTheme);
        // setTheme must run before setContentView, or the inflated views ignore the chosen style.
        setContentView(R.layout.activity_edit_profile);
        // Hides action bar
        getSupportActionBar().hide();
        // finds accessibilityMenuImageButton and adds listener
        accessibilityMenuImageButton = findViewById(R.id.id_accessibility_text_image_button_main);
        accessibilityMenuImageButton.setOnClickListener(this);
        // finds contactsListMenuOptionsImageButton and adds listener
        contactsListMenuOptionsImageButton = findViewById(R.id.id_contact_list_menu_options_button);
        contactsListMenuOptionsImageButton.setOnClickListener(this);
        // technical references
        profilePictureImageView = findViewById(R.id.id_profile_picture_image_view);
        profilePictureImageView.setOnClickListener(this);
        updateProfileButton = findViewById(R.id.id_update_profile_button);
        updateProfileButton.setOnClickListener(this);
        warningTextView = findViewById(R.id.id_warning_text_view);
        headerTextView = findViewById(R.id.id_main_text_header_text_view_user_name);
        // userCompleteName is null here when the session check failed, so the header reads
        // "Nombre: null".
        headerTextView.setText("Nombre: "+userCompleteName);
        nicknameTextView = findViewById(R.id.id_user_nickname_text_view);
        nicknameTextView.setText(userNickname);
        completeNameEditText = findViewById(R.id.id_complete_name_edit_text);
        completeNameEditText.setText(userCompleteName);
        // permitAll lifts StrictMode's network-on-main-thread check for this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The picture lookup runs on its own thread, so a slow server doesn't hold the screen.
        new Thread(getProfilePicture).start();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_accessibility_text_image_button_main:
                // opens accessibility menu
                accessibilityMenuIsVisible = accessibilityHandler.showAccessibilityMenu(getSupportFragmentManager(),accessibilityMenuIsVisible, accessibilityMenuFragment);
                break;
            case R.id.id_contact_list_menu_options_button:
                // opens contacts list menu
                menusHandler.showContactsListMenuOptions(getSupportFragmentManager(), contactsListMenuFragment);
                break;
            case R.id.id_profile_picture_image_view:
                uploadProfilePicture();
                break;
            case R.id.id_update_profile_button:
                validateProfileUpdate();
                break;
        }

    }

    /**
     * Back returns explicitly to the contact list and closes this screen, instead of popping to
     * whatever started it.
     */
    @Override
    public void onBackPressed() {
        // Open TextContactListActivity
        Intent intent = new Intent(this, TextContactListActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in,R.anim.right_out);
    }


    @Override
    public void onFragmentInteraction(Uri uri) {
    }


    @Override
    public void getAccessibilityOptionPressed(int accessibilityOptionPressed) {
        accessibilityHandler.changeThemePreferences(accessibilityOptionPressed, sharedPreferences);
        refreshActivity(accessibilityOptionPressed);
    }

    private void refreshActivity(int accesibilityOptionPressed) {
        // 120 is the option that opens the site map and keeps this activity alive. Every other
        // option saves a theme change and restarts this activity so the new style applies.
        if (accesibilityOptionPressed != 120) {
            Intent intent = new Intent(this, EditProfileActivity.class);
            startActivity(intent);
            finish();
        }else{
            // actualizando actividad actual en sharedPreferences
            sharedPreferences.edit().putString("PRESENT_ACTIVITY","                 1.1.1.1.3 Editar perfil").apply();
            // abre el mapa de navegación de la aplicación
            Intent intent = new Intent(this, SiteMapActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.up_in, R.anim.up_out);
        }
    }


    /**
     * Option codes 1201 to 1203 come from the contact list menu. Other values are ignored.
     */
    @Override
    public void getContactListMenuOptionPressed(int option) {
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

    private void editProfileOption() {

    }
    private void addContactOption() {
        Intent intent = new Intent(this, AddContactActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.left_in,R.anim.left_out);
    }
    /**
     * Uses commit, not apply, so the keys are removed synchronously before finish. The next
     * screen's session check then sees no id.
     */
    private void logoutOption() {
        // delete user session data from SharedPreferences
        sessionData.edit().remove("ID_USER").commit();
        sessionData.edit().remove("NAME_USER").commit();
        sessionData.edit().remove("NICKNAME_USER").commit();
        finish();
        overridePendingTransition(R.anim.right_in,R.anim.right_out);
    }

    private void validateProfileUpdate() {
        // The image is decoded only when a new picture was chosen. If decoding throws, nothing is
        // sent and the user is told.
        if(newProfilePicturePath!=null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), newProfilePicturePath);
            } catch (IOException e) {
                e.printStackTrace();
                warningTextView.setText("No se pudo cargar la imagen seleccionada");
                return;
            }
        }
        warningTextView.setText("");
        String completeName = completeNameEditText.getText().toString();
        if(validateNameField(completeName)) {
            if (newProfilePicturePath != null) {
                // The full image is sent at JPEG quality 50 and a thumbnail at quality 10, both
                // from the same bitmap. The pixel size stays the same, and only compression
                // differs.
                updateProfile(completeName, convertImage(bitmap,50), convertImage(bitmap,10));
            } else {
                // Empty strings tell the server to leave the picture unchanged.
                updateProfile(completeName, "", "");
            }
        }
    }


    /**
     * Rules are checked in order and only the first failure is shown. A name needs at least 5
     * characters and no digits, so "Ana M" passes and "Juan2" fails. Whitespace-only input counts
     * toward the length.
     */
    private boolean validateNameField(String name) {
        // check if there is a text in the field
        if(name.length()<1){
            warningTextView.setText("Ingresa todos los campos");
            completeNameEditText.setError("", getErrorIcon());
            return false;
        }
        // check length
        if(name.length()<5){
            warningTextView.setText("El nombre debe tener al menos 5 caracteres");
            completeNameEditText.setError("", getErrorIcon());
            return false;
        }
        // check if the name contains numbers
        for(int i=0; i<name.length(); i++){
            if(Character.isDigit(name.charAt(i))){
                warningTextView.setText("El nombre no puede contener números");
                completeNameEditText.setError("", getErrorIcon()); // set the error icon
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the error icon tinted with the theme's warningFormIconColor. If that attribute is
     * missing, it falls back to 0.
     */
    private Drawable getErrorIcon() {
        // setting the warningFormIconColor color in TypedArray
        TypedArray ta = getTheme().obtainStyledAttributes(new int[] {R.attr.warningFormIconColor});
        // get color value
        int colorNumber = ta.getInt(0,0);
        ta.recycle();
        // set image resource
        Drawable warningErroIcon = getResources().getDrawable(R.drawable.bitmap_error_icon);
        // set a filter
        warningErroIcon.setColorFilter(colorNumber, PorterDuff.Mode.SRC_IN);
        // resize icon
        warningErroIcon.setBounds(0,0,warningErroIcon.getIntrinsicWidth(),warningErroIcon.getIntrinsicHeight());
        return warningErroIcon;
    }

    private void uploadProfilePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 10 is not checked in onActivityResult, so any OK result is taken as the
        // picked image.
        startActivityForResult(Intent.createChooser(intent,"Abrir con"),10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            // Only the URI is kept here. The bitmap is decoded when the user presses update.
            newProfilePicturePath = data.getData();
            // set source to the image
            profilePictureImageView.setImageURI(newProfilePicturePath);
        }
    }

    private String convertImage(Bitmap bitmap, int quality) {
        ByteArrayOutputStream array = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, array);
        // NO_WRAP keeps the Base64 on one line, so it travels as a single form field.
        String imageString = Base64.encodeToString(array.toByteArray(), Base64.NO_WRAP);
        return imageString;
    }

    private void updateProfile(String completeName, String imageBitmap, String miniImageBitmap) {
        String idUser_session = sessionData.getString("ID_USER","0000");
        String profilePictureValue, miniProfilePictureValue;
        // An empty full image means no picture change, so both fields are sent empty together.
        if (imageBitmap.length() > 0) {
            profilePictureValue = imageBitmap;
            miniProfilePictureValue = miniImageBitmap;
        } else {
            profilePictureValue = "";
            miniProfilePictureValue = "";
        }
        // se almacena el nuevo nombre del usuario para ser consultado posteriormente en la función onResponse en caso de ser el nombre actualizado exitosamente
        newCompleteName = completeName;
        // request to the server
        RequestQueue request = RequestQueueSingleton.getRequestQueue(getApplicationContext());
        String url = "https://api.example/android_solrenex/update_profile.php"; // url
        // define method and url
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
            // sends user data
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> parameters = new HashMap<>();
                parameters.put("idUser", idUser_session);
                parameters.put("newCompleteName", completeName);
                parameters.put("image",profilePictureValue);
                parameters.put("miniImage",miniProfilePictureValue);
                return parameters;
            }
        };
        request.add(stringRequest); // execute a request
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        warningTextView.setText("Ha ocurrido un error. Por favor intente más tarde");
    }

    @Override
    public void onResponse(String response) {
        try {
            // Only codes "201" and "400" are acted on. Any other code, and any unparsable body,
            // leaves the screen unchanged.
            JSONObject jsonObject = new JSONObject(response);// convert response to an object
            String codeStr = jsonObject.getString("code");
            // depending on the returned response it shows a message with the corresponding result
            switch (codeStr) {
                case "400":
                    // error from server
                    warningTextView.setText("Ha ocurrido un error. Por favor intente más tarde");
                    break;
                case "201":
                    //request was executed successfully

                    //  SharedPreferences are updated
                    sessionData.edit().putString("NAME_USER", newCompleteName).apply();
                    // message is displayed
                    Toast toast = Toast.makeText(getApplicationContext(),"¡ Perfil actualizado !",Toast.LENGTH_LONG);
                    toast.show();
                    // Open TextContactListActivity
                    Intent intent = new Intent(this, TextContactListActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.right_in,R.anim.right_out);
                    break;
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Runs on its own thread and sets the picture on the main thread. It keeps the placeholder
     * image when no picture is returned.
     */
    private Runnable getProfilePicture = new Runnable() {
        @Override
        public void run() {
            UserDAO dao = new UserDAO(); // create UserDAO object
            UserBO bo = dao.getUserProfilePicture(sessionData.getString("ID_USER","0000"));
            if(bo.getProfilePictureBitmap()!=null) {
                runOnUiThread(() -> profilePictureImageView.setImageBitmap(bo.getProfilePictureBitmap()));
            }
        }
    };

}
