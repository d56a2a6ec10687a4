/*
 * Checks GMPasswordGenerationManager against its settings. With the defaults, every kind of
 * character appears, look-alike characters are left out and the length is kept. A kind that is
 * switched off never appears. Settings with no kind and too short a length are corrected.
 */
package pelterio.common.manager.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GMPasswordGenerationManagerTest {

    private final GMPasswordGenerationManager generator = GMPasswordGenerationManager.getInstance();

    @Test
    public void everyEnabledKindIsPresentAndTheLengthKept() {
        // Only the length is set, so the defaults must enable digits, both cases and symbols and
        // skip look-alike characters, as the pattern below requires.
        GMPasswordGeneratorSettings all = new GMPasswordGeneratorSettings();
        all.setPasswordLength(12);
        // Twenty runs make it likely to catch a generator that only sometimes leaves out a kind.
        for (int i = 0; i < 20; i++) {
            String password = generator.generatePassword(all);
            assertEquals(12, password.length());
            // Each lookahead requires at least one digit, lowercase letter, capital letter and
            // symbol; the final class forbids 0, O, I, 1, l and L.
            assertTrue(password, password.matches("(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[!$&*#@?=])[^0OI1lL]*"));
        }
        GMPasswordGeneratorSettings digits = new GMPasswordGeneratorSettings();
        digits.setWithCapitalLetters(false);
        digits.setWithLowercaseLetters(false);
        digits.setWithSymbols(false);
        // Look-alike characters are allowed again, so all ten digits may appear.
        digits.setIgnoreSimilarCharacters(false);
        digits.setPasswordLength(6);
        assertTrue(generator.generatePassword(digits).matches("[0-9]{6}"));
    }

    @Test
    public void tooShortOrEmptySettingsAreSetRight() {
        GMPasswordGeneratorSettings none = new GMPasswordGeneratorSettings();
        none.setWithNumber(false);
        none.setWithCapitalLetters(false);
        none.setWithLowercaseLetters(false);
        none.setWithSymbols(false);
        none.setPasswordLength(2);
        // With no kind chosen and a length of 2, the result is 8 lowercase letters: lowercase is
        // the fallback kind and 8 the smallest length.
        assertTrue(generator.generatePassword(none).matches("[a-z]{8}"));
    }
}
