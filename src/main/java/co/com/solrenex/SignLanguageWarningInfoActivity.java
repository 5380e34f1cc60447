/*
 * Shows a full-screen message made of an image and a text passed in by the caller, closed by a
 * single button. onCreate builds the themed layout from the same "VALUES" preferences as the other
 * screens. The extras "id_resource" and "warning_text" fill the image and the text.
 */
package co.com.solrenex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.com.solrenex.util.AccessibilityHandler;

import pl.droidsonroids.gif.GifImageView;

public class SignLanguageWarningInfoActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton closeActivityButton;
    GifImageView gifImageView;
    TextView warningInfoTextView;

    AccessibilityHandler accessibilityHandler = new AccessibilityHandler();
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A fixed theme is applied before super.onCreate and then replaced by the stored
        // accessibility theme, which must be set before setContentView to take effect.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);

        int selectedMainTheme = sharedPreferences.getInt("MAIN_THEME", 10);
        int selectedSecondaryTheme = sharedPreferences.getInt("SECONDARY_THEME", 30);
        int selectedFontFamily = sharedPreferences.getInt("FAMILY_FONT", 70);
        this.setTheme(accessibilityHandler.getSelectedTheme(selectedMainTheme, selectedSecondaryTheme, selectedFontFamily));
        setContentView(R.layout.activity_sign_language_warning_info);
        getSupportActionBar().hide();

        gifImageView = findViewById(R.id.id_warning_gif_message);
        warningInfoTextView = findViewById(R.id.idTextViewWarningInfo);
        closeActivityButton = findViewById(R.id.id_image_button_close_warning_info_activity);
        closeActivityButton.setOnClickListener(this);

        //Aqui mandamos a recibir la información
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras the layout's own image and text stay.
        if(bundle != null){
            int idDrawableResource = bundle.getInt("id_resource");
            String warningText = bundle.getString("warning_text");

            gifImageView.setImageResource(idDrawableResource);
            warningInfoTextView.setText(warningText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_image_button_close_warning_info_activity:
                // Finishing returns to whatever screen started this one.
                finish();
                break;
        }
    }
}
