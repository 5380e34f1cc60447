/*
 * Inflates the written Spanish accessibility menu and makes this fragment the click listener of
 * each of its seven rows. The site map row is answered here with option 120, and every other row
 * goes to the inherited onClick.
 */
package co.com.solrenex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.com.solrenex.util.IAccessibilityMenuConnection;

/**
 * Accessibility menu of the written Spanish screens: the rows of the sign language menu plus the
 * site map, option 120.
 */
public class AccessibilityMenuFragment extends AccessibilityMenuFragmentSign {

    /**
     * Each id must exist in the inflated layout; otherwise findViewById returns null and wiring
     * the listener throws.
     */
    private static final int[] ITEMS = {
            R.id.id_high_contrast_accessibility_item_layout, R.id.id_grey_scale_accessibility_item_layout,
            R.id.id_dark_mode_accessibility_item_layout, R.id.id_negative_colors_accessibility_item_layout,
            R.id.id_reset_accesibility_item_layout, R.id.id_site_map_item_layout, R.id.id_help_item_layout
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.fragment_accessibility_menu, container, false);
        for (int item : ITEMS) {
            returnView.findViewById(item).setOnClickListener(this);
        }
        return returnView;
    }

    @Override
    public void onClick(View v) {
        // The host activity must implement IAccessibilityMenuConnection, or this cast throws
        // ClassCastException.
        if (v.getId() == R.id.id_site_map_item_layout) {
            ((IAccessibilityMenuConnection) getActivity()).getAccessibilityOptionPressed(120);
        } else {
            super.onClick(v);
        }
    }
}
