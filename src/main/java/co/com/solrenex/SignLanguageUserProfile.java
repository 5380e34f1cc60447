/*
 * Shows the signed-in user's profile as a sign-language screen. The nickname and the complete name
 * are drawn as one image per character in two grids, with each image chosen by
 * SignLanguageTranslator, and the profile picture can be replaced from the gallery. onCreate reads
 * the session from the "SESSION_VALUES" preferences and logs out when no user id is stored.
 * onResume rebuilds the themed layout, starts a background lookup of the picture and fills the
 * grids; 800 ms later it fills them again, after the posted column calculations have cleared them.
 * A picked picture is shown at once and uploaded by an AsyncTask as two Base64 JPEGs of different
 * quality, while menu fragments report choices back through the two listener interfaces.
 */
package co.com.solrenex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import co.com.solrenex.co.com.solrenex.dao.UserDAO;
import co.com.solrenex.co.com.solrenex.entity.UserBO;
import co.com.solrenex.util.AccessibilityHandler;
import co.com.solrenex.util.IContactsListConnection;
import co.com.solrenex.util.IGeneralInterfaceSign;
import co.com.solrenex.util.MenusHandler;
import co.com.solrenex.util.SignLanguageTranslator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import pl.droidsonroids.gif.GifImageButton;

public class SignLanguageUserProfile extends AppCompatActivity implements IGeneralInterfaceSign, IContactsListConnection{
    ImageButton accessibilityMenuImageButton, editProfileMenuOptionsImageButton;
    FrameLayout menusFrameLayout;
    GridLayout userNickNameGridLayout, userCompleteNameGridLayout;
    CircleImageView profilePictureImageView;
    GifImageButton changeCompleteNameButton;

    /**
     * Gallery picture chosen in onActivityResult. The picture lookup and the upload task both read
     * it, and it is set back to null when the picture can't be read.
     */
    Uri newProfilePicturePath;

    /**
     * Column count from the last grid measurement; both posted calculations write it, so it ends
     * with whichever ran last.
     */
    int colsLengthHeaderName;
    /**
     * Preferences named "VALUES" that hold the theme and font choices; they are also handed to the
     * accessibility handler when an option changes them.
     */
    SharedPreferences sharedPreferences;
    SignLanguageTranslator signLanguageTranslator;

    //Aqui se llaman las clases que manejan la configuración de accesibilidad
    private boolean accessibilityMenuIsVisible = false;
    AccessibilityMenuFragmentSign accessibilityMenuFragment = new AccessibilityMenuFragmentSign();
    AccessibilityHandler accessibilityHandler = new AccessibilityHandler();

    //Aqui se llaman las clases que manejan los menu dialogs
    MenusHandler menusHandler = new MenusHandler();

    //Se llama la clase que manejara el menu de contacts
    SignLanguageContactListMenuFragment contactsListMenuFragment = new SignLanguageContactListMenuFragment();

    /**
     * Redraws the name grids; onResume posts it with a delay so it runs after the grids were
     * measured and emptied.
     */
    private Runnable InflateScreenTask = new Runnable() {
        @Override
        public void run() {
            inflateInterface();
        }
    };

    /**
     * Read from the session in verifySession; a missing key gives "NO", which inflateInterface
     * then draws as the images for N and O.
     */
    String completeName_session, nickname_session;

    /**
     * Session preferences "SESSION_VALUES" with ID_USER, NAME_USER and NICKNAME_USER; logoutOption
     * clears them.
     */
    private SharedPreferences  sessionData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The session is read before super.onCreate, so the names and idUser are set before any
        // lifecycle step uses them; the layout itself is built in onResume.
        verifySession();
        super.onCreate(savedInstanceState);
    }

    private void verifySession() {
        sessionData = getSharedPreferences("SESSION_VALUES", MODE_PRIVATE);
        String idUser_session = sessionData.getString("ID_USER", "0000");
        completeName_session = sessionData.getString("NAME_USER", "NO");
        nickname_session = sessionData.getString("NICKNAME_USER", "NO");
        // A missing ID_USER falls back to "0000", which ends the session and finishes the screen;
        // the parse that follows then yields 0.
        if(idUser_session.equals("0000")){
            logoutOption();
        }
        //Se llama la idUser que este seguro id de usuario que tenemos en la aplicacion en el momento
        idUser = Integer.parseInt(sessionData.getString("ID_USER", "0000"));
    }

    @Override
    protected void onResume() {
        // The whole layout is rebuilt on every resume, so the view fields are bound again and the
        // theme is read again; a restart after a theme change takes effect this way.
        createGraphicElements();
        // Draws the names at once. The column calculations posted during createGraphicElements
        // then clear the grids after layout, and the task posted 800 ms later draws the names
        // again at the measured column count.
        inflateInterface();
        super.onResume();
        Handler handler = new Handler();
        handler.postDelayed(InflateScreenTask, 800);
    }

    private void createGraphicElements() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);

        // The theme must be set before setContentView for the inflated views to use it; 10, 30 and
        // 70 are the defaults handed to the accessibility handler when nothing is stored.
        int selectedMainTheme = sharedPreferences.getInt("MAIN_THEME", 10);
        int selectedSecondaryTheme = sharedPreferences.getInt("SECONDARY_THEME", 30);
        int selectedFontFamily = sharedPreferences.getInt("FAMILY_FONT", 70);
        setTheme(accessibilityHandler.getSelectedTheme(selectedMainTheme, selectedSecondaryTheme, selectedFontFamily));
        setContentView(R.layout.activity_sign_language_user_profile);
        getSupportActionBar().hide();

        //Aqui se define el id del boton emergente de opciones del menu del contacts list
        editProfileMenuOptionsImageButton = findViewById(R.id.id_contact_list_menu_options_image_button);
        editProfileMenuOptionsImageButton.setOnClickListener(this);

        //Aqui se asocia el menu de ajustes
        accessibilityMenuImageButton = findViewById(R.id.id_accessibility_image_button);
        accessibilityMenuImageButton.setOnClickListener(this);

        signLanguageTranslator = new SignLanguageTranslator();

        profilePictureImageView = findViewById(R.id.id_profile_picture_image_view);
        profilePictureImageView.setOnClickListener(this);

        //Aqui asociamos los grid layout
        userNickNameGridLayout = findViewById(R.id.id_user_nickname_grid_layout);
        userCompleteNameGridLayout = findViewById(R.id.id_user_complete_name_grid_layout);

        //Aqui definimos los botones para cada uno de los cambios
        changeCompleteNameButton = findViewById(R.id.id_change_complete_name_button);
        changeCompleteNameButton.setOnClickListener(this);

        // Needs the grid fields bound just above; the measurement itself runs later, once the
        // grids are laid out.
        calculateHeaderNameNumCols();

        //Por ultimo consultamos la imagen de perfil
        menusFrameLayout = findViewById(R.id.id_frame_layout_container_sign_language_profile);

        // The picture lookup runs on its own thread, so a slow server doesn't hold the screen; the
        // picture is set on the main thread.
        new Thread(getProfilePicture).start();
    }

    private void calculateHeaderNameNumCols() {
        // post defers the work until after layout, when getWidth returns real sizes. Columns =
        // (grid width minus twice the left padding) / probe image width, truncated: a 1000 px grid
        // with 20 px padding and a 96 px image gives 960 / 96 = 10 columns. The grid is then
        // emptied so only the redraw lands in it.
        userNickNameGridLayout.post(new Runnable() {
            @Override
            public void run() {
                ImageView auxImageView = findViewById(R.id.id_prove_image_in_field);
                float imageWidth = auxImageView.getWidth();
                float layoutWidth = userNickNameGridLayout.getWidth() - (userNickNameGridLayout.getPaddingLeft() * 2);
                float columnCount = layoutWidth / imageWidth;
                colsLengthHeaderName = (int)columnCount;
                userNickNameGridLayout.setColumnCount(colsLengthHeaderName);
                userNickNameGridLayout.removeAllViews();
            }
        });


        // Same calculation for the complete-name grid, using its own probe image; it overwrites
        // colsLengthHeaderName.
        userCompleteNameGridLayout.post(new Runnable() {
            @Override
            public void run() {
                ImageView auxImageView = findViewById(R.id.id_prove_image_in_field2);
                float imageWidth = auxImageView.getWidth();
                float layoutWidth = userCompleteNameGridLayout.getWidth() - (userCompleteNameGridLayout.getPaddingLeft() * 2);
                float columnCount = layoutWidth / imageWidth;
                colsLengthHeaderName = (int)columnCount;
                userCompleteNameGridLayout.setColumnCount(colsLengthHeaderName);
                userCompleteNameGridLayout.removeAllViews();
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; both menus are shown inside menusFrameLayout, and the picture and
        // name buttons lead to the picker and the input screen.
        switch (v.getId()){
            case R.id.id_accessibility_image_button:
                accessibilityMenuIsVisible = accessibilityHandler.showAccessibilityMenuSign(getSupportFragmentManager(), accessibilityMenuFragment, menusFrameLayout);
                break;
            case R.id.id_contact_list_menu_options_image_button:
                menusHandler.showContactsListMenuOptionsSignLanguage(getSupportFragmentManager(), contactsListMenuFragment, menusFrameLayout);
                break;
            case R.id.id_profile_picture_image_view:
                changeProfilePicture();
                break;
            case R.id.id_change_complete_name_button:
                changeCompleteName();
                break;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    // Metodo que maneja el cambio en los shared preferences
    @Override
    public void getAccessibilityOptionPressed(int accessibilityOptionPressed) {
        // The choice is stored through the handler before the refresh, so the restarted screen
        // reads the new values in createGraphicElements.
        accessibilityHandler.changeThemePreferences(accessibilityOptionPressed, sharedPreferences);
        refreshActivity(accessibilityOptionPressed);
    }

    private void refreshActivity(int accesibilityOptionPressed) {
        // Option 120 leaves the screen as it is; any other option restarts this activity and
        // finishes the current one so the new theme is applied.
        switch (accesibilityOptionPressed){
            case 120:
                break;
            default:
                Intent intent = new Intent(this, SignLanguageUserProfile.class);
                this.startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens the contact list and finishes this screen, whatever screen came
        // before.
        Intent intent = new Intent(this, SignLanguageContactListActivity.class);
        this.startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }


    @Override
    public void getContactListMenuOptionPressed(int option) {
        // Codes come from the contacts-list menu fragment; any other code is ignored.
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
        // The user is already on the profile screen, so editing only logs.
        Log.d("Info", "Ya estoy en editar");
    }

    private void addContactOption() {
        // inputCode tells the input screen what to collect, and it starts with an empty JSON
        // object; this screen is not finished, so back returns here.
        Intent intent = new Intent(this, SignLanguageInputFieldActivity.class);
        intent.putExtra("inputCode", "AddContact.ContactNickname");
        intent.putExtra("dataJsonString", "{}");
        this.startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void logoutOption() {
        // Each removal is committed synchronously, so the keys are gone before finish and a later
        // verifySession sees the "0000" default.
        sessionData.edit().remove("ID_USER").commit();
        sessionData.edit().remove("NAME_USER").commit();
        sessionData.edit().remove("NICKNAME_USER").commit();
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    private void inflateInterface() {
        String userNickname = nickname_session;
        String userCompleteName = completeName_session;

        // One ImageView per character, with the drawable the translator returns for that
        // one-character string; an empty name adds nothing.
        for(int j = 0; j < userNickname.length(); j++){
            ImageView auxImageView = new ImageView(this);
            auxImageView.setImageResource(signLanguageTranslator.getDrawableResource(""+userNickname.charAt(j)));
            userNickNameGridLayout.addView(auxImageView);
        }

        for(int j = 0; j < userCompleteName.length(); j++){
            ImageView auxImageView = new ImageView(this);
            auxImageView.setImageResource(signLanguageTranslator.getDrawableResource(""+userCompleteName.charAt(j)));
            userCompleteNameGridLayout.addView(auxImageView);
        }
    }

    private void putDrawableResource(int drawableResource, GridLayout fieldGridLayout){
        ImageView auxCharacterImageView = new ImageView(this);
        auxCharacterImageView.setImageResource(drawableResource);
        auxCharacterImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fieldGridLayout.addView(auxCharacterImageView);
    }

    private void changeProfilePicture() {
        // Opens a picker over external images inside a chooser; the result comes back in
        // onActivityResult with request code 10.
        Intent i=new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(i,""), 10);
    }

    /**
     * User id parsed from the session in verifySession; it is 0 when no session is stored, and it
     * is sent with the picture upload.
     */
    private int idUser = 0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is handled, and this class starts no request besides 10. The
        // picture is shown right away and the upload runs on the AsyncTask's background thread.
        if (resultCode== RESULT_OK)
        {
            newProfilePicturePath = data.getData();
            profilePictureImageView.setImageURI(newProfilePicturePath);
            new UpdateProfilePictureClass().execute();
        }
    }

    private String convertImage(Bitmap bitmap, int quality){
        // Compresses to JPEG at the given quality (0 to 100) and encodes the bytes as one Base64
        // line; NO_WRAP keeps newlines out of the string.
        ByteArrayOutputStream array = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, array);
        String imageString = Base64.encodeToString(array.toByteArray(), Base64.NO_WRAP);
        return imageString;
    }

    /**
     * Uploads the picked picture: it reads the picture through the content resolver, sends it as
     * two JPEG strings and reacts to the server's reply code.
     */
    class UpdateProfilePictureClass extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {
            Bitmap bitmap = null;
            if (newProfilePicturePath != null)
            {
                try {
                    bitmap= MediaStore.Images.Media.getBitmap(getContentResolver(), newProfilePicturePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A picture that can't be read is not sent: the warning screen says so
            if (bitmap == null) {
                // Clearing the path makes the next picture lookup fall back to the server copy.
                newProfilePicturePath = null;
                Intent intent = new Intent(getApplicationContext(), SignLanguageWarningInfoActivity.class);
                intent.putExtra("id_resource", R.drawable.gif_label_28_generic_error);
                intent.putExtra("warning_text", "(Ha ocurrido un error desconocido)");
                startActivity(intent);
                return null;
            }

            UserBO userBO = new UserBO();
            userBO.setId(idUser);
            // Quality 50 for the full picture and 10 for the mini version, both from the same
            // bitmap.
            userBO.setBase64profilePicture(convertImage(bitmap, 50));
            userBO.setBase64miniProfilePicture(convertImage(bitmap, 10));

            UserDAO dao = new UserDAO();
            String response = dao.updateProfilePicture(userBO);

            // A "201" reply leaves for the contact list through onBackPressed; any other reply
            // keeps the screen.
            if(response.equals("201")){
                onBackPressed();
            }
            return null;
        }
    }

    private void changeCompleteName(){
        Intent intent = new Intent(this, SignLanguageInputFieldActivity.class);
        // Same input screen as addContactOption, here asked for the complete name.
        intent.putExtra("inputCode", "EditProfileForm.CompleteName");
        intent.putExtra("dataJsonString", "{}");
        this.startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private Runnable getProfilePicture = new Runnable() {
        @Override
        public void run() {
            // A newly picked picture is shown instead of the one on the server, which may not have
            // been replaced yet.
            if (newProfilePicturePath != null) {
                runOnUiThread(() -> profilePictureImageView.setImageURI(newProfilePicturePath));
                return;
            }
            UserDAO dao = new UserDAO();
            // Looked up by the session id string, which defaults to "0000". Nothing is set when no
            // bitmap comes back, so the layout's own picture stays.
            UserBO bo = dao.getUserProfilePicture(sessionData.getString("ID_USER", "0000"));

            if(bo.getProfilePictureBitmap() != null){
                runOnUiThread(() -> profilePictureImageView.setImageBitmap(bo.getProfilePictureBitmap()));
            }
        }
    };
}
