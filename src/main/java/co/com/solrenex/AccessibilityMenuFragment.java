package co.com.solrenex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import co.com.solrenex.util.IAccessibilityMenuConnection;

/**
 * Accessibility menu of the written Spanish screens. Each row reports its option code to the host
 * activity: reset 10, high contrast 11, grey scale 12, dark mode 13, negative colors 31, site map
 * 120; help opens the help page.
 */
public class AccessibilityMenuFragment extends Fragment implements View.OnClickListener {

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
        switch (v.getId()) {
            case R.id.id_high_contrast_accessibility_item_layout:
                changeTo(11);
                break;
            case R.id.id_grey_scale_accessibility_item_layout:
                changeTo(12);
                break;
            case R.id.id_dark_mode_accessibility_item_layout:
                changeTo(13);
                break;
            case R.id.id_negative_colors_accessibility_item_layout:
                changeTo(31);
                break;
            case R.id.id_reset_accesibility_item_layout:
                changeTo(10);
                break;
            case R.id.id_site_map_item_layout:
                changeTo(120);
                break;
            case R.id.id_help_item_layout:
                startActivity(new Intent(getActivity(), WebViewHelpActivity.class));
                break;
        }
    }

    private void changeTo(int optionType) {
        ((IAccessibilityMenuConnection) getActivity()).getAccessibilityOptionPressed(optionType);
    }
}
