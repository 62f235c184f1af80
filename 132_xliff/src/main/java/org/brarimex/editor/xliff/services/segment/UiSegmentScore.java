/*
 * Static helpers that convert segment match scores between Integer values and their UI strings.
 */
package org.brarimex.editor.xliff.services.segment;

import java.util.regex.Pattern;

import org.brarimex.editor.commons.utils.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UiSegmentScore {

  public static final String DASH = "-";
  public static final String MT_SCORE = "MT";
  public static final String NO_SCORE = "";
  public static final String PERCENTAGE_SCORE_SUFFIX = "%";

  private static final Logger LOG = LoggerFactory
    .getLogger(UiSegmentScore.class);

  private static final Pattern NOT_NUMBER = Pattern.compile("\\D+");

  private UiSegmentScore() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Tracing the cases: "MT" in any case, null, or empty gives null, and "-" gives 0. Otherwise all
   * non-digits are stripped, so "85%" becomes "85" and parses to 85. Text with no digits, or a
   * digit run too large for an int, throws NumberFormatException, which is logged and yields null.
   */
  public static Integer parseUiScore(String score) {
    Integer scoreValue = null;
    if (!isMtScore(score) && !StringUtils.isEmpty(score)) {
      if (DASH.equals(score)) {
        scoreValue = 0;
      } else {
        try {
          String numberCandidate = NOT_NUMBER.matcher(score).replaceAll("");
          scoreValue = Integer.parseInt(numberCandidate);
        } catch (NumberFormatException e) {
          LOG.error(e.getMessage(), e);
        }
      }
    }
    return scoreValue;
  }

  /**
   * The suffix sits before the percent sign, so (85, "") gives "85%" and (85, "x") gives "85x%". A
   * null score gives an empty string.
   */
  public static String toUiScore(Integer score, String sufix) {
    String scoreValue = null;
    if (score == null) {
      scoreValue = NO_SCORE;
    } else {
      scoreValue = score.toString() + sufix + PERCENTAGE_SCORE_SUFFIX;
    }
    return scoreValue;
  }

  /**
   * Matching ignores case, so "mt" also counts as a machine-translation score.
   */
  private static boolean isMtScore(String score) {
    return MT_SCORE.equalsIgnoreCase(score);
  }
}
