/*
 * Checks that GMEncryptionManager, built on jasypt, turns text into something different and back
 * again, and that decrypting text it did not produce throws jasypt's
 * EncryptionOperationNotPossibleException.
 */
package pelterio.common.manager.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.junit.Test;

public class GMEncryptionManagerTest {

    @Test
    public void decryptsWhatItEncryptsAndRefusesForeignText() {
        GMEncryptionManager manager = GMEncryptionManager.getInstance();
        // The accented second text checks that non-ASCII characters survive the round trip.
        for (String text : new String[] {"secret", "mot de passe é!"}) {
            String encrypted = manager.encrypt(text);
            assertNotEquals(text, encrypted);
            assertEquals(text, manager.decrypt(encrypted));
        }
        try {
            // This text was not produced by encrypt, so decryption must fail.
            manager.decrypt("bm90IGVuY3J5cHRlZCBieSB1cw==");
            fail("foreign text decrypted");
        } catch (EncryptionOperationNotPossibleException expected) {
            // jasypt refuses it
        }
    }
}
