/*
 * Robolectric tests that drive the text chat screen against the stub server. Each test makes fresh
 * users through TestSupport, links them with ContactListDAO, writes one user's session with logIn
 * and opens the chat the way the contact list does, by clicking a row and replaying the intent it
 * starts. When two chats are open in one test, a message sent from one is awaited on the other
 * with waitFor, which idles the main looper until the adapter count changes. Assertions read the
 * bound message rows, the shadowed TextToSpeech, the shadowed speech recognizer and the server
 * copy read through MessageDAO.
 */
package co.com.solrenex;

import static co.com.solrenex.TestSupport.logIn;
import static co.com.solrenex.TestSupport.newUser;
import static co.com.solrenex.TestSupport.nextStarted;
import static co.com.solrenex.TestSupport.session;
import static co.com.solrenex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.com.solrenex.co.com.solrenex.dao.ContactListDAO;
import co.com.solrenex.co.com.solrenex.dao.MessageDAO;
import co.com.solrenex.co.com.solrenex.entity.MessageBO;
import co.com.solrenex.co.com.solrenex.entity.UserBO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The written Spanish chat: the shared realtime node, the server copy, speech of incoming messages,
 * voice input and the chat menu.
 */
@RunWith(RobolectricTestRunner.class)
public class TextChatTest {

    // Opens the chat with the user's first contact the way the contact list does
    private static ActivityController<TextChatActivity> startChat(UserBO user) {
        // The session is written before the list is built, because setup() runs onCreate at once
        // and the list must open for this user.
        logIn(user);
        TextContactListActivity list = Robolectric.buildActivity(TextContactListActivity.class).setup().get();
        ListView contacts = list.findViewById(R.id.id_list_view_contact_list);
        // The adapter stays null until the contacts arrive; waitFor idles the looper in 100 ms
        // steps, at most 400 times.
        waitFor(() -> contacts.getAdapter() != null);
        // A null view at position 0 clicks the first row; every test gives the user one contact,
        // so row 0 is the other participant.
        contacts.performItemClick(null, 0, 0);
        // The intent the list started is replayed into a new chat activity, so the chat gets the
        // same extras it would on a device.
        return Robolectric.buildActivity(TextChatActivity.class, nextStarted(list)).setup();
    }

    private static TextChatActivity openChat(UserBO user, UserBO contact) {
        // Only the activity is returned; a test that must later drive the lifecycle calls
        // startChat to keep the controller.
        return startChat(user).get();
    }

    private static int messageCount(TextChatActivity chat) {
        // The adapter's count includes rows that are not laid out or are off screen, so it does
        // not depend on the view's height.
        return ((RecyclerView) chat.findViewById(R.id.id_messages_recyvler_view)).getAdapter().getItemCount();
    }

    private static void send(TextChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.id_message_edittext)).setText(text);
        chat.findViewById(R.id.id_send_message_imagebutton).performClick();
    }

    private static String lastMessage(TextChatActivity chat) {
        RecyclerView messages = chat.findViewById(R.id.id_messages_recyvler_view);
        // A fresh holder of view type 0 is bound to index count - 1: with one message that is
        // index 0, with two it is index 1.
        RecyclerView.ViewHolder holder = messages.getAdapter().createViewHolder(messages, 0);
        messages.getAdapter().bindViewHolder(holder, messages.getAdapter().getItemCount() - 1);
        return ((TextView) holder.itemView.findViewById(R.id.id_text_message_value)).getText().toString();
    }

    @Test
    public void messagesReachTheContactAreSpokenAndCopiedToTheServer() {
        UserBO ana = newUser("Ana Torres");
        UserBO luis = newUser("Luis Peña");
        // Links are added both ways, so each user can open the chat from their own list.
        new ContactListDAO().addContact(ana.getId(), luis.getUniqueUsername());
        new ContactListDAO().addContact(luis.getId(), ana.getUniqueUsername());
        TextChatActivity anaChat = openChat(ana, luis);
        assertEquals("Luis Peña", ((TextView) anaChat.findViewById(R.id.id_contact_chat_header_text_view_user_name)).getText().toString());
        // Both activities stay alive together, so a message from one must appear in the other
        // without reopening it.
        TextChatActivity luisChat = openChat(luis, ana);

        send(luisChat, "Hola Ana");
        RecyclerView anaMessages = anaChat.findViewById(R.id.id_messages_recyvler_view);
        // Delivery is asynchronous, so the count is awaited rather than asserted at once.
        waitFor(() -> anaMessages.getAdapter().getItemCount() == 1);
        assertEquals("Hola Ana", lastMessage(anaChat));
        // textToSpeech is a private field read by reflection; its shadow keeps the last text
        // passed to speak, which must be the incoming message.
        TextToSpeech anaSpeech = ReflectionHelpers.getField(anaChat, "textToSpeech");
        assertEquals("Hola Ana", shadowOf(anaSpeech).getLastSpokenText());

        send(anaChat, "Hola Luis");
        RecyclerView luisMessages = luisChat.findViewById(R.id.id_messages_recyvler_view);
        // The count is 2 on the receiving side: the message it sent earlier plus the reply.
        waitFor(() -> luisMessages.getAdapter().getItemCount() == 2);
        assertEquals("Hola Luis", lastMessage(luisChat));
        // The server copy is polled separately from realtime delivery; index 1 is the later
        // message, and its sender id must be the user who replied.
        waitFor(() -> new MessageDAO().listMessages(ana.getId(), luis.getId()).size() == 2);
        List<MessageBO> copy = new MessageDAO().listMessages(ana.getId(), luis.getId());
        assertEquals("Hola Luis", copy.get(1).getText());
        assertEquals(ana.getId(), copy.get(1).getUserIdSender());
    }

    @Test
    public void aClosedChatStopsListeningToTheNode() {
        UserBO rosa = newUser("Rosa Díez");
        UserBO blas = newUser("Blas Ortega");
        new ContactListDAO().addContact(rosa.getId(), blas.getUniqueUsername());
        new ContactListDAO().addContact(blas.getId(), rosa.getUniqueUsername());
        // startChat keeps the controller, so this chat can be destroyed after the other one opens.
        ActivityController<TextChatActivity> closed = startChat(rosa);
        TextChatActivity blasChat = openChat(blas, rosa);
        // A theme change finishes the chat and starts a new one
        closed.pause().stop().destroy();

        send(blasChat, "¿Sigues ahí?");
        waitFor(() -> messageCount(blasChat) == 1);
        // closed.get() still returns the destroyed instance; its count stays 0 while the open chat
        // reaches 1.
        assertEquals(0, messageCount(closed.get()));
    }

    @Test
    public void voiceInputSendsWhatWasSaid() {
        UserBO eva = newUser("Eva Prieto");
        UserBO raul = newUser("Raúl Nieto");
        new ContactListDAO().addContact(eva.getId(), raul.getUniqueUsername());
        TextChatActivity chat = openChat(eva, raul);
        // RECORD_AUDIO is granted before the press; the test then expects a recognizer to exist.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.id_voice_message_imagebutton).performClick();
        // The latest recognizer is the one the button press created; ready is fired before the
        // results, as on a device.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        // The phrase is wrapped in an ArrayList because putStringArrayList requires that type; the
        // list has one candidate.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("mensaje dictado")));
        recognizer.triggerOnResults(results);
        RecyclerView messages = chat.findViewById(R.id.id_messages_recyvler_view);
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
        assertEquals("mensaje dictado", lastMessage(chat));
    }

    @Test
    public void chatMenuOpensTheContactProfileAndLogsOut() {
        UserBO pilar = newUser("Pilar Gil");
        UserBO mario = newUser("Mario Sanz");
        new ContactListDAO().addContact(pilar.getId(), mario.getUniqueUsername());
        TextChatActivity chat = openChat(pilar, mario);
        // The menu button is pressed first so that its items can be clicked.
        chat.findViewById(R.id.id_chat_menu_options).performClick();
        chat.findViewById(R.id.id_contact_profile_item_layout).performClick();
        assertEquals(ContactProfileActivity.class.getName(), nextStarted(chat).getComponent().getClassName());
        // Logout comes from the same menu after nextStarted has already taken the profile intent
        // from the queue.
        chat.findViewById(R.id.id_logout_item_layout).performClick();
        assertNull(session("ID_USER"));
        assertTrue(chat.isFinishing());
    }
}
