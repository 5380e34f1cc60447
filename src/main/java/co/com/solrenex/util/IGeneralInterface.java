package co.com.solrenex.util;

import android.net.Uri;
import android.view.View;

/**
 * Written Spanish screens: click listener of their own views and host of the accessibility menu.
 */
public interface IGeneralInterface extends View.OnClickListener, IAccessibilityMenuConnection {

    /**
     * Hosts must implement this as well as onClick and getAccessibilityOptionPressed.
     */
    void onFragmentInteraction(Uri uri);
}
