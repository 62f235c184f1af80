/*
 * Keeps translation-check errors on an XLIFF segment as temporary attributes. Active errors are
 * stored as a JSON list under "transcheckErrors", errors the user ignored as a JSON list under
 * "ignoredTranscheckErrors", and a "true"/"false" flag under "transcheckErrorExists".
 * addErrorsToSegment filters fresh check results against the stored ignored list and rewrites the
 * active list. ignoreTranscheckErrors moves chosen active errors into the ignored list, and
 * containErrors reads only the flag. An error counts as ignored by its type and cause, never by
 * its explanation.
 */
package org.brarimex.editor.xliff.transcheck;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.transcheck.services.TranscheckError;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;

public class TranscheckSegmentUtils {

  /**
   * JSON keys of one stored error; the explanation is kept under "comment".
   */
  public static final String CAUSE = "cause";

  public static final String COMMENT = "comment";

  public static final String IGNORED = "ignored";

  public static final String TYPE = "type";

  private static final String FALSE = "false";

  private static final String TRUE = "true";

  /**
   * Throws so the class cannot be instantiated, even by reflection.
   */
  private TranscheckSegmentUtils() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Returns the original SegmentError objects that survive the ignore filter, while the segment
   * receives their TranscheckError form. If none survive, the active list is removed and the flag
   * is set to "false".
   */
  public static List<SegmentError> addErrorsToSegment(XliffSegment segment, List<SegmentError> segmentErrors) {
    // errors to show; ignored errors are not shown
    List<SegmentError> notIgnoredTranscheckErrorsHolders = new ArrayList<>();
    List<TranscheckError> ignoredTranscheckErrors = provideIgnoredErrors(segment);
    List<TranscheckError> notIgnoredTranscheckErrors = new ArrayList<>();

    for (SegmentError segmentError : segmentErrors) {
      String explanation = segmentError.getErrorExplanation();
      // A missing explanation or cause becomes a single space, so an error stored with a null
      // cause compares equal to the same error when it is found again later.
      if (explanation == null) {
        explanation = " ";
      }
      // The cause is taken from the error's comment, not from its explanation.
      String cause = segmentError.getErrorComment();
      if (cause == null) {
        cause = " ";
      }
      // The comparison uses the lower-cased, reduced check type, the same form that is stored.
      boolean ignored = isIgnored(ignoredTranscheckErrors, provideTranscheckTestType(segmentError.getErrorType()), cause);
      if (!ignored) {
        TranscheckError newTranscheckError = new TranscheckError();
        newTranscheckError.setCause(cause);
        newTranscheckError.setExplanation(explanation);
        newTranscheckError.setIgnored(false);
        newTranscheckError.setType(provideTranscheckTestType(segmentError.getErrorType()));
        notIgnoredTranscheckErrors.add(newTranscheckError);
        notIgnoredTranscheckErrorsHolders.add(segmentError);
      }
    }

    storeTranscheckTempAttribute(segment, notIgnoredTranscheckErrors);
    return notIgnoredTranscheckErrorsHolders;
  }

  public static boolean containErrors(XliffSegment segment) {
    if (segment == null) {
      return false;
    } else {
      String errorsExistString = segment.getTempAttribute("transcheckErrorExists");
      return errorsExistString == null ? false : Boolean.parseBoolean(errorsExistString);
    }

  }

  /**
   * ignoredIndexes holds 1-based positions into the active list, in ascending order; the first
   * entry is read unconditionally, so at least one is needed. For example, with three active
   * errors and ["2"], error 1 is copied as valid, error 2 is marked ignored and appended, and the
   * target moves past the end. Error 3 is then copied on the next pass, leaving two valid errors.
   */
  public static void ignoreTranscheckErrors(XliffSegment segment, String[] ignoredIndexes) {
    List<TranscheckError> existingErrors = provideTranscheckErrors(segment);

    List<TranscheckError> ignoredErrors = provideIgnoredErrors(segment);
    List<TranscheckError> validErrors = new ArrayList<>();

    int existingErrorCount = existingErrors.size();
    int m = 0;
    int ignoredIndex = Integer.parseInt(ignoredIndexes[m]) - 1;

    // Each pass copies the errors between the current position and the next ignored index into
    // validErrors. Reaching the last error pushes i to the end so the outer loop stops.
    for (int i = 0; i < existingErrorCount; i++) {

      // process errors before ignored index
      for (int j = i; j < ignoredIndex; j++) {
        TranscheckError error = existingErrors.get(j);
        validErrors.add(error);
        // that means no more ignored errors
        if (j == existingErrorCount - 1) {
          i = existingErrorCount - 1;
        }
      }

      if (ignoredIndex < existingErrorCount) {
        // The chosen error is marked and appended to the ignored list, and the walk resumes after
        // it. Once the indexes run out, ignoredIndex becomes the error count, so the remaining
        // errors are copied as valid.
        TranscheckError error = existingErrors.get(ignoredIndex);
        // this error was ignored by the user
        error.setIgnored(true);
        ignoredErrors.add(error);
        // continue after the ignored error
        i = ignoredIndex;

        // proceed to the next one
        m++;
        // if it is not the last one
        if (m < ignoredIndexes.length) {
          String displayIgnoredIndex = ignoredIndexes[m];
          ignoredIndex = Integer.parseInt(displayIgnoredIndex) - 1;
        } else {
          ignoredIndex = existingErrorCount;
        }
      }

    }

    // Ignoring every active error clears the list and the flag. The ignored list is written in
    // both cases and keeps entries from earlier calls, since new ones are appended to it.
    if (validErrors.isEmpty()) {
      removeErrorsFromSegment(segment);
    } else {
      segment.setTempAttribute("transcheckErrorExists", TRUE);
      String validTranscheckErrorsString = convertTranscheckErrorsToString(validErrors);
      segment.setTempAttribute("transcheckErrors", validTranscheckErrorsString);
    }

    String ignoredTranscheckErrorsString = convertTranscheckErrorsToString(ignoredErrors);
    segment.setTempAttribute("ignoredTranscheckErrors", ignoredTranscheckErrorsString);
  }

  /**
   * Leaves the ignored list in place, so previously ignored errors stay suppressed in later
   * checks.
   */
  public static void removeErrorsFromSegment(XliffSegment segment) {
    segment.removeTempAttribte("transcheckErrors");
    segment.setTempAttribute("transcheckErrorExists", FALSE);
  }

  private static String convertTranscheckErrorsToString(List<TranscheckError> list) {
    List<JsonObject> errorJsonObjects = new ArrayList<>();
    for (TranscheckError error : list) {
      JsonObject json = new JsonObject();
      json.addProperty(TYPE, error.getType());
      json.addProperty(COMMENT, error.getExplanation());
      json.addProperty(CAUSE, error.getCause());
      json.addProperty(IGNORED, error.isIgnored());
      errorJsonObjects.add(json);
    }
    // The resulting string is stored in a temp attribute and later parsed as a JSON array by
    // provideTranscheckErrors.
    return JSONUtils.putAll(errorJsonObjects);
  }

  /**
   * A linear scan: an error counts as ignored when any stored entry has an equal type and cause.
   */
  private static boolean isIgnored(List<TranscheckError> ignoredErrors, String type, String cause) {
    boolean ignored = false;
    for (TranscheckError ignoredError : ignoredErrors) {
      String ignoredCause = ignoredError.getCause();
      String ignoredType = ignoredError.getType();
      if (type.equals(ignoredType) && cause.equals(ignoredCause)) {
        ignored = true;
        break;
      }
    }
    return ignored;
  }

  private static List<TranscheckError> provideIgnoredErrors(XliffSegment segment) {
    String errors = segment.getTempAttribute("ignoredTranscheckErrors");
    return provideTranscheckErrors(errors, true);
  }

  private static List<TranscheckError> provideTranscheckErrors(
                                       String errors, boolean onlyIgnored) {
    List<TranscheckError> transcheckErrors = new ArrayList<>();
    if (StringUtils.isNotEmpty(errors)) {
      JsonArray errorsArray = JSONUtils.jsonArrayFromObject(errors);
      for (int i = 0; i < errorsArray.size(); i++) {
        JsonObject errorJsonObj = errorsArray.get(i).getAsJsonObject();
        JsonElement commentObj = errorJsonObj.get(COMMENT);
        JsonElement causeObj = errorJsonObj.get(CAUSE);
        JsonElement typeObj = errorJsonObj.get(TYPE);
        JsonElement ignoredObj = errorJsonObj.get(IGNORED);
        // Entries without an "ignored" key are dropped. With onlyIgnored set, entries whose flag
        // is false are dropped as well. A missing type, comment or cause becomes an empty string.
        if (ignoredObj != null) {
          boolean ignored = ignoredObj.getAsBoolean();
          if (!onlyIgnored || (onlyIgnored && ignored)) {
            String type = typeObj == null ? "" : typeObj.getAsString();
            String explanation = (commentObj == null) ? "" : commentObj.getAsString();
            String cause = (causeObj == null) ? "" : causeObj.getAsString();

            TranscheckError transcheckError = new TranscheckError();
            transcheckError.setCause(cause);
            transcheckError.setExplanation(explanation);
            transcheckError.setIgnored(ignored);
            transcheckError.setType(type);
            transcheckErrors.add(transcheckError);
          }
        }
      }
    }
    return transcheckErrors;
  }

  private static List<TranscheckError> provideTranscheckErrors(
                                       XliffSegment segment) {
    String errors = segment.getTempAttribute("transcheckErrors");
    return provideTranscheckErrors(errors, false);
  }

  /**
   * Returns the lower-case type of the given check. All types starting with
   * the CheckMisTranslated type are reduced to that base type.
   * 
   * @param validationCheckType
   * @return
   */
  private static String provideTranscheckTestType(ValidationCheckType validationCheckType) {
    // Because addErrorsToSegment stores and compares this reduced form, an ignored entry for the
    // base check also suppresses every variant type that begins with it.
    String transcheckTestType = validationCheckType.type();
    if (transcheckTestType.startsWith(ValidationCheckType.CHECKMISTRANSLATED.type())) {
      transcheckTestType = ValidationCheckType.CHECKMISTRANSLATED.type();
    }
    return transcheckTestType.toLowerCase();
  }

  /**
   * Rewrites the active list and sets the flag to "true" when errors remain; otherwise it clears
   * the list and sets the flag to "false".
   */
  private static void storeTranscheckTempAttribute(XliffSegment segment, List<TranscheckError> notIgnoredErrors) {
    if (!notIgnoredErrors.isEmpty()) {
      String err = convertTranscheckErrorsToString(notIgnoredErrors);
      segment.setTempAttribute("transcheckErrors", err);
      segment.setTempAttribute("transcheckErrorExists", TRUE);
    } else {
      removeErrorsFromSegment(segment);
    }
  }

}
