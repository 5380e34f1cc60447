package co.com.solrenex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.com.solrenex.util.AccessibilityHandler;
import co.com.solrenex.util.IGeneralInterface;
import co.com.solrenex.util.RequestQueueSingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Written Spanish: Sign in form
 */
public class TextSignInFormActivity extends AppCompatActivity implements IGeneralInterface,
        Response.Listener<String>, Response.ErrorListener {

    private boolean accessibilityMenuIsVisible = false;
    ImageButton accessibilityMenuImageButton;
    Button signInButton;
    // User input fields
    EditText nameEditText, nickNameEditText, passwordEditText, confirmPasswordEditText;
    // Warning text view. Where error input messages will be shown
    TextView warningTextView;

    SharedPreferences sharedPreferences;

    // Accessibility menu references
    AccessibilityMenuFragment accessibilityMenuFragment = new AccessibilityMenuFragment();
    AccessibilityHandler accessibilityHandler = new AccessibilityHandler();
    // For volley
    RequestQueue request;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createGraphicElements();
    }

    @Override
    protected void onResume() {
        // The whole layout is rebuilt on every resume, not just on creation, so a theme change
        // stored in preferences while another screen was open takes effect on return. Listeners
        // and field references are reassigned each time, and the text typed before leaving is
        // carried over to the new fields.
        String typedName = nameEditText.getText().toString();
        String typedNickname = nickNameEditText.getText().toString();
        String typedPassword = passwordEditText.getText().toString();
        String typedConfirmation = confirmPasswordEditText.getText().toString();
        createGraphicElements();
        nameEditText.setText(typedName);
        nickNameEditText.setText(typedNickname);
        passwordEditText.setText(typedPassword);
        confirmPasswordEditText.setText(typedConfirmation);
        super.onResume();
    }

    /**
     * Method to instance and modify all graphic elements
     */
    private void createGraphicElements(){

        // Shared preferences
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        // Set theme
        int selectedMainTheme = sharedPreferences.getInt("MAIN_THEME", 10);
        // The defaults 10, 30 and 70 are used when nothing has been stored yet, so a first launch
        // still gets a theme from getSelectedTheme.
        int selectedSecondaryTheme = sharedPreferences.getInt("SECONDARY_THEME", 30);
        int selectedFontFamily = sharedPreferences.getInt("FAMILY_FONT", 70);

        // The theme has to be set before setContentView on the next line, otherwise the inflated
        // views would keep the previous theme.
        setTheme(accessibilityHandler.getSelectedTheme(selectedMainTheme, selectedSecondaryTheme, selectedFontFamily));

        // Calling setContentView again replaces every view, which is why all the findViewById
        // lookups below must run after it each time.
        setContentView(R.layout.activity_text_sign_in_form);
        // Hide actionBar
        getSupportActionBar().hide();

        // Accessibility image button
        accessibilityMenuImageButton = findViewById(R.id.id_accessibility_text_image_button_main);
        accessibilityMenuImageButton.setOnClickListener(this);

        // Sign in button
        signInButton = findViewById(R.id.id_sign_in_form_button);
        signInButton.setOnClickListener(this);

        // Input fields
        nameEditText = findViewById(R.id.id_registration_text_field_name);
        nickNameEditText = findViewById(R.id.id_registration_text_field_nickname);
        passwordEditText = findViewById(R.id.id_registration_text_field_password);
        confirmPasswordEditText = findViewById(R.id.id_registration_text_field_password_confirm);

        warningTextView = findViewById(R.id.id_warning_text_view);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_accessibility_text_image_button_main:
                accessibilityMenuIsVisible = accessibilityHandler.showAccessibilityMenu(getSupportFragmentManager(), accessibilityMenuIsVisible, accessibilityMenuFragment);
                break;
            case R.id.id_sign_in_form_button:
                // Validate all the input fields
                validateRegistrationTextData();
                break;
        }
    }

    //region Register validation methods
    /**
     * Method to validate every input in order to create a new user
     */
    private void validateRegistrationTextData(){
        // We reset the text value
        warningTextView.setText("");

        // We retrieve every string introduced by user
        String name = nameEditText.getText().toString();
        String nickName = nickNameEditText.getText().toString();
        // A password must be at least 8 characters and contain a digit and a letter. For example
        // "abcdefg1" passes, while "abcdefgh" fails on the digit check.
        String password = passwordEditText.getText().toString();
        String passwordConfirm = confirmPasswordEditText.getText().toString();

        // Now we validate every String
        if(validateNameField(name) && validateNickName(nickName) && validatePassword(password) && validatePasswordConfirmation(password, passwordConfirm))
            // When everything is ok, we try to insert the user
            insertNewUser(name, nickName, password);

    }

    /**
     * Method to check name and surnames fields
     * @param name User name
     * @return True if data is correct, False if data is incorrect
     */
    private boolean validateNameField(String name){

        // If the string length is less than one, the field is empty
        if (name.length() < 1){
            // Show the warning text view
            warningTextView.setText("Ingresa todos los campos");
            // Show the warning on the field
            nameEditText.setError("", getErrorIcon());
            return false;
        } else if(name.length() < 5){
            // Length is less than minimum value
            // Show the warning text view
            warningTextView.setText("El nombre debe tener al menos 5 caracteres");
            // Show the warning on the field
            nameEditText.setError("", getErrorIcon());
            return false;
        } else{
            // Check if any character is a digit
            for(int index = 0; index < name.length(); index++){
                // Character.isDigit also accepts non-ASCII digits, so any Unicode digit rejects
                // the name.
                if(Character.isDigit(name.charAt(index))){
                    // Show the warning text view
                    warningTextView.setText("El nombre no puede contener números");
                    // Show the warning on the field
                    nameEditText.setError("", getErrorIcon());
                    return false;
                }
            }
        }


        // When everything is correct
        return true;
    }

    /**
     * This method is the same as validateNameField() but with different messages and refers to nickName
     * @param nickName User unique name
     * @return True if data is correct, False if data is incorrect
     */
    private boolean validateNickName(String nickName){
        // If the string length is less than one, the field is empty
        if (nickName.length() < 1){
            // Show the warning text view
            warningTextView.setText("Ingresa todos los campos");
            // Show the warning on the field
            nickNameEditText.setError("", getErrorIcon());
            return false;
        } else if(nickName.length() < 5){
            // Length is less than minimum value
            // Show the warning text view
            warningTextView.setText("El nombre único debe tener al menos 5 caracteres");
            // Show the warning on the field
            nickNameEditText.setError("", getErrorIcon());
            return false;
        } else{
           // Check if unique name has spaces
            if(nickName.indexOf(" ") > -1){
                // It was found a space in the string
                // Show the warning text view
                warningTextView.setText("El nombre único no puede tener espacios");
                // Show the warning on the field
                nickNameEditText.setError("", getErrorIcon());
                return false;
            }
        }

        // When everything is correct
        return true;
    }

    /**
     * Method to check password field.
     * @param password User's password string
     * @return True if data is correct, False if data is incorrect
     */
    private boolean validatePassword(String password){
        // If the string length is less than one, the field is empty
        if (password.length() < 1){
            // Show the warning text view
            warningTextView.setText("Ingresa todos los campos");
            // Show the warning on the field
            passwordEditText.setError("", getErrorIcon());
            return false;
        } else if(password.length() < 8){
            // Length is less than minimum value
            // Show the warning text view
            warningTextView.setText("La contraseña debe tener al menos 8 caracteres");
            // Show the warning on the field
            passwordEditText.setError("", getErrorIcon());
            return false;
        } else {
            // We iterate over the password characters in order to check if it has at least one digit
            boolean discoveredNumber = false, discoveredLetter = false;
            // Every character is visited even after a digit is found. The result is the same, only
            // slower on long input.
            for(int index = 0; index < password.length(); index++){
                if(Character.isDigit(password.charAt(index))){
                    discoveredNumber = true;
                }
            }

            if(!discoveredNumber){
                // Show the warning text view
                warningTextView.setText("La contraseña debe tener al menos un número");
                // Show the warning on the field
                passwordEditText.setError("", getErrorIcon());
                return false;
            }

            // Same procedure, but we check if exists at least one letter
            for(int index = 0; index < password.length(); index++){
                if(Character.isLetter(password.charAt(index))){
                    discoveredLetter = true;
                }
            }

            if(!discoveredLetter){
                // Show the warning text view
                warningTextView.setText("La contraseña debe tener al menos una letra");
                // Show the warning on the field
                passwordEditText.setError("", getErrorIcon());
                return false;
            }

        }

        return true;
    }

    /**
     * This method checks if password and confirm password matches
     * @param password Password chosen by user
     * @param passwordConfirm Confirm password of user
     * @return True if data is correct, False if data is incorrect
     */
    private boolean validatePasswordConfirmation(String password, String passwordConfirm){
        // The comparison is exact and case-sensitive. The first password is already validated, so
        // an equal confirmation is valid too.
        if(password.equals(passwordConfirm)){
            // Everything is fine
            return true;
        }
        // Show the warning text view
        warningTextView.setText("Las contraseñas no coinciden");
        // Show the warning on the field
        confirmPasswordEditText.setError("", getErrorIcon());
        return false;
    }
    //endregion

    @Override
    public void onBackPressed() {
        // finish runs before overridePendingTransition, so the right_in and right_out animation
        // applies to this closing transition.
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
     * Refreshes the activity, or opens the site map when option 120 is selected
     * @param accesibilityOptionPressed Option to apply and refresh activity
     */
    private void refreshActivity(int accesibilityOptionPressed){
        // Any option other than 120 restarts this activity so the new theme is applied. Option 120
        // leaves this activity alive beneath the site map.
        if(accesibilityOptionPressed != 120){
            // We refresh
            Intent intent = new Intent(this, TextSignInFormActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Save present activity in shared preferences
            sharedPreferences.edit().putString("PRESENT_ACTIVITY", "         1.1.2 Español escrito: Formulario de registro").apply();
            // Option 120 shows the sites map
            Intent intent = new Intent(this, SiteMapActivity.class);
            startActivity(intent);
            // We change the intent animation
            overridePendingTransition(R.anim.up_in, R.anim.up_out);
        }
    }

    /**
     * Method to return the drawable icon which is going to appear on EditTexts when there is an input error
     * @return Error drawable icon
     */
    private Drawable getErrorIcon(){

        // Shape color
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{R.attr.warningFormIconColor});
        int colorNumber = typedArray.getInt(0, 0);
        typedArray.recycle();
        // Getting the bitmap
        Drawable errorIcon = getResources().getDrawable(R.drawable.bitmap_error_icon);
        // We set the color to the icon
        errorIcon.setColorFilter(colorNumber, PorterDuff.Mode.SRC_IN);
        // Bounds are needed for the icon to be drawn
        errorIcon.setBounds(0,0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
        return errorIcon;
    }

    //region Sending data to server to insert a new user to DataBase methods
    private void insertNewUser(final String nameToInsert, final String nickNameToInsert, final String passwordToInsert){
        // For volley petition
        request = RequestQueueSingleton.getRequestQueue(getApplicationContext());

        // Endpoint to insert a new user to database
        String url = "https://app.example/android_app/insert_new_user.php";

        // POST request with form-encoded parameters
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            public String getBodyContentType() {
                // The content type must match the form-encoded body that Volley builds from
                // getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Every parameter we have to send
                Map<String, String> params = new HashMap<String, String>();

                params.put("completeName", nameToInsert);
                params.put("nickname", nickNameToInsert);
                params.put("password", passwordToInsert);

                return params;
            }

        };

        // Now we add the petition to queue
        request.add(stringRequest);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showErrorInfo();
    }

    @Override
    public void onResponse(String response) {
        Log.d("Response", response);

        try {
            // A body that is not JSON, or lacks "code", throws JSONException, and the error info
            // is shown.
            JSONObject JsonResponse = new JSONObject(response);

            String code = JsonResponse.getString("code");

            Log.d("Response Code", code);

            // Codes that are not 201, 400 or 210 match no case and leave the screen unchanged with
            // no message.
            switch (code){
                case "201":
                    // Successful insert
                    showSuccessInsertInfo();
                    break;
                case "400":
                    // Show error info because there was a problem
                    showErrorInfo();
                    break;
                case "210":
                    // The unique name already exists
                    showAlreadyExists();
                    break;
            }

        } catch (JSONException e) {
            showErrorInfo();
        }
    }

    /**
     * Method to show success info when inserting was successful
     */
    private void showSuccessInsertInfo(){
        // Alert to the user
        Toast toast = Toast.makeText(getApplicationContext(), "¡Usuario creado!", Toast.LENGTH_LONG);
        toast.show();

        // We redirect the user to MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity is started and this form is finished, so pressing back afterwards does not
        // return to the form.
        startActivity(intent);
        finish();

        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Shows that there was an error during insert
     */
    private void showErrorInfo(){
        warningTextView.setText("Ha ocurrido un error. Por favor intenta más tarde.");
    }

    /**
     * Shows that already exists a user with entered unique name
     */
    private void showAlreadyExists(){
        warningTextView.setText("El nombre único ya existe. Prueba con uno diferente.");
    }

    //endregion
}
