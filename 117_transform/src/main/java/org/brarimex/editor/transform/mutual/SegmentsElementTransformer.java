/*
 * Turns an XLIFF segment into plain string-keyed maps and lists for display: source and target
 * content as ordered text and tag entries, review ratings and comments, edit-status and score
 * labels, find/replace and spellcheck ranges, and length-limit data. Each public provide or get
 * method builds one part and shares private helpers; all content goes through
 * provideContentInternal, which numbers tags with a DisplayTagIdCalculator set up from a referent
 * content. Most range and term data comes from the segment's temp attributes, not from the XLIFF
 * model. The only instance state is the highlighter, and the enum parser is static, so the methods
 * need no call order.
 */
package org.brarimex.editor.transform.mutual;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.transform.commons.DisplayTagIdCalculator;
import org.brarimex.editor.transform.commons.TagNextIndexCalculator;
import org.brarimex.editor.transform.services.DifferenceHighlightTransformType;
import org.brarimex.editor.transform.services.TransformSegmentOptions;
import org.brarimex.editor.xliff.commons.utils.XliffTargetStateUIEnumParser;
import org.brarimex.editor.xliff.services.segment.UiSegmentEditStatus;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.PlaceableTypeHolder;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffAltTranslation;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffReview;
import org.brarimex.foundation3.xliff.model.XliffReviewGrade;
import org.brarimex.foundation3.xliff.model.XliffScore;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SegmentsElementTransformer {

  /**
   * Key under which combineAndHighlightContent stores its result in the caller's map.
   */
  public static final String COMBINED = "combined";

  /**
   * Shared by every instance; only provideTargetState uses it.
   */
  private static final XliffTargetStateUIEnumParser _targetStateEnumParser = new XliffTargetStateUIEnumParser();

  private static final Logger LOG = LoggerFactory.getLogger(SegmentsElementTransformer.class);

  /**
   * Regex that splits one find/replace range into fields on either a comma or a colon, e.g.
   * "12,4:true" becomes ["12", "4", "true"].
   */
  private static final String RANGES_DATA_DELIMITERS = "\\,|\\:";

  /**
   * Regex that splits the whole find/replace attribute into ranges on semicolons.
   */
  private static final String RANGES_DELIMITER = "\\;";

  /**
   * Format of the warning logged when a client-provided score is not one of the recognised values.
   */
  private static final String UNKNOWN_CLIENT_PROVIDED_SCORE = "unknown Client Provided score: %s";

  private final SegmentDifferenceHighlightTransformCommons _highlighter = new SegmentDifferenceHighlightTransformCommons();

  /**
   * Delegates to the highlighter and writes its list into the caller's map under COMBINED,
   * replacing any earlier value there.
   */
  public void combineAndHighlightContent(Map<String, Object> differenceData, AbstractXliffContent newXliffContent,
      AbstractXliffContent referentXliffContent, DifferenceHighlightTransformType differenceHighlightOption) {
    List<Object> combinedAndHighlighted = getHighlighter().combineAndHighlight(newXliffContent, referentXliffContent,
        differenceHighlightOption);
    differenceData.put(COMBINED, combinedAndHighlighted);
  }

  /**
   * A null review yields a map holding only an empty "ratings" list. Otherwise the map gets the
   * grade list and, when the review has a note, a "comment" entry, which can still be empty.
   */
  public Map<String, Object> getGradeAndScoreData(XliffReview segmentReview) {

    Map<String, Object> reviewData = new HashMap<>();
    List<Object> gradeAndScore = new ArrayList<Object>();
    if (segmentReview != null) {
      gradeAndScore = getGradeAndScore(segmentReview);
      addComment(segmentReview, reviewData);
    }
    reviewData.put("ratings", gradeAndScore);

    return reviewData;
  }

  /**
   * The segment must not be null. Comments and ratings are added only when the segment has a
   * current review. "ratingMissing" is taken from the segment's temp attribute in every case.
   */
  public Map<String, Object> getReviewData(XliffSegment segment) {

    XliffReview segmentReview = segment.getSegmentReview();
    Map<String, Object> reviewData = new HashMap<>();
    List<Object> ratingsList = new ArrayList<Object>();
    if (segmentReview != null) {
      addComments(segment, reviewData);
      ratingsList = getGradeAndScore(segmentReview);
    }
    reviewData.put("ratings", ratingsList);

    TransformUtil.addBooleanToMap(reviewData, "ratingMissing", segment.getTempAttribute("ratingMissing"));

    return reviewData;
  }

  /**
   * A null target gives an empty string. Otherwise the target's phase name is returned as is, so
   * it may be null.
   */
  public String getReviewPhase(XliffTarget target) {
    String phase = "";
    if (target != null) {
      phase = target.getPhaseName();
    }

    return phase;
  }

  /**
   * ALIGNED gives "Align" when a score exists with value at least -1, and CLIENT_PROVIDED gives
   * "Client" when the value is at least 0. For example, a value of -1 gives "Align" for ALIGNED
   * but "" for CLIENT_PROVIDED. A null qualifier, or any other qualifier, gives "".
   */
  public String provideAdditionalSegmentScore(XliffTargetStateQualifierEnum stateQualifier, XliffScore score) {
    String additionalSegmentScoreAttribute = "";
    if (stateQualifier != null) {
      switch (stateQualifier) {
        case ALIGNED:
          boolean appropriateScore = (score != null && score.getValue() >= -1);
          additionalSegmentScoreAttribute = appropriateScore ? "Align" : additionalSegmentScoreAttribute;
          break;

        case CLIENT_PROVIDED:
          // appropriateScore was declared in the ALIGNED case; switch cases share one scope, so
          // here it is only reassigned.
          appropriateScore = (score != null && score.getValue() >= 0);
          additionalSegmentScoreAttribute = appropriateScore ? "Client" : additionalSegmentScoreAttribute;
          break;

        default:
          break;
      }
    }

    return additionalSegmentScoreAttribute;
  }

  /**
   * Public entry point for content with an arbitrary referent; see provideContentInternal.
   */
  public List<Object> provideContent(AbstractXliffContent xliffContent,
      AbstractXliffContent referentXliffContent) {
    return provideContentInternal(xliffContent, referentXliffContent);
  }

  /**
   * A "segmentStatusCommited" temp attribute that parses as true overrides everything else.
   * Otherwise the status comes from the edit status, the target's qualifier and its score. With no
   * target, the qualifier is null and the score is 0.
   */
  public String provideSegmentEditStatus(XliffSegment segment, boolean hideMtScore) {
    String editStatus;
    if (Boolean.parseBoolean(segment.getTempAttribute("segmentStatusCommited"))) {
      editStatus = UiSegmentEditStatus.COMMITED.getUiValue();
    } else {
      XliffTargetStateQualifierEnum stateQualifier = null;
      XliffTarget target = segment.getTarget();
      int scoreValue = 0;
      if (target != null) {
        stateQualifier = target.getStateQualifier();
        scoreValue = target.getScore().getValue();
      }
      editStatus = provideSegmentEditStatus(segment.getEditStatus(), stateQualifier, scoreValue, hideMtScore);
    }

    return editStatus;
  }

  /**
   * With an edit status, the status is resolved through provideEditStatus. Without one, only the
   * qualifier is used, and only ALIGNED and CLIENT_PROVIDED give a non-empty result. An empty
   * result is still returned; it is only logged at debug level.
   */
  public String provideSegmentEditStatus(XliffSegmentEditStatus editStatusEnum,
      XliffTargetStateQualifierEnum stateQualifier, int scoreValue, boolean hideMtScore) {
    String uiEditStatus;
    if (editStatusEnum != null) {
      uiEditStatus = provideEditStatus(editStatusEnum, stateQualifier, scoreValue, hideMtScore);
    } else {
      uiEditStatus = provideUiEditStatusByStateQualifier(stateQualifier, scoreValue);
    }

    if (StringUtils.isEmpty(uiEditStatus)) {
      LOG.debug("Edit status is null");
    }
    return uiEditStatus;
  }

  /**
   * Gives "" when there is no target or the target has no qualifier. Because of that guard,
   * calculateSegmentScore always receives a non-null target.
   */
  public String provideSegmentScore(XliffSegment segment, boolean removeMtScore, boolean hideMtScore) {
    XliffTarget target = segment.getTarget();
    XliffTargetStateQualifierEnum stateQualifier = target == null ? null
        : target.getStateQualifier();

    return stateQualifier == null ? ""
        : calculateSegmentScore(segment, stateQualifier, removeMtScore, hideMtScore);
  }

  /**
   * The source serves as its own referent, so its tag display ids are calculated against itself.
   */
  public Map<String, Object> provideSourceData(XliffSegment xliffSegment) {
    XliffSource xliffSource = xliffSegment.getSource();
    List<Object> sourceContentInfo = provideContentInternal(xliffSource, xliffSource);
    Map<String, Object> source = new HashMap<>();
    source.put("content", sourceContentInfo);
    addSourceAttributes(source, xliffSegment);

    return source;
  }

  /**
   * The attribute map is built first and then receives the optional "maxlen" map and the "content"
   * list. The target content uses the source as its referent, so target tag display ids are
   * calculated from the source's tags.
   */
  public Map<String, Object> provideTargetData(XliffSegment xliffSegment, TransformSegmentOptions transformOptions) {
    Map<String, Object> target = provideTargetAttributesInternal(xliffSegment,
        transformOptions.isIncludeNextAvailableTagId());

    if (transformOptions.isIncludeMaxlen()) {
      Map<String, Object> maxLenMap = provideMaxlenInternal(xliffSegment);
      target.put("maxlen", maxLenMap);
    }

    XliffTarget xliffTarget = xliffSegment.getTarget();
    XliffSource xliffSource = xliffSegment.getSource();

    List<Object> targetContentInfo = provideContentInternal(xliffTarget, xliffSource);
    target.put("content", targetContentInfo);

    return target;
  }

  /**
   * Gives the parser's UI string for the state. If the parser throws EnumParserException, that is
   * logged at debug level and "needs-translation" is returned instead.
   */
  public String provideTargetState(XliffTargetStateEnum targetState) throws IllegalArgumentException {
    try {
      return getTargetStateEnumParser().parse(targetState);
    } catch (EnumParserException e) {
      LOG.debug(e.getMessage(), e);
    }

    return "needs-translation";
  }

  /**
   * Only the note's presence is checked, so the stored comment may be empty or null.
   */
  private void addComment(XliffReview segmentReview, Map<String, Object> review) {
    if (segmentReview.getNote() != null) {
      review.put("comment", segmentReview.getNote().getNote());
    }
  }

  /**
   * Revisions whose review note is non-empty are collected in list order and then reversed, and
   * the current review's comment is appended last. For example, revisions r1, r2, r3 with notes on
   * r1 and r3 give [r3, r1, current]. Each kept revision and the current review must have a
   * timestamp, because prepare*CommentData calls getTime on it.
   */
  private void addComments(XliffSegment segment, Map<String, Object> reviewData) {
    List<Object> commentsData = new ArrayList<Object>();
    List<XliffAltTranslation> previousRevisions = segment.getAllSegmentRevision();
    if (previousRevisions != null) {
      previousRevisions.stream().filter(revision -> revision.getReview() != null
          && revision.getReview().getNote() != null && StringUtils.isNotEmpty(revision.getReview().getNote().getNote()))
          .forEach(revision -> commentsData.add(prepareOldCommentData(revision)));
    }

    Collections.reverse(commentsData);
    XliffReview currentReview = segment.getSegmentReview();
    if (commentExist(currentReview)) {
      commentsData.add(prepareCurrentCommentData(currentReview));
    }
    reviewData.put("comments", commentsData);
  }

  /**
   * Adds nothing when the temp attribute is empty. findInTarget chooses whether target-side or
   * source-side matches are kept.
   */
  private void addFindReplaceData(Map<String, Object> targetContentInfo, XliffSegment xliffSegment,
      boolean findInTarget) {
    String findReplaceRange = xliffSegment.getTempAttribute("findReplaceRange");
    if (StringUtils.isNotEmpty(findReplaceRange)) {
      targetContentInfo.put("findReplaceRange", getFindReplaceRanges(findReplaceRange, findInTarget));
    }
  }

  /**
   * Term ranges and terms are copied under their UI keys from the source-specific temp attributes.
   */
  private void addSourceAttributes(Map<String, Object> sourceContentInfo, XliffSegment xliffSegment) {
    addTempAttribute(sourceContentInfo, xliffSegment, "terminologyRangeSource", "termRanges");
    addTempAttribute(sourceContentInfo, xliffSegment, "glossarySourceData", "terms");

    // only find/replace matches located in the source are kept
    boolean findTargetData = false;
    addFindReplaceData(sourceContentInfo, xliffSegment, findTargetData);
  }

  /**
   * Unlike the find/replace data, the spellcheck range is passed through as the raw string,
   * without parsing.
   */
  private void addSpellRangeData(Map<String, Object> targetContentInfo, XliffSegment xliffSegment) {
    String spellRange = xliffSegment.getTempAttribute("spellcheckRange");
    if (StringUtils.isNotEmpty(spellRange)) {
      targetContentInfo.put("spellRange", spellRange);
    }
  }

  /**
   * Reads the temp attribute under extractKey and hands it to TransformUtil.addStringToMap under
   * saveKey.
   */
  private void addTempAttribute(Map<String, Object> contentInfo, XliffSegment xliffSegment, String extractKey,
      String saveKey) {
    String tempAttrValue = xliffSegment.getTempAttribute(extractKey);
    TransformUtil.addStringToMap(contentInfo, saveKey, tempAttrValue);
  }

  private String calculateSegmentScore(XliffSegment segment, XliffTargetStateQualifierEnum stateQualifier,
      boolean removeMtScore, boolean hideMtScore) {
    String score;
    int scoreValue = segment.getTarget().getScore().getValue();
    switch (stateQualifier) {
      case ALIGNED:
        score = SegmentScoreProvider.provideAlignedScore(scoreValue);
        break;

      case CLIENT_PROVIDED:
        score = SegmentScoreProvider.provideClientProvidedScore(scoreValue);
        break;

      case MT_SUGGESTION:
        score = mtSuggestionBasedScore(segment, removeMtScore, hideMtScore);
        break;

      case NO_MATCH:
        score = "-";
        break;

      case IN_CONTEXT_MATCH:
        boolean inContextMatch = true;
        score = SegmentScoreProvider.provideContextMatchScore(scoreValue, inContextMatch);
        break;

      case FUZZY_MATCH:
      case EXACT_MATCH:
      case GOLDEN_MATCH:
        score = SegmentScoreProvider.getStringBasedOnScoreValue(scoreValue);
        break;

      default:
        score = "";
        break;
    }

    return score;
  }

  /**
   * The review must not be null. A comment counts only when its note text is non-empty.
   */
  private boolean commentExist(XliffReview review) {
    return review.getNote() != null && StringUtils.isNotEmpty(review.getNote().getNote());
  }

  /**
   * Expects at least two fields, with offset at index 0 and length at index 1. These go into two
   * single-entry maps, which TransformUtil.collectMaps combines.
   */
  private List<Object> extractOffsetAndLengthData(String[] ranges) {
    String offset = ranges[0];
    Map<String, Object> offsetData = new HashMap<>();
    TransformUtil.addIntegerToMap(offsetData, "offset", offset);

    String length = ranges[1];
    Map<String, Object> lengthData = new HashMap<>();
    TransformUtil.addIntegerToMap(lengthData, "length", length);

    return TransformUtil.collectMaps(offsetData, lengthData);
  }

  /**
   * Concatenates the text of each holder in the tag's content, in iterator order.
   */
  private String extractTagText(TypedPlaceable tag) {
    PlaceableContentBuilder.PlaceableContent placableContent = tag.getContent();
    ListIterator<TextHolder> contentIterator = placableContent.contentIterator();

    StringBuilder text = new StringBuilder();

    while (contentIterator.hasNext()) {
      TextHolder textHolder = contentIterator.next();
      text.append(textHolder.getText());
    }

    return text.toString();
  }

  /**
   * Each semicolon-separated range needs three fields, offset, length and side, with numeric
   * offset and length. Ranges from the other side are skipped. After the first kept range, a range
   * is kept only if it starts strictly after the end of the last kept one. For example, with
   * findInTarget true, "0,5:true;3,4:true;6,2:true" keeps 0+5 (end 5), drops 3 because 3 is not
   * after 5, and keeps 6, giving two entries.
   */
  private List<Object> getFindReplaceRanges(String findReplaceData, boolean findInTarget) {
    List<Object> collectedFindReplaceData = new ArrayList<>();

    String[] findReplaceRanges = findReplaceData.split(RANGES_DELIMITER);
    List<String> findReplaceRangesList = new ArrayList<>(Arrays.asList(findReplaceRanges));

    // Raw text of the last kept range. It is split again on each comparison to get its end.
    String lastValid = null;
    for (Iterator<String> iterator = findReplaceRangesList.iterator(); iterator.hasNext();) {

      String current = iterator.next();
      String[] currentRange = current.split(RANGES_DATA_DELIMITERS);

      // The third field marks a target-side match only if it equals "true", ignoring case. Any
      // other value counts as source.
      boolean matchIsInTarget = Boolean.parseBoolean(currentRange[2]);
      if (findInTarget != matchIsInTarget) {
        continue;
      }

      List<Object> singleRange = extractOffsetAndLengthData(currentRange);

      if (lastValid == null) {
        lastValid = current;
        collectedFindReplaceData.add(singleRange);
        continue;
      }

      // The range is ordered only against the last kept range. A start exactly at that range's
      // end, such as 5 after 0,5, is dropped because the test is strict.
      int currentStartPosition = Integer.parseInt(currentRange[0]);
      String[] lastValidranges = lastValid.split(RANGES_DATA_DELIMITERS);
      int lastValidEndPosition = Integer.parseInt(lastValidranges[0]) + Integer.parseInt(lastValidranges[1]);
      if (lastValidEndPosition < currentStartPosition) {
        lastValid = current;
        collectedFindReplaceData.add(singleRange);
      }

    }

    return collectedFindReplaceData;
  }

  /**
   * Builds one map of grade and score per grade, in the order getGrades returns them.
   */
  private List<Object> getGradeAndScore(XliffReview segmentReview) {
    List<Object> ratingsList = new ArrayList<Object>();
    for (XliffReviewGrade reviewGrade : segmentReview.getGrades()) {
      Map<String, Object> data = new HashMap<>();
      data.put("grade", reviewGrade.getGrade());
      data.put("score", reviewGrade.getScore());
      ratingsList.add(data);
    }

    return ratingsList;
  }

  private SegmentDifferenceHighlightTransformCommons getHighlighter() {
    return _highlighter;
  }

  private XliffTargetStateUIEnumParser getTargetStateEnumParser() {
    return _targetStateEnumParser;
  }

  /**
   * Gives "-" whenever hideMtScore is set, or when the segment is MODIFIED and removeMtScore is
   * set. Otherwise it gives "MT".
   */
  private String mtSuggestionBasedScore(XliffSegment segment, boolean removeMtScore, boolean hideMtScore) {
    String score;
    if ((segment.getEditStatus() == XliffSegmentEditStatus.MODIFIED && removeMtScore) ||
        hideMtScore) {
      score = "-";
    } else {
      score = "MT";
    }

    return score;
  }

  /**
   * The current comment takes its creator, phase and timestamp from the review itself.
   */
  private Map<String, Object> prepareCurrentCommentData(XliffReview review) {
    Map<String, Object> commentData = new HashMap<>();

    commentData.put("comment", review.getNote().getNote());
    commentData.put("creator", review.getFrom());
    commentData.put("phase", review.getPhaseName());
    commentData.put("timestamp", review.getTimestamp().getTime());

    return commentData;
  }

  /**
   * A historic comment takes its creator, phase and timestamp from the revision, while the text
   * comes from the revision's review note.
   */
  private Map<String, Object> prepareOldCommentData(XliffAltTranslation revision) {
    Map<String, Object> commentData = new HashMap<>();

    commentData.put("comment", revision.getReview().getNote().getNote());
    commentData.put("creator", revision.getUserName());
    commentData.put("phase", revision.getPhaseName());
    commentData.put("timestamp", revision.getTimestamp().getTime());

    return commentData;
  }

  /**
   * Only the scores 0, 75 and 100 have a client-provided status. Any other value, such as 50,
   * gives EMPTY and logs a warning with the value.
   */
  private String provideClientProvidedEditStatus(int scoreValue) {
    String editStatus;
    switch (scoreValue) {
      case 0:
        editStatus = UiSegmentEditStatus.CLIENT_PROVIDED_0.getUiValue();
        break;

      case 75:
        editStatus = UiSegmentEditStatus.CLIENT_PROVIDED_75.getUiValue();
        break;

      case 100:
        editStatus = UiSegmentEditStatus.CLIENT_PROVIDED_100.getUiValue();
        break;

      default:
        editStatus = UiSegmentEditStatus.EMPTY.getUiValue();
        LOG.warn(String.format(UNKNOWN_CLIENT_PROVIDED_SCORE, scoreValue));
        break;
    }

    return editStatus;
  }

  /**
   * A null content gives an empty list. Every call creates a new tag-id calculator initialised
   * with the referent, so numbering never carries over between calls. Each holder becomes one
   * single-entry map in order: {"tag": info} for placeables and {"text": text with whitespace
   * reduced} otherwise.
   */
  private List<Object> provideContentInternal(AbstractXliffContent xliffContent,
      AbstractXliffContent referentContent) {
    List<Object> content = new ArrayList<>();
    if (xliffContent != null) {
      DisplayTagIdCalculator displayTagIdCalculator = new DisplayTagIdCalculator();

      displayTagIdCalculator.initialize(referentContent);

      for (TextHolder th : xliffContent.getTextHolderIterator()) {
        if (th instanceof TypedPlaceable) {
          TypedPlaceable tag = (TypedPlaceable) th;
          String displayId = displayTagIdCalculator.provideDisplayId(tag);
          Map<String, Object> tagInfoMap = provideTagInformation(tag, displayId);
          Map<String, Object> tagMap = Collections.singletonMap("tag", tagInfoMap);
          content.add(tagMap);

        } else {
          String text = th.getText();
          Map<String, Object> testInfoMap =
              Collections.singletonMap("text", StringUtils.reduceWhitespaces(text));
          content.add(testInfoMap);
        }
      }
    }

    return content;
  }

  /**
   * MODIFIED and AUTO_PROPAGATED map directly. LEVERAGED is refined by the target qualifier. Any
   * other status stays EMPTY and is logged at debug level.
   */
  private String provideEditStatus(XliffSegmentEditStatus editStatusEnum,
      XliffTargetStateQualifierEnum stateQualifier, int scoreValue, boolean hideMtScore) {
    String editStatus = UiSegmentEditStatus.EMPTY.getUiValue();
    switch (editStatusEnum) {
      case MODIFIED:
        editStatus = UiSegmentEditStatus.MODIFIED.getUiValue();
        break;

      case AUTO_PROPAGATED:
        editStatus = UiSegmentEditStatus.AUTO_PROPAGATED.getUiValue();
        break;

      case LEVERAGED:
        editStatus = provideLeveragedEditStatus(stateQualifier, scoreValue, hideMtScore);
        break;

      default:
        if (LOG.isDebugEnabled()) {
          LOG.debug("Invalid edit status");
        }
        break;
    }

    return editStatus;
  }

  /**
   * A null qualifier gives EMPTY. An MT suggestion is shown as MODIFIED when MT scores are hidden,
   * and golden matches share the exact-match status.
   */
  private String provideLeveragedEditStatus(XliffTargetStateQualifierEnum stateQualifier, int scoreValue,
      boolean hideMtScore) {
    String editStatus = UiSegmentEditStatus.EMPTY.getUiValue();
    if (stateQualifier != null) {
      switch (stateQualifier) {
        case ALIGNED:
          editStatus = UiSegmentEditStatus.ALIGNED.getUiValue();
          break;

        case CLIENT_PROVIDED:
          editStatus = provideClientProvidedEditStatus(scoreValue);
          break;

        case MT_SUGGESTION:
          if (hideMtScore) {
            editStatus = UiSegmentEditStatus.MODIFIED.getUiValue();
          } else {
            editStatus = UiSegmentEditStatus.MT.getUiValue();
          }
          break;

        case NO_MATCH:
          editStatus = UiSegmentEditStatus.NO_MATCH.getUiValue();
          break;

        case IN_CONTEXT_MATCH:
          editStatus = UiSegmentEditStatus.CONTEXT_MATCH.getUiValue();
          break;

        case FUZZY_MATCH:
          editStatus = UiSegmentEditStatus.FUZZY_MATCH.getUiValue();
          break;

        case EXACT_MATCH:
        case GOLDEN_MATCH:
          editStatus = UiSegmentEditStatus.EXACT_MATCH.getUiValue();
          break;

        default:
          editStatus = UiSegmentEditStatus.EMPTY.getUiValue();
          break;
      }
    }
    return editStatus;
  }

  /**
   * With no paragraph, the paragraph maxlen and whitespace count are 0 and singleSegment is true.
   * singleSegment is also true when the paragraph holds exactly one segment.
   */
  private Map<String, Object> provideMaxlenInternal(XliffSegment xliffSegment) {
    int segmentMaxlen = xliffSegment.getMaxlen();
    XliffParagraph paragraph = xliffSegment.getParagraph();
    int paragraphMaxlen = paragraph == null ? 0 : paragraph.getMaxlen();
    boolean singleSegment = paragraph == null || paragraph.getSegmentCount() == 1;

    int segmentWSCharsCount = provideSegmentWSCharsCount(xliffSegment);
    int paragraphWSCharsCount = provideParagraphWSCharsCount(paragraph);

    Map<String, Object> maxLenMap = new HashMap<>(4, 1f);
    maxLenMap.put("maxlenSegment", segmentMaxlen);
    maxLenMap.put("maxlenParagraph", paragraphMaxlen);
    maxLenMap.put("segmentWsCharsCount", segmentWSCharsCount);
    maxLenMap.put("singleSegment", singleSegment);
    maxLenMap.put("paragraphWsCharsCount", paragraphWSCharsCount);
    return maxLenMap;
  }

  /**
   * Sums each segment's leading and trailing whitespace length across the paragraph. A null
   * paragraph gives 0.
   */
  private int provideParagraphWSCharsCount(XliffParagraph paragraph) {
    int wsCharsCount = 0;
    if (paragraph != null) {
      Iterator<?> iterator = paragraph.getSegmentsIterator().iterator();
      while (iterator.hasNext()) {
        XliffSegment segment = (XliffSegment) iterator.next();
        wsCharsCount += provideSegmentWSCharsCount(segment);
      }
    }

    return wsCharsCount;
  }

  /**
   * Adds the lengths of the before and after whitespace, counting an absent side as 0. For
   * example, " " before and "\n\n" after gives 3.
   */
  private int provideSegmentWSCharsCount(XliffSegment xliffSegment) {
    int wsCharsCount = 0;
    wsCharsCount += xliffSegment.getBeforeWhitespace() != null
        ? xliffSegment.getBeforeWhitespace().getTextWithWhite().length()
        : 0;
    wsCharsCount += xliffSegment.getAfterWhitespace() != null
        ? xliffSegment.getAfterWhitespace().getTextWithWhite().length()
        : 0;
    return wsCharsCount;
  }

  /**
   * closingType, index and ctype are added only when present. displayId is always stored, even
   * when it is null. A non-empty index must be numeric, because Integer.valueOf would throw
   * otherwise.
   */
  private Map<String, Object> provideTagInformation(TypedPlaceable tag, String displayId) {
    Map<String, Object> tagInfoMap = new HashMap<>();

    PlaceableClosingType closingType = tag.getClosingType();
    if (closingType != null) {
      tagInfoMap.put("closingType", closingType.name());
    }

    tagInfoMap.put("displayId", displayId);

    String index = tag.getIndex();
    if (StringUtils.isNotEmpty(index)) {
      tagInfoMap.put("index", Integer.valueOf(index));
    }
    PlaceableTypeHolder tagTypeHolder = tag.getType();
    if (tagTypeHolder != null) {
      tagInfoMap.put("ctype", tagTypeHolder.getType());
    }

    String displayText = tag.getDisplayText();
    TransformUtil.addStringToMap(tagInfoMap, "displayText", displayText);

    String text = extractTagText(tag);
    TransformUtil.addStringToMap(tagInfoMap, "tagText", text);

    String equivText = tag.getEquivText();
    TransformUtil.addStringToMap(tagInfoMap, "equivText", equivText);
    return tagInfoMap;
  }

  /**
   * Copies the target-side term ranges, terms and transcheck errors from temp attributes. It adds
   * "nextTagId" only on request, keeps only target-side find/replace ranges, and adds the raw
   * spellcheck range.
   */
  private Map<String, Object> provideTargetAttributesInternal(XliffSegment xliffSegment,
      boolean includeNextTagId) {
    Map<String, Object> targetAttributes = new HashMap<>();
    addTempAttribute(targetAttributes, xliffSegment, "terminologyRangeTarget", "termRanges");
    addTempAttribute(targetAttributes, xliffSegment, "glossaryTargetData", "terms");
    addTempAttribute(targetAttributes, xliffSegment, "transcheckErrors", "transcheckErrors");

    if (includeNextTagId) {
      targetAttributes.put("nextTagId",
          TagNextIndexCalculator.getNextAvailableTagId(xliffSegment.getTarget()));
    }

    boolean findTargetData = true;
    addFindReplaceData(targetAttributes, xliffSegment, findTargetData);
    addSpellRangeData(targetAttributes, xliffSegment);
    return targetAttributes;
  }

  /**
   * Used when the segment has no edit status. Only ALIGNED and CLIENT_PROVIDED produce a status;
   * every other qualifier, and null, gives EMPTY.
   */
  private String provideUiEditStatusByStateQualifier(XliffTargetStateQualifierEnum stateQualifier, int scoreValue) {
    String uiEditStatus = UiSegmentEditStatus.EMPTY.getUiValue();

    if (stateQualifier != null) {
      switch (stateQualifier) {
        case ALIGNED:
          uiEditStatus = UiSegmentEditStatus.ALIGNED.getUiValue();
          break;

        case CLIENT_PROVIDED:
          uiEditStatus = provideClientProvidedEditStatus(scoreValue);
          break;

        default:
          uiEditStatus = UiSegmentEditStatus.EMPTY.getUiValue();
          break;
      }
    }

    return uiEditStatus;
  }

}
