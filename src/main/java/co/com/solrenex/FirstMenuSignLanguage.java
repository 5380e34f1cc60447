/*
 * Shows the sign-language start menu, whose two animated buttons open the first input step of
 * either login or registration in SignLanguageInputFieldActivity. The theme comes from the
 * "VALUES" preferences, read in createGraphicElements on both create and resume, so the screen is
 * rebuilt with the current theme each time it comes to the front. The accessibility fragment
 * reports a chosen option through getAccessibilityOptionPressed, which stores the new preference
 * first and then restarts this activity so the rebuilt screen reads it.
 */
package co.com.solrenex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import co.com.solrenex.util.AccessibilityHandler;
import co.com.solrenex.util.IGeneralInterfaceSign;

import pl.droidsonroids.gif.GifImageButton;

public class FirstMenuSignLanguage extends AppCompatActivity implements IGeneralInterfaceSign {

    private boolean accessibilityMenuIsVisible = false;
    AccessibilityMenuFragmentSign accessibilityMenuFragment = new AccessibilityMenuFragmentSign();
    AccessibilityHandler accessibilityHandler = new AccessibilityHandler();
    ImageButton accessibilityMenuImageButton;
    GifImageButton signRegistrationButton;
    GifImageButton signLoginButton;
    SharedPreferences sharedPreferences;
    FrameLayout menusFrameLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and layout are applied before super.onCreate runs, so the stored theme is already
        // set when the views are inflated.
        createGraphicElements();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Rebuilding on each resume replaces the layout and re-attaches every click listener, so a
        // theme changed on another screen shows up on return; the view fields then point to the
        // new views.
        createGraphicElements();
        super.onResume();
    }

    private void createGraphicElements() {
        sharedPreferences =getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        // The defaults 10, 30 and 70 apply when nothing has been saved yet; the three values
        // together pick one theme style.
        int selectedMainTheme = sharedPreferences.getInt("MAIN_THEME",10);
        int selectedSecondaryTheme = sharedPreferences.getInt("SECONDARY_THEME",30);
        int selectedFontFamily = sharedPreferences.getInt("FAMILY_FONT",70);
        int selectedTheme = accessibilityHandler.getSelectedTheme(selectedMainTheme,selectedSecondaryTheme, selectedFontFamily);
        setTheme(selectedTheme);
        setContentView(R.layout.activity_first_menu_sign_language);
        // Hides action bar
        getSupportActionBar().hide();
        accessibilityMenuImageButton = findViewById(R.id.id_accessibility_text_image_button_main);
        accessibilityMenuImageButton.setOnClickListener(this);
        // technical references
        signRegistrationButton = findViewById(R.id.first_menu_sign_language_registration_button);
        signRegistrationButton.setOnClickListener(this);
        signLoginButton = findViewById(R.id.first_menu_sign_language_login_button);
        signLoginButton.setOnClickListener(this);
        // This container is handed to the accessibility handler, which shows the sign-language
        // menu fragment inside it.
        menusFrameLayout = findViewById(R.id.id_frame_layout_container_sign_language_profile);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_accessibility_text_image_button_main:
                // opens accessibility menu
                accessibilityMenuIsVisible = accessibilityHandler.showAccessibilityMenuSign(getSupportFragmentManager(),accessibilityMenuFragment, menusFrameLayout);
                break;
            case R.id.first_menu_sign_language_login_button:
                openFirstSignFieldLogin();
                break;
            case R.id.first_menu_sign_language_registration_button:
                openFirstSignFieldRegistration();
                break;
        }
    }

    private void openFirstSignFieldLogin() {
        // open first sign language input field activity that asks for user nickname
        Intent intent = new Intent(this, SignLanguageInputFieldActivity.class);
        // inputCode tells the input activity which field to ask for first, and dataJsonString
        // starts as an empty JSON object. This menu is not finished, so going back returns here.
        intent.putExtra("inputCode","LoginForm.Nickname");
        intent.putExtra("dataJsonString","{}");
        startActivity(intent);
        overridePendingTransition(R.anim.left_in,R.anim.left_out);
    }
    private void openFirstSignFieldRegistration() {
        // open first sign language input field activity that asks for the user to enter complete name
        Intent intent = new Intent(this, SignLanguageInputFieldActivity.class);
        // Same start as login, but with the code for the registration complete-name field.
        intent.putExtra("inputCode","SignInForm.CompleteName");
        intent.putExtra("dataJsonString","{}");
        startActivity(intent);
        overridePendingTransition(R.anim.left_in,R.anim.left_out);
    }



    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_in,R.anim.right_out);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void getAccessibilityOptionPressed(int accessibilityOptionPressed) {
        // The preference is written before the restart so the new instance reads the changed
        // values in createGraphicElements.
        accessibilityHandler.changeThemePreferences(accessibilityOptionPressed, sharedPreferences);
        refreshActivity(accessibilityOptionPressed);
    }

    private void refreshActivity(int accesibilityOptionPressed) {
        // Any option other than 120 restarts this screen to apply the new theme; option 120 leaves
        // the screen as it is.
        if (accesibilityOptionPressed != 120) {
            Intent intent = new Intent(this, FirstMenuSignLanguage.class);
            startActivity(intent);
            finish();
        }
    }

}
