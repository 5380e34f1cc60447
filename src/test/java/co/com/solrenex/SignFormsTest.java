/*
 * Drives the sign-language input field screen by clicking sign keyboard keys and then send, which
 * starts the next screen. Each started intent is fed into the next field, forming the sign-up,
 * login, add-contact and name-change chains. A field's intent carries "inputCode", naming the form
 * and field, and "dataJsonString", holding the values collected so far. Users and sessions come
 * from TestSupport, and each chain ends by reading a success or warning screen, the database
 * through the controller and DAOs, or the stored session. The validation rules are also called
 * directly on SignLanguageInputHandler, and the keyboard of the registration name screen is
 * exercised on its own.
 */
package co.com.solrenex;

import static co.com.solrenex.TestSupport.PASSWORD;
import static co.com.solrenex.TestSupport.logIn;
import static co.com.solrenex.TestSupport.newUser;
import static co.com.solrenex.TestSupport.nextStarted;
import static co.com.solrenex.TestSupport.session;
import static co.com.solrenex.TestSupport.unique;
import static co.com.solrenex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import co.com.solrenex.co.com.solrenex.controller.UserController;
import co.com.solrenex.co.com.solrenex.dao.ContactListDAO;
import co.com.solrenex.co.com.solrenex.entity.UserBO;
import co.com.solrenex.util.SignLanguageInputHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The sign language forms: each field typed on the sign keyboard and sent, through the chains of
 * sign-up, login, adding a contact and changing the name, to their success and warning screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SignFormsTest {

    /**
     * Maps a character to its key's view id by resource name: a space becomes id_space_key, ñ
     * becomes id_key_ni, and any other character is appended, so 'a' gives id_key_a and '7' gives
     * id_key_7.
     */
    private static int key(char character) {
        String name = character == ' ' ? "id_space_key" : character == 'ñ' ? "id_key_ni" : "id_key_" + character;
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "co.com.solrenex");
    }

    // Opens the field the intent asks for, types the input on the sign keyboard and sends it
    private static Intent submit(Intent field, String input) {
        // The field's extras decide which form and field this screen serves and what it does when
        // sent.
        SignLanguageInputFieldActivity activity = Robolectric.buildActivity(SignLanguageInputFieldActivity.class, field).setup().get();
        // Clicking the field layout opens the keyboard, and idling the main looper lets it appear
        // before its keys are looked up.
        activity.findViewById(R.id.registration_name_field_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (char character : input.toCharArray()) {
            activity.findViewById(key(character)).performClick();
        }
        // Send validates the typed text and starts the next field, a success screen or a warning
        // screen. nextStarted returns whichever intent was started.
        activity.findViewById(R.id.id_key_send).performClick();
        return nextStarted(activity);
    }

    /**
     * Lets a test begin at any field of a chain, with formData as the values that earlier fields
     * collected.
     */
    private static Intent field(String inputCode, String formData) {
        return new Intent(RuntimeEnvironment.getApplication(), SignLanguageInputFieldActivity.class)
                .putExtra("inputCode", inputCode).putExtra("dataJsonString", formData);
    }

    private static String screenText(Class<? extends Activity> screen, Intent intent, int textId) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        return ((TextView) activity.findViewById(textId)).getText().toString();
    }

    private static String warning(Intent warningScreen) {
        // Checks that the send led to the warning screen before building it and reading its
        // message.
        assertEquals(SignLanguageWarningInfoActivity.class.getName(), warningScreen.getComponent().getClassName());
        return screenText(SignLanguageWarningInfoActivity.class, warningScreen, R.id.idTextViewWarningInfo);
    }

    @Test
    public void signUpChainCreatesTheUser() {
        FirstMenuSignLanguage menu = Robolectric.buildActivity(FirstMenuSignLanguage.class).setup().get();
        menu.findViewById(R.id.first_menu_sign_language_registration_button).performClick();
        String nickname = unique("sign");
        // The registration button opens the complete-name field. Sending a name moves on to the
        // nickname field.
        Intent next = submit(nextStarted(menu), "rosa perez");
        assertEquals("SignInForm.Nickname", next.getStringExtra("inputCode"));
        next = submit(next, nickname);
        // The password field leads to the confirmation field. A matching confirmation ends the
        // chain and creates the user.
        next = submit(next, PASSWORD);
        assertEquals("SignInForm.ConfirmPassword", next.getStringExtra("inputCode"));
        Intent success = submit(next, PASSWORD);

        // The success intent names the drawable to show under "id_resource"; 0 would mean the
        // extra is missing.
        assertEquals(R.drawable.gif_label_18_success_signin, success.getIntExtra("id_resource", 0));
        SignLanguageSuccessInfoActivity screen = Robolectric.buildActivity(SignLanguageSuccessInfoActivity.class, success).setup().get();
        assertEquals("(Usuario creado. Ya puedes iniciar sesión)",
                ((TextView) screen.findViewById(R.id.idTextViewSuccessInfo)).getText().toString());
        // Closing this success screen returns to the sign menu.
        screen.findViewById(R.id.id_image_button_close_success_info_activity).performClick();
        assertEquals(FirstMenuSignLanguage.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The stored complete name is exactly the text typed on the keyboard, which is lowercase
        // here.
        assertEquals("rosa perez", new UserController().getUserByUsernameAndPassword(nickname, PASSWORD).getCompleteName());
        // The password typed on the keyboard never reaches the log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(PASSWORD)));
    }

    @Test
    public void successScreenWithoutItsNextScreenClosesToTheStart() {
        // Neither intent carries "nextClass", unlike the add-contact success below. One intent
        // also lacks the drawable and the text, and closing either one falls back to MainActivity.
        Intent[] started = {
                new Intent(RuntimeEnvironment.getApplication(), SignLanguageSuccessInfoActivity.class),
                new Intent(RuntimeEnvironment.getApplication(), SignLanguageSuccessInfoActivity.class)
                        .putExtra("id_resource", R.drawable.gif_label_29_generic_ok).putExtra("success_text", "(Listo)")};
        for (Intent intent : started) {
            SignLanguageSuccessInfoActivity screen = Robolectric.buildActivity(SignLanguageSuccessInfoActivity.class, intent).setup().get();
            screen.findViewById(R.id.id_image_button_close_success_info_activity).performClick();
            assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        }
    }

    @Test
    public void signUpRefusesATakenNicknameAndADifferentConfirmation() {
        UserBO taken = newUser("Nora Blanco");
        // The JSON holds what the earlier sign-up fields would have collected: name, taken
        // nickname and password.
        String form = "{\"completeName\":\"nora blanco\",\"nickname\":\"" + taken.getUniqueUsername() + "\",\"password\":\"" + PASSWORD + "\"}";
        // With a matching confirmation the taken nickname is reported. With both faults, as in the
        // second call, the password mismatch is the warning shown.
        assertEquals("(El nombre de usuario ya existe. Ingresa otro)", warning(submit(field("SignInForm.ConfirmPassword", form), PASSWORD)));
        assertEquals("(Las contraseñas no coinciden)", warning(submit(field("SignInForm.ConfirmPassword", form), "otra12345")));
    }

    @Test
    public void loginChainStoresTheSessionAndOpensTheContacts() {
        UserBO user = newUser("Iván Rojas");
        FirstMenuSignLanguage menu = Robolectric.buildActivity(FirstMenuSignLanguage.class).setup().get();
        menu.findViewById(R.id.first_menu_sign_language_login_button).performClick();
        // The nickname field leads to the password field. Its intent is reused for both a wrong
        // and a right attempt.
        Intent password = submit(nextStarted(menu), user.getUniqueUsername());
        Intent wrong = submit(password, "equivocada1");
        assertEquals("(Usuario o contraseña incorrecta)", warning(wrong));
        Intent contacts = submit(password, PASSWORD);
        assertEquals(SignLanguageContactListActivity.class.getName(), contacts.getComponent().getClassName());
        // The session stores the user id as a string and the name as saved, accent included.
        assertEquals("" + user.getId(), session("ID_USER"));
        assertEquals("Iván Rojas", session("NAME_USER"));
    }

    @Test
    public void addContactFieldAddsTheContactOrSaysWhyNot() {
        UserBO user = newUser("Marta León");
        UserBO contact = newUser("Diego Cruz");
        logIn(user);
        // The add-contact field needs no earlier values, so "{}" is passed, and the logged-in
        // session supplies the owner.
        Intent success = submit(field("AddContact.ContactNickname", "{}"), contact.getUniqueUsername());
        assertEquals("(Contacto agregado)", screenText(SignLanguageSuccessInfoActivity.class, success, R.id.idTextViewSuccessInfo));
        // The success intent names the screen to open on close through "nextClass".
        assertEquals(SignLanguageContactListActivity.class.getName(), success.getStringExtra("nextClass"));
        assertEquals(contact.getId(), new ContactListDAO().getContactListByIdUer(user.getId())[0].getId());
        // Adding the same nickname again is refused, and so is a nickname that no user has.
        assertEquals("(El usuario ya es contacto)", warning(submit(field("AddContact.ContactNickname", "{}"), contact.getUniqueUsername())));
        assertEquals("(El usuario no existe)", warning(submit(field("AddContact.ContactNickname", "{}"), unique("nadie"))));
    }

    @Test
    public void nameChangeFieldUpdatesTheName() {
        UserBO user = newUser("Hugo Marín");
        logIn(user);
        SignLanguageUserProfile profile = Robolectric.buildActivity(SignLanguageUserProfile.class).setup().get();
        profile.findViewById(R.id.id_change_complete_name_button).performClick();
        // The field intent started from the profile is reused, first for a refused name and then
        // for an accepted one.
        Intent field = nextStarted(profile);
        assertEquals("(El campo 'nombre' no puede contener números)", warning(submit(field, "hugo 2")));
        Intent success = submit(field, "hugo marin lopez");
        assertEquals(R.drawable.gif_label_29_generic_ok, success.getIntExtra("id_resource", 0));
        // The new name is written to both the session and the database.
        assertEquals("hugo marin lopez", session("NAME_USER"));
        assertEquals("hugo marin lopez",
                new UserController().getUserByUsernameAndPassword(user.getUniqueUsername(), PASSWORD).getCompleteName());
    }

    @Test
    public void fieldRulesGiveTheirWarnings() {
        // Each row holds an inputCode, an input and the warning that input must raise.
        String[][] cases = {
                {"LoginForm.Nickname", "", "(El campo está vacío)"},
                {"SignInForm.CompleteName", "ana", "(El campo 'nombre' es demasiado corto)"},
                {"SignInForm.Nickname", "ana", "(El nombre único de usuario es demasiado corto)"},
                {"SignInForm.Nickname", "ana maria", "(El nombre único de usuario no puede tener espacios)"},
                {"SignInForm.Password", "clave12", "(La contraseña debe tener al menos 8 caracteres)"},
                {"SignInForm.Password", "clave 1234", "(La contraseña no puede tener espacios)"},
                {"SignInForm.Password", "clavesinnumero", "(La contraseña debe tener al menos un número)"},
                {"SignInForm.Password", "12345678", "(La contraseña debe tener al menos una letra)"},
        };
        for (String[] c : cases) {
            SignLanguageInputHandler handler = new SignLanguageInputHandler(c[0]);
            // validateInput returns 0 when the input is refused. The message names the code and
            // the input so a failing row can be told apart.
            assertEquals(c[0] + " " + c[1], 0, handler.validateInput(c[1], "{}", RuntimeEnvironment.getApplication()));
            assertEquals(c[2], handler.getWarningText());
        }
        // A chat message that passes its checks returns 1.
        assertEquals(1, new SignLanguageInputHandler("ChatForm.Message").validateInput("hola", "{}", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void registrationNameFieldTypesAndDeletesSigns() {
        RegistrationNameFieldActivity activity = Robolectric.buildActivity(RegistrationNameFieldActivity.class).setup().get();
        GridLayout field = activity.findViewById(R.id.registration_name_field_layout);
        // The name field starts with no signs.
        waitFor(() -> field.getChildCount() == 0);
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The digit row is hidden until the numbers key is pressed.
        activity.findViewById(R.id.id_key_show_numbers).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_linear_layout_numbers).getVisibility());
        // "ñu 7" adds one sign per character (ñ, u, space and 7), which gives 4 children. Delete
        // then removes the last one.
        for (char character : "ñu 7".toCharArray()) {
            activity.findViewById(key(character)).performClick();
        }
        assertEquals(4, field.getChildCount());
        activity.findViewById(R.id.id_key_delete).performClick();
        assertEquals(3, field.getChildCount());
        // Back with the keyboard open only closes the keyboard, so its send key leaves the view
        // tree while the activity keeps running.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.id_key_send));
        assertFalse(activity.isFinishing());
    }
}
