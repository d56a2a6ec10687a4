/*
 * Checks that formatInstruction turns note text, one instruction per line, into HTML chosen by
 * each line's leading marker, and that clearText removes the markers.
 */
package pelterio.common.manager.notepad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GMInstructionManagerTest {

    @Test
    public void turnsNoteTextIntoHtml() {
        GMInstructionManager manager = GMInstructionManager.getInstance();
        String text = String.join(System.getProperty("line.separator"),
                "h1 Install", "$ apt update", "$ apt install x", "% <b>'quoted'</b>", "@ http://127.0.0.1/x", "§ reboot", "done");
        // Consecutive "$" lines share one code block. A "%" line opens its own block with <, > and
        // ' escaped as numeric entities. "@" becomes a link that opens in a new window, "§" a
        // bullet, "h1" a title, and unmarked text an instruction paragraph.
        assertEquals("<p id=\"sometitle\">Install</p>"
                + "<code id=\"somecode\">apt update<br />apt install x<br /></code>"
                + "<code id=\"somecode\">&#60;b&#62;&#39;quoted&#39;&#60;/b&#62;<br /></code>"
                + "<p id=\"somelink\"><a href=\"http://127.0.0.1/x\" target=\"_blank\">http://127.0.0.1/x</a></p>"
                + "<p id=\"somebullet\">&bull; reboot</p>"
                + "<p id=\"someinstruction\">done</p>", manager.formatInstruction(text));
        // A block still open at the end is closed
        assertEquals("<code id=\"somecode\">ls<br /></code>", manager.formatInstruction("$ ls"));
        // The "$ " and "% " markers are dropped, and the lines stay joined by \n.
        assertEquals("ls\nnote", manager.clearText("$ ls\n% note"));
    }
}
