/*
 * Shared base for the find/replace dialog actions: it checks the parameters the dialog sends,
 * turns them into a FindReplaceDialogConfig, saves that config into the project's
 * FindReplaceConfigurationItem or reads it back, and sets the dialog's button states. It holds a
 * FindReplaceService and a SegmentPreparatorService, which are set and cleared through the add and
 * remove methods and read through synchronized getters. After a match, wuiPrepareSegment builds a
 * SegmentPreparatorConfig with the matched segment and a selection covering the found text, then
 * hands it to the segment preparator. If the response carries a static-context preview error, that
 * error is shown as an editor alert. checkParameter rejects bad search scopes, so calling it
 * before provideConfigForDialog keeps the unguarded scope parse there from throwing.
 */
package org.brarimex.editor.xliff.actions.findreplace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.items.PlaceablesPlaceableModeEnum;
import org.brarimex.editor.preferences.services.items.PlaceablesProjectConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ActiveSegmentData;
import org.brarimex.editor.wui.elements.FindReplaceDialogConfig;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.applanga.OpenStaticContextPreviewAction;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceConfigurationItem;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceResult;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceService;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorResponse;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.standalone.CursorPosition;
import org.brarimex.editor.xliff.standalone.SegmentModeType;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.editor.xliff.standalone.SelectionRange;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common functionality for Find/Replace actions.
 */
public abstract class AbstractFRAction extends AbstractXliffAction {

  /**
   * Holder with no behaviour of its own that groups an editor, its document holder and a flag
   * saying the next step is prepared; the fields are protected and have no accessors, so code that
   * uses it reads and writes them directly.
   */
  protected class LastProcessesDocument {
    protected boolean nextActionPrepared;
    protected SingleXliffEditor singleXliffEditor;
    protected XliffDocumentHolderExtended xliffHolder;
  }

  /**
   * Carries the name of the next document to visit and whether it is the last one; the fields stay
   * null and false until the setters are called.
   */
  protected class NextDocumentData {
    private boolean _lastDocument;
    private String _nextDocument;

    /**
     * @return the nextDocument
     */
    protected String getNextDocument() {
      return _nextDocument;
    }

    /**
     * @return the lastDocument
     */
    protected boolean isLastDocument() {
      return _lastDocument;
    }

    /**
     * @param lastDocument
     *          the lastDocument to set
     */
    protected void setLastDocument(boolean lastDocument) {
      this._lastDocument = lastDocument;
    }

    /**
     * @param nextDocument
     *          the nextDocument to set
     */
    protected void setNextDocument(String nextDocument) {
      this._nextDocument = nextDocument;
    }
  }

  public static String MESSAGE_TEXT = "messageText";

  /**
   * FIND and REPLACE are the only dialog card values checkParameter accepts without a warning; any
   * other non-empty value is logged but still accepted.
   */
  private static final String FIND = "FIND";

  private static final Logger LOG = LoggerFactory.getLogger(AbstractFRAction.class);

  private static final String REPLACE = "REPLACE";

  /**
   * Paired with the literal "forward", this is one of the two direction values checkParameter
   * accepts; the comparison is case-sensitive.
   */
  protected static final String BACKWARD = "backward";

  protected static final String DIALOG_CARD_MUST_BE_SPECIFIED = "dialogCard must be specified";

  protected static final String DIRECTION_SHOULD_BE_SET = "direction should be set";

  protected static final String REPLACEMENT_TEXT_SHOULD_NOT_BE_NULL = "replacementText should not be null";

  protected static final String SEARCH_SCOPE_MUST_BE_SOURCE_TARGET_OR_BOTH = "\"searchScope\" must be \"SOURCE\", \"TARGET\" or \"BOTH\"";

  protected static final String SEARCH_SCOPE_SHOULD_BE_SET = "\"search scope\" should be set";

  protected static final String SEARCH_TEXT_SHOULD_BE_SET = "\"search text\" should be set";

  /**
   * Format pattern whose %s receives the rejected direction, so a direction of "up" produces "up
   * is unknown direction".
   */
  protected static final String UNKNOWN_DIRECTION = "%s is unknown direction";

  /**
   * Both service fields may be null until the add methods run, or after a matching remove; every
   * access goes through the synchronized getters and setters.
   */
  private FindReplaceService _findReplaceService;

  private SegmentPreparatorService _segmentPreparatorService;

  /**
   * Creates a message fragment with the given type and content.
   * 
   * @return Map
   */
  private Map<String, String> createMessageFragment(String contentType, String content) {
    // Each fragment has exactly two keys, "type" and "content"; showErrorOccurredNotification
    // wraps one such fragment in a list that becomes the notifier message.
    Map<String, String> messageFragment = new HashMap<String, String>();
    messageFragment.put("type", contentType);
    messageFragment.put("content", content);
    return messageFragment;
  }

  private void handleStaticPreviewErrorMessage(
      SegmentPreparatorResponse segmentPreparatorResponse) {
    // A null response counts as no error, and isNotEmpty means that both null and "" produce no
    // notification.
    String error = (segmentPreparatorResponse != null) ? segmentPreparatorResponse.getStaticContextProccesingError() : null;
    if (StringUtils.isNotEmpty(error))
      showErrorOccurredNotification(error);
  }

  private boolean isDocumentRenderingMode(MlProject mlProject) {
    // Returns true only when the project's placeable mode is PLACEABLE_FORMATTING; every other
    // mode, including null, gives false.
    PlaceablesProjectConfigurationItem placeableItem = mlProject
        .getProjectConfigurationItem(PlaceablesProjectConfigurationItem.class);
    PlaceablesPlaceableModeEnum placeableMode = placeableItem.getPlaceableMode();
    boolean renderingMode = false;
    if (PlaceablesPlaceableModeEnum.PLACEABLE_FORMATTING == placeableMode) {
      renderingMode = true;
    }
    return renderingMode;
  }

  private CursorPosition provideCursorPosition(XliffDocumentHolderExtended xliffHolder, int position,
      SegmentScopeType segmentScope, String text, MlProject mlProject) {
    // Builds the selection for a match: it starts at position and spans the length of the found
    // text, so position 5 with text "cat" gives SelectionRange(5, 3, "cat"). The display mode is
    // carried over from the previous match's cursor when possible.
    SingleXliffEditor singleXliffEditor = getWuiElementHolder()
        .getElement(XliffEditor.class).getActiveSubElement();
    ActiveSegmentData activeSegmentData = singleXliffEditor.getActiveSegmentData();

    CursorPosition cursorPosition = xliffHolder.getFindReplaceData().getFoundMatchCursorPosition();
    SegmentModeType mode;
    // If no segment is active or no earlier match cursor is stored, the mode falls back to the
    // project setting: ONLY_TEXT in formatting mode, otherwise TEXT_WITH_TAGS.
    if (activeSegmentData == null || cursorPosition == null) {
      mode = isDocumentRenderingMode(mlProject) ? SegmentModeType.ONLY_TEXT : SegmentModeType.TEXT_WITH_TAGS;
    } else {
      mode = cursorPosition.getMode();
    }

    SelectionRange newSelectionRange = new SelectionRange(position, text.length(), text);
    return new CursorPosition(newSelectionRange, segmentScope, mode);
  }

  /**
   * The setter and getter are synchronized on the same instance, so a service stored by one thread
   * is visible to a thread that later reads it.
   */
  private synchronized void setFindReplaceService(FindReplaceService findReplaceService) {
    _findReplaceService = findReplaceService;
  }

  private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
    _segmentPreparatorService = segmentPreparatorService;
  }

  private void showErrorOccurredNotification(String errorMessage) {
    List<Object> message = new ArrayList<Object>();
    message.add(createMessageFragment("text", errorMessage));

    Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
    // Locking the shared notifier keeps type, title and message from another notification from
    // mixing with these before createState is called.
    synchronized (notifier) {
      notifier.setNotificationType(NotificationType.EDITOR_ALERT);
      notifier.setTitle(OpenStaticContextPreviewAction.ERROR_CREATING_PREVIEW_TITLE);
      notifier.setMessage(message);
      createState(notifier);
    }
  }

  protected void addFindReplaceService(FindReplaceService service) {
    setFindReplaceService(service);
  }

  protected void addSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
    setSegmentPreparatorService(segmentPreparatorService);
  }

  protected void checkParameter(Object parameter) throws ActionServiceException {
    // The parameter must be an AbstractFRActionParameter, or the cast throws. The checks run in a
    // fixed order (dialog card, replacement text, scope, search text, direction), and the first
    // failure throws an ActionServiceException.
    AbstractFRActionParameter param = (AbstractFRActionParameter) parameter;
    String dialogCard = param.getDialogCard();
    if (StringUtils.isEmpty(dialogCard)) {
      throw new ActionServiceException(DIALOG_CARD_MUST_BE_SPECIFIED);
    }
    if (!FIND.equals(dialogCard) && !REPLACE.equals(dialogCard)) {
      LOG.warn("dialogCard specified by ui is {}. It is not the same value as it is expected \"FIND\" or \"REPLACE\"",
          dialogCard);
    }
    // The cleaned replacement text is written back into the parameter, so later steps see the text
    // without non-valid XML characters; a null result is rejected, while an empty one is allowed.
    String validatedReplacementText = ReplaceForbiddenCharsUtils
        .removeNonValidXMLCharacters(param.getReplacementText());
    if (validatedReplacementText == null) {
      throw new ActionServiceException(REPLACEMENT_TEXT_SHOULD_NOT_BE_NULL);
    }
    param.setReplacementText(validatedReplacementText);

    String searchScopeString = param.getSearchScope();
    if (StringUtils.isEmpty(searchScopeString)) {
      throw new ActionServiceException(SEARCH_SCOPE_SHOULD_BE_SET);
    }
    try {
      // The parsed value is thrown away; this call only proves that the string names a known
      // scope.
      IteratableProcessorConfig.SearchScope.parse(searchScopeString);
    } catch (IllegalArgumentException e) {
      throw new ActionServiceException(SEARCH_SCOPE_MUST_BE_SOURCE_TARGET_OR_BOTH, e);
    }
    // Unlike the replacement text, the search text must be non-empty.
    if (StringUtils.isEmpty(param.getSearchText())) {
      throw new ActionServiceException(SEARCH_TEXT_SHOULD_BE_SET);
    }
    String direction = param.getDirection();
    if (StringUtils.isEmpty(direction)) {
      throw new ActionServiceException(DIRECTION_SHOULD_BE_SET);
    }
    // Matching is exact and case-sensitive, so "Forward" or "BACKWARD" is rejected with the
    // unknown-direction message.
    if (!"forward".equals(direction) && !BACKWARD.equals(direction)) {
      throw new ActionServiceException(String.format(UNKNOWN_DIRECTION, direction));
    }
  }

  protected FindReplaceConfigurationItem getFindReplaceConfigurationItem(MlProject mlProject) {
    return mlProject.getProjectConfigurationItem(FindReplaceConfigurationItem.class);
  }

  protected synchronized FindReplaceService getFindReplaceService() {
    return _findReplaceService;
  }

  protected synchronized SegmentPreparatorService getSegmentPreparatorService() {
    return _segmentPreparatorService;
  }

  protected boolean isDirectionForward(String direction) {
    // Only the exact string "forward" yields true; null, "backward" and any other value yield
    // false.
    boolean isForward = false;
    if ("forward".equals(direction)) {
      isForward = true;
    }
    return isForward;
  }

  protected void prepareFindReplaceElement(FindReplaceElement findReplaceElement,
      FindReplaceDialogConfig findReplaceConfiguration, MlProject mlProject) {
    findReplaceElement.setFindReplaceConfiguration(findReplaceConfiguration);
    String findWhat = findReplaceConfiguration.getFindWhat();
    // Find and Highlight All need only a non-empty find text. Replace and Replace All also need
    // target search enabled in the project's stored configuration, not in the dialog config passed
    // in.
    boolean findWhatIsNotEmpty = StringUtils.isNotEmpty(findWhat);
    boolean isSearchTargetEnabled = getFindReplaceConfigurationItem(mlProject).isSearchTargetEnabled();

    findReplaceElement.setButtonStatusForFind(findWhatIsNotEmpty);
    findReplaceElement.setButtonStatusForReplace(findWhatIsNotEmpty && isSearchTargetEnabled);
    findReplaceElement.setButtonStatusForReplaceAll(findWhatIsNotEmpty && isSearchTargetEnabled);
    findReplaceElement.setButtonStatusForHighlightAll(findWhatIsNotEmpty);

    // Marks the element so the new configuration and button states are sent to the UI.
    findReplaceElement.setRefreshNeeded();
  }

  protected FindReplaceDialogConfig provideConfigForDialog(AbstractFRActionParameter param) {
    // Copies the dialog options one to one, converts the direction string through
    // isDirectionForward, and splits the scope into two flags.
    FindReplaceDialogConfig findReplaceConfiguration = new FindReplaceDialogConfig();
    findReplaceConfiguration.setFindWhat(param.getSearchText());
    findReplaceConfiguration.setIgnoreCase(param.isIgnoreCase());
    findReplaceConfiguration.setReplaceWith(param.getReplacementText());
    findReplaceConfiguration.setWholeWordsOnly(param.isWholeWordsOnly());
    findReplaceConfiguration.setWholeWordsOnlyDisabled(param.isWholeWordsOnlyDisabled());
    findReplaceConfiguration.setUseRegex(param.isUseRegex());
    findReplaceConfiguration.setDirectionForward(isDirectionForward(param.getDirection()));
    String searchScopeString = param.getSearchScope();
    // This parse is unguarded and relies on checkParameter having already accepted the scope
    // string.
    IteratableProcessorConfig.SearchScope searchScope = IteratableProcessorConfig.SearchScope.parse(searchScopeString);

    boolean searchSource = false;
    boolean searchTarget = false;

    // BOTH sets both flags, SOURCE only searchSource, TARGET only searchTarget; for example,
    // "TARGET" leaves source search off.
    switch (searchScope) {
      case BOTH:
        searchSource = true;
        searchTarget = true;
        break;
      case SOURCE:
        searchSource = true;
        break;
      case TARGET:
        searchTarget = true;
      default:
        break;
    }

    findReplaceConfiguration.setSearchSource(searchSource);
    findReplaceConfiguration.setSearchTarget(searchTarget);
    findReplaceConfiguration.setIgnoreNonBreakingSpace(param.isIgnoreNonBreakingSpace());
    findReplaceConfiguration.setSearchOpenedFiles(param.isSearchOpenedFiles());

    return findReplaceConfiguration;
  }

  protected FindReplaceDialogConfig provideStoredConfiguration(MlProject mlProject) {
    // Rebuilds a dialog config from the values stored in the project, such as the last find and
    // replace texts and the option flags.
    FindReplaceDialogConfig findReplaceConfiguration = new FindReplaceDialogConfig();
    FindReplaceConfigurationItem findReplaceConfigItem = getFindReplaceConfigurationItem(mlProject);

    findReplaceConfiguration.setDirectionForward(findReplaceConfigItem.isDirectionForward());
    findReplaceConfiguration.setFindWhat(findReplaceConfigItem.getFindWhatText());
    findReplaceConfiguration.setIgnoreCase(findReplaceConfigItem.isIgnoreCase());
    findReplaceConfiguration.setReplaceWith(findReplaceConfigItem.getReplaceWithText());
    findReplaceConfiguration.setSearchOpenedFiles(findReplaceConfigItem.isSearchOpenedFiles());
    findReplaceConfiguration.setSearchSource(findReplaceConfigItem.isSearchSourceEnabled());
    findReplaceConfiguration.setSearchTarget(findReplaceConfigItem.isSearchTargetEnabled());
    findReplaceConfiguration.setWholeWordsOnly(findReplaceConfigItem.isWholeWordsOnly());
    findReplaceConfiguration.setUseRegex(findReplaceConfigItem.isUseRegex());
    findReplaceConfiguration.setIgnoreNonBreakingSpace(findReplaceConfigItem.isIgnoreNonBreakingSpace());

    return findReplaceConfiguration;
  }

  protected void removeFindReplaceService(FindReplaceService service) {
    // The service is cleared only when it equals the one currently held, so removing an older
    // instance leaves a newer one in place.
    if (service.equals(getFindReplaceService())) {
      setFindReplaceService(null);
    }
  }

  protected void removeSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
    if (segmentPreparatorService.equals(getSegmentPreparatorService())) {
      setSegmentPreparatorService(null);
    }
  }

  protected void saveAllParams(FindReplaceDialogConfig configForDialog, MlProject mlProject) {
    // Copies the dialog config into the project's find/replace item field by field, then writes
    // the item back to the project.
    FindReplaceConfigurationItem findReplaceItem = getFindReplaceConfigurationItem(mlProject);
    String replacementText = configForDialog.getReplaceWith();
    // A null replacement text is only logged, and the previously stored replacement text stays.
    if (replacementText == null) {
      LOG.warn("replaceWith is null");
    } else {
      findReplaceItem.setReplaceWithText(replacementText);
    }
    String searchText = configForDialog.getFindWhat();
    if (searchText == null) {
      LOG.warn("searchText is null");
    } else {
      findReplaceItem.setFindWhatText(searchText);
    }
    findReplaceItem.setDirectionForward(configForDialog.isDirectionForward());
    findReplaceItem.setIgnoreCase(configForDialog.isIgnoreCase());
    findReplaceItem.setWholeWordsOnly(configForDialog.isWholeWordsOnly());
    findReplaceItem.setUseRegex(configForDialog.isUseRegex());
    findReplaceItem.setSearchOpenedFiles(configForDialog.isSearchOpenedFiles());
    findReplaceItem.setSearchSourceEnabled(configForDialog.isSearchSource());
    findReplaceItem.setSearchTargetEnabled(configForDialog.isSearchTarget());
    findReplaceItem.setFindWhatText(searchText);
    findReplaceItem.setIgnoreNonBreakingSpace(configForDialog.isIgnoreNonBreakingSpace());

    // Nothing is written back to the project until this call, which runs after every field has
    // been set.
    mlProject.updateProjectConfigurationItem(findReplaceItem);
  }

  protected void wuiPrepareSegment(XliffDocumentHolderExtended xliffHolder, FindReplaceResult previousFindReplaceResult,
      boolean segmentTargetAlreadyChanged) throws SegmentPreparatorException {
    // Takes the match's position, scope and index ordinal from the previous result and prepares
    // that segment in the editor with the found text selected.
    IndexCursorPosition indexCursorPosition = previousFindReplaceResult.getPosition();
    int position = indexCursorPosition.getPosition();
    String matchScope = indexCursorPosition.getScope().toString();
    int indexOrdinalForOpen = indexCursorPosition.getIndexOrdinal();
    // Enum.valueOf needs the match scope's string form to equal a SegmentScopeType constant name
    // exactly; otherwise it throws IllegalArgumentException.
    SegmentScopeType segmentScope = SegmentScopeType.valueOf(matchScope);
    String foundText = previousFindReplaceResult.getFoundMatch();
    SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
    segmentPreparatorConfig.setProcessMonitor(null);
    segmentPreparatorConfig.setXliffHolder(xliffHolder);
    // The index ordinal from the match is converted with getDocOrdinal; both ordinals, the segment
    // found at the document ordinal and the filename go into the DocumentSegmentHolder.
    int nextDocOrdinal = getDocOrdinal(xliffHolder, indexOrdinalForOpen);
    XliffSegment segment = findSegment(xliffHolder, nextDocOrdinal);
    String filename = xliffHolder.getFilename();
    segmentPreparatorConfig.setDocumentSegmentHolder(new DocumentSegmentHolder(segment, nextDocOrdinal,
        indexOrdinalForOpen, filename));
    // No in-segment cursor is given; the selection is passed only as a cursor position in the
    // text.
    segmentPreparatorConfig.setCursorPositionInSegment(null);
    MlProject mlProject = xliffHolder.getBlProject().getMlProject();
    CursorPosition newCursorPositionInText = provideCursorPosition(xliffHolder, position, segmentScope, foundText,
        mlProject);
    segmentPreparatorConfig.setCursorPositionInText(newCursorPositionInText);
    segmentPreparatorConfig.setSegmentTargetAlreadyChanged(segmentTargetAlreadyChanged);
    // The same flag marks both the target and the status as already changed, so one
    // caller-supplied value controls both.
    segmentPreparatorConfig.setSegmentStatusAlreadyChanged(segmentTargetAlreadyChanged);
    // A preview update is requested, so the response may carry a static-context error, which the
    // next step shows to the user.
    segmentPreparatorConfig.setUpdateStaticContextPreview(true);
    SegmentPreparatorResponse segmentPreparatorResponse = getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
    handleStaticPreviewErrorMessage(segmentPreparatorResponse);
  }

}
