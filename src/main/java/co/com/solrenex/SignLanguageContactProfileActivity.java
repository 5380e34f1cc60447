/*
 * Shows a selected contact's profile, spelling the contact's nickname and full name as one
 * sign-language image per character, and lets the user block that contact. Each resume rebuilds
 * the screen: it applies the saved theme, inflates the layout, reads the contact as JSON from
 * shared preferences, posts the picture loads, then fills the name grids and sizes their columns.
 * Clicks and callbacks from the chat and accessibility menu fragments come back into this
 * activity. Blocking takes two steps: a confirmation panel is revealed, then its button calls the
 * contact list data layer and navigates by the response code.
 */
package co.com.solrenex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import co.com.solrenex.co.com.solrenex.dao.ContactListDAO;
import co.com.solrenex.co.com.solrenex.dao.UserDAO;
import co.com.solrenex.co.com.solrenex.entity.UserBO;
import co.com.solrenex.util.AccessibilityHandler;
import co.com.solrenex.util.IChatMenuConnection;
import co.com.solrenex.util.IGeneralInterfaceSign;
import co.com.solrenex.util.MenusHandler;
import co.com.solrenex.util.SignLanguageTranslator;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageButton;

public class SignLanguageContactProfileActivity extends AppCompatActivity implements IGeneralInterfaceSign,
        IChatMenuConnection {

    ImageButton chatMenuOptionsImageButton, accessibilityMenuImageButton;
    ImageView testImageView, contactProfilePicture, contactMiniProfilePicture;
    LinearLayout containerLinearLayout;

    /**
     * Holds whatever showAccessibilityMenuSign returns on each accessibility button press.
     */
    private boolean accessibilityMenuIsVisible=false;
    AccessibilityMenuFragmentSign accessibilityMenuFragment=new AccessibilityMenuFragmentSign();
    AccessibilityHandler accessibilityHandler = new AccessibilityHandler();
    MenusHandler menusHandler = new MenusHandler();
    SignLanguageChatMenuFragment chatMenuFragment = new SignLanguageChatMenuFragment();
    FragmentManager fragmentManager = getSupportFragmentManager();
    FrameLayout menusFrameLayout;
    private SharedPreferences sessionData;
    SharedPreferences sharedPreferences;
    SharedPreferences contactInformation;
    SignLanguageTranslator signLanguageTranslator;

    GridLayout contactNickNameGridLayout, contactCompleteNameGridLayout;
    GifImageButton blockContactImageButton, confirmBlockContactItemGifButton;
    LinearLayout blockContactContainerLinearLayout;
    ScrollView mainScrollView;

    /**
     * idUser comes from the session store; idContact and both names come from the selected-contact
     * JSON. Empty names make inflateActivity add no images.
     */
    private int idUser;
    private int idContact;
    private String contactName="";
    private String contactNickname="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. With no stored id the default "0000" triggers logoutOption,
        // which finishes the activity, but execution continues and parseInt("0000") leaves idUser
        // at 0.
        verifySession();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the theme and layout are re-applied whenever the screen
        // returns. inflateActivity and calculateNumCols below depend on the views it looks up.
        createGraphicElements();
        super.onResume();
        inflateActivity();
        calculateNumCols();
    }

    private void verifySession(){
        sessionData=getSharedPreferences("SESSION_VALUES", Context.MODE_PRIVATE);
        String idUser_session= sessionData.getString ("ID_USER", "0000");

        if(idUser_session.equals("0000")){
            logoutOption();
        }

        idUser=Integer.parseInt(sessionData.getString ("ID_USER", "0000"));
    }


    private void createGraphicElements(){

        sharedPreferences=getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        int selectedMainTheme=sharedPreferences.getInt("MAIN_THEME", 10);
        int selectedSecondaryTheme=sharedPreferences.getInt("SECONDARY_THEME", 30);
        int selectedFontFamily=sharedPreferences.getInt("FAMILY_FONT", 70);

        // When nothing is saved, the handler combines the defaults 10, 30 and 70 into one theme
        // resource.
        int selectedTheme= accessibilityHandler.getSelectedTheme(selectedMainTheme, selectedSecondaryTheme, selectedFontFamily);

        // setTheme has to come before setContentView so the inflated views pick up the chosen
        // theme.
        setTheme(selectedTheme);
        setContentView(R.layout.activity_sign_language_contact_profile);

        getSupportActionBar().hide();
        accessibilityMenuImageButton=findViewById(R.id.id_accessibility_image_button);
        accessibilityMenuImageButton.setOnClickListener(this);

        chatMenuOptionsImageButton=findViewById(R.id.id_chat_menu_options);
        chatMenuOptionsImageButton.setOnClickListener(this);
        menusFrameLayout=findViewById(R.id.id_frame_layout_container_sign_language_profile);
        contactProfilePicture=findViewById(R.id.id_contact_picture_image_view);
        contactMiniProfilePicture=findViewById(R.id.id_mini_contact_profile_picture);
        containerLinearLayout=findViewById(R.id.id_container_linear_layout);

        contactNickNameGridLayout=findViewById(R.id.id_contact_nickname_grid_layout);
        contactCompleteNameGridLayout=findViewById(R.id.id_contact_complete_name_grid_layout);

        testImageView=findViewById(R.id.id_prove_image_in_field);

        blockContactImageButton=findViewById(R.id.id_block_contact_gif_button);
        blockContactImageButton.setOnClickListener(this);

        blockContactContainerLinearLayout=findViewById(R.id.id_confirm_block_contact_linear_layout);

        confirmBlockContactItemGifButton=findViewById(R.id.id_confirm_block_contact_gif_button);
        confirmBlockContactItemGifButton.setOnClickListener(this);

        mainScrollView=findViewById(R.id.id_main_scroll_view);

        signLanguageTranslator= new SignLanguageTranslator();

        contactInformation=getSharedPreferences("CONTACT_VALUES", Context.MODE_PRIVATE);
        // "NONE" means no contact was stored, which leaves idContact at 0 and both names empty.
        String contactData=contactInformation.getString("SELECTED_CONTACT", "NONE");
        if(!contactData.equals("NONE")) {
            try {
                JSONObject jsonContactData=new JSONObject(contactData);

                contactName=jsonContactData.getString("contactName");
                idContact=Integer.parseInt(jsonContactData.getString("idContact"));
                contactNickname=jsonContactData.getString("contactNickname");
            } catch (JSONException e) {
            }
        }

        Handler profilePictureHandler = new Handler();
        // Both loads are queued on the main thread, so they run after onResume returns and the
        // grids are filled. The 1 ms and 100 ms delays run the full picture before the mini one.
        profilePictureHandler.postDelayed(getProfilePicture, 1);

        Handler miniProfilePictureHandler = new Handler();
        miniProfilePictureHandler.postDelayed(getMiniProfilePicture, 100);


    }

    private Runnable getProfilePicture=new Runnable() {
        @Override
        public void run() {
            UserDAO userDAO= new UserDAO();
            UserBO userBO=userDAO.getUserProfilePicture(idContact+"");

            // A null bitmap leaves the image the layout already shows.
            if(userBO.getProfilePictureBitmap()!=null){
                contactProfilePicture.setImageBitmap(userBO.getProfilePictureBitmap());
            }
        }
    };
    private Runnable getMiniProfilePicture=new Runnable() {
        @Override
        public void run() {
            UserDAO userDAO= new UserDAO();
            UserBO userBO=userDAO.getMiniUserProfilePicture(idContact+"");

            if(userBO.getProfilePictureBitmap()!=null){
                contactMiniProfilePicture.setImageBitmap(userBO.getProfilePictureBitmap());
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_chat_menu_options:
                menusHandler.showChatMenuOptionsSignLanguage(fragmentManager,
                        chatMenuFragment, menusFrameLayout);
                break;
            case R.id.id_accessibility_image_button:
                // The returned flag is stored, but nothing else in this class reads it.
                accessibilityMenuIsVisible=
                        accessibilityHandler.showAccessibilityMenuSign(fragmentManager,
                        accessibilityMenuFragment, menusFrameLayout);
                break;
            case R.id.id_block_contact_gif_button:
                showConfirmBlockContact();
                break;
            case R.id.id_confirm_block_contact_gif_button:
                confirmBlockContact();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void getAccessibilityOptionPressed(int accessibilityOptionPressed) {
        accessibilityHandler.changeThemePreferences(accessibilityOptionPressed, sharedPreferences);
        refreshActivity(accessibilityOptionPressed);
    }

    private void refreshActivity(int accesibilityOptionPressed){
        // Every option code except 120 relaunches this activity and finishes the current one. The
        // relaunch rebuilds the screen, so the preference just saved takes effect.
        if(accesibilityOptionPressed!=120){
            Intent intent=new Intent(this, SignLanguageContactProfileActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens the chat screen instead of returning through the back stack, and
        // slides in the same animation as logout.
        Intent intent=new Intent(this, SignLanguageChatActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public void getMenuChatOptionPressed(int chatMenuOptions) {
        switch (chatMenuOptions){
            case 1101:
                seeContactProfile();
                break;
            case 1102:
                logoutOption();
                break;
            default:
                break;
        }
    }

    private void seeContactProfile(){
    }

    private void logoutOption(){
        // Closes only this screen. The session preferences are left as they are.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);

    }

    private void calculateNumCols(){
        // Widths are zero until layout completes, so each grid's measurement is posted to it. The
        // sample image sits outside the grids, so inflateActivity's clearing keeps it.
        for (final GridLayout gridLayout : new GridLayout[]{contactNickNameGridLayout, contactCompleteNameGridLayout}) {
            gridLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Right padding is assumed equal to the left. For example, width 1080 with
                    // left padding 40 gives 1000; a sample image 120 wide gives 8.33, which
                    // truncates to 8 columns.
                    float layoutWidth = gridLayout.getWidth() - (gridLayout.getPaddingLeft() * 2);
                    gridLayout.setColumnCount((int) (layoutWidth / testImageView.getWidth()));
                }
            });
        }
    }

    private void inflateActivity(){

        String auxContactNickname=contactNickname;
        String contactCompleteName=contactName;

        // Only the nickname grid is cleared here. The complete-name grid starts empty anyway,
        // because createGraphicElements re-inflates the layout before this runs.
        contactNickNameGridLayout.removeAllViews();
        for(int j=0; j<auxContactNickname.length(); j++){
            ImageView auxImageView=new ImageView(this);
            // Each character is turned into a one-character string and mapped to a drawable, so
            // "Ana" adds three images in order.
            auxImageView.setImageResource(signLanguageTranslator.getDrawableResource(auxContactNickname.charAt(j)+""));
            contactNickNameGridLayout.addView(auxImageView);
        }

        for(int j=0; j<contactCompleteName.length(); j++){
            ImageView auxImageView=new ImageView(this);
            auxImageView.setImageResource(signLanguageTranslator.getDrawableResource(contactCompleteName.charAt(j)+""));
            contactCompleteNameGridLayout.addView(auxImageView);
        }
    }

    private void showConfirmBlockContact(){
        blockContactContainerLinearLayout.setVisibility(View.VISIBLE);
        // The 500 ms delay lets the panel that was just made visible be laid out before scrolling.
        // ScrollView clamps the target y to its content, so scrolling to the view's bottom
        // coordinate ends at the lowest reachable position.
        mainScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainScrollView.scrollTo(0, mainScrollView.getBottom());
            }
        }, 500);
    }
    private void confirmBlockContact(){
        ContactListDAO contactListDAO=new ContactListDAO();
        String responseCode=contactListDAO.blockContact(""+idUser, ""+idContact);
        // Only "201" counts as success; any other code opens the warning screen.
        if(responseCode.equals("201")){
            // commit writes synchronously, so the stored selection is already gone when the
            // contact list starts.
            contactInformation.edit().remove("SELECTED_CONTACT").commit();
            Intent intent=new Intent(this, SignLanguageContactListActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else{
            // The warning screen opens on top of this one, which stays open. The user returns to
            // the profile with the confirmation panel still showing.
            Intent intent=new Intent(this, SignLanguageWarningInfoActivity.class);
            intent.putExtra("id_resource", R.drawable.gif_label_28_generic_error);
            startActivity(intent);
        }

    }
}
