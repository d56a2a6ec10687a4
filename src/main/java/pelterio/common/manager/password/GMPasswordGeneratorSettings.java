/*
 * Carries the options that GMPasswordGenerationManager reads to build a password: which character
 * classes to draw from, whether to drop look-alike characters, and the length. The constructor
 * turns every option on, with a length of 8. The generator may write back into this object: a
 * length under 4 becomes 8, and if numbers, capitals, lowercase and symbols are all off, lowercase
 * is switched on.
 */
package pelterio.common.manager.password;

import java.io.Serializable;

/**
 * Pattern of settings to use to generate a password
 * 
 *
 */
public class GMPasswordGeneratorSettings implements Serializable {
  /** Serial version UID for serializable class. */
  private static final long serialVersionUID = -1829312000593742549L;

  /**
   * When true, the generator removes 0, O, I, 1 and l from the pool and rejects any result that
   * contains them.
   */
  private Boolean ignoreSimilarCharacters;
  private Integer passwordLength;
  private Boolean withCapitalLetters;
  private Boolean withLowercaseLetters;
  private Boolean withNumber;
  private Boolean withSymbols;

  /**
   * Default constructor
   */
  public GMPasswordGeneratorSettings() {
    withNumber = true;
    withCapitalLetters = true;
    withLowercaseLetters = true;
    withSymbols = true;
    ignoreSimilarCharacters = true;
    passwordLength = 8;
  }

  public Boolean getIgnoreSimilarCharacters() {
    return ignoreSimilarCharacters;
  }

  public Integer getPasswordLength() {
    return passwordLength;
  }

  public Boolean getWithCapitalLetters() {
    return withCapitalLetters;
  }

  public Boolean getWithLowercaseLetters() {
    return withLowercaseLetters;
  }

  public Boolean getWithNumber() {
    return withNumber;
  }

  public Boolean getWithSymbols() {
    return withSymbols;
  }

  public void setIgnoreSimilarCharacters(final Boolean ignoreSimilarCharacters) {
    this.ignoreSimilarCharacters = ignoreSimilarCharacters;
  }

  /**
   * The generator unboxes this value, so passing null makes it throw NullPointerException.
   */
  public void setPasswordLength(final Integer passwordLength) {
    this.passwordLength = passwordLength;
  }

  public void setWithCapitalLetters(final Boolean withCapitalLetters) {
    this.withCapitalLetters = withCapitalLetters;
  }

  public void setWithLowercaseLetters(final Boolean withLowercaseLetters) {
    this.withLowercaseLetters = withLowercaseLetters;
  }

  public void setWithNumber(final Boolean withNumber) {
    this.withNumber = withNumber;
  }

  public void setWithSymbols(final Boolean withSymbols) {
    this.withSymbols = withSymbols;
  }
}
