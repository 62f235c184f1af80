/*
 * Holds dotted string keys as constants. The private constructor throws IllegalStateException, so
 * the class cannot be instantiated, even through reflection.
 */
package org.brarimex.editor.tm.services;

public class Replacements {

  public static final String PENALIZER_REPLACE_EMAIL =
      "penalizer.autocorrection.regexp.email";

  public static final String PENALIZER_REPLACE_NUMBER =
      "penalizer.autocorrection.regexp.complexnumber";

  public static final String PENALIZER_REPLACE_PUNCTUATION =
      "penalizer.autocorrection.specialchars";

  public static final String PENALIZER_REPLACE_URL =
      "penalizer.autocorrection.regexp.url";

  public static final String PENALIZER_REPLACE_TAG =
      "analyzer.tu.tag.correction";

  private Replacements() {
    throw new IllegalStateException("Utility class");
  }

}
