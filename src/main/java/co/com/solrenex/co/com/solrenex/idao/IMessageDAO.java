/*
 * Contract for saving and updating messages and for listing those exchanged between one user and
 * one contact.
 */
package co.com.solrenex.co.com.solrenex.idao;

import co.com.solrenex.co.com.solrenex.entity.MessageBO;

import java.util.List;

public interface IMessageDAO {

    boolean insertMessage(MessageBO messageBO);

    boolean updateMessage(MessageBO messageBO);

    List<MessageBO> listMessages(int idUser, int idContact);
}
