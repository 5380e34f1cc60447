/*
 * Holds the settings for one sign-language input field, chosen once in the constructor from a
 * form-input name such as SignInForm.Password, and turns validator result codes into a warning gif
 * and text. The constructor fills the fields through setConfigValues, and callers then read the
 * label gif, secrecy flag, length limit, fill key, and next input name or activity through
 * getters. validateInput runs FieldValidator on a value and returns 1 or 0. On failure it stores
 * the warning gif and text that getResourceIdWarning and the no-argument getWarningText later
 * return, so those two are meaningful only after a 0 result.
 */
package co.com.solrenex.util;

import android.content.Context;

import co.com.solrenex.FirstMenuSignLanguage;
import co.com.solrenex.R;
import co.com.solrenex.SignLanguageContactListActivity;
import co.com.solrenex.SignLanguageInputFieldActivity;

/**
 * One instance serves one input field. After construction, only the two warning fields (written by
 * validateInput) and destroyOnSuccess (through its setter) change.
 */
public class SignLanguageInputHandler {

    //definimos valores o defaults
    private String currentFormInputName = "";
    /**
     * 0 means no label gif; ChatForm.Message sets 0 explicitly, and any name that setConfigValues
     * does not match also keeps 0.
     */
    private int labelGifResource = 0;
    /**
     * True only for the three password-type fields: LoginForm.Password, SignInForm.Password and
     * SignInForm.ConfirmPassword.
     */
    private boolean isSecretField = false;
    /**
     * Character limit for the field, for example 140 for ChatForm.Message, 70 for full names, 32
     * for each password and 30 for nicknames; it stays 0 for an unmatched name.
     */
    public int maxLength = 0;
    /**
     * Distinct per field, such as nickname, password or confirmPassword; it stays empty for
     * ChatForm.Message, which never assigns it.
     */
    private String fillKey = "";
    /**
     * True for the login fields, AddContact and EditProfileForm, false for every SignInForm field;
     * setDestroyOnSuccess can change it later.
     */
    private boolean destroyOnSuccess = false;
    /**
     * Starts as the input-field activity, so names that never assign it, such as ChatForm.Message,
     * still return a non-null class.
     */
    private Class defaultNextActivity = SignLanguageInputFieldActivity.class;
    /**
     * Name of the input that follows in a multi-step form, or null when the field is the last of
     * its form. Sign-up chains CompleteName to Nickname to Password to ConfirmPassword, which ends
     * in null.
     */
    private String nextLoginFormInput = null;
    private String labelDescription = "";

    //success message gif and text
    private int onSuccessResource = 0;
    private String onSuccessText = "";

    //warning gif and text
    private int resourceIdWarning = 0;
    private String warningText = "";


    /**
     * A null name makes the String switch in setConfigValues throw NullPointerException.
     */
    public SignLanguageInputHandler(String currentformInputName) {

        setConfigValues(currentformInputName);

    }

    /**
     * Matches the name exactly, case included. A name with no case leaves every field at its
     * declared default, so, for example, getMaxLength returns 0 and getFillKey returns an empty
     * string. Each case sets only the fields it names and relies on the defaults for the rest.
     */
    private void setConfigValues (String currentFormInputName) {

        this.currentFormInputName = currentFormInputName;

        switch (currentFormInputName) {

            case "LoginForm.Nickname":
                labelGifResource = R.drawable.gif_label_7_write_an_ak;
                isSecretField = false;
                maxLength = 30;
                fillKey = "nickname";
                destroyOnSuccess = true;
                defaultNextActivity = SignLanguageInputFieldActivity.class;
                // Login runs nickname, then password; the password step has no next input and
                // returns the contact list activity instead.
                nextLoginFormInput = "LoginForm.Password";
                labelDescription = "(Ingresa tu nombre único de usuario)";
                break;

            case "LoginForm.Password":
                labelGifResource = R.drawable.gif_label_8_write_password;
                isSecretField = true;
                maxLength = 32;
                fillKey = "password";
                destroyOnSuccess = true;
                defaultNextActivity = SignLanguageContactListActivity.class;
                nextLoginFormInput = null;
                onSuccessResource = 0;
                labelDescription = "(Ingresa tu contraseña)";
                break;

            case "SignInForm.CompleteName":
                labelGifResource = R.drawable.gif_label_6_write_names;
                isSecretField = false;
                maxLength = 70;
                fillKey = "completeName";
                destroyOnSuccess = false;
                defaultNextActivity = SignLanguageInputFieldActivity.class;
                nextLoginFormInput = "SignInForm.Nickname";
                labelDescription = "(Ingresa tu nombre)";
                break;

            case "SignInForm.Nickname":
                labelGifResource = R.drawable.gif_label_7_write_an_ak;
                isSecretField = false;
                maxLength = 30;
                fillKey = "nickname";
                destroyOnSuccess = false;
                defaultNextActivity = SignLanguageInputFieldActivity.class;
                nextLoginFormInput = "SignInForm.Password";
                labelDescription = "(Ingresa un nombre único de usuario)";
                break;

            case "SignInForm.Password":
                labelGifResource = R.drawable.gif_label_8_write_password;
                isSecretField = true;
                maxLength = 32;
                fillKey = "password";
                destroyOnSuccess = false;
                defaultNextActivity = SignLanguageInputFieldActivity.class;
                nextLoginFormInput = "SignInForm.ConfirmPassword";
                labelDescription = "(Ingresa una contraseña)";
                break;

            case "SignInForm.ConfirmPassword":
                labelGifResource = R.drawable.gif_label_9_confirm_password;
                isSecretField = true;
                maxLength = 32;
                fillKey = "confirmPassword";
                destroyOnSuccess = false;
                // Last sign-up step: no next input, the first menu as the returned activity, and a
                // success gif with text.
                defaultNextActivity = FirstMenuSignLanguage.class;
                nextLoginFormInput = null;
                onSuccessResource = R.drawable.gif_label_18_success_signin;
                onSuccessText = "(Usuario creado. Ya puedes iniciar sesión)";
                labelDescription = "(Vuelve a ingresar la contraseña)";
                break;

            // Only the label gif, secrecy, length and next input are set here, so fillKey,
            // destroyOnSuccess, defaultNextActivity and labelDescription keep their defaults.
            case "ChatForm.Message":
                labelGifResource = 0;
                isSecretField = false;
                maxLength = 140;
                nextLoginFormInput = null;
                break;

            case "AddContact.ContactNickname":
                labelGifResource = R.drawable.gif_label_23_write_contact_ak;
                isSecretField = false;
                maxLength = 30;
                fillKey = "contactNickname";
                destroyOnSuccess = true;
                defaultNextActivity = SignLanguageContactListActivity.class;
                nextLoginFormInput = null;
                onSuccessResource = R.drawable.gif_label_24_added_contact;
                onSuccessText = "(Contacto agregado)";
                labelDescription = "(Ingresa el nombre único del contacto)";
                break;

            case "EditProfileForm.CompleteName":
                labelGifResource = R.drawable.gif_label_21_write_new_name;
                isSecretField = false;
                maxLength = 70;
                fillKey = "newCompleteName";
                destroyOnSuccess = true;
                nextLoginFormInput = "Activity.InfoSuccess_changeCompleteName";
                defaultNextActivity = SignLanguageContactListActivity.class;
                // This null replaces the name assigned earlier in the same case, so
                // getNextLoginFormInput returns null for this field.
                nextLoginFormInput = null;
                onSuccessResource = R.drawable.gif_label_29_generic_ok;
                labelDescription = "(Ingresa tu nuevo nombre)";
                onSuccessText = "(Nombre actualizado)";
                break;
        }

    }

    public String getCurrentFormInputName() {
        return currentFormInputName;
    }

    public int getLabelGifResource() {
        return labelGifResource;
    }
    public boolean getIsSecretField() { return isSecretField; }
    public int getMaxLength() { return maxLength; }
    public String getNextLoginFormInput() { return nextLoginFormInput; }
    public Class getDefaultNextActivity() { return defaultNextActivity; }
    public String getFillKey() { return fillKey; }
    public String getLabelDescription() { return labelDescription; }
    public String getOnSuccessText() { return onSuccessText; }
    public int getOnSuccessResource() { return onSuccessResource; }
    /**
     * Returns the gif from the last failed validateInput, or 0 before any failure or when the
     * failure code has no entry in getWarningGif.
     */
    public int getResourceIdWarning() { return resourceIdWarning; }


    public boolean isDestroyOnSuccess() {
        return destroyOnSuccess;
    }

    /**
     * Overrides the value chosen in setConfigValues for this instance only.
     */
    public void setDestroyOnSuccess(boolean destroyOnSuccess) {
        this.destroyOnSuccess = destroyOnSuccess;
    }

    /**
     * Returns 1 when FieldValidator answers exactly OK and 0 for any other code. For example, a
     * result of SignIn.ConfirmPassword.noMatch sets resourceIdWarning to
     * gif_label_10_password_not_match and stores the mismatch text, then returns 0. A success does
     * not touch the warning fields, so any warning from an earlier call stays in place.
     */
    public int validateInput (String inputToValidate, String JSONDataString, Context context) {

        int result = 0;

        FieldValidator fieldValidator = new FieldValidator();

        // The configured form-input name selects the rules in FieldValidator; the input,
        // JSONDataString and context are passed straight through.
        String validationResult = fieldValidator.validateField(currentFormInputName, inputToValidate,
                JSONDataString, context);

        if (validationResult.equals("OK")) {

            result = 1;

        } else {

            // Gif and text are looked up separately from the same code, so a code listed in only
            // one table yields a gif of 0 or an empty text.
            resourceIdWarning = getWarningGif(validationResult);
            warningText = getWarningText(validationResult);
            result = 0;

        }

        return result;
    }

    /**
     * Returns 0 for any code not listed here. The codes here must stay in step with those in
     * getWarningText, so that every gif has matching text.
     */
    private int getWarningGif (String validationResult) {

        int resourceId = 0;

        // Codes are matched exactly and case-sensitively against the validator's result strings.
        switch (validationResult) {

            case "Empty_field_warning":
                resourceId = R.drawable.gif_label_33_empty_field;
                break;

            //SignIn Warnings
            case "SignIn.CompleteName.minLengthWarning":
                resourceId = R.drawable.gif_label_11_too_short_name;
                break;

            case "SignIn.CompleteName.containsNumbersWarning":
                resourceId = R.drawable.gif_label_12_no_numbers_allowed;
                break;

            case "SignIn.Nickname.minLengthWarning":
                resourceId = R.drawable.gif_label_13_too_short_aka;
                break;

            case "SignIn.Nickname.spacesWarning":
                resourceId = R.drawable.gif_label_14_spaces_not_allowed_ak;
                break;

            case "SignIn.Password.minLengthWarning":
                resourceId = R.drawable.gif_label_16_password_length_min;
                break;

            case "SignIn.Password.spacesWarning":
                resourceId = R.drawable.gif_label_30_spaces_password_warning;
                break;

            // Both password-composition codes share one gif; only the text from getWarningText
            // tells them apart.
            case "SignIn.Password.lackOfNumbers":
                resourceId = R.drawable.gif_label_17_number_letter_password;
                break;

            case "SignIn.Password.lackOfCharacters":
                resourceId = R.drawable.gif_label_17_number_letter_password;
                break;

            case "SignIn.ConfirmPassword.noMatch":
                resourceId = R.drawable.gif_label_10_password_not_match;
                break;

            case "SignIn.Nickname.alreadyExists":
                resourceId = R.drawable.gif_label_15_different_ak;
                break;

            //Login warnings
            case "Login.Nickname.Password.notFound":
                resourceId = R.drawable.gif_label_19_login_error;
                break;

            //Add Contact warnings
            case "AddContact.Nickname.notExistent":
                resourceId = R.drawable.gif_label_31_nonexistent_contact;
                break;

            case "AddContact.Nickname.alreadyAdded":
                resourceId = R.drawable.gif_label_32_already_added_contact;
                break;

            //Generic Error
            case "GenericError":
                resourceId = R.drawable.gif_label_28_generic_error;
                break;

        }

        return resourceId;
    }

    /**
     * A lookup with no side effects: the local warningText shadows the field, so this overload
     * never changes the stored text. An unlisted code gives an empty string.
     */
    public String getWarningText (String validationResult) {

        String warningText = "";

        switch (validationResult) {

            case "Empty_field_warning":
                warningText = "(El campo está vacío)";
                break;

            //SignIn Warnings
            case "SignIn.CompleteName.minLengthWarning":
                warningText = "(El campo 'nombre' es demasiado corto)";
                break;

            case "SignIn.CompleteName.containsNumbersWarning":
                warningText = "(El campo 'nombre' no puede contener números)";
                break;

            case "SignIn.Nickname.minLengthWarning":
                warningText = "(El nombre único de usuario es demasiado corto)";
                break;

            case "SignIn.Nickname.spacesWarning":
                warningText = "(El nombre único de usuario no puede tener espacios)";
                break;

            case "SignIn.Password.minLengthWarning":
                warningText = "(La contraseña debe tener al menos 8 caracteres)";
                break;

            case "SignIn.Password.spacesWarning":
                warningText = "(La contraseña no puede tener espacios)";
                break;

            case "SignIn.Password.lackOfNumbers":
                warningText = "(La contraseña debe tener al menos un número)";
                break;

            case "SignIn.Password.lackOfCharacters":
                warningText = "(La contraseña debe tener al menos una letra)";
                break;

            case "SignIn.ConfirmPassword.noMatch":
                warningText = "(Las contraseñas no coinciden)";
                break;

            case "SignIn.Nickname.alreadyExists":
                warningText = "(El nombre de usuario ya existe. Ingresa otro)";
                break;

            //Login warnings
            case "Login.Nickname.Password.notFound":
                warningText = "(Usuario o contraseña incorrecta)";
                break;

            //Add Contact warnings
            case "AddContact.Nickname.notExistent":
                warningText = "(El usuario no existe)";
                break;

            case "AddContact.Nickname.alreadyAdded":
                warningText = "(El usuario ya es contacto)";
                break;

            //Generic Error
            case "GenericError":
                warningText = "(Ha ocurrido un error desconocido)";
                break;

        }

        return warningText;
    }

    /**
     * Returns the text stored by the last failed validateInput, or an empty string before any
     * failure.
     */
    public String getWarningText () {

        return warningText;

    }

}
