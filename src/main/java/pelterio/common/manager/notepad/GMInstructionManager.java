package pelterio.common.manager.notepad;

import java.util.Scanner;

/**
 * Manager to format text to a list of instructions with right parts in gray, white...
 * 
 *
 */
public class GMInstructionManager {
  /** Symbol to show STEPS that must be done (SHOW+STEP) */
  private static final String FLAG_BULLET_LINE = "§";
  /** Symbol to show COMMANDS to write in prompt (SHOW+COMMAND) */
  private static final String FLAG_COMMAND_LINE = "$";
  /** Symbol to show COMMENTARY that must be done (SHOW+COMMENTARY) */
  private static final String FLAG_COMMENT_LINE = "%";
  /** Symbol to show LINKS (URL) (SHOW+LINK) */
  private static final String FLAG_LINK_LINE = "@";
  /** Symbol to show TITLE (SHOW+TITLE) */
  private static final String FLAG_TITLE_LINE = "h1";
  /** Singleton instance */
  private static GMInstructionManager INSTANCE;
  /** Tag to separate lines on HTML */
  private static final String TAG_SEPARATOR = "<br />";
  /** Tag to end a part of type command or comment on HTML <code></code> */
  private static final String TAG_SOMECODE_END = "</code>";
  /** Tag to start a part of type command or comment on HTML <code></code> */
  private static final String TAG_SOMECODE_START = "<code id=\"somecode\">";

  /**
   * Get singleton instance
   * 
   * @return Singleton instance
   */
  public static GMInstructionManager getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new GMInstructionManager();
    }
    return INSTANCE;
  }

  /**
   * Format a text (convert to HTML, add colors for each kind of data)
   * 
   * @param text String generated thanks instructions
   * @return Formatted HTML string
   */
  public String formatInstruction(final String text) {
    final StringBuilder sb = new StringBuilder();

    final Scanner scan = new Scanner(text);
    scan.useDelimiter(System.getProperty("line.separator"));
    String line;

    // Set once a line has been rendered so later checks skip it; the first matching flag wins, in
    // the order $, %, @, §, h1.
    Boolean status;
    Boolean inCommand = false;
    Boolean inComment = false;

    @SuppressWarnings("unused")
    Boolean inBullet = false;

    String lineQuoted;

    while (scan.hasNext()) {
      line = scan.next().trim();
      status = false;

      // Consecutive "$" lines share one code block: the first opens it, the rest append with a
      // line break, and any other line closes it. Example: "$ a", "$ b", "x" gives <code
      // id="somecode">a<br />b<br /></code><p id="someinstruction">x</p>.
      if (line.startsWith(FLAG_COMMAND_LINE)) {
        if (inComment) {
          inComment = false;
          sb.append(TAG_SOMECODE_END);
        }
        lineQuoted = line.substring(FLAG_COMMAND_LINE.length()).trim();
        if (inCommand) {
          sb.append(lineQuoted);
          sb.append(TAG_SEPARATOR);
        } else {
          inCommand = true;
          sb.append(TAG_SOMECODE_START);
          sb.append(lineQuoted);
          sb.append(TAG_SEPARATOR);
        }
        status = true;
      } else {
        // Closing here keeps at most one code block open, so a "%" line after "$" lines starts its
        // own block.
        if (inCommand) {
          inCommand = false;
          sb.append(TAG_SOMECODE_END);
        }
      }

      if (!status && line.startsWith(FLAG_COMMENT_LINE)) {
        if (inCommand) {
          inCommand = false;
          sb.append(TAG_SOMECODE_END);
        }
        // Drops "%" and the next character, which is expected to be a space: "% note" gives
        // "note", "%ab" gives "b". Lines of one or two characters keep everything after "%".
        lineQuoted =
            line.length() > FLAG_COMMENT_LINE.length() + 1 ? line.substring(FLAG_COMMENT_LINE
                .length() + 1) : line.substring(FLAG_COMMENT_LINE.length());
        // Comment text is turned into character references so tags and quotes in it display
        // literally.
        lineQuoted = lineQuoted.replaceAll("<", "&#60;");
        lineQuoted = lineQuoted.replaceAll(">", "&#62;");
        lineQuoted = lineQuoted.replaceAll("\"", "&#34;");
        lineQuoted = lineQuoted.replaceAll("'", "&#39;");
        if (inComment) {
          sb.append(lineQuoted);
          sb.append(TAG_SEPARATOR);
        } else {
          inComment = true;
          sb.append(TAG_SOMECODE_START);
          sb.append(lineQuoted);
          sb.append(TAG_SEPARATOR);
        }
        status = true;
      } else {
        // Any line that is not a comment closes an open comment block.
        if (inComment) {
          inComment = false;
          sb.append(TAG_SOMECODE_END);
        }
      }

      if (!status && line.startsWith(FLAG_LINK_LINE)) {
        lineQuoted = line.substring(FLAG_LINK_LINE.length()).trim();
        sb.append("<p id=\"somelink\"><a href=\"");
        sb.append(lineQuoted);
        sb.append("\" target=\"_blank\">");
        sb.append(lineQuoted);
        sb.append("</a></p>");
        status = true;
      }
      if (!status && line.startsWith(FLAG_BULLET_LINE)) {
        lineQuoted = line.substring(FLAG_BULLET_LINE.length()).trim();
        sb.append("<p id=\"somebullet\">&bull; ");
        sb.append(lineQuoted);
        sb.append("</p>");
        status = true;
      }
      // The title flag needs no following space: "h1Intro" gives "Intro".
      if (!status && line.startsWith(FLAG_TITLE_LINE)) {
        lineQuoted = line.substring(FLAG_TITLE_LINE.length()).trim();
        sb.append("<p id=\"sometitle\">");
        sb.append(lineQuoted);
        sb.append("</p>");
        status = true;
      }

      // Lines with no flag become a plain instruction paragraph.
      if (!status) {
        sb.append("<p id=\"someinstruction\">");
        sb.append(line);
        sb.append("</p>");
      }
    } // while

    // Close the code part if we are still in command or comment
    if (inCommand) {
      // At most one of the two flags can still be set, because opening either block closes the
      // other.
      status = false;
      sb.append(TAG_SOMECODE_END);
    } else if (inComment) {
      status = false;
      sb.append(TAG_SOMECODE_END);
    }

    // Close scan
    scan.close();
    return sb.toString();
  }

  /**
   * Clear a text in current format (clear all tags)
   * 
   * @param text String generated thanks instructions
   * @return Cleared string
   */
  public String clearText(final String text) {
    String display = text;
    // Flags are removed only when followed by a space, anywhere in the text, not just at line
    // start. "$" sits in a character class because alone it is a regex end anchor.
    display = display.replaceAll("[\\" + FLAG_COMMAND_LINE + "] ", "");
    display = display.replaceAll("% ", "");
    display = display.replaceAll("@ ", "");
    display = display.replaceAll("§ ", "");
    display = display.replaceAll("h1 ", "");

    return display;
  }

  /**
   * Replace all occurrences in text, return result
   * 
   * @param text Text to process
   * @param target Regular expression to replace
   * @param replacement Replacement string
   * @return Replaced string
   */
  public String replaceVariablesInInstructions(final String text,
      final String target, final String replacement) {
    // target is a regular expression, and "$" or "\" in replacement are read as group references
    // and escapes unless quoted.
    return text.replaceAll(target, replacement);
  }

}
