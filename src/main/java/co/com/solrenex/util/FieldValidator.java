/*
 * Validates one field of a form, selected by its form-and-field name. On the closing field of
 * sign-up, login, add-contact or edit-profile it also makes that form's server call, and returns
 * "OK" or a warning key. The form's earlier answers arrive as a JSON string. The session values
 * live in the SESSION_VALUES preferences: a login writes the id, name and nickname, a name edit
 * rewrites the name, and adding a contact or editing the profile reads the stored id.
 */
package co.com.solrenex.util;

import android.content.Context;
import android.content.SharedPreferences;

import co.com.solrenex.co.com.solrenex.controller.UserController;
import co.com.solrenex.co.com.solrenex.dao.ContactListDAO;
import co.com.solrenex.co.com.solrenex.entity.UserBO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks one field of a sign language form and, on the last field of a form, runs its server step.
 * Returns "OK" or the warning code that SignLanguageInputHandler shows. Runs off the main thread.
 */
public class FieldValidator {

    public String validateField(String formInputName, String input, String jsonFormData, Context context) {
        // An empty input is refused for every field before any rule or server call, even for
        // fields that otherwise accept any text.
        if (input.isEmpty()) {
            return "Empty_field_warning";
        }
        JSONObject formData;
        try {
            formData = new JSONObject(jsonFormData);
        } catch (JSONException e) {
            // Unparsable form data becomes an empty object, so every optString lookup yields ""
            // and, for example, a confirmation never matches a non-empty password.
            formData = new JSONObject();
        }
        SharedPreferences sessionData = context.getSharedPreferences("SESSION_VALUES", Context.MODE_PRIVATE);
        switch (formInputName) {
            case "SignInForm.CompleteName":
                return validateCompleteName(input);
            case "SignInForm.Nickname":
                // The nickname needs at least 5 characters and no space: "ana" fails on length,
                // while "ana maria" passes length and fails on the space.
                if (input.length() < 5) {
                    return "SignIn.Nickname.minLengthWarning";
                }
                return input.contains(" ") ? "SignIn.Nickname.spacesWarning" : "OK";
            case "SignInForm.Password":
                return validatePassword(input);
            case "SignInForm.ConfirmPassword":
                // The user is created only when the confirmation matches the stored password,
                // using completeName and nickname from the same form data. A refused insert is
                // reported as an already taken nickname.
                if (!input.equals(formData.optString("password"))) {
                    return "SignIn.ConfirmPassword.noMatch";
                }
                return new UserController().insertUser(formData.optString("completeName"),
                        formData.optString("nickname"), input) ? "OK" : "SignIn.Nickname.alreadyExists";
            case "LoginForm.Password":
                UserBO user = new UserController().getUserByUsernameAndPassword(formData.optString("nickname"), input);
                // The DAO returns an empty UserBO on refusal, so an id of 0 marks a failed login.
                if (user.getId() == 0) {
                    return "Login.Nickname.Password.notFound";
                }
                // The id is stored as text, which the contact and profile steps parse back with
                // Integer.parseInt.
                sessionData.edit().putString("ID_USER", "" + user.getId())
                        .putString("NAME_USER", user.getCompleteName())
                        .putString("NICKNAME_USER", user.getUniqueUsername()).apply();
                return "OK";
            case "AddContact.ContactNickname":
                String code = new ContactListDAO().addContact(
                        Integer.parseInt(sessionData.getString("ID_USER", "0000")), input);
                // 201 means added, 204 no such nickname, 202 already in the list; any other code
                // is reported as a generic error.
                switch (code) {
                    case "201":
                        return "OK";
                    case "204":
                        return "AddContact.Nickname.notExistent";
                    case "202":
                        return "AddContact.Nickname.alreadyAdded";
                    default:
                        return "GenericError";
                }
            case "EditProfileForm.CompleteName":
                String nameCheck = validateCompleteName(input);
                if (!nameCheck.equals("OK")) {
                    return nameCheck;
                }
                // The local NAME_USER is rewritten only after the server accepts, so a refusal
                // leaves the stored name unchanged.
                if (!new UserController().updateUser(Integer.parseInt(sessionData.getString("ID_USER", "0000")), input,
                        sessionData.getString("NICKNAME_USER", ""), "")) {
                    return "GenericError";
                }
                sessionData.edit().putString("NAME_USER", input).apply();
                return "OK";
            default:
                // LoginForm.Nickname and ChatForm.Message take any text
                return "OK";
        }
    }

    // The rules of TextSignInFormActivity's name field
    private String validateCompleteName(String name) {
        // A name needs at least 5 characters and no digit: "Ana" is too short, and "Ana 2" has the
        // length but contains a digit.
        if (name.length() < 5) {
            return "SignIn.CompleteName.minLengthWarning";
        }
        for (int index = 0; index < name.length(); index++) {
            if (Character.isDigit(name.charAt(index))) {
                return "SignIn.CompleteName.containsNumbersWarning";
            }
        }
        return "OK";
    }

    private String validatePassword(String password) {
        // The checks run as length, spaces, digit, letter, and only the first failure is reported:
        // "abc" gets the length warning, "abcdefgh" lacks numbers, "12345678" lacks letters.
        if (password.length() < 8) {
            return "SignIn.Password.minLengthWarning";
        }
        if (password.contains(" ")) {
            return "SignIn.Password.spacesWarning";
        }
        boolean discoveredNumber = false, discoveredLetter = false;
        for (int index = 0; index < password.length(); index++) {
            // Each |= keeps a flag true once set, so one pass over the characters finds both a
            // digit and a letter.
            discoveredNumber |= Character.isDigit(password.charAt(index));
            discoveredLetter |= Character.isLetter(password.charAt(index));
        }
        if (!discoveredNumber) {
            return "SignIn.Password.lackOfNumbers";
        }
        return discoveredLetter ? "OK" : "SignIn.Password.lackOfCharacters";
    }
}
