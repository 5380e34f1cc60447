package co.com.solrenex;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

// WebView to navigate the help webpage.
public class WebViewHelpActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // We set the content view to display a webpage
        setContentView(R.layout.activity_web_view_help);
        // We disable the actionBar
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, which would make this
        // call throw.
        actionBar.hide();

        // Instance to the webView
        webView = findViewById(R.id.idMainWebView);
        // Enable JavaScript for the page
        webView.getSettings().setJavaScriptEnabled(true);
        // We load the webpage
        webView.loadUrl("https://app-help.example/");
    }
}
