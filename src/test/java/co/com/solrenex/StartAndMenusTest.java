/*
 * Builds the start screen, both first menus, the site map and the help page, clicks their buttons,
 * and checks the screens they start, their dialogs and the theme values in the VALUES preferences.
 * On setup, MainActivity runs a device check that shows a dialog. With no ANDROID_ID set the
 * dialog exists right after setup, and with one set the test must poll for it. Accessibility items
 * write a theme code and restart the screen, and the restarted screen's theme is then read back.
 * assertMenuOpensBelow checks that a menu is laid out under the button that opened it.
 */
package co.com.solrenex;

import static co.com.solrenex.TestSupport.nextStarted;
import static co.com.solrenex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start screen, its demo-version check, the accessibility menus, the site map and the help page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndMenusTest {

    /**
     * The same preferences the accessibility handler writes, read back to check the saved theme
     * codes.
     */
    private final SharedPreferences values =
            RuntimeEnvironment.getApplication().getSharedPreferences("VALUES", Context.MODE_PRIVATE);

    @Test
    public void startShowsBothChoicesAndTheLicenceServerRefusesTheDevice() {
        // A device id is set so the check goes past the missing-id case.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Both choice buttons start their menus while the device check is still pending.
        activity.findViewById(R.id.main_activity_text_button).performClick();
        assertEquals(FirstMenuTextActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.main_activity_sign_language_button).performClick();
        assertEquals(FirstMenuSignLanguage.class.getName(), nextStarted(activity).getComponent().getClassName());

        // The refusal dialog arrives later, so the test polls for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Dispositivo no autorizado", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the refusal finishes the start screen.
        waitFor(activity::isFinishing);
    }

    @Test
    public void withoutADeviceIdTheCheckStopsBeforeTheServer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No wait is needed here because the dialog is already shown when setup ends.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No se pudo obtener el ID del dispositivo", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void textAccessibilityMenuTogglesAndAThemeSurvivesTheRestart() {
        FirstMenuTextActivity activity = Robolectric.buildActivity(FirstMenuTextActivity.class).setup().get();
        View button = activity.findViewById(R.id.id_accessibility_text_image_button_main);
        button.performClick();
        // The first tap adds the menu to the view tree, and the next tap removes it.
        assertNotNull(activity.findViewById(R.id.id_site_map_item_layout));
        assertMenuOpensBelow(button, (View) activity.findViewById(R.id.id_site_map_item_layout).getParent());
        activity.findViewById(R.id.id_accessibility_text_image_button_main).performClick();
        assertNull(activity.findViewById(R.id.id_site_map_item_layout));

        activity.findViewById(R.id.id_accessibility_text_image_button_main).performClick();
        // High contrast writes 11 to MAIN_THEME, then finishes the screen and starts it again.
        activity.findViewById(R.id.id_high_contrast_accessibility_item_layout).performClick();
        assertEquals(11, values.getInt("MAIN_THEME", 0));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        FirstMenuTextActivity restarted = Robolectric.buildActivity(FirstMenuTextActivity.class, restart).setup().get();
        TypedValue iconColor = new TypedValue();
        restarted.getTheme().resolveAttribute(R.attr.warningFormIconColor, iconColor, true);
        // Under the high contrast theme the warning icon colour resolves to opaque black.
        assertEquals(0xFF000000, iconColor.data);

        restarted.findViewById(R.id.id_accessibility_text_image_button_main).performClick();
        // The help item starts the help page while leaving the menu in place, so the reset item
        // can still be clicked.
        restarted.findViewById(R.id.id_help_item_layout).performClick();
        assertEquals(WebViewHelpActivity.class.getName(), nextStarted(restarted).getComponent().getClassName());
        restarted.findViewById(R.id.id_reset_accesibility_item_layout).performClick();
        // Reset puts MAIN_THEME back to 10 and SECONDARY_THEME back to 30.
        assertEquals(10, values.getInt("MAIN_THEME", 0));
        assertEquals(30, values.getInt("SECONDARY_THEME", 0));
    }

    @Test
    public void siteMapMarksTheScreenItWasOpenedFrom() {
        FirstMenuTextActivity menu = Robolectric.buildActivity(FirstMenuTextActivity.class).setup().get();
        menu.findViewById(R.id.id_accessibility_text_image_button_main).performClick();
        menu.findViewById(R.id.id_site_map_item_layout).performClick();
        // Opening the site map keeps the menu screen running.
        assertFalse(menu.isFinishing());
        Intent siteMapIntent = nextStarted(menu);

        // The site map reads from its intent which screen opened it.
        SiteMapActivity siteMap = Robolectric.buildActivity(SiteMapActivity.class, siteMapIntent).setup().get();
        ViewGroup items = siteMap.findViewById(R.id.id_items_layout_linear_layout);
        assertEquals(9, items.getChildCount());
        // Of the 9 items, only index 1, the written Spanish menu, carries the arrow and the bold
        // face.
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = (TextView) items.getChildAt(i);
            boolean current = i == 1;
            assertEquals(current, item.getText().toString().startsWith("➤      1.1 Español escrito"));
            assertEquals(current, item.getTypeface().getStyle() == Typeface.BOLD);
        }
    }

    @Test
    public void signAccessibilityMenuShowsInTheScreensFrame() {
        FirstMenuSignLanguage activity = Robolectric.buildActivity(FirstMenuSignLanguage.class).setup().get();
        // The sign menu puts its accessibility menu inside this frame rather than in the screen's
        // own layout.
        FrameLayout menus = activity.findViewById(R.id.id_frame_layout_container_sign_language_profile);
        View button = activity.findViewById(R.id.id_accessibility_text_image_button_main);
        button.performClick();
        assertNotNull(menus.findViewById(R.id.id_dark_mode_accessibility_item_layout));
        assertMenuOpensBelow(button, menus.getChildAt(0));
        activity.findViewById(R.id.id_accessibility_text_image_button_main).performClick();
        assertEquals(0, menus.getChildCount());

        activity.findViewById(R.id.id_accessibility_text_image_button_main).performClick();
        // Negative colours writes 31 to SECONDARY_THEME, then restarts the same screen and
        // finishes the old one.
        menus.findViewById(R.id.id_negative_colors_accessibility_item_layout).performClick();
        assertEquals(31, values.getInt("SECONDARY_THEME", 0));
        assertEquals(FirstMenuSignLanguage.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    // The menu is laid out below its button, so a second tap still reaches the button
    private static void assertMenuOpensBelow(View button, View menu) {
        // Idling lets layout run before positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] buttonAt = new int[2];
        int[] menuAt = new int[2];
        button.getLocationInWindow(buttonAt);
        menu.getLocationInWindow(menuAt);
        // A height above zero shows the menu was laid out, and its top must sit at or below the
        // button's bottom edge.
        assertTrue(menu.getHeight() > 0 && menuAt[1] >= buttonAt[1] + button.getHeight());
    }

    @Test
    public void signFirstMenuOpensTheLoginAndSignUpFields() {
        FirstMenuSignLanguage activity = Robolectric.buildActivity(FirstMenuSignLanguage.class).setup().get();
        activity.findViewById(R.id.first_menu_sign_language_login_button).performClick();
        assertEquals("LoginForm.Nickname", nextStarted(activity).getStringExtra("inputCode"));
        activity.findViewById(R.id.first_menu_sign_language_registration_button).performClick();
        Intent signUp = nextStarted(activity);
        assertEquals("SignInForm.CompleteName", signUp.getStringExtra("inputCode"));
        // Sign-up begins with an empty JSON object because no values have been collected yet.
        assertEquals("{}", signUp.getStringExtra("dataJsonString"));
    }

    @Test
    public void helpPageLoadsTheHelpSite() {
        WebViewHelpActivity activity = Robolectric.buildActivity(WebViewHelpActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.idMainWebView);
        // The help page loads its fixed address into the WebView when it is set up.
        assertEquals("https://app-help.example/", shadowOf(webView).getLastLoadedUrl());
    }
}
