/*
 * Shows the written-Spanish start menu, whose two buttons open the text login or sign-in form
 * while this menu stays on the back stack. It reads the theme from the "VALUES" preferences in
 * createGraphicElements on both create and resume. It also restarts itself after an accessibility
 * option has changed those preferences. Option 120 instead stores a label for this screen under
 * "PRESENT_ACTIVITY" and opens SiteMapActivity on top.
 */
package co.com.solrenex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import co.com.solrenex.util.AccessibilityHandler;
import co.com.solrenex.util.IGeneralInterface;

public class FirstMenuTextActivity extends AppCompatActivity implements IGeneralInterface{

    private boolean accessibilityMenuIsVisible = false;
    AccessibilityMenuFragment accessibilityMenuFragment = new AccessibilityMenuFragment();
    AccessibilityHandler accessibilityHandler = new AccessibilityHandler();
    ImageButton accessibilityMenuImageButton;
    Button loginButton;
    Button signInButton;
    SharedPreferences sharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and layout are set before super.onCreate, so the views are inflated with the
        // stored style.
        createGraphicElements();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Each resume rebuilds the layout and listeners, so a theme saved on another screen is
        // shown on return.
        createGraphicElements();
        super.onResume();
    }

    private void createGraphicElements() {
        sharedPreferences =getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        int selectedMainTheme = sharedPreferences.getInt("MAIN_THEME",10);
        int selectedSecondaryTheme = sharedPreferences.getInt("SECONDARY_THEME",30);
        int selectedFontFamily = sharedPreferences.getInt("FAMILY_FONT",70);
        int selectedTheme = accessibilityHandler.getSelectedTheme(selectedMainTheme,selectedSecondaryTheme, selectedFontFamily);
        setTheme(selectedTheme);
        setContentView(R.layout.activity_first_menu_text);
        // Hides action bar
        getSupportActionBar().hide();
        accessibilityMenuImageButton = findViewById(R.id.id_accessibility_text_image_button_main);
        accessibilityMenuImageButton.setOnClickListener(this);
        // technical references
        signInButton = findViewById(R.id.id_sign_in_text_button);
        signInButton.setOnClickListener(this);
        loginButton = findViewById(R.id.id_login_text_button);
        loginButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_accessibility_text_image_button_main:
                // opens accessibility menu
                accessibilityMenuIsVisible = accessibilityHandler.showAccessibilityMenu(getSupportFragmentManager(),accessibilityMenuIsVisible, accessibilityMenuFragment);
                break;
            case R.id.id_sign_in_text_button:
                openSignInTextActivity();
                break;
            case R.id.id_login_text_button:
                openLoginTextActivity();
                break;
        }
    }

    private void openSignInTextActivity() {
        // open text sign in activity
        Intent intent = new Intent(this, TextSignInFormActivity.class);
        // The menu is not finished here, so going back from the form returns to it.
        startActivity(intent);
        overridePendingTransition(R.anim.left_in,R.anim.left_out);
    }

    private void openLoginTextActivity() {
        // open text login activity
        Intent intent = new Intent(this, TextLoginFormActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in,R.anim.left_out);
    }

    @Override
    public void onBackPressed() {
        // Leaving ends this menu with the right-hand slide, the reverse of the left slide used
        // when moving forward.
        finish();
        overridePendingTransition(R.anim.right_in,R.anim.right_out);
    }


    @Override
    public void onFragmentInteraction(Uri uri) {
    }


    @Override
    public void getAccessibilityOptionPressed(int accessibilityOptionPressed) {
        // The preference is saved before the refresh so a restarted instance reads the new value.
        accessibilityHandler.changeThemePreferences(accessibilityOptionPressed, sharedPreferences);
        refreshActivity(accessibilityOptionPressed);
    }

    private void refreshActivity(int accesibilityOptionPressed) {
        // Options other than 120 restart the menu so that createGraphicElements applies the new
        // theme.
        if (accesibilityOptionPressed != 120) {
            Intent intent = new Intent(this, FirstMenuTextActivity.class);
            startActivity(intent);
            finish();
        }else{
            // actualizando actividad actual en sharedPreferences
            sharedPreferences.edit().putString("PRESENT_ACTIVITY","     1.1 Español escrito: Menu Iniciar sesión / Registrarse").apply();
            // abre el mapa de navegación de la aplicación
            Intent intent = new Intent(this, SiteMapActivity.class);
            // This activity is not finished after the map opens, so going back from the map
            // returns here.
            startActivity(intent);
            overridePendingTransition(R.anim.up_in, R.anim.up_out);
        }
    }

}
