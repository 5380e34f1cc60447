/*
 * Robolectric tests that drive the user, contact-list and message controllers, the two DAOs and
 * the socket manager against the server. They check both successful calls and the exact results
 * returned when the server refuses. Users and nicknames come from TestSupport's newUser and
 * unique, so each test works on its own accounts. The socket test opens a second raw Socket.IO
 * client as the contact's device. It polls with waitFor because registration, delivery and
 * reconnection complete asynchronously.
 */
package co.com.solrenex;

import static co.com.solrenex.TestSupport.PASSWORD;
import static co.com.solrenex.TestSupport.newUser;
import static co.com.solrenex.TestSupport.unique;
import static co.com.solrenex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.com.solrenex.co.com.solrenex.controller.ContactListController;
import co.com.solrenex.co.com.solrenex.controller.MessageController;
import co.com.solrenex.co.com.solrenex.controller.UserController;
import co.com.solrenex.co.com.solrenex.dao.ContactListDAO;
import co.com.solrenex.co.com.solrenex.dao.UserDAO;
import co.com.solrenex.co.com.solrenex.entity.MessageBO;
import co.com.solrenex.co.com.solrenex.entity.UserBO;
import co.com.solrenex.util.SocketManager;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The controllers, DAOs and socket manager that no screen calls, against the stub server, with the
 * server's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void userControllerCreatesLogsInAndRenamesAndReportsRefusals() {
        String nickname = unique("ctrl");
        UserController controller = new UserController();
        assertTrue(controller.insertUser("Gema Vidal", nickname, PASSWORD));
        // A second sign-up with the same nickname must be refused, so nicknames are unique on the
        // server.
        assertFalse(controller.insertUser("Otra Gema", nickname, PASSWORD));
        UserBO user = controller.getUserByUsernameAndPassword(nickname, PASSWORD);
        assertEquals(nickname, user.getUniqueUsername());
        // A wrong password yields the empty UserBO with id 0 rather than an exception.
        assertEquals(0, controller.getUserByUsernameAndPassword(nickname, "otra").getId());

        assertTrue(controller.updateUser(user.getId(), "Gema Vidal Ruiz", nickname, ""));
        assertEquals("Gema Vidal Ruiz", controller.getUserByUsernameAndPassword(nickname, PASSWORD).getCompleteName());
        // An id with no user behind it must make updateUser report false.
        assertFalse(controller.updateUser(999999, "Nadie Nunca", "nadie", ""));
        // A new user has no picture, so the decoded bitmap must be null.
        assertNull(new UserDAO().getUserProfilePicture("" + user.getId()).getProfilePictureBitmap());
    }

    @Test
    public void contactListDaoAddsListsAndBlocksWithTheServersCodes() {
        UserBO user = newUser("Rosa Marín");
        UserBO contact = newUser("Félix Cano");
        ContactListDAO dao = new ContactListDAO();
        // A nickname that was never registered gives 204.
        assertEquals("204", dao.addContact(user.getId(), unique("nadie")));
        assertEquals("201", dao.addContact(user.getId(), contact.getUniqueUsername()));
        // Adding the same contact again gives 202 and does not duplicate it.
        assertEquals("202", dao.addContact(user.getId(), contact.getUniqueUsername()));
        UserBO[] contacts = dao.getContactListByIdUer(user.getId());
        assertEquals(contact.getUniqueUsername(), contacts[0].getUniqueUsername());
        assertEquals("201", dao.blockContact("" + user.getId(), "" + contact.getId()));
        // Blocking answers 201 the first time and 400 when repeated, and the blocked contact then
        // drops out of the list.
        assertEquals("400", dao.blockContact("" + user.getId(), "" + contact.getId()));
        assertEquals(0, dao.getContactListByIdUer(user.getId()).length);
        // After blocking, the controller can insert the pair again, which brings the contact back;
        // a second insert is refused.
        assertTrue(new ContactListController().insertContactList(user.getId(), contact.getId()));
        assertEquals(contact.getId(), dao.getContactListByIdUer(user.getId())[0].getId());
        assertFalse(new ContactListController().insertContactList(user.getId(), contact.getId()));
    }

    @Test
    public void messageControllerStoresAndListsTheConversation() {
        UserBO user = newUser("Inés Luna");
        UserBO contact = newUser("Óscar Pino");
        MessageController controller = new MessageController();
        assertTrue(controller.insertMessage("¿Vienes mañana?", user.getId(), contact.getId()));
        assertTrue(controller.insertMessage("Sí", contact.getId(), user.getId()));
        // The ids are passed in reverse order, and both messages still come back in sending order,
        // so the listing covers both directions.
        List<MessageBO> messages = controller.listMessages(contact.getId(), user.getId());
        assertEquals(2, messages.size());
        assertEquals("¿Vienes mañana?", messages.get(0).getText());
        assertEquals(contact.getId(), messages.get(1).getUserIdSender());
    }

    @Test
    public void socketManagerDeliversMessagesBothWays() throws Exception {
        UserBO user = newUser("Lola Cid");
        UserBO contact = newUser("Nico Ramos");
        BlockingQueue<MessageBO> received = new ArrayBlockingQueue<>(4);
        SocketManager manager = SocketManager.getInstance();
        // offer never blocks the socket's callback thread; the test polls each message before the
        // next one arrives.
        manager.setMessageListener(received::offer);
        manager.connect(user.getId());
        manager.joinChat(user.getId(), contact.getId(), 1);

        // The contact's phone
        BlockingQueue<String> contactReceived = new LinkedBlockingQueue<>();
        // This separate client stands in for the contact's phone and registers by emitting the
        // contact's id.
        Socket contactSocket = IO.socket("https://socket-server.example:3000/");
        contactSocket.on(SocketManager.NEW_MESSAGE, args -> contactReceived.add((String) args[0]));
        contactSocket.connect();
        contactSocket.emit("register user", contact.getId());
        waitFor(() -> manager.isConnected() && contactSocket.connected());

        // The contact registers on its own connection: send until its registration has taken effect
        waitFor(() -> {
            // Every retry sends again, so more than one copy may reach the contact; only the first
            // is read.
            manager.sendMessage(user.getId(), contact.getId(), false, "hola Nico");
            return !contactReceived.isEmpty();
        });
        JSONObject delivered = new JSONObject(contactReceived.poll());
        assertEquals("hola Nico", delivered.getString("message"));
        assertEquals(user.getId(), delivered.getInt("senderId"));

        // The contact sends the same JSON string fields (senderId, contactId, isGroup, message)
        // that the manager's listener turns into a MessageBO.
        contactSocket.emit(SocketManager.NEW_MESSAGE, new JSONObject().put("senderId", contact.getId())
                .put("contactId", user.getId()).put("isGroup", false).put("message", "hola Lola").toString());
        waitFor(() -> !received.isEmpty());
        MessageBO message = received.poll();
        assertEquals("hola Lola", message.getText());
        assertEquals(contact.getId(), message.getUserIdSender());

        // The connection drops and comes back by itself: the user is registered again
        Socket socket = ReflectionHelpers.getField(manager, "socket");
        ((io.socket.engineio.client.Socket) ReflectionHelpers.getField(socket.io(), "engine")).close();
        // Waiting until isConnected is false makes sure the forced drop was seen before recovery
        // is tested.
        waitFor(() -> !manager.isConnected());
        String again = new JSONObject().put("senderId", contact.getId()).put("contactId", user.getId())
                .put("isGroup", false).put("message", "sigo aquí").toString();
        // Resending until one message arrives covers the time the client needs to reconnect and
        // register the user again.
        waitFor(() -> {
            contactSocket.emit(SocketManager.NEW_MESSAGE, again);
            return !received.isEmpty();
        });
        assertEquals("sigo aquí", received.poll().getText());
        // Both connections are closed, so the manager singleton does not carry a live socket into
        // other tests.
        contactSocket.close();
        manager.disconnect();
    }
}
