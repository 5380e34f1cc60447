/*
 * Main screen that applies the theme and font stored in the "VALUES" preferences, inflates its
 * layout and makes itself the click listener for three buttons. One button toggles the
 * accessibility menu fragment through AccessibilityHandler, and the other two open the
 * sign-language and text menus with a left slide transition. An option chosen in the accessibility
 * menu is written back to the preferences. After that the screen is recreated so the new theme
 * applies, or for one option the site map opens instead.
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
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import co.com.solrenex.util.AccessibilityHandler;
import co.com.solrenex.util.DemoUtils;
import co.com.solrenex.util.IGeneralInterface;

import pl.droidsonroids.gif.GifImageButton;

public class MainActivity extends AppCompatActivity implements IGeneralInterface {

    ImageButton accessibilityMenuImageButton;
    Button textButton;
    GifImageButton signLanguageButton;
    LinearLayout containerSignLanguageButton;
    SharedPreferences sharedPreferences;

    /**
     * Whether the accessibility menu fragment is currently shown; showAccessibilityMenu receives
     * the old value and returns the new one.
     */
    private boolean accessibilityMenuIsVisible = false;
    /**
     * A single fragment instance is kept and passed on every toggle, so the same menu is shown and
     * hidden rather than a new one each time.
     */
    AccessibilityMenuFragment accessibilityMenuFragment = new AccessibilityMenuFragment();
    AccessibilityHandler accessibilityHandler = new AccessibilityHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the layout is built, so the demo check happens before any view exists.
        DemoUtils.verifyDemoVersion(this); //METODO QUE VERIFICA SI ESTA EN VERSION DEMO
        createGraphicElements();
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        // Rebuilding on resume re-reads the preferences, so theme changes stored while another
        // screen was on top take effect when returning here.
        createGraphicElements();
        super.onResume();
    }

    private void createGraphicElements(){
        sharedPreferences = getSharedPreferences("VALUES", Context.MODE_PRIVATE);

        // Defaults 10, 30 and 70 are used when nothing has been stored yet, such as on first
        // launch.
        int selectedMainTheme = sharedPreferences.getInt("MAIN_THEME", 10);
        int selectedSecondaryTheme = sharedPreferences.getInt("SECONDARY_THEME", 30);
        int selectedFontFamily = sharedPreferences.getInt("FAMILY_FONT", 70);

        // The theme must be set before setContentView so the inflated views pick up its colours
        // and font.
        setTheme(accessibilityHandler.getSelectedTheme(selectedMainTheme,selectedSecondaryTheme,selectedFontFamily));

        setContentView(R.layout.activity_main);
        // Assumes the applied theme provides an action bar; getSupportActionBar() returns null
        // otherwise.
        getSupportActionBar().hide();

        accessibilityMenuImageButton = findViewById(R.id.id_accessibility_text_image_button_main);
        accessibilityMenuImageButton.setOnClickListener(this);

        textButton = findViewById(R.id.main_activity_text_button);
        textButton.setOnClickListener(this);

        signLanguageButton =  findViewById(R.id.main_activity_sign_language_button);
        signLanguageButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.id_accessibility_text_image_button_main:
                accessibilityMenuIsVisible = accessibilityHandler
                        .showAccessibilityMenu(getSupportFragmentManager(), accessibilityMenuIsVisible, accessibilityMenuFragment);
                break;
            case R.id.main_activity_sign_language_button:
                openFirstSignLanguageMenu();
                break;
            case R.id.main_activity_text_button:
                openFirstTextMenu();
                break;
        }
    }

    private void openFirstSignLanguageMenu(){
        containerSignLanguageButton = findViewById(R.id.container_main_activity_sign_language_button);
        Intent intent = new Intent(this, FirstMenuSignLanguage.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void openFirstTextMenu(){
        Intent intent = new Intent(this, FirstMenuTextActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in,R.anim.left_out);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void getAccessibilityOptionPressed(int accessibilityOptionPressed) {
        // Preferences are saved before refreshing so the restarted activity reads the new values
        // in createGraphicElements.
        accessibilityHandler.changeThemePreferences(accessibilityOptionPressed, sharedPreferences);
        refreshActivity(accessibilityOptionPressed);
    }

    //METODO PARA CAMBIAR LA INTERFAZ DE ACUERDO CON LA OPCION DE MENU SELECCIONADA
    private void refreshActivity(int accesibilityOptionPressed){

        // Any option other than 120 starts a fresh MainActivity and finishes this one, rebuilding
        // it with the new theme. Option 120 records the current screen's label for the site map
        // and opens it over this screen, which stays on the back stack.
        if (accesibilityOptionPressed!=120) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }else {
            sharedPreferences.edit().putString("PRESENT_ACTIVITY","1. Menu de idioma").apply();
            Intent intent = new Intent(this, SiteMapActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.up_in, R.anim.up_out);
        }
    }

}
