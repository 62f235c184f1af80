/*
 * Keeps a segment's translation-check errors as JSON strings in its temporary attributes: active
 * errors, errors the user ignored, and a "transcheckErrorExists" flag. addErrorsToSegment stores
 * incoming errors that are not already ignored. ignoreTranscheckErrors then moves chosen active
 * errors onto the ignored list. Both methods write through convertTranscheckErrorsToString and
 * read back through provideTranscheckErrors, so the key constants must match on both sides.
 */
package org.brarimex.editor.xliff.transcheck;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.transcheck.services.TranscheckErrorHolder;
import org.brarimex.editor.wui.elements.WuiTranscheckError;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;

public class TranscheckUtils {

  /**
   * JSON keys for each stored error; TYPE holds the warning display name and COMMENT holds the
   * explanation.
   */
  public static final String CAUSE = "cause";
  public static final String COMMENT = "comment";
  public static final String IGNORED = "ignored";
  public static final String TYPE = "type";
  
  
  private static final String FALSE = "false";
  private static final String TRUE = "true";

  /**
   * Returns, in input order, the holders whose error is not already ignored on this segment, and
   * overwrites the segment's active list with them. To count as ignored, an error must match an
   * entry on both display name and cause; the explanation is not compared.
   */
  public static List<TranscheckErrorHolder> addErrorsToSegment(
      XliffSegment segment,
      List<TranscheckErrorHolder> transcheckErrorsHolders) {
    List<TranscheckErrorHolder> notIgnoredTranscheckErrorsHolders =
        new ArrayList<TranscheckErrorHolder>();

    List<WuiTranscheckError> ignoredTranscheckErrors =
        provideIgnoredErrors(segment);

    List<WuiTranscheckError> notIgnoredTranscheckErrors =
        new ArrayList<WuiTranscheckError>();

    for (TranscheckErrorHolder transcheckErrorHolder : transcheckErrorsHolders)
    {
      SegmentError error =
          transcheckErrorHolder.getSegmentError();
      String explanation =
          error.getErrorExplanation();
      
      // Null text becomes a single space so that isIgnored's equals never sees null. A stored
      // cause of " " therefore matches a later null cause.
      if (explanation == null) {
        explanation = " ";
      }
      
      String cause =
          error.getErrorComment();
      if (cause == null){
        cause = " ";
      }
      
      boolean ignored =
          isIgnored(ignoredTranscheckErrors,
              transcheckErrorHolder.getErrorDisplayName(), cause);

      if (!ignored) {
        WuiTranscheckError newTranscheckError =
            new WuiTranscheckError(transcheckErrorHolder.getErrorDisplayName(),
                explanation, cause, false);

        notIgnoredTranscheckErrors.add(newTranscheckError);

        notIgnoredTranscheckErrorsHolders.add(transcheckErrorHolder);

      }
    }
    storeTranscheckTempAttribute(segment, notIgnoredTranscheckErrors);
    return notIgnoredTranscheckErrorsHolders;
  }

  /**
   * A null segment or a missing flag counts as no errors; Boolean.valueOf accepts "true" in any
   * letter case.
   */
  public static boolean containErrors(XliffSegment segment) {

    if (segment == null) {
        return false;
    }
    
    String errorsExistString =
        segment.getTempAttribute("transcheckErrorExists");

    return errorsExistString == null ? false : Boolean.valueOf(errorsExistString);
  }
  /**
   * Moves the active errors at the given 1-based positions onto the ignored list and rewrites both
   * attributes. At least one position is required, because the first is read before the loop, and
   * positions must be ascending. Example: with 3 errors and {"2"}, error 1 is copied as valid and
   * error 2 is marked ignored. The target then becomes 3, so error 3 is copied, leaving errors 1
   * and 3 active.
   */
  public static void ignoreTranscheckErrors(XliffSegment segment,
      String[] ignoredIndexes) {
    List<WuiTranscheckError> existingErrors =
        provideTranscheckErrors(segment);

    List<WuiTranscheckError> ignoredErrors =
        provideIgnoredErrors(segment);

    List<WuiTranscheckError> validErrors =
        new ArrayList<WuiTranscheckError>();


    int existingErrorCount = existingErrors.size();

    int m = 0;
    // ignoredIndexes are 1-based display positions
    int ignoredIndex = Integer.valueOf(ignoredIndexes[m]) - 1;

    for (int i = 0; i < existingErrorCount; i++) {

      // Copies every error that comes before the next ignored position. Reaching the last error
      // moves i to the end, so the outer loop stops.
      for (int j = i; j < ignoredIndex; j++) {
        WuiTranscheckError error = existingErrors.get(j);
        validErrors.add(error);
        
        if (j == existingErrorCount - 1){
          i = existingErrorCount - 1;
        }
      }

      if (ignoredIndex < existingErrorCount) {
        WuiTranscheckError error = existingErrors.get(ignoredIndex);

        error.setIgnored(true);

        ignoredErrors.add(error);

        // continue after the ignored error
        i = Math.max(i, ignoredIndex);

        m++;
        if (m < ignoredIndexes.length) {
          String displayIgnoredIndex = ignoredIndexes[m];
          ignoredIndex = Integer.valueOf(displayIgnoredIndex) - 1;
        }
        else {
          // With no positions left, the target is set past the end, so any later pass copies every
          // remaining error.
          ignoredIndex = existingErrorCount;
        }
      }
    }

    // If nothing stays active, the segment is cleared and flagged false; the ignored list is
    // written in either case.
    if (validErrors.size() == 0) {
      removeErrorsFromSegment(segment);
    }
    else {
      segment.setTempAttribute("transcheckErrorExists", TRUE);
      String validTranscheckErrorsString =
          convertTranscheckErrorsToString(validErrors);
      segment.setTempAttribute("transcheckErrors", validTranscheckErrorsString);

    }

    String ignoredTranscheckErrorsString =
        convertTranscheckErrorsToString(ignoredErrors);
    segment.setTempAttribute("ignoredTranscheckErrors",
        ignoredTranscheckErrorsString);
  }

  /**
   * Only the active list and the flag change. The ignored list survives, so later
   * addErrorsToSegment calls still filter out those errors.
   */
  public static void removeErrorsFromSegment(XliffSegment segment) {

    segment.removeTempAttribte("transcheckErrors");


    segment.setTempAttribute("transcheckErrorExists",
        FALSE);
  }

  /**
   * Writes each error as an object with the four keys, which is the shape provideTranscheckErrors
   * parses.
   */
  private static String convertTranscheckErrorsToString(
      List<WuiTranscheckError> list) {

    List<JsonObject> errorJsonObjects = new ArrayList<JsonObject>();
    for (WuiTranscheckError error : list) {

      JsonObject json = new JsonObject();

      json.addProperty(TYPE, error.getWarning());
      json.addProperty(COMMENT, error.getExplanation());
      json.addProperty(CAUSE, error.getCause());
      json.addProperty(IGNORED, error.isIgnored());

      errorJsonObjects.add(json);
    }
    return JSONUtils.putAll(errorJsonObjects);

  }

  /**
   * Case-sensitive match on both warning and cause; the first hit ends the scan.
   */
  private static boolean isIgnored(List<WuiTranscheckError> ignoredErrors,
      String warning, String cause) {

    boolean ignored = false;

    for (WuiTranscheckError ignoredError : ignoredErrors) {
      String ignoredCause = ignoredError.getCause();
      String ignoredWarning = ignoredError.getWarning();

      if (warning.equals(ignoredWarning) && cause.equals(ignoredCause)) {
        ignored = true;
        break;
      }
    }
    return ignored;
  }

  private static List<WuiTranscheckError> provideIgnoredErrors(
      XliffSegment segment) {
    String errors =
        segment.getTempAttribute("ignoredTranscheckErrors");

    return provideTranscheckErrors(errors, true);
  }

  /**
   * A null or empty string yields an empty list. Entries without an "ignored" key are skipped.
   * With onlyIgnored set, only entries whose flag is true are kept. A missing type, comment or
   * cause reads as an empty string.
   */
  private static List<WuiTranscheckError> provideTranscheckErrors(
      String errors, boolean onlyIgnored) {
    List<WuiTranscheckError> transcheckErrors =
        new ArrayList<WuiTranscheckError>();

    if (StringUtils.isNotEmpty(errors)) {
      JsonArray errorsArray = JSONUtils.jsonArrayFromObject(errors);

      for (int i = 0; i < errorsArray.size(); i++) {
        JsonObject errorJsonObj = errorsArray.get(i).getAsJsonObject();
        JsonElement commentObj = errorJsonObj.get(COMMENT);
        JsonElement causeObj = errorJsonObj.get(CAUSE);
        JsonElement typeObj = errorJsonObj.get(TYPE);
        JsonElement ignoredObj = errorJsonObj.get(IGNORED);

        if (ignoredObj != null) {
          boolean ignored = ignoredObj.getAsBoolean();


          if (!onlyIgnored || (onlyIgnored && ignored)) {
            String type = typeObj == null ? "" : typeObj.getAsString();
            String explanation =
                commentObj == null ? "" : commentObj.getAsString();
            String cause = causeObj == null ? "" : causeObj.getAsString();

            WuiTranscheckError transcheckError =
                new WuiTranscheckError(type, explanation, cause, ignored);

            transcheckErrors.add(transcheckError);
          }
        }
      }
    }

    return transcheckErrors;
  }

  private static List<WuiTranscheckError> provideTranscheckErrors(
      XliffSegment segment) {
    String errors =
        segment.getTempAttribute("transcheckErrors");

    return provideTranscheckErrors(errors, false);
  }

  /**
   * Writes the list and a true flag only when at least one error remains; an empty list clears the
   * segment instead.
   */
  private static void storeTranscheckTempAttribute(XliffSegment segment,
      List<WuiTranscheckError> notIgnoredErrors) {
    if (notIgnoredErrors.size() > 0) {
      String err = convertTranscheckErrorsToString(notIgnoredErrors);

      segment.setTempAttribute("transcheckErrors",
          err);
      segment.setTempAttribute("transcheckErrorExists", TRUE);
    }
    else {
      removeErrorsFromSegment(segment);

    }
  }
}
