/*
 * Builds a ContactListBO from a user id and a contact id, passes it to a new ContactListDAO, and
 * returns that DAO's success flag unchanged.
 */
package co.com.solrenex.co.com.solrenex.controller;

import co.com.solrenex.co.com.solrenex.dao.ContactListDAO;
import co.com.solrenex.co.com.solrenex.entity.ContactListBO;

public class ContactListController {

    public boolean insertContactList( int idUser, int idContact ){
        ContactListBO contactListBO = new ContactListBO();
        contactListBO.setIdUser( idUser );
        contactListBO.setIdContact( idContact );
        ContactListDAO contactListDAO = new ContactListDAO();
        return contactListDAO.insertContactList( contactListBO );
    }
}
