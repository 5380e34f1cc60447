/*
 * Shows the signed-in user's name and their contacts as rows of sign-language letter images, and
 * lets the user open a chat, edit the profile, add a contact, log out or change the accessibility
 * theme. onCreate reads the session and starts a background query for the contact list. onResume
 * rebuilds the themed layout and posts width measurements that decide how many letter images fit
 * in each row, then posts the header and list inflation with a delay. The list inflation polls a
 * volatile flag set by the query and builds one clickable row per contact. Menu fragments report
 * choices back through the two listener interfaces, which lead either to navigation or to a theme
 * refresh.
 */
package co.com.solrenex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import co.com.solrenex.co.com.solrenex.dao.ContactListDAO;
import co.com.solrenex.co.com.solrenex.entity.UserBO;
import co.com.solrenex.util.AccessibilityHandler;
import co.com.solrenex.util.IContactsListConnection;
import co.com.solrenex.util.IGeneralInterfaceSign;
import co.com.solrenex.util.MenusHandler;
import co.com.solrenex.util.SignLanguageTranslator;

import de.hdodenhof.circleimageview.CircleImageView;

public class SignLanguageContactListActivity extends AppCompatActivity implements IGeneralInterfaceSign, IContactsListConnection {

    ImageButton contactsListMenuOptionsImageButton;
    ImageButton accessibilityMenuImageButton;

    /**
     * Holds the visibility value the accessibility handler returns each time its button is
     * pressed.
     */
    private boolean accessibilityMenuIsVisible = false;
    AccessibilityMenuFragmentSign accessibilityMenuFragment = new AccessibilityMenuFragmentSign();
    AccessibilityHandler accessibilityHandler = new AccessibilityHandler();
    MenusHandler menusHandler = new MenusHandler();

    FrameLayout menusFrameLayout;
    SignLanguageContactListMenuFragment contactsListMenuFragment = new SignLanguageContactListMenuFragment();
        SharedPreferences sharedPreferences;
    GridLayout userNameGridLayout;
    ImageView auxImageProveHeaderUserName;
    LinearLayout contactsListContainer;


    /**
     * Number of letter images that fit in one header row; set by the runnable posted in
     * calculateHeaderNameNumCols and read by inflateHeader.
     */
    int colsLengthHeaderName;
    private String headerUserName = "";
    private String idUser = "";
    /**
     * Both tasks are kept as fields so onResume can post them and inflateContactList can repost
     * the same task for its next check.
     */
    private Runnable InflateHeaderTask = new Runnable() {
        @Override
        public void run() {
            inflateHeader();
        }
    };
    private Runnable InflateContactListTask = new Runnable() {
        @Override
        public void run() {
            inflateContactList();
        }
    };
    private SharedPreferences sessionData;
    /**
     * Letters per contact-name row, measured from the probe views in calculateContactNameCols.
     */
    int colsLengthContactName;
    SignLanguageTranslator signLanguageTranslator;
    /**
     * Filled by the background query and read only after hasFinishedQuery is true.
     */
    UserBO[] contactList;
    // Written by the background query and read on the main thread
    volatile boolean hasFinishedQuery = false;
    /**
     * Counts unfinished list checks; nothing resets it, so it carries over into later resumes of
     * the same instance.
     */
    private int contactListChecks = 0;

    /**
     * Probe views from the layout, used only to measure how many letter images fit in a
     * contact-name row.
     */
    LinearLayout testContactLinearLayout;
    GridLayout testContactNameGridLayout;
    ImageView testContactNameCharacterImage;
    ImageView testContactProfilePicture;
    SharedPreferences contactInformation;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the query so idUser already holds the session id; with no session it stays
        // "0000", logout finishes the activity, and the query still parses the id as 0.
        verifyActiveSession();
        new GetContactListClass().execute();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The layout is rebuilt on every resume so a theme saved in the preferences takes effect;
        // this also rebinds every view field.
        createGraphicElements();
        super.onResume();
        Handler handler = new Handler();
        // Both tasks read column counts that the runnables posted in createGraphicElements set
        // once layout is done; posting them 500 and 550 ms later places them behind those
        // measurements, with the list after the header.
        handler.postDelayed(InflateHeaderTask, 500);
        handler.postDelayed(InflateContactListTask, 550);
    }

    private void verifyActiveSession(){
        // An ID_USER equal to the default "0000" marks a missing session; otherwise the stored
        // full name becomes the header text.
        sessionData = getSharedPreferences("SESSION_VALUES", Context.MODE_PRIVATE);
        String idUser_session = sessionData.getString("ID_USER", "0000");
        this.idUser = idUser_session;
        String completeName_session = sessionData.getString("NAME_USER", "NO");
        if (idUser_session.equals("0000")){
            logoutOption();
        }else{
            headerUserName = completeName_session;
        }
    }

    private void createGraphicElements(){
        // Theme values fall back to 10, 30 and 70 when unset; setTheme has to come before
        // setContentView so the theme styles the inflated views.
        sharedPreferences = getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        int selectedMainTheme   = sharedPreferences.getInt("MAIN_THEME", 10);
        int selectedSecondaryTheme = sharedPreferences.getInt("SECONDARY_THEME", 30);
        int selectedFontFamily      = sharedPreferences.getInt("FAMILY_FONT", 70);
        setTheme(accessibilityHandler.getSelectedTheme(selectedMainTheme, selectedSecondaryTheme, selectedFontFamily)); // Se asigna el tema elegido

        setContentView(R.layout.activity_sign_language_contact_list);
        getSupportActionBar().hide();
        contactsListMenuOptionsImageButton = findViewById(R.id.id_contact_list_menu_options_image_button);
        contactsListMenuOptionsImageButton.setOnClickListener(this);
        accessibilityMenuImageButton = findViewById(R.id.id_accessibility_image_button);
        accessibilityMenuImageButton.setOnClickListener(this);
        userNameGridLayout = findViewById(R.id.id_sign_language_name_grid_layout);
        auxImageProveHeaderUserName = findViewById(R.id.id_header_name_prove_image);
        contactsListContainer = findViewById(R.id.id_contacts_list_container_linear_layout);
        signLanguageTranslator = new SignLanguageTranslator();

        // Both measurements are posted to their views, so they run after the first layout pass
        // rather than here.
        calculateHeaderNameNumCols();
        calculateContactNameCols();

        menusFrameLayout = findViewById(R.id.id_frame_layout_container_sign_language_profile);

    }

    /**
     * Compares one probe letter image with the grid's inner width. The division is done on ints
     * before the float conversion, so an inner width of 1080 - 40 - 40 = 1000 px and a 96 px image
     * give 10 columns.
     */
    private void calculateHeaderNameNumCols() {
        Runnable runnableUserGridLayout = new Runnable() {
            @Override
            public void run() {
                int imageWidth = auxImageProveHeaderUserName.getWidth();
                int layoutWidth = userNameGridLayout.getWidth() - userNameGridLayout.getPaddingLeft() - userNameGridLayout.getPaddingRight();
                float columnCount = layoutWidth / imageWidth;
                Log.d("INFO", "Caben" + columnCount);
                colsLengthHeaderName = (int) columnCount;
                Log.d("INFO", "En el nombre del usuario header caben: " + colsLengthHeaderName);

            }
        };
        userNameGridLayout.post(runnableUserGridLayout);
    }

    @Override
    public void onClick(View v) {
        // Both menus are shown in the same frame layout; any other view id is ignored.
        switch (v.getId()){
            case R.id.id_accessibility_image_button:
                accessibilityMenuIsVisible = accessibilityHandler.showAccessibilityMenuSign(getSupportFragmentManager(), accessibilityMenuFragment, menusFrameLayout);
                break;
            case R.id.id_contact_list_menu_options_image_button:
                menusHandler.showContactsListMenuOptionsSignLanguage(getSupportFragmentManager(), contactsListMenuFragment, menusFrameLayout);
                break;

        }

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void getAccessibilityOptionPressed(int accessibilityOptionPressed) {
        // The option is saved to the theme preferences first, so a restarted activity reads it in
        // createGraphicElements.
        accessibilityHandler.changeThemePreferences(accessibilityOptionPressed, sharedPreferences);
        refreshActivity(accessibilityOptionPressed);

    }
    private void refreshActivity(int accesibilityOptionPressed) {
        // Every option except 120 relaunches this activity and finishes the current one, which
        // applies the saved theme; 120 leaves the screen as it is.
        if (accesibilityOptionPressed != 120) {
            Intent intent = new Intent(SignLanguageContactListActivity.this, SignLanguageContactListActivity.class);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    public void getContactListMenuOptionPressed(int option) {
        // 1201 edits the profile, 1202 adds a contact and 1203 logs out; any other code does
        // nothing.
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
        Intent intent = new Intent(SignLanguageContactListActivity.this, SignLanguageUserProfile.class);
        // Passes the measured width of one header letter image under the key auxImageLength.
        intent.putExtra("auxImageLength", auxImageProveHeaderUserName.getWidth());
        this.finish();
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void addContactOption(){
        Intent intent = new Intent(SignLanguageContactListActivity.this, SignLanguageInputFieldActivity.class);
        // The input screen receives a step code and an empty JSON object as its starting data.
        intent.putExtra("inputCode", "AddContact.ContactNickname");
        intent.putExtra("dataJsonString", "{}" );
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void logoutOption(){
        // Each key is removed in its own edit and written synchronously with commit before the
        // activity finishes.
        sessionData.edit().remove("ID_USER").commit();
        sessionData.edit().remove("NAME_USER").commit();
        sessionData.edit().remove("NICKNAME_USER").commit();
        this.finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    private void inflateHeader(){

        // Clears the previous letters so a repeated resume does not duplicate the name. One image
        // is then added per character, wrapping after colsLengthHeaderName columns; for example, a
        // 12-character name with 10 columns fills one row and puts 2 images on the next.
        userNameGridLayout.removeAllViews();
        userNameGridLayout.setColumnCount(colsLengthHeaderName);
        String username = headerUserName;

        for (int i = 0; i < username.length(); i++) {
            int drawableResourceAux = signLanguageTranslator.getDrawableResource("" + username.charAt(i));
            putDrawableResource(drawableResourceAux, userNameGridLayout);
        }
    }

    private void inflateContactList(){
        // Empties the probe row used for measuring; the contacts themselves go into
        // contactsListContainer.
        testContactLinearLayout.removeAllViews();

        // Checks up to 30 times, 1000 ms apart, until the background query sets hasFinishedQuery,
        // so it waits at most about 30 seconds. Each new check is posted to the main thread
        // instead of sleeping on it, so the screen stays responsive. If the flag never turns
        // true, the list stays empty.
        Log.d("VALORDELALLAVE","" + hasFinishedQuery);
        Log.d("INFOCONSULTACONTACTOS","Intento " + contactListChecks);
        // When the volatile read returns true, the contactList assigned before the flag was set is
        // also visible here.
        if(hasFinishedQuery){
            for(int j = 0; j < contactList.length;j++){
                addContactToList(contactList[j]);
            }
        }else if(++contactListChecks < 30){
            new Handler().postDelayed(InflateContactListTask, 1000);
        }
    }

    /**
     * Adds one letter image at its natural size; the GridLayout puts it in the next free cell
     * according to its column count.
     */
    private void putDrawableResource(int drawableResource, GridLayout fieldGridLayout){
        ImageView auxCharacterImageView = new ImageView(this);
        auxCharacterImageView.setImageResource(drawableResource);
        auxCharacterImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fieldGridLayout.addView(auxCharacterImageView);
    }

    private void addContactsToList(){
        for(int i = 0; i < contactList.length;i++){
            addContactToList(contactList[i]);
        }
    }

    /**
     * Builds one row with a weight sum of 100: the round picture takes 25 parts of the width and
     * the name grid 75, and both use a width of 0 so the weights share the space. Rows are
     * appended to contactsListContainer in call order.
     */
    private void addContactToList(final UserBO userBO){
        LinearLayout contactContainerLayout = new LinearLayout(this);
        contactContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contactContainerLayout.setWeightSum(100);
        contactContainerLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
        contactContainerLayout.setPadding(0,25,0,25);

        CircleImageView imageView = new CircleImageView(this);
        // An empty Base64 string means there is no picture, so the default drawable is shown.
        if (userBO.getBase64profilePicture().length() > 0){
            imageView.setImageBitmap(userBO.getProfilePictureBitmap());
        }else{
            imageView.setImageResource(R.drawable.default_profile_image_picture);
        }


        // Height is fixed at 100 px; the width comes from weight 25.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(0, 100, 25));
        contactContainerLayout.addView(imageView);

        GridLayout contactNameGridLayout = new GridLayout(this);
        // Uses the column count measured from the probe views, so a name longer than that count
        // wraps onto more rows.
        contactNameGridLayout.setColumnCount(colsLengthContactName);
        contactNameGridLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 75));

        String contactName = userBO.getCompleteName();

        Log.d("INFO", "" + contactName);

        for (int i = 0; i < contactName.length(); i++) {
            ImageView characterImageView = new ImageView(this);
            characterImageView.setImageResource(signLanguageTranslator.getDrawableResource("" + contactName.charAt(i)));
            contactNameGridLayout.addView(characterImageView);
        }

        contactContainerLayout.addView(contactNameGridLayout);
        contactContainerLayout.setClickable(true);
        contactContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the chosen contact as a JSON string in CONTACT_VALUES, then opens the
                // chat screen and finishes this one; the numeric id is turned into a string before
                // it is quoted.
                contactInformation = getSharedPreferences("CONTACT_VALUES", Context.MODE_PRIVATE);

                // The old entry is removed with a synchronous commit before the new value is
                // written with apply.
                contactInformation.edit().remove("SELECTED_CONTACT").commit();
                // Values are quoted so that names with quotes or backslashes keep the JSON valid
                contactInformation.edit().putString("SELECTED_CONTACT", "{\"contactName\": " + JSONObject.quote(userBO.getCompleteName()) + ", "
                        + "\"idContact\":" + JSONObject.quote("" + userBO.getId()) + ", " + "\"contactNickname\":" + JSONObject.quote(userBO.getUniqueUsername()) + "}").apply();

                Intent intent = new Intent(SignLanguageContactListActivity.this, SignLanguageChatActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.left_out);

            }

        });


        contactsListContainer.addView(contactContainerLayout);
    }

    private void calculateContactNameCols() {

        // Binds the probe views; the measurement compares one probe letter image with the probe
        // grid's width.
        testContactLinearLayout = findViewById(R.id.id_prove_contact_linear_layout);
        testContactNameGridLayout = findViewById(R.id.id_prove_contact_name_grid_layout);
        testContactNameCharacterImage = findViewById(R.id.id_prove_contact_name_character_image);

        testContactNameGridLayout.post(new Runnable() {
            @Override
            public void run() {
                int imageWidth = testContactNameCharacterImage.getWidth();
                int layoutWidth = testContactNameGridLayout.getWidth();
                float columnCount = layoutWidth / imageWidth;
                // One column is taken off the integer quotient: an 800 px grid with 96 px images
                // gives 800 / 96 = 8, so 7 letters per contact row. Unlike the header, padding is
                // not subtracted here.
                colsLengthContactName = (int) columnCount - 1;
                Log.d("INFO", "En el nombre del contacto caben: " + colsLengthContactName);

            }
        });
    }
    @Override
    public void onBackPressed() {
        // Leaves with the right-side transition, the same one logout uses.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }


    // Clase para listar usuarios
    class GetContactListClass extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            // Runs off the main thread, and idUser must be numeric for parseInt. contactList is
            // assigned before the volatile flag is set, so a main-thread reader that sees true
            // also sees the list.
            ContactListDAO contactListDAO = new ContactListDAO();
            contactList = contactListDAO.getContactListByIdUer(Integer.parseInt(idUser));
            hasFinishedQuery = true;
            return null;
        }

    }
}
