/*
 * Shows the signed-in user's contacts and routes to the screens reached from them. onCreate reads
 * "SESSION_VALUES" and closes the screen when no user id is stored; otherwise it builds the themed
 * layout and posts the user id to the contact-list endpoint. Volley hands the reply to onResponse,
 * which on code "200" turns the "userContacts" array into UserBO items for a ContactItemAdapter.
 * Tapping an item stores that contact's JSON under "SELECTED_CONTACT" and opens the chat screen.
 * The accessibility and contact-list menus report back through getAccessibilityOptionPressed and
 * getContactListMenuOptionPressed, and onResume rebuilds the layout and requests the list again.
 */
package co.com.solrenex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.com.solrenex.co.com.solrenex.adapter.ContactItemAdapter;
import co.com.solrenex.co.com.solrenex.entity.UserBO;
import co.com.solrenex.util.AccessibilityHandler;
import co.com.solrenex.util.IContactsListConnection;
import co.com.solrenex.util.IGeneralInterface;
import co.com.solrenex.util.MenusHandler;
import co.com.solrenex.util.RequestQueueSingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextContactListActivity extends AppCompatActivity implements IGeneralInterface,
        IContactsListConnection, Response.Listener<String>,
       Response.ErrorListener {

    // General elements
    ImageButton accessibilityMenuImageButton;
    /**
     * "VALUES" preferences, assigned in createGraphicElements and later used by
     * getAccessibilityOptionPressed to store the new theme choice.
     */
    SharedPreferences sharedPreferences;
    /**
     * Tracks whether the accessibility menu is shown; it is replaced by the value
     * showAccessibilityMenu returns, so each press of the icon toggles it.
     */
    private boolean accessibilityMenuIsVisible = false;
    // Fragments
    AccessibilityMenuFragment accessibilityMenuFragment = new AccessibilityMenuFragment();
    // Func Classes
    AccessibilityHandler accessibilityHandler = new AccessibilityHandler();
    MenusHandler menusHandler = new MenusHandler();

    // ActionBar Elements. Contatc List menu -> ActionBar
    TextView headerTextView;
    ImageButton contactsListMenuOptionsImageButton;
    private boolean contactListMenuOptionsIsVisible = false;
    ContactListMenuFragment contactsListMenuFragment = new ContactListMenuFragment();
    /**
     * Filled by verifyActiveSession before createGraphicElements copies it into the header, so it
     * stays empty only if no session name was read.
     */
    private String headerUserName = "";
    /**
     * Assigned in verifyActiveSession; addContactList and logoutOption both read it, so
     * verifyActiveSession has to run before either of them.
     */
    private SharedPreferences sessionData;
    /**
     * Assigned only when a contact is tapped, right before the selection is written.
     */
    private SharedPreferences contactInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TextContactListActivity", "Activity Created");
        // Runs before the layout is built so that sessionData exists for addContactList and the
        // header name is known when createGraphicElements sets it.
        verifyActiveSession();
        // Without a session the screen has already been closed
        if (isFinishing()) {
            return;
        }
        createGraphicElements();
        addContactList();
    }

    @Override
    protected void onResume() {
        // Inflates the layout again and re-requests the list, so a theme changed on another screen
        // and contacts added elsewhere both show when the screen returns.
        createGraphicElements();
        addContactList();
        super.onResume();
    }

    /**
     * setTheme is called before setContentView so the new views inflate with the chosen theme;
     * every view reference and listener is looked up again because setContentView replaces the
     * previous views.
     */
    private void createGraphicElements() {

        // Get selected themes from SharedPreferences and verify
        sharedPreferences = getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        // Defaults 10, 30 and 70 are used when no theme choice has been saved yet; the three
        // values go to getSelectedTheme unchanged.
        int selectedMainTheme = sharedPreferences.getInt("MAIN_THEME", 10);
        int selectedSecondaryTheme = sharedPreferences.getInt("SECONDARY_THEME",30);
        int selectedFontFamily = sharedPreferences.getInt("FAMILY_FONT",70);
        setTheme(accessibilityHandler.getSelectedTheme(selectedMainTheme, selectedSecondaryTheme,
                selectedFontFamily));

        // Set main activity layout
        setContentView(R.layout.activity_text_contact_list);

        // Hide actionBar
        getSupportActionBar().hide();

        // Accessibility menu icon
        accessibilityMenuImageButton = findViewById(R.id.id_accessibility_text_image_button_main);
        accessibilityMenuImageButton.setOnClickListener(this);
        // Contatc List ActionBar elements
        contactsListMenuOptionsImageButton = findViewById(R.id.id_contact_list_menu_options_button);
        contactsListMenuOptionsImageButton.setOnClickListener(this);
        headerTextView = findViewById(R.id.id_main_text_header_text_view_user_name);
        headerTextView.setText(headerUserName);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the view id; clicks from any other view match no case and do nothing.
        switch (v.getId()) {
            case R.id.id_accessibility_text_image_button_main:
                accessibilityMenuIsVisible = accessibilityHandler.showAccessibilityMenu(
                        getSupportFragmentManager(), accessibilityMenuIsVisible, accessibilityMenuFragment);
                break;
            case R.id.id_contact_list_menu_options_button:
                menusHandler.showContactsListMenuOptions(getSupportFragmentManager(),
                        contactsListMenuFragment);
                break;
        }
    }

    /**
     * Receives the accessibility option pressed by the user.
     *
     * @param accessibilityOptionPressed Option pressed by user in the accessibility menu.
     */
    @Override
    public void getAccessibilityOptionPressed(int accessibilityOptionPressed) {
        // The preference is written before refreshActivity so that the restarted screen reads the
        // new theme values in createGraphicElements.
        accessibilityHandler.changeThemePreferences(accessibilityOptionPressed, sharedPreferences);
        // Refresh current Activity
        refreshActivity(accessibilityOptionPressed);
    }

    private void refreshActivity(int accesibilityOptionPressed) {
        // Option 120 opens the site map instead of reloading, storing under "PRESENT_ACTIVITY" the
        // label of this screen; this screen is not finished in that branch, so it remains
        // underneath. Any other option restarts this activity so the theme takes effect.
        if(accesibilityOptionPressed != 120) {
            Intent intent = new Intent(TextContactListActivity.this, TextContactListActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            sharedPreferences.edit().putString("PRESENT_ACTIVITY","             1.1.1.1 Español escrito: Menú de contactos").apply();
            Intent intent = new Intent(TextContactListActivity.this, SiteMapActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.up_in, R.anim.up_out);
        }
    }

    /**
     * Receives the contact list menu option pressed by the user and execute some action
     * @param option Contact list menu option pressed by an user.
     */
    @Override
    public void getContactListMenuOptionPressed(int option) {
        // Codes 1201, 1202 and 1203 map to edit profile, add contact and logout; any other code is
        // ignored.
        switch (option) {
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

    /**
     * Closes this list after opening the editor, so returning requires the next screen to start
     * the list again.
     */
    private void editProfileOption() {
        Intent intent = new Intent(TextContactListActivity.this, EditProfileActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void addContactOption() {
        Intent intent = new Intent(TextContactListActivity.this, AddContactActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Each key is removed with a synchronous commit, so the session is gone from storage before
     * finish() returns control; the list screen then closes with a rightward transition.
     */
    private void logoutOption() {
        sessionData.edit().remove("ID_USER").commit();
        sessionData.edit().remove("NAME_USER").commit();
        sessionData.edit().remove("NICKNAME_USER").commit();
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public void onBackPressed() {
        // Leaving with the back button signs the user out, not just closes the screen.
        logoutOption();
    }

    /**
     * "0000" is the fallback for a missing ID_USER: with no stored id, getString returns "0000",
     * logoutOption finishes the activity and onCreate stops before building the layout. With an id
     * but no NAME_USER, the header shows "NO".
     */
    private void verifyActiveSession() {
        sessionData = getSharedPreferences("SESSION_VALUES", Context.MODE_PRIVATE);
        String idUser_session = sessionData.getString("ID_USER", "0000");
        String completeName_session = sessionData.getString("NAME_USER", "NO");

        if (idUser_session.equals("0000")) {
            logoutOption();
        } else {
            headerUserName = completeName_session;
        }
    }

    /**
     * Reads the user id again at request time and posts it as the single form field "idUser"; the
     * activity is passed as both success and error listener, so replies arrive in onResponse or
     * onErrorResponse.
     */
    private void addContactList() {
        String idUser_session = sessionData.getString("ID_USER", "0000");
        RequestQueue request = RequestQueueSingleton.getRequestQueue(getApplicationContext());
        String url = "https://api.example/mobile/get_contact_list.php";
        // Anonymous subclass supplies the form-encoded content type and the parameter map that
        // Volley encodes into the POST body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idUser", idUser_session);
                return params;
            }
        };
        request.add(stringRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network or server failures only show a toast; the list view keeps whatever it showed
        // before.
        Toast.makeText(getApplicationContext(), "Ha ocurrido un error. Por favor intente más tarde", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(String response) {
        // Create JSONObject with the response
        try {
            // A reply that is not valid JSON or has no "code" throws JSONException and shows the
            // same toast; any code other than "200" is silently ignored.
            JSONObject jsonResponse = new JSONObject(response);
            // Get code from the response
            switch (jsonResponse.getString("code")) {
                case "200":
                    showContactList(jsonResponse);
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Ha ocurrido un error. Por favor intente más tarde", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An empty "userContacts" array is only logged, leaving the list view without a new adapter.
     * Each element needs "contactName", "idContact" and "profilePicture"; idContact arrives as a
     * string and is parsed, for example "12" becomes 12.
     */
    private void showContactList(JSONObject jsonObject) throws JSONException {
        JSONArray contactsArray = jsonObject.getJSONArray("userContacts");
        if(contactsArray.length() == 0) {
            Log.d("INFO", "No tiene contactos");
        }
        else {
            UserBO[] contactList = new UserBO[contactsArray.length()];
            JSONObject auxContact;
            for (int i=0; i<contactsArray.length(); i++) {
                // Each array entry is expected to be a JSON object; the cast fails otherwise.
                auxContact = (JSONObject) contactsArray.get(i);
                contactList[i] = new UserBO();
                contactList[i].setCompleteName(auxContact.getString("contactName"));
                contactList[i].setId(Integer.parseInt(auxContact.getString("idContact")));
                contactList[i].setBase64profilePicture(auxContact.getString("profilePicture"));
            }
            ContactItemAdapter adapter = new ContactItemAdapter(TextContactListActivity.this,
                    R.layout.contact_item_layout, contactList);
            ListView contactListView = findViewById(R.id.id_list_view_contact_list);
            contactListView.setAdapter(adapter);
            // The tapped position indexes contactsArray directly, which works because contactList
            // was filled in the same order as the array.
            contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    contactInformation = getSharedPreferences("CONTACT_VALUES", Context.MODE_PRIVATE);
                    // The previous selection is removed with commit before the new one is written,
                    // so the stored value is always the latest tap.
                    contactInformation.edit().remove("SELECTED_CONTACT").commit();
                    try {
                        // Stores the raw JSON text of the tapped contact, with every field the
                        // server sent for it, for the chat screen to read.
                        contactInformation.edit().putString("SELECTED_CONTACT", contactsArray.get(position).toString()).apply();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(TextContactListActivity.this, TextChatActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            });
            // Gives screen readers a label for the whole list.
            contactListView.setContentDescription("Contactos");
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
}
