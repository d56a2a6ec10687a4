package pelterio.common.manager.password;

import pelterio.common.manager.log.GMLogger;
import pelterio.common.manager.string.GMStringManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Manager to generate passwords
 * 
 *
 */
public class GMPasswordGenerationManager {
  /** Singleton instance */
  private static GMPasswordGenerationManager INSTANCE;
  /** Similar characters ignored */
  static final String[] IGNORED = new String[] { "0", "O", "I", "1", "l" };
  /** Special symbols */
  static final String[] SYMBOLS = new String[] { "!", "$", "&", "*", "#", "@", "?", "=" };

  /**
   * Get singleton instance
   * 
   * @return Singleton instance
   */
  public static GMPasswordGenerationManager getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new GMPasswordGenerationManager();
    }
    return INSTANCE;
  }

  /**
   * The shared logger and string manager are fetched when this singleton is built.
   */
  private final GMLogger logger = GMLogger.getInstance();
  private final GMStringManager manager = GMStringManager.getInstance();

  /**
   * Checking the password (characters matching the settings)
   * 
   * @param settings Settings of password
   * @param password Password to check
   * @return True if password is match with settings
   */
  private Boolean checkingPassword(final GMPasswordGeneratorSettings settings,
      final String password) {
    // Each enabled category must appear at least once; a check runs only while valid is still
    // true, so the first failing rule decides.
    Boolean valid = true;

    if (settings.getWithNumber()) {
      valid = manager.containsNumber(password);
    }
    if (valid && settings.getWithCapitalLetters()) {
      valid = manager.containsCapitalLetter(password);
    }
    if (valid && settings.getWithLowercaseLetters()) {
      valid = manager.containsLowercaseLetter(password);
    }
    if (valid && settings.getWithSymbols()) {
      valid = manager.containsCharacters(password, SYMBOLS);
    }
    if (valid && settings.getIgnoreSimilarCharacters()) {
      valid = !manager.containsCharacters(password, IGNORED);
    }
    return valid;
  }

  /**
   * Generate a password (at least 4 characters, 8 by default)
   * 
   * @param settings Settings to generate password (parameters)
   * @return Password
   */
  public String generatePassword(final GMPasswordGeneratorSettings settings) {
    // Check parameters
    logger.info("Generate a " + settings.getPasswordLength() + " characters password");

    // Below 4 the length is reset to 8, not 4. Four is the least that can hold one character from
    // each of the four categories. This changes the caller's settings object.
    if (settings.getPasswordLength() < 4) {
      settings.setPasswordLength(8);
      logger
          .warn("Can not generate a password with less than 4 characters, updating settings to default");
    }

    // With no category the pool would be empty and nextInt(0) would throw, so lowercase is forced
    // on in the caller's settings.
    if (!settings.getWithCapitalLetters() && !settings.getWithLowercaseLetters()
        && !settings.getWithNumber() && !settings.getWithSymbols()) {
      settings.setWithLowercaseLetters(true);
      logger
          .warn("Can not generate a password with no characters, updating settings to activate lower cases");
    }

    // Calculate possible characters
    final List<String> possibilities = new ArrayList<String>();

    // Full pool is 10 digits + 26 lowercase + 26 capitals + 8 symbols = 70 entries.
    if (settings.getWithNumber()) {
      for (int i = 0; i < 10; i++) {
        possibilities.add(String.valueOf(i));
      }
    }

    if (settings.getWithLowercaseLetters()) {
      for (char c = 'a'; c <= 'z'; c++) {
        possibilities.add(String.valueOf(c));
      }
    }

    if (settings.getWithCapitalLetters()) {
      for (char c = 'a'; c <= 'z'; c++) {
        possibilities.add(String.valueOf(c).toUpperCase());
      }
    }

    if (settings.getWithSymbols()) {
      for (final String symbol : SYMBOLS) {
        possibilities.add(symbol);
      }
    }

    // The upper-case form of each entry is removed too, so "L" leaves the pool along with "l".
    // Defaults give 70 - 6 = 64 entries.
    if (settings.getIgnoreSimilarCharacters()) {
      for (final String character : IGNORED) {
        possibilities.remove(character);
        possibilities.remove(character.toUpperCase());
      }
    }

    logger.debug("Possible characters generated");
    // --------------------------------------------------------------------

    // Now, we can generate a password
    String password = generatePassword(settings, possibilities);

    // Checking password
    Boolean valid = checkingPassword(settings, password);

    // Retries with fresh random passwords until every enabled category is present; there is no
    // limit on attempts.
    while (!valid) {
      // If password is invalid (because of a bad random, we generate a new one)
      logger.info("Password invalid, we generate a new one");
      password = generatePassword(settings, possibilities);
      valid = checkingPassword(settings, password);
    }

    logger.info("Password validated");

    return password.toString();
  }

  /**
   * Generate a new password
   * 
   * @param settings Settings of password
   * @param possibilities Possible characters
   * @return New generated password
   */
  private String generatePassword(final GMPasswordGeneratorSettings settings,
      final List<String> possibilities) {

    final StringBuilder sb = new StringBuilder();
    // Each character is drawn uniformly from the pool, so a pool of 64 gives 6 bits per character.
    final Random random = new SecureRandom();
    final int posibilitySize = possibilities.size();

    for (int i = 0; i < settings.getPasswordLength(); i++) {
      sb.append(possibilities.get(random.nextInt(posibilitySize)));
    }
    logger.info("Password generated");
    return sb.toString();
  }
}
