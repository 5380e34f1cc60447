/*
 * Builds the sign-language contact list, the user and contact profiles and the chat screen for
 * users made through TestSupport, then checks what they show and where their buttons lead. Names
 * are drawn as grids holding one sign view per character, so lengths are compared against child
 * counts. Opening a contact stores it as JSON under SELECTED_CONTACT in the CONTACT_VALUES
 * preferences, and the chat and contact profile screens are built after that. Native graphics mode
 * gives views real sizes, so positions and widths can be checked.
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

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.com.solrenex.co.com.solrenex.dao.ContactListDAO;
import co.com.solrenex.co.com.solrenex.dao.UserDAO;
import co.com.solrenex.co.com.solrenex.entity.UserBO;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The sign language contact list, the user's profile and picture, a contact's profile and
 * blocking, and the sign chat screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignScreensTest {

    /**
     * Class name of the next intent the activity started, which also takes that intent off the
     * queue.
     */
    private static String startedClass(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    // The contact list of a user with one contact, once its rows are built
    private static SignLanguageContactListActivity contactList(UserBO user, UserBO contact) {
        // The contact is stored before the screen is built, so the list query finds it.
        new ContactListDAO().addContact(user.getId(), contact.getUniqueUsername());
        logIn(user);
        SignLanguageContactListActivity activity = Robolectric.buildActivity(SignLanguageContactListActivity.class).setup().get();
        ViewGroup contacts = activity.findViewById(R.id.id_contacts_list_container_linear_layout);
        // The rows are filled in later, and a count of 2 means the one contact's row has arrived.
        waitFor(() -> contacts.getChildCount() == 2);
        return activity;
    }

    // Clicks the contact's row: its sample row comes first and stays empty
    private static void openContact(SignLanguageContactListActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.id_contacts_list_container_linear_layout)).getChildAt(1).performClick();
    }

    @Test
    public void contactListShowsNamesInSignsAndOpensTheChatAndItsMenu() throws Exception {
        UserBO user = newUser("Rita Vela");
        UserBO contact = newUser("Omar Gil");
        SignLanguageContactListActivity activity = contactList(user, contact);
        // The user's own name grid holds one sign per character, space included, so "Rita Vela"
        // gives 9.
        assertEquals("Rita Vela".length(), ((ViewGroup) activity.findViewById(R.id.id_sign_language_name_grid_layout)).getChildCount());
        LinearLayout row = (LinearLayout) ((ViewGroup) activity.findViewById(R.id.id_contacts_list_container_linear_layout)).getChildAt(1);
        // A row's second child holds the contact's name signs.
        assertEquals("Omar Gil".length(), ((ViewGroup) row.getChildAt(1)).getChildCount());

        openContact(activity);
        assertEquals(SignLanguageChatActivity.class.getName(), startedClass(activity));
        // Opening a contact saves its data as JSON. "{}" is the default when nothing was stored.
        JSONObject selected = new JSONObject(RuntimeEnvironment.getApplication()
                .getSharedPreferences("CONTACT_VALUES", Context.MODE_PRIVATE).getString("SELECTED_CONTACT", "{}"));
        assertEquals(contact.getUniqueUsername(), selected.getString("contactNickname"));

        // The menu checks run on a second list screen, and the menu is drawn inside its profile
        // frame layout.
        SignLanguageContactListActivity menuHost = Robolectric.buildActivity(SignLanguageContactListActivity.class).setup().get();
        View menuButton = menuHost.findViewById(R.id.id_contact_list_menu_options_image_button);
        ViewGroup menus = menuHost.findViewById(R.id.id_frame_layout_container_sign_language_profile);
        menuButton.performClick();
        menus.findViewById(R.id.id_add_contact_item_layout).performClick();
        assertEquals("AddContact.ContactNickname", nextStarted(menuHost).getStringExtra("inputCode"));
        // Edit profile is clicked while the menu is still open.
        menus.findViewById(R.id.id_edit_profile_item_layout).performClick();
        assertEquals(SignLanguageUserProfile.class.getName(), startedClass(menuHost));
        // A second tap on the menu button empties the frame, and a third tap opens the menu again
        // for logout.
        menuButton.performClick();
        assertEquals(0, menus.getChildCount());
        menuButton.performClick();
        menus.findViewById(R.id.id_logout_item_layout).performClick();
        // Logout removes ID_USER from the session.
        assertNull(session("ID_USER"));
    }

    @Test
    public void contactListWaitsForASlowQueryWithoutHoldingTheScreen() {
        UserBO user = newUser("Gala Ferrer");
        new ContactListDAO().addContact(user.getId(), newUser("Bruno Lara").getUniqueUsername());
        logIn(user);
        // The query is held until the list has been drawn once
        List<Runnable> heldQueries = new ArrayList<>();
        // AsyncTask work is collected in the list instead of being run, so the screen can be drawn
        // and the looper advanced two seconds before the query runs.
        ShadowPausedAsyncTask.overrideExecutor(heldQueries::add);
        SignLanguageContactListActivity activity = Robolectric.buildActivity(SignLanguageContactListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        heldQueries.forEach(Runnable::run);
        ViewGroup contacts = activity.findViewById(R.id.id_contacts_list_container_linear_layout);
        // The rows still appear when the held query finishes late.
        waitFor(() -> contacts.getChildCount() == 2);
    }

    @Test
    public void signChatScreenOpensFromTheContactList() {
        SignLanguageContactListActivity list = contactList(newUser("Irene Paz"), newUser("Saúl Mena"));
        openContact(list);
        // The chat is built from the intent the list started for the chosen contact.
        SignLanguageChatActivity chat = Robolectric.buildActivity(SignLanguageChatActivity.class, nextStarted(list)).setup().get();
        // The content view holds exactly one child once the chat is set up.
        assertEquals(1, ((ViewGroup) chat.findViewById(android.R.id.content)).getChildCount());
    }

    /**
     * Config applies the TestSupport picture shadow to this test only.
     */
    @Test
    @Config(shadows = TestSupport.PictureReadAsOnAPhone.class)
    public void userProfileShowsTheNamesInSignsAndChangesThePicture() throws Exception {
        UserBO user = newUser("Alba Ortiz");
        logIn(user);
        SignLanguageUserProfile activity = Robolectric.buildActivity(SignLanguageUserProfile.class).setup().get();
        ViewGroup nickname = activity.findViewById(R.id.id_user_nickname_grid_layout);
        ViewGroup completeName = activity.findViewById(R.id.id_user_complete_name_grid_layout);
        // The complete-name grid is filled in later, so it is awaited. The nickname grid is
        // checked afterwards.
        waitFor(() -> completeName.getChildCount() == "Alba Ortiz".length());
        assertEquals(user.getUniqueUsername().length(), nickname.getChildCount());

        // Writes a 100 by 100 PNG to a temporary file so a readable picture exists to pick.
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.id_profile_picture_image_view).performClick();
        // The picture click starts a chooser. Its intent is used as the request that the results
        // answer.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // A picked picture that can't be read opens the warning screen
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture + ".gone"))));
        assertEquals(SignLanguageWarningInfoActivity.class.getName(), startedClass(activity));
        // A readable picture is saved and leads back to the contact list.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(SignLanguageContactListActivity.class.getName(), startedClass(activity));
        // The stored mini profile picture now decodes to a bitmap.
        assertTrue(new UserDAO().getMiniUserProfilePicture("" + user.getId()).getProfilePictureBitmap() != null);
    }

    @Test
    public void contactProfileShowsTheContactInSignsAndBlocksIt() {
        UserBO user = newUser("Leo Santos");
        UserBO contact = newUser("Noa Rubio");
        SignLanguageContactListActivity list = contactList(user, contact);
        openContact(list);
        // Takes the chat intent off the queue so the later started-screen check belongs to the
        // profile.
        nextStarted(list);
        // Built without an intent, the profile shows the contact from the stored selection.
        SignLanguageContactProfileActivity activity = Robolectric.buildActivity(SignLanguageContactProfileActivity.class).setup().get();
        assertEquals("Noa Rubio".length(), ((ViewGroup) activity.findViewById(R.id.id_contact_complete_name_grid_layout)).getChildCount());
        assertEquals(contact.getUniqueUsername().length(), ((ViewGroup) activity.findViewById(R.id.id_contact_nickname_grid_layout)).getChildCount());
        // Idling 100 milliseconds lets layout run, so the sign views have real positions and
        // widths.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int screenWidth = activity.getWindow().getDecorView().getWidth();
        for (int grid : new int[]{R.id.id_contact_nickname_grid_layout, R.id.id_contact_complete_name_grid_layout}) {
            ViewGroup signs = activity.findViewById(grid);
            for (int i = 0; i < signs.getChildCount(); i++) {
                int[] at = new int[2];
                signs.getChildAt(i).getLocationInWindow(at);
                // Every sign must end within the screen's width, so long names have to wrap inside
                // their grids.
                assertTrue(at[0] + signs.getChildAt(i).getWidth() <= screenWidth);
            }
        }

        activity.findViewById(R.id.id_block_contact_gif_button).performClick();
        // Blocking first shows a confirmation panel; nothing is removed until it is confirmed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_confirm_block_contact_linear_layout).getVisibility());
        activity.findViewById(R.id.id_confirm_block_contact_gif_button).performClick();
        assertEquals(SignLanguageContactListActivity.class.getName(), startedClass(activity));
        // After confirming, the user's contact list is empty.
        assertEquals(0, new ContactListDAO().getContactListByIdUer(user.getId()).length);

        // The chat menu options button opens a menu in the profile frame, and its logout finishes
        // this screen.
        activity.findViewById(R.id.id_chat_menu_options).performClick();
        ((ViewGroup) activity.findViewById(R.id.id_frame_layout_container_sign_language_profile))
                .findViewById(R.id.id_logout_item_layout).performClick();
        assertTrue(activity.isFinishing());
    }
}
