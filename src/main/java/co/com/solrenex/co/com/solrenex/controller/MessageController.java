/*
 * Builds MessageBO objects from caller values and forwards them to a new MessageDAO on each call,
 * so sending and listing go straight through to the DAO's HTTP requests with no state kept here.
 */
package co.com.solrenex.co.com.solrenex.controller;

import co.com.solrenex.co.com.solrenex.dao.MessageDAO;
import co.com.solrenex.co.com.solrenex.entity.MessageBO;

import java.util.List;

public class MessageController {

    public boolean insertMessage(String  text, int user_id_sender, int user_id_receiver ){
        MessageBO messageBO = new MessageBO();
        messageBO.setText( text );
        messageBO.setUserIdSender( user_id_sender );
        messageBO.setUserIdReceiver( user_id_receiver );
        MessageDAO messageDAO = new MessageDAO();
        return messageDAO.insertMessage( messageBO );
    }

    public List<MessageBO> listMessages( int idUser, int idContact ){
        MessageDAO messageDAO = new MessageDAO();
        return messageDAO.listMessages( idUser, idContact );
    }
}
