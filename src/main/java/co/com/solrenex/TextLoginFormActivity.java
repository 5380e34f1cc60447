/*
 * Signs a user in from a nickname and password typed into a themed form. A press of the login
 * button checks that both fields are non-empty and posts them as form fields to the session
 * endpoint. On code "200" onResponse copies idUser, userCompleteName and userNickname from
 * data.userData into "SESSION_VALUES", the keys the contact list screen reads, and opens that
 * screen. Code "404", unparsable replies and network errors all show the same warning text, and
 * accessibility menu choices rewrite the theme preferences and restart or leave the form.
 */
package co.com.solrenex;

import android.content.Context;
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

public class TextLoginFormActivity extends AppCompatActivity implements IGeneralInterface,
         Response.Listener<String>, Response.ErrorListener{

    // General elements
    ImageButton accessibilityMenuImageButton;
    /**
     * "VALUES" preferences, assigned in createGraphicElements and passed to changeThemePreferences
     * when an accessibility option arrives.
     */
    SharedPreferences sharedPreferences;
    /**
     * Toggled through the value returned by showAccessibilityMenu on each press of the
     * accessibility icon.
     */
    private boolean accessibilityMenuIsVisible = false;
    // Fragments
    AccessibilityMenuFragment accessibilityMenuFragment = new AccessibilityMenuFragment();
    // Func Classes
    AccessibilityHandler accessibilityHandler = new AccessibilityHandler();
    // Specific elements
    EditText nickNameEditText;
    EditText passwordEditText;
    Button loginButton;
    TextView warningTextView;
    /**
     * Shared queue from RequestQueueSingleton, fetched on each login attempt.
     */
    RequestQueue request;
    /**
     * Assigned only after a successful login reply, in showContactList.
     */
    SharedPreferences sessionPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createGraphicElements();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout is inflated again so that a theme changed elsewhere applies; what was typed
        // so far is carried over to the new fields.
        String typedNickname = nickNameEditText.getText().toString();
        String typedPassword = passwordEditText.getText().toString();
        // Must come after the old text is read: createGraphicElements replaces nickNameEditText
        // and passwordEditText with new empty views. On first start onCreate has already built the
        // form, so empty strings are carried over.
        createGraphicElements();
        nickNameEditText.setText(typedNickname);
        passwordEditText.setText(typedPassword);
    }

    /**
     * Same sequence as the contact list screen: theme values with defaults 10, 30 and 70, setTheme
     * before setContentView, then fresh view lookups and listeners because the previous views are
     * replaced.
     */
    private void createGraphicElements() {
        sharedPreferences = getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        int selectedMainTheme = sharedPreferences.getInt("MAIN_THEME", 10);
        int selectedSecondaryTheme = sharedPreferences.getInt("SECONDARY_THEME",30);
        int selectedFontFamily = sharedPreferences.getInt("FAMILY_FONT",70);
        setTheme(accessibilityHandler.getSelectedTheme(selectedMainTheme, selectedSecondaryTheme,
                selectedFontFamily));

        // Set main activity layout
        setContentView(R.layout.activity_text_login_form);

        // Hide ActionBar
        getSupportActionBar().hide();

        accessibilityMenuImageButton = findViewById(R.id.id_accessibility_text_image_button_main);
        accessibilityMenuImageButton.setOnClickListener(this);

        loginButton = findViewById(R.id.id_login_form_button);
        loginButton.setOnClickListener(this);
        // The text fields also route clicks to onClick, but their ids match no case there, so
        // tapping them only focuses them.
        nickNameEditText = findViewById(R.id.id_login_text_field_nickname);
        nickNameEditText.setOnClickListener(this);
        passwordEditText = findViewById(R.id.id_login_text_field_password);
        passwordEditText.setOnClickListener(this);
        warningTextView = findViewById(R.id.id_login_warning_text_view);
    }

    @Override
    public void onBackPressed() {
        // Going back only closes the form; no session data is touched here.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public void onClick(View v) {
        // Only the accessibility icon and the login button have cases; other ids do nothing.
        switch (v.getId()) {
            case R.id.id_accessibility_text_image_button_main:
                accessibilityMenuIsVisible = accessibilityHandler.showAccessibilityMenu(
                        getSupportFragmentManager(), accessibilityMenuIsVisible, accessibilityMenuFragment);
                break;
            case R.id.id_login_form_button:
                validateLoginTextData();
                break;
        }
    }

    /**
     * Not implemented. Only used for fragments.
     *
     * @param uri Not implemented. Only used for fragments.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Receives the accessibility option pressed by the user.
     *
     * @param accessibilityOptionPressed Option pressed by user in the accessibility menu.
     */
    @Override
    public void getAccessibilityOptionPressed(int accessibilityOptionPressed) {
        // Theme preferences are written before refreshActivity so a restarted form reads them.
        accessibilityHandler.changeThemePreferences(accessibilityOptionPressed, sharedPreferences);
        // Refresh current Activity
        refreshActivity(accessibilityOptionPressed);
    }

    private void refreshActivity(int accesibilityOptionPressed) {
        // Option 120 opens the site map and leaves this form open underneath, after recording this
        // screen's label under "PRESENT_ACTIVITY"; other options restart the form so the new theme
        // applies.
        if(accesibilityOptionPressed != 120) {
            Intent intent = new Intent(TextLoginFormActivity.this, TextLoginFormActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            sharedPreferences.edit().putString("PRESENT_ACTIVITY","         1.1.1 Español escrito: Formulario Iniciar sesión").apply();
            Intent intent = new Intent(TextLoginFormActivity.this, SiteMapActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.up_in, R.anim.up_out);
        }
    }

    /**
     * The warning is cleared first so an old message does not linger. The && stops at the first
     * empty field: with nickname "" and password "x" only the nickname warning appears and no
     * request is sent. The log line runs right after the request is queued, before any reply.
     */
    private void validateLoginTextData() {
        warningTextView.setText("");
        String nickName = nickNameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (validateNickName(nickName) && validatePassword(password)) {
            loginUser(nickName, password);
            Log.d("OOOO", "SE CONSULTA A LA BD");
        }
    }

    private boolean validateNickName(String nickName) {
        // Only an empty string fails; a nickname of spaces passes and is sent.
        if (nickName.length() < 1) {
            warningTextView.setText("Ingresa el nombre de usuario");
            // An empty message with an icon marks the field; the wording lives in warningTextView.
            nickNameEditText.setError("",getErrorIcon());
            return false;
        }
        return true;
    }

    private boolean validatePassword(String password) {
        if(password.length() < 1) {
            warningTextView.setText("Ingresa la contraseña");
            passwordEditText.setError("",getErrorIcon());
            return false;
        }
        return true;
    }

    /**
     * Reads warningFormIconColor from the current theme, with 0 when the attribute is absent, and
     * tints the error bitmap with it through SRC_IN. setError with a Drawable needs bounds already
     * set, hence the intrinsic-size bounds.
     */
    private Drawable getErrorIcon() {
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[] { R.attr.warningFormIconColor });
        int colorNumber = typedArray.getInt(0,0);
        // Releases the styled attribute array once the single color value has been read.
        typedArray.recycle();
        Drawable errorIcon = getResources().getDrawable(R.drawable.bitmap_error_icon);
        errorIcon.setColorFilter(colorNumber, PorterDuff.Mode.SRC_IN);
        errorIcon.setBounds(0,0,errorIcon.getIntrinsicWidth(),errorIcon.getIntrinsicHeight());
        return errorIcon;
    }

    private void loginUser(String nickName, String password) {
        request = RequestQueueSingleton.getRequestQueue(getApplicationContext());

        if (request == null) {
            Log.e("VolleyRequest", "Request queue is null");
        }

        String url = "https://api.example/mobile/start_session.php";
        Log.d("LoginURL", "Login URL: " + url);
        // POSTs "nickname" and "password" as form-encoded fields; replies go to onResponse and
        // onErrorResponse on this activity.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("nickname", nickName);
                params.put("password", password);
                Log.d("LoginParams", "Nickname: " + nickName);
                return params;
            }
        };
        request.add(stringRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any network or server error shows the same wrong-credentials text.
        showErrorInfo();
        Log.d("Login Error", "Error: " + error.getMessage());
    }

    @Override
    public void onResponse(String response) {
        Log.d("LoginResponse", "Server Response: " + response);

        // Create JSONObject with the response
        try {
            JSONObject jsonResponse = new JSONObject(response);

            // Get code from the response
            String code = jsonResponse.getString("code");
            Log.d("ResponseCode", "Code: " + code);

            // "200" signs in, "404" shows the warning, any other code leaves the form unchanged.
            switch (code) {
                case "200":
                    showContactList(jsonResponse);
                    break;
                case "404":
                    showErrorInfo();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            Log.e("JSONError", "Error Parsing JSON: " + e.getMessage());
            showErrorInfo();
        }
    }

    /**
     * Old session keys are removed with commit, then the three new values are written with apply.
     * A missing "data", "userData" or field throws JSONException, which onResponse turns into the
     * warning; if "userNickname" is missing, ID_USER and NAME_USER are already written when it
     * throws.
     */
    private void showContactList(JSONObject jsonObject) throws JSONException {
        Log.d("LoginFlow", "Entering showContactList");

        // Clear SessionPreferences
        sessionPreferences = getSharedPreferences("SESSION_VALUES", Context.MODE_PRIVATE);
        Log.d("LoginFlow", "Setting session preferences");

        sessionPreferences.edit().remove("ID_USER").commit();
        sessionPreferences.edit().remove("NAME_USER").commit();
        sessionPreferences.edit().remove("NICKNAME_USER").commit();

        sessionPreferences.edit().putString("ID_USER", jsonObject.getJSONObject("data")
                .getJSONObject("userData").getString("idUser")).apply();
        sessionPreferences.edit().putString("NAME_USER",jsonObject.getJSONObject("data")
                .getJSONObject("userData").getString("userCompleteName")).apply();
        sessionPreferences.edit().putString("NICKNAME_USER",jsonObject.getJSONObject("data")
                .getJSONObject("userData").getString("userNickname")).apply();

        Log.d("LoginFlow", "Session preferences set");
        Log.d("LoginFlow", "Starting TextContactListActivity");

        // The form is not finished, so it stays below the contact list; when that screen signs out
        // and finishes, this form shows again.
        Intent intent = new Intent(TextLoginFormActivity.this, TextContactListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void showErrorInfo() {
        // Also used for network failures and unreadable replies, not only for rejected
        // credentials.
        warningTextView.setText("Usuario o contraseña incorrecta.");
    }

}
