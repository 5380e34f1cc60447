package co.com.solrenex.util;

/**
 * Host of a contact list menu: 1201 edit profile, 1202 add contact, 1203 log out.
 */
public interface IContactsListConnection {

    /**
     * ContactListMenuFragment calls this once per click; log out is also its fallback code.
     */
    void getContactListMenuOptionPressed(int option);
}
