package co.com.solrenex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import co.com.solrenex.util.IContactsListConnection;

/**
 * Contact list menu: each row reports its option code to the host activity: 1201 edit profile,
 * 1202 add contact, 1203 log out.
 */
public class ContactListMenuFragment extends Fragment implements View.OnClickListener {

    // The sign language menu shows the same rows in its own layout
    int layoutResource = R.layout.fragment_contact_list_menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A subclass constructor may swap the layout before this runs, but all three row ids must
        // exist in it.
        View returnView = inflater.inflate(layoutResource, container, false);
        returnView.findViewById(R.id.id_edit_profile_item_layout).setOnClickListener(this);
        returnView.findViewById(R.id.id_add_contact_item_layout).setOnClickListener(this);
        returnView.findViewById(R.id.id_logout_item_layout).setOnClickListener(this);
        return returnView;
    }

    /**
     * The host activity must implement IContactsListConnection, or the cast throws.
     */
    @Override
    public void onClick(View v) {
        // The log out row, and any other view wired to this listener, falls through to 1203.
        int option = 1203;
        switch (v.getId()) {
            case R.id.id_edit_profile_item_layout:
                option = 1201;
                break;
            case R.id.id_add_contact_item_layout:
                option = 1202;
                break;
        }
        ((IContactsListConnection) getActivity()).getContactListMenuOptionPressed(option);
    }
}
