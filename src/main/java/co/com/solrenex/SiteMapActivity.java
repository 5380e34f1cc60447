/*
 * Lists the app's screens as a site map and marks the one whose name is stored under
 * PRESENT_ACTIVITY. onCreate and onResume each rebuild the themed layout from the "VALUES"
 * preferences. onResume then fills the list from GlobalVariables. The accessibility button shows
 * or hides a menu fragment whose choices come back through getAccessibilityOptionPressed, and
 * every choice but 120 restarts the screen so the new theme applies.
 */
package co.com.solrenex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.com.solrenex.util.AccessibilityHandler;
import co.com.solrenex.util.GlobalVariables;
import co.com.solrenex.util.IGeneralInterface;

import java.util.ArrayList;

public class SiteMapActivity extends AppCompatActivity implements IGeneralInterface {
    ImageButton accessibilityMenuImageButton;
    SharedPreferences sharedPreferences;
    LinearLayout itemsListLinearLayout;

    //Aqui se llaman las clases que manejan la configuración de accesibilidad
    private boolean accessibilityMenuIsVisible = false;
    AccessibilityMenuFragment accessibilityMenuFragment = new AccessibilityMenuFragment();
    AccessibilityHandler accessibilityHandler = new AccessibilityHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Building the layout before super.onCreate applies the stored theme early; onResume
        // builds it again.
        createGraphicElements();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Rebuilt on each resume so theme changes made elsewhere show up; createAppMap needs
        // sharedPreferences and the list layout that are bound here.
        createGraphicElements();
        createAppMap();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_accessibility_text_image_button_main:
                accessibilityMenuIsVisible = accessibilityHandler.showAccessibilityMenu(getSupportFragmentManager(), accessibilityMenuIsVisible, accessibilityMenuFragment);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes with a downward animation instead of opening another screen.
        finish();
        overridePendingTransition(R.anim.down_in, R.anim.down_out);
    }

    private void createAppMap() {
        GlobalVariables globalVariables = new GlobalVariables();
        ArrayList<String> itemsList = globalVariables.getActivitiesMap();

        // Entries are matched to the stored name as whole strings; with nothing stored, "1. Menu
        // de idioma" is the entry marked.
        String presentActivityIdentifier = sharedPreferences.getString("PRESENT_ACTIVITY", "1. Menu de idioma");

        // Starts empty so each call lists every entry once.
        itemsListLinearLayout.removeAllViews();
        for(int i = 0; i < itemsList.size(); i++){
            TextView auxTextView = new TextView(this);
            String auxIdentifier = "";
            // The matching entry is set in bold and prefixed with an arrow, so a stored "1. Menu
            // de idioma" shows as "➤ 1. Menu de idioma".
            if(itemsList.get(i).equals(presentActivityIdentifier)){
                auxTextView.setTypeface(auxTextView.getTypeface(), Typeface.BOLD);
                auxIdentifier = "➤ ";
            }
            auxTextView.setText(auxIdentifier+itemsList.get(i));
            // Size in scaled pixels, the unit setTextSize uses for a single float.
            auxTextView.setTextSize(20);
            itemsListLinearLayout.addView(auxTextView);
        }
    }

    private void createGraphicElements() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);

        int selectedMainTheme = sharedPreferences.getInt("MAIN_THEME", 10);
        int selectedSecondaryTheme = sharedPreferences.getInt("SECONDARY_THEME", 30);
        int selectedFontFamily = sharedPreferences.getInt("FAMILY_FONT", 70);
        // The stored theme and font, with defaults 10, 30 and 70, must be set before
        // setContentView so the inflated views use them.
        setTheme(accessibilityHandler.getSelectedTheme(selectedMainTheme, selectedSecondaryTheme, selectedFontFamily));
        setContentView(R.layout.activity_site_map);
        getSupportActionBar().hide();

        //Aqui se asocia el menu de ajustes
        accessibilityMenuImageButton = findViewById(R.id.id_accessibility_text_image_button_main);
        accessibilityMenuImageButton.setOnClickListener(this);

        itemsListLinearLayout = findViewById(R.id.id_items_layout_linear_layout);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    // Metodo que maneja el cambio en los shared preferences
    @Override
    public void getAccessibilityOptionPressed(int accessibilityOptionPressed) {
        // Stored first, so the restarted screen reads the new values.
        accessibilityHandler.changeThemePreferences(accessibilityOptionPressed, sharedPreferences);
        refreshActivity(accessibilityOptionPressed);
    }

    private void refreshActivity(int accessibilityOptionPressed) {
        // Option 120 keeps the screen; any other option restarts it and finishes this one.
        switch (accessibilityOptionPressed){
            case 120:
                break;
            default:
                Intent intent = new Intent(this, SiteMapActivity.class);
                this.startActivity(intent);
                finish();
                break;
        }
    }
}
