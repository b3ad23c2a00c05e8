/*
 * Checks Validator's email, password and text rules, each with inputs that pass and fail,
 * including null and empty strings.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    @Test
    public void emailRules() {
        assertTrue(Validator.isValidEmail("jo.doe@mail.example.com"));
        assertFalse(Validator.isValidEmail("jo@example"));
        // The loose format check passes an address with nothing between the @ and the dot, and
        // returns false for null.
        assertTrue(Validator.isEmailFormatLoose("a@.com"));
        assertFalse(Validator.isEmailFormatLoose(null));
    }

    @Test
    public void passwordRules() {
        assertTrue(Validator.isStrongPassword("abc12345!"));
        // A space fails the password even with letters, digits and a symbol; the next line fails
        // for having no digits.
        assertFalse(Validator.isStrongPassword("abc 12345!"));
        assertFalse(Validator.isStrongPassword("abcdefgh!"));
        // Eight characters is accepted and seven is not.
        assertTrue(Validator.isValidPasswordLength("12345678"));
        assertFalse(Validator.isValidPasswordLength("1234567"));
    }

    @Test
    public void textRules() {
        assertTrue(Validator.isNumeric("0123"));
        assertFalse(Validator.isNumeric(""));
        assertFalse(Validator.isNumeric(null));
        assertTrue(Validator.containsLetters("12a"));
        assertTrue(Validator.isAlphabeticWithSpaces("Ann Lee"));
        assertFalse(Validator.isSingleLetterOrSpace("ab"));
        assertFalse(Validator.isNotEmpty(""));
    }
}
