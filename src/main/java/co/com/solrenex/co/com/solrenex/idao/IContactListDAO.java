/*
 * Contract for inserting, listing and deleting contact-list entries; the listing returns the
 * contacts of one user id as UserBO records.
 */
package co.com.solrenex.co.com.solrenex.idao;

import co.com.solrenex.co.com.solrenex.entity.ContactListBO;
import co.com.solrenex.co.com.solrenex.entity.UserBO;

public interface IContactListDAO {

    boolean insertContactList(ContactListBO contactListBO);

    UserBO[] getContactListByIdUer(int idUser);

    boolean deleteContactList(ContactListBO contactListBO);
}
