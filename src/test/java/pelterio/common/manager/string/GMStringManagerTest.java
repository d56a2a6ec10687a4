/*
 * Checks GMStringManager's text helpers on small inputs: replacing, counting, capitalising,
 * finding the common prefix of two strings, and testing for digits, capitals, lowercase letters or
 * any of a set of characters.
 */
package pelterio.common.manager.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GMStringManagerTest {

    private final GMStringManager strings = GMStringManager.getInstance();

    @Test
    public void replacesCountsCapitalisesAndCompares() {
        // Every occurrence is replaced, not only the first.
        assertEquals("a-b-c", strings.replaceCharacter("a b c", " ", "-"));
        // Replacing "a" by "aa" gives "aab", so inserted text is not searched again.
        assertEquals("aab", strings.replaceCharacter("ab", "a", "aa"));
        // "." is counted as plain text rather than as a regex wildcard, giving 2, not 5.
        assertEquals(Integer.valueOf(2), strings.countCharacters("a.b.c", "."));
        assertEquals(Integer.valueOf(0), strings.countCharacters("abc", "x"));
        assertEquals("Hello", strings.setFirstLetterAsCapital("hello"));
        assertEquals("AB", strings.setFirstLetterAsCapital("ab"));
        // ABCDEF and ABCDFF share ABCD; with no shared first character the result is null, not an
        // empty string.
        assertEquals("ABCD", strings.getCommonFirstCharacters("ABCDEF", "ABCDFF"));
        assertNull(strings.getCommonFirstCharacters("x", "y"));
        assertTrue(strings.containsNumber("a1") && strings.containsCapitalLetter("aB") && strings.containsLowercaseLetter("Ab"));
        assertFalse(strings.containsNumber("ab") || strings.containsCapitalLetter("ab") || strings.containsLowercaseLetter("AB"));
        // One match among the given characters is enough.
        assertTrue(strings.containsCharacters("a$b", new String[] {"#", "$"}));
        assertFalse(strings.containsCharacters("ab", new String[] {"#", "$"}));
    }
}
