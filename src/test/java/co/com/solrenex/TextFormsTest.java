/*
 * Robolectric tests for the sign-up and login forms. signUp and type fill the EditTexts by id and
 * press the button, and warning reads the label each form uses for its messages. Rules checked on
 * the device are asserted straight after the click, while answers that need the stub server (a
 * taken nickname, wrong credentials) are awaited until the label is no longer empty. A successful
 * sign-up is confirmed through UserController, and a login through the session preferences that
 * TestSupport reads.
 */
package co.com.solrenex;

import static co.com.solrenex.TestSupport.PASSWORD;
import static co.com.solrenex.TestSupport.nextStarted;
import static co.com.solrenex.TestSupport.session;
import static co.com.solrenex.TestSupport.unique;
import static co.com.solrenex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import co.com.solrenex.co.com.solrenex.controller.UserController;
import co.com.solrenex.co.com.solrenex.entity.UserBO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The written Spanish sign-up and login forms, with their field rules and the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class TextFormsTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String warning(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private TextSignInFormActivity signUp(String name, String nickname, String password, String confirmation) {
        // A fresh form is built on each call, so a case never sees text or warnings left by the
        // previous one.
        TextSignInFormActivity activity = Robolectric.buildActivity(TextSignInFormActivity.class).setup().get();
        type(activity, R.id.id_registration_text_field_name, name);
        type(activity, R.id.id_registration_text_field_nickname, nickname);
        type(activity, R.id.id_registration_text_field_password, password);
        type(activity, R.id.id_registration_text_field_password_confirm, confirmation);
        activity.findViewById(R.id.id_sign_in_form_button).performClick();
        return activity;
    }

    @Test
    public void signUpCreatesTheUserAndReturnsToTheStart() {
        String nickname = unique("maria");
        // PASSWORD has nine characters, letters and digits, so it passes every password rule in
        // the cases below.
        TextSignInFormActivity activity = signUp("María López", nickname, PASSWORD, PASSWORD);
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("¡Usuario creado!", ShadowToast.getTextOfLatestToast());
        // Success is a return to MainActivity with a toast, and the form finishes itself.
        assertTrue(activity.isFinishing());
        // The name is read back from the server by logging in with the same credentials.
        assertEquals("María López", new UserController().getUserByUsernameAndPassword(nickname, PASSWORD).getCompleteName());

        TextSignInFormActivity again = signUp("María López", nickname, PASSWORD, PASSWORD);
        // The label is empty until the server refuses the repeated nickname, so it is awaited.
        waitFor(() -> !warning(again, R.id.id_warning_text_view).isEmpty());
        assertEquals("El nombre único ya existe. Prueba con uno diferente.", warning(again, R.id.id_warning_text_view));
    }

    @Test
    public void signUpRulesStopTheFormBeforeTheServer() {
        // Each row holds name, nickname, password, confirmation and the expected warning; each row
        // breaks exactly one rule and passes every rule checked before it. For example, "Ana" has
        // 3 characters, under the 5 required for a name.
        String[][] cases = {
                {"", "nickname", PASSWORD, PASSWORD, "Ingresa todos los campos"},
                {"Ana", "nickname", PASSWORD, PASSWORD, "El nombre debe tener al menos 5 caracteres"},
                {"Ana María 2", "nickname", PASSWORD, PASSWORD, "El nombre no puede contener números"},
                {"Ana María", "ana", PASSWORD, PASSWORD, "El nombre único debe tener al menos 5 caracteres"},
                {"Ana María", "ana maria", PASSWORD, PASSWORD, "El nombre único no puede tener espacios"},
                {"Ana María", "nickname", "clave12", "clave12", "La contraseña debe tener al menos 8 caracteres"},
                {"Ana María", "nickname", "clavesinnumero", "clavesinnumero", "La contraseña debe tener al menos un número"},
                {"Ana María", "nickname", "12345678", "12345678", "La contraseña debe tener al menos una letra"},
                {"Ana María", "nickname", PASSWORD, "clave12345", "Las contraseñas no coinciden"},
        };
        for (String[] c : cases) {
            TextSignInFormActivity activity = signUp(c[0], c[1], c[2], c[3]);
            // No wait precedes this check, so each rule's warning must be set by the click itself,
            // before any request.
            assertEquals(c[4], warning(activity, R.id.id_warning_text_view));
        }
    }

    @Test
    public void loginStoresTheSessionAndOpensTheContacts() {
        UserBO user = TestSupport.newUser("Pedro Pérez");
        TextLoginFormActivity activity = Robolectric.buildActivity(TextLoginFormActivity.class).setup().get();
        type(activity, R.id.id_login_text_field_nickname, user.getUniqueUsername());
        type(activity, R.id.id_login_text_field_password, PASSWORD);
        activity.findViewById(R.id.id_login_form_button).performClick();
        assertEquals(TextContactListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The id is compared as text, in the same form TestSupport.logIn writes it.
        assertEquals("" + user.getId(), session("ID_USER"));
        assertEquals("Pedro Pérez", session("NAME_USER"));
        assertEquals(user.getUniqueUsername(), session("NICKNAME_USER"));
    }

    @Test
    public void loginFormKeepsWhatWasTypedWhenTheUserComesBack() {
        ActivityController<TextLoginFormActivity> controller = Robolectric.buildActivity(TextLoginFormActivity.class).setup();
        type(controller.get(), R.id.id_login_text_field_nickname, "pedro");
        type(controller.get(), R.id.id_login_text_field_password, PASSWORD);
        // pause, stop, restart, start, resume is the path of leaving and coming back without the
        // activity being recreated; both fields must keep what was typed.
        controller.pause().stop().restart().start().resume();
        assertEquals("pedro", ((EditText) controller.get().findViewById(R.id.id_login_text_field_nickname)).getText().toString());
        assertEquals(PASSWORD, ((EditText) controller.get().findViewById(R.id.id_login_text_field_password)).getText().toString());
    }

    @Test
    public void loginRefusesMissingAndWrongCredentials() {
        TextLoginFormActivity activity = Robolectric.buildActivity(TextLoginFormActivity.class).setup().get();
        activity.findViewById(R.id.id_login_form_button).performClick();
        // An empty nickname is reported before the password is checked.
        assertEquals("Ingresa el nombre de usuario", warning(activity, R.id.id_login_warning_text_view));
        type(activity, R.id.id_login_text_field_nickname, "nadie");
        activity.findViewById(R.id.id_login_form_button).performClick();
        assertEquals("Ingresa la contraseña", warning(activity, R.id.id_login_warning_text_view));
        type(activity, R.id.id_login_text_field_password, "equivocada1");
        activity.findViewById(R.id.id_login_form_button).performClick();
        // "nadie" with a wrong password reaches the server; the label is empty until its answer
        // arrives.
        waitFor(() -> !warning(activity, R.id.id_login_warning_text_view).isEmpty());
        assertEquals("Usuario o contraseña incorrecta.", warning(activity, R.id.id_login_warning_text_view));
    }
}
