/*
 * Static checks on form text: email shape, letters, digits, password rules and length. Each
 * pattern is compiled or matched anew on every call. Most methods catch any exception, including
 * one from a null input, and return false. isValidEmail has no such guard and needs a non-null
 * string.
 */
package app.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

    public static boolean isValidEmail(String email) {
        String PRIMARY_EMAIL_PATTERN =
                "^[_A-Za-z0-9'-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(PRIMARY_EMAIL_PATTERN);
        Matcher m = pattern.matcher(email);
        return m.matches();
    }

    public static boolean isEmailFormatLoose(String emailString) {
        boolean isEmailFormatStrict;
        try {
            String EMAIL_PATTERN = "^[A-Za-z0-9]+([\\.\\-\\_][A-Za-z0-9]+)*@[A-Za-z0-9-]*(\\.[A-Za-z]{2,})$";
            Pattern pattern = Pattern.compile(EMAIL_PATTERN);
            Matcher emailMather = pattern.matcher(emailString);
            isEmailFormatStrict = emailMather.find();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return isEmailFormatStrict;
    }

    public static boolean containsLetters(String name) {
        try {
            // find is unanchored, so one ASCII letter or whitespace anywhere is enough: "123 " is
            // true and "123" is false.
            String NAME_PATTERN = "[a-zA-Z\\s]+";
            Pattern pattern = Pattern.compile(NAME_PATTERN);
            Matcher emailMather = pattern.matcher(name);
            return emailMather.find();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isNotEmpty(String fieldString){
        return fieldString != null && !TextUtils.isEmpty(fieldString);
    }

    public static boolean isNumeric(String fieldString) {
        boolean isNumeric;
        try {
            // Needs one or more ASCII digits. "" is false, and signs or decimals such as "-5" or
            // "1.5" fail.
            isNumeric = fieldString.matches("[0-9]+");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (isNumeric) {
            return true;
        } else {
            return false;
        }
    }

    //strong password: containing at least one digit, one letter and one special character
    //no whitespaces //at least 8 characters
    public static boolean isStrongPassword(String password) {
        try {
            // Only @#$%^&+=! count as special characters, so "abcdefg1!" passes while "abcdefg1?"
            // does not.
            String passwordPattern = "^(?=.*[0-9])(?=.*[a-zA-Z])(?=.*[@#$%^&+=!])(?=\\S+$).{8,}$";
            Pattern pattern = Pattern.compile(passwordPattern);
            Matcher matcher = pattern.matcher(password);
            return matcher.matches();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isValidPasswordLength(String password){
        // A length above 7 means at least 8 characters, spaces included. No character rules apply.
        return !TextUtils.isEmpty(password) && password.length() > 7;
    }

    public static boolean isAlphabeticWithSpaces(String fieldString) {
        boolean isAlphabetic;
        try {
            // Accepts only letters and the plain space, unlike containsLetters, which accepts any
            // whitespace. "Ann Lee" passes but a tab fails.
            isAlphabetic = fieldString.matches("[a-zA-Z ]+");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (isAlphabetic) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSingleLetterOrSpace(String letter){
        try {
            // Matches exactly one character: "a" and " " pass, while "ab" and "" fail.
            String letterPattern = "[a-zA-Z\\s]";
            Pattern pattern = Pattern.compile(letterPattern);
            Matcher matcher = pattern.matcher(letter);

            return matcher.matches();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
