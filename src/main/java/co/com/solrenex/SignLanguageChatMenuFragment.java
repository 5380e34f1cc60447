package co.com.solrenex;

/**
 * Chat menu of the sign language screens.
 */
public class SignLanguageChatMenuFragment extends ChatMenuFragment {

    public SignLanguageChatMenuFragment() {
        // This is set in the constructor so it is in place before onCreateView inflates it.
        layoutResource = R.layout.fragment_sign_language_chat_menu;
    }
}
