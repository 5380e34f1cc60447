/*
 * Activity that only inflates the activity_sign_chat layout, without setting a theme or hiding the
 * action bar.
 */
package co.com.solrenex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SignLanguageChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_chat);
    }
}
