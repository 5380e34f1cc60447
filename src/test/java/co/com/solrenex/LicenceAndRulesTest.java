/*
 * Checks, under Robolectric, how the licence helper generates and verifies keys and reports a
 * refused update, where the expired-licence dialog's two buttons lead, the saved-login round trip,
 * how accessibility codes pick themes and are written to preferences, and how the sign translator
 * maps a character to a drawable. The tests share the application context field and reach shared
 * preferences through it. Results that arrive later, such as toasts, dialogs and a finishing
 * activity, are polled with TestSupport.waitFor rather than read at once.
 */
package co.com.solrenex;

import static co.com.solrenex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import co.com.solrenex.util.AccessibilityHandler;
import co.com.solrenex.util.LicenciasUtils;
import co.com.solrenex.util.PersistenciaSesion;
import co.com.solrenex.util.SignLanguageTranslator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The licence utilities (kept in force: their server refuses), the saved login, and the rules of
 * the accessibility themes and the sign translator.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceAndRulesTest {

    /**
     * Robolectric's application context, passed to the helpers that store login data, read
     * preferences or show a toast.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void licencesAreGeneratedVerifiedAndTheirUpdateIsRefused() {
        LicenciasUtils licencias = new LicenciasUtils();
        // A generated key must be exactly 15 characters long, each a letter, a digit, an
        // underscore or one of the listed symbols.
        String licence = licencias.GeneradorLicencia();
        assertEquals(15, licence.length());
        assertTrue(licence.matches("[A-Za-z0-9_#$%-]+"));
        // The end date from the helper's own fechaFin is accepted. An earlier fixed date, the key
        // "0", a null key, and a date written with slashes in day-first order are each refused.
        assertTrue(licencias.verifiLicence(licence, "device", licencias.fechaFin(), "7"));
        assertFalse(licencias.verifiLicence(licence, "device", "2020-01-31", "7"));
        assertFalse(licencias.verifiLicence("0", "device", licencias.fechaFin(), "7"));
        assertFalse(licencias.verifiLicence(null, "device", licencias.fechaFin(), "7"));
        assertFalse(licencias.verifiLicence(licence, "device", "31/01/2099", "7"));

        // The update reports through a toast and not a return value, so the test polls until the
        // latest toast text matches.
        licencias.UpdateLicenseData(context);
        waitFor(() -> "No encontrado".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void expiredLicenceDialogGoesBackToTheStartOrCloses() {
        // A fully set-up activity is needed so the dialog has a window to attach to and a context
        // that can start the next screen.
        FirstMenuTextActivity activity = Robolectric.buildActivity(FirstMenuTextActivity.class).setup().get();
        new LicenciasUtils().showLicenseExpiredDialog(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button starts MainActivity, which is read back from the shadow's queue of
        // started intents.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second dialog is opened for the negative button, and the test waits until the latest
        // dialog differs from the first so the click cannot land on the dismissed one.
        new LicenciasUtils().showLicenseExpiredDialog(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button finishes the host activity instead of starting another screen.
        waitFor(activity::isFinishing);
    }

    @Test
    public void savedLoginIsKeptUntilCleared() {
        // The test begins with no saved login in this test's preferences, so the first check is
        // false.
        assertFalse(PersistenciaSesion.hasSavedLogin(context));
        PersistenciaSesion.saveLoginData(context, "ana", "clave1234", "device-1");
        assertTrue(PersistenciaSesion.hasSavedLogin(context));
        // Saved login data comes back as a map, and the device id is stored under the key
        // "device_id".
        assertEquals("device-1", PersistenciaSesion.getSavedLoginData(context).get("device_id"));
        PersistenciaSesion.clearLoginData(context);
        assertFalse(PersistenciaSesion.hasSavedLogin(context));
    }

    @Test
    public void accessibilityOptionsPickAndSaveTheirThemes() {
        // The arguments are a main, a secondary and a font code. Main codes 10, 11, 12 and 13 pick
        // the default, high contrast, grey scale and dark themes.
        AccessibilityHandler handler = new AccessibilityHandler();
        assertEquals(R.style.AppTheme, handler.getSelectedTheme(10, 30, 70));
        assertEquals(R.style.AppTheme_HighContrast, handler.getSelectedTheme(11, 30, 70));
        assertEquals(R.style.AppTheme_GreyScale, handler.getSelectedTheme(12, 30, 70));
        assertEquals(R.style.AppTheme_Dark, handler.getSelectedTheme(13, 30, 70));
        // With main code 13, secondary code 31 gives the negative theme in place of the dark one.
        assertEquals(R.style.AppTheme_Negative, handler.getSelectedTheme(13, 31, 70));

        SharedPreferences values = context.getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        // Each code goes to its own key: 12 is written to MAIN_THEME and 31 to SECONDARY_THEME,
        // while 120 changes neither of the two keys.
        handler.changeThemePreferences(12, values);
        handler.changeThemePreferences(31, values);
        handler.changeThemePreferences(120, values);
        assertEquals(12, values.getInt("MAIN_THEME", 0));
        assertEquals(31, values.getInt("SECONDARY_THEME", 0));
        // Code 10 resets all three values: MAIN_THEME to 10, SECONDARY_THEME to 30 and FAMILY_FONT
        // to 70.
        handler.changeThemePreferences(10, values);
        assertEquals(10, values.getInt("MAIN_THEME", 0));
        assertEquals(30, values.getInt("SECONDARY_THEME", 0));
        assertEquals(70, values.getInt("FAMILY_FONT", 0));
    }

    @Test
    public void translatorFoldsCaseAndAccentsButKeepsEnye() {
        SignLanguageTranslator translator = new SignLanguageTranslator();
        // Case is folded, so "A" and "á" both give the plain a sign, while "Ñ" keeps its own sign
        // apart from "n".
        assertEquals(R.drawable.sc_a, translator.getDrawableResource("A"));
        assertEquals(R.drawable.sc_a, translator.getDrawableResource("á"));
        assertEquals(R.drawable.sc_ni, translator.getDrawableResource("Ñ"));
        assertEquals(R.drawable.sc_n, translator.getDrawableResource("n"));
        assertEquals(R.drawable.sc_7, translator.getDrawableResource("7"));
        // A space has its own view. An unknown symbol and any string longer than one character
        // fall back to the same default drawable.
        assertEquals(R.drawable.space_character_view, translator.getDrawableResource(" "));
        assertEquals(R.drawable.default_character_view_2, translator.getDrawableResource("?"));
        assertEquals(R.drawable.default_character_view_2, translator.getDrawableResource("ab"));
    }
}
