package co.com.solrenex;

/**
 * Contact list menu of the sign language screens.
 */
public class SignLanguageContactListMenuFragment extends ContactListMenuFragment {

    public SignLanguageContactListMenuFragment() {
        // This is set in the constructor so it is in place before onCreateView inflates it.
        layoutResource = R.layout.fragment_sign_language_contact_list_menu;
    }
}
