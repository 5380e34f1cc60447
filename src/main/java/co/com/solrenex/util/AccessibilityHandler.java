package co.com.solrenex.util;

import android.content.SharedPreferences;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.com.solrenex.R;

/**
 * Accessibility settings kept in the "VALUES" preferences: MAIN_THEME (10 default, 11 high
 * contrast, 12 grey scale, 13 dark mode), SECONDARY_THEME (30 normal, 31 negative colours) and
 * FAMILY_FONT (70 default), and the accessibility menus that change them.
 */
public class AccessibilityHandler {

    public int getSelectedTheme(int mainTheme, int secondaryTheme, int fontFamily) {
        // Negative colours apply over any main theme
        if (secondaryTheme == 31) {
            return R.style.AppTheme_Negative;
        }
        // Unknown main themes, 10 included, fall back to AppTheme.
        switch (mainTheme) {
            case 11:
                return R.style.AppTheme_HighContrast;
            case 12:
                return R.style.AppTheme_GreyScale;
            case 13:
                return R.style.AppTheme_Dark;
            default:
                return R.style.AppTheme;
        }
    }

    /**
     * Saves the option pressed in the accessibility menu; 120 (site map) changes nothing.
     */
    public void changeThemePreferences(int option, SharedPreferences sharedPreferences) {
        // Codes that match no case write nothing, yet the empty edit is still applied.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        switch (option) {
            case 10:
                // 10 resets all three settings, which turns negative colours off as well.
                editor.putInt("MAIN_THEME", 10).putInt("SECONDARY_THEME", 30).putInt("FAMILY_FONT", 70);
                break;
            case 11:
            case 12:
            case 13:
                // A main theme leaves SECONDARY_THEME as it is, so negative colours stay over it.
                editor.putInt("MAIN_THEME", option);
                break;
            case 31:
                // No option writes 30; only the reset brings it back.
                editor.putInt("SECONDARY_THEME", 31);
                break;
        }
        editor.apply();
    }

    /**
     * Shows the written Spanish accessibility menu over the screen when it is hidden and hides it
     * when it is shown. Returns the new visibility.
     */
    public boolean showAccessibilityMenu(FragmentManager fragmentManager, boolean visible, Fragment fragment) {
        // The caller keeps the flag and must store the returned value. Otherwise the next call
        // adds an already added fragment, which FragmentManager refuses with an exception.
        return MenusHandler.toggleFragment(fragmentManager, fragment, android.R.id.content, visible);
    }

    /**
     * The same for the sign language menu, inside the screen's menus FrameLayout.
     */
    public boolean showAccessibilityMenuSign(FragmentManager fragmentManager, Fragment fragment, FrameLayout frameLayout) {
        // Here the fragment's own isAdded() is the visibility, so the caller keeps no flag.
        return MenusHandler.toggleFragment(fragmentManager, fragment, frameLayout.getId(), fragment.isAdded());
    }
}
