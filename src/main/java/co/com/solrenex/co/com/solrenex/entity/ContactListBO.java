/*
 * Plain holder that pairs a user id with the id of one of that user's contacts; both stay 0 until
 * set.
 */
package co.com.solrenex.co.com.solrenex.entity;

/**
 * One entry of a user's contact list.
 */
public class ContactListBO {

    private int idUser;
    private int idContact;

    public int getIdUser() { return idUser; }
    public void setIdUser(int idUser) { this.idUser = idUser; }
    public int getIdContact() { return idContact; }
    public void setIdContact(int idContact) { this.idContact = idContact; }
}
