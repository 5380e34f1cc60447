/*
 * Robolectric tests for the contact screens against the stub server, with native graphics so that
 * bitmaps hold real pixels. Each test creates fresh users, stores a session with logIn and builds
 * the screen. Server answers are awaited with waitFor. Started screens are read through
 * startedClass, which waits for the intent and takes it off the queue. Checks go through the UI
 * (header texts, list rows, warning labels, toasts, dialogs) and then through ContactListDAO or
 * UserDAO to confirm what the server holds. One test freezes the stub server process while screens
 * that load pictures open, and one installs a MediaStore shadow that reads a picked picture the
 * way a device does.
 */
package co.com.solrenex;

import static co.com.solrenex.TestSupport.logIn;
import static co.com.solrenex.TestSupport.newUser;
import static co.com.solrenex.TestSupport.nextStarted;
import static co.com.solrenex.TestSupport.session;
import static co.com.solrenex.TestSupport.unique;
import static co.com.solrenex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import co.com.solrenex.co.com.solrenex.dao.ContactListDAO;
import co.com.solrenex.co.com.solrenex.dao.UserDAO;
import co.com.solrenex.co.com.solrenex.entity.UserBO;

import com.android.volley.NoConnectionError;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The written Spanish contact list, adding contacts and chat groups, a contact's profile and
 * blocking, and editing the user's own profile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextContactsTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * nextStarted takes the intent off the queue, so a second call for the same start would wait
     * for a further intent and fail.
     */
    private static String startedClass(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void contactListShowsTheContactsOpensAChatAndItsMenu() throws Exception {
        UserBO user = newUser("Lucía Gómez");
        UserBO contact = newUser("Carlos Ruiz");
        // The server status comes back as a string; 201 is HTTP Created, expected for a new link.
        assertEquals("201", new ContactListDAO().addContact(user.getId(), contact.getUniqueUsername()));
        logIn(user);
        TextContactListActivity activity = Robolectric.buildActivity(TextContactListActivity.class).setup().get();
        assertEquals("Lucía Gómez", text(activity, R.id.id_main_text_header_text_view_user_name));
        ListView list = activity.findViewById(R.id.id_list_view_contact_list);
        waitFor(() -> list.getAdapter() != null);
        // Exactly one row, since the new user has only this contact.
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, so the name is read as
        // rendered without any layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Carlos Ruiz", ((TextView) row.findViewById(R.id.id_complete_name_contact_item)).getText().toString());

        list.performItemClick(row, 0, 0);
        assertEquals(TextChatActivity.class.getName(), startedClass(activity));
        // The test expects the picked contact to be stored as JSON under SELECTED_CONTACT; the
        // "{}" default makes a missing entry fail on getString.
        JSONObject selected = new JSONObject(activity.getSharedPreferences("CONTACT_VALUES", Context.MODE_PRIVATE)
                .getString("SELECTED_CONTACT", "{}"));
        // Ids are compared as text, so the numeric id is prefixed with "": id 42 becomes "42".
        assertEquals("" + contact.getId(), selected.getString("idContact"));

        // A fresh host is built for each menu item, so each one starts from a closed menu with its
        // own queue of started screens.
        TextContactListActivity menuHost = Robolectric.buildActivity(TextContactListActivity.class).setup().get();
        menuHost.findViewById(R.id.id_contact_list_menu_options_button).performClick();
        menuHost.findViewById(R.id.id_edit_profile_item_layout).performClick();
        assertEquals(EditProfileActivity.class.getName(), startedClass(menuHost));
        menuHost = Robolectric.buildActivity(TextContactListActivity.class).setup().get();
        menuHost.findViewById(R.id.id_contact_list_menu_options_button).performClick();
        menuHost.findViewById(R.id.id_add_contact_item_layout).performClick();
        assertEquals(AddContactActivity.class.getName(), startedClass(menuHost));
        menuHost = Robolectric.buildActivity(TextContactListActivity.class).setup().get();
        menuHost.findViewById(R.id.id_contact_list_menu_options_button).performClick();
        // Logout is checked last, because it clears ID_USER, which earlier steps need.
        menuHost.findViewById(R.id.id_logout_item_layout).performClick();
        assertNull(session("ID_USER"));
        assertTrue(menuHost.isFinishing());
    }

    @Test
    public void addContactAddsUsersAndChatGroupsAndTellsWhyNot() {
        UserBO user = newUser("Sofía Castro");
        UserBO contact = newUser("Jorge Díaz");
        logIn(user);
        AddContactActivity activity = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        EditText nickname = activity.findViewById(R.id.id_edit_text_nickname_to_add);
        EditText group = activity.findViewById(R.id.id_edit_text_chatgroup_to_add);
        View add = activity.findViewById(R.id.id_add_contact_form_button);

        // An empty press shows the prompt with no server call, so it is asserted right away.
        add.performClick();
        assertEquals("Ingresa el nombre único del usuario o grupo que deseas agregar", text(activity, R.id.id_add_contact_text_view));
        // unique gives a nickname no user holds; the server's refusal arrives later and is
        // awaited.
        nickname.setText(unique("nadie"));
        add.performClick();
        waitFor(() -> text(activity, R.id.id_add_contact_text_view).equals("El usuario no existe"));
        nickname.setText(contact.getUniqueUsername());
        add.performClick();
        // startedClass waits for the list to start, so the toast is already shown when it is read.
        assertEquals(TextContactListActivity.class.getName(), startedClass(activity));
        assertEquals("¡ Contacto añadido !", ShadowToast.getTextOfLatestToast());
        // A second screen tries the same nickname, and the server now answers that it is already a
        // contact.
        AddContactActivity again = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.id_edit_text_nickname_to_add)).setText(contact.getUniqueUsername());
        again.findViewById(R.id.id_add_contact_form_button).performClick();
        waitFor(() -> text(again, R.id.id_add_contact_text_view).equals("El usuario ya es contacto tuyo"));

        String groupName = unique("grupo");
        group.setText(groupName);
        add.performClick();
        // Waits until a dialog appears; pressing its positive button must lead to the
        // group-created toast.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "¡Grupo Creado!".equals(ShadowToast.getTextOfLatestToast()));
        // The same press on the first screen now adds the group and returns to the list.
        add.performClick();
        assertEquals(TextContactListActivity.class.getName(), startedClass(activity));
        assertEquals("¡ Grupo añadido !", ShadowToast.getTextOfLatestToast());
        // Two entries: the user contact and the group, both counted by getContactListByIdUer.
        assertEquals(2, new ContactListDAO().getContactListByIdUer(user.getId()).length);
    }

    @Test
    public void createGroupScreenAddsAContactByNickname() {
        UserBO user = newUser("Elena Ríos");
        UserBO contact = newUser("Tomás Vega");
        logIn(user);
        CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        // A request that never reaches the server is reported
        activity.onErrorResponse(new NoConnectionError());
        // The generic error text is expected after a NoConnectionError is passed straight to the
        // activity's Volley error callback, without touching the server.
        assertEquals("Ha ocurrido un error. Por favor intente más tarde", text(activity, R.id.id_add_contact_text_view));
        ((EditText) activity.findViewById(R.id.id_edit_text_nickname_to_add)).setText(contact.getUniqueUsername());
        // After the error the form still works: a valid nickname adds the contact.
        activity.findViewById(R.id.id_add_contact_form_button).performClick();
        assertEquals(TextContactListActivity.class.getName(), startedClass(activity));
        // Index 0 is the only entry, because the user had no contacts before.
        assertEquals("Tomás Vega", new ContactListDAO().getContactListByIdUer(user.getId())[0].getCompleteName());
    }

    @Test
    public void contactProfileShowsTheContactAndBlocksIt() {
        UserBO user = newUser("Andrés Mora");
        UserBO contact = newUser("Paula Soto");
        new ContactListDAO().addContact(user.getId(), contact.getUniqueUsername());
        logIn(user);
        // The chat is opened first, because the profile screen is built with no intent and is
        // expected to show the contact picked in the list.
        TextContactListActivity list = Robolectric.buildActivity(TextContactListActivity.class).setup().get();
        ListView contacts = list.findViewById(R.id.id_list_view_contact_list);
        waitFor(() -> contacts.getAdapter() != null);
        contacts.performItemClick(null, 0, 0);
        assertEquals(TextChatActivity.class.getName(), startedClass(list));

        ContactProfileActivity activity = Robolectric.buildActivity(ContactProfileActivity.class).setup().get();
        assertEquals("Paula Soto", text(activity, R.id.id_complete_name_contact_text_view));
        assertEquals(contact.getUniqueUsername(), text(activity, R.id.id_nickname_contact_text_view));
        // Blocking takes two presses: the first reveals the confirm layout and the second
        // confirms.
        activity.findViewById(R.id.id_block_contact_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_confirm_block_contact_linear_layout).getVisibility());
        activity.findViewById(R.id.id_confirm_block_contact_button).performClick();
        assertEquals(TextContactListActivity.class.getName(), startedClass(activity));
        assertEquals("Contacto eliminado", ShadowToast.getTextOfLatestToast());
        // Zero afterwards: the blocked contact is gone from the user's list on the server.
        assertEquals(0, new ContactListDAO().getContactListByIdUer(user.getId()).length);
    }

    @Test
    public void screensThatLoadPicturesOpenWhileTheServerStalls() throws Exception {
        UserBO user = newUser("Ana Lenta");
        new ContactListDAO().addContact(user.getId(), newUser("Beto Lento").getUniqueUsername());
        logIn(user);
        TextContactListActivity list = Robolectric.buildActivity(TextContactListActivity.class).setup().get();
        ListView contacts = list.findViewById(R.id.id_list_view_contact_list);
        waitFor(() -> contacts.getAdapter() != null);
        // The click stores the selected contact that the screens built below read, since they get
        // no intent.
        contacts.performItemClick(null, 0, 0);

        long start = System.nanoTime();
        // withServerStalled sends SIGSTOP to the stub server, so requests get no answer rather
        // than an error, and its finally block sends SIGCONT even if a screen throws.
        TestSupport.withServerStalled(() -> {
            // Each screen is set up and the looper is idled one simulated second; idling moves
            // only the fake clock, so real time grows only through work done on this thread, which
            // plays the main thread.
            for (Class<? extends Activity> screen : List.of(ContactProfileActivity.class, EditProfileActivity.class,
                    TextChatActivity.class, SignLanguageUserProfile.class)) {
                Robolectric.buildActivity(screen).setup();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        });
        // The pictures wait for the server away from the main thread, which stays free
        assertTrue(System.nanoTime() - start < 30_000_000_000L);
    }

    /**
     * The PictureReadAsOnAPhone shadow replaces getBitmap for this test only, so a picked file
     * that is missing throws instead of yielding a bitmap.
     */
    @Test
    @Config(shadows = TestSupport.PictureReadAsOnAPhone.class)
    public void editProfileChangesTheNameAndThePicture() throws Exception {
        UserBO user = newUser("Julia Pardo");
        logIn(user);
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The layout is inflated through AppCompat's view factory
        assertTrue(activity.findViewById(R.id.id_update_profile_button) instanceof AppCompatButton);
        ((EditText) activity.findViewById(R.id.id_complete_name_edit_text)).setText("Julia2");
        activity.findViewById(R.id.id_update_profile_button).performClick();
        // A digit in the name is refused before anything is sent.
        assertEquals("El nombre no puede contener números", text(activity, R.id.id_warning_text_view));

        // A real 100x100 PNG is written to a temp file; native graphics make the encode and the
        // later decode real, so its width can be checked at the end.
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.id_profile_picture_image_view).performClick();
        // The picker opens through a chooser; its intent is kept so that two different results can
        // be delivered to it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A picked picture that can't be read is reported, and nothing is sent
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture + ".gone"))));
        ((EditText) activity.findViewById(R.id.id_complete_name_edit_text)).setText("Julia Pardo Ruiz");
        // The path with ".gone" appended does not exist, so the update must stop on the unreadable
        // picture even though the name is valid.
        activity.findViewById(R.id.id_update_profile_button).performClick();
        assertEquals("No se pudo cargar la imagen seleccionada", text(activity, R.id.id_warning_text_view));
        // No started screen shows that nothing was sent.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // The same chooser delivers the real file, replacing the bad pick; the valid name typed
        // earlier is still in the field.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        activity.findViewById(R.id.id_update_profile_button).performClick();
        assertEquals(TextContactListActivity.class.getName(), startedClass(activity));
        assertEquals("Julia Pardo Ruiz", session("NAME_USER"));
        // A width of 100 shows that the picture saved on the server is the bitmap written above.
        assertEquals(100, new UserDAO().getUserProfilePicture("" + user.getId()).getProfilePictureBitmap().getWidth());
    }
}
