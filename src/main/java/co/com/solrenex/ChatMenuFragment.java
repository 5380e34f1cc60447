package co.com.solrenex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import co.com.solrenex.util.IChatMenuConnection;

/**
 * Chat menu: each row reports its option code to the host activity: 1101 contact profile, 1102
 * log out.
 */
public class ChatMenuFragment extends Fragment implements View.OnClickListener {

    // The sign language menu shows the same rows in its own layout
    int layoutResource = R.layout.fragment_chat_menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A subclass constructor sets layoutResource before onCreateView runs, and both row ids
        // must exist in whichever layout it names.
        View returnView = inflater.inflate(layoutResource, container, false);
        returnView.findViewById(R.id.id_contact_profile_item_layout).setOnClickListener(this);
        returnView.findViewById(R.id.id_logout_item_layout).setOnClickListener(this);
        return returnView;
    }

    /**
     * Any row other than the contact profile reports 1102. The host activity must implement
     * IChatMenuConnection, or the cast throws.
     */
    @Override
    public void onClick(View v) {
        ((IChatMenuConnection) getActivity()).getMenuChatOptionPressed(
                v.getId() == R.id.id_contact_profile_item_layout ? 1101 : 1102);
    }
}
