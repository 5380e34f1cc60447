package co.com.solrenex.util;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows a screen's contact list or chat menu when it is hidden and hides it when it is shown.
 */
public class MenusHandler {

    public void showContactsListMenuOptions(FragmentManager fragmentManager, Fragment fragment) {
        // The fragment's own isAdded() stands for visibility, so nothing is stored between calls.
        toggleFragment(fragmentManager, fragment, android.R.id.content, fragment.isAdded());
    }

    public boolean showChatMenuOptions(FragmentManager fragmentManager, boolean visible, Fragment fragment) {
        // Here the caller's flag decides, so the caller must keep the returned value.
        return toggleFragment(fragmentManager, fragment, android.R.id.content, visible);
    }

    public void showContactsListMenuOptionsSignLanguage(FragmentManager fragmentManager, Fragment fragment, FrameLayout frameLayout) {
        toggleFragment(fragmentManager, fragment, frameLayout.getId(), fragment.isAdded());
    }

    public void showChatMenuOptionsSignLanguage(FragmentManager fragmentManager, Fragment fragment, FrameLayout frameLayout) {
        toggleFragment(fragmentManager, fragment, frameLayout.getId(), fragment.isAdded());
    }

    /**
     * Adds the fragment to the container when it is not visible, else removes it. Returns the new
     * visibility.
     */
    static boolean toggleFragment(FragmentManager fragmentManager, Fragment fragment, int containerId, boolean visible) {
        // commitNow finishes before returning, so isAdded() is already right for the next tap. A
        // deferred commit would let a quick second tap add the fragment twice.
        if (visible) {
            fragmentManager.beginTransaction().remove(fragment).commitNow();
        } else {
            fragmentManager.beginTransaction().add(containerId, fragment).commitNow();
        }
        return !visible;
    }
}
