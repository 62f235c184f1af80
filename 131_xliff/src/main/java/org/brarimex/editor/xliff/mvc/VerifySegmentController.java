/*
 * Handles a request to toggle the verified target state of one segment in an open XLIFF document.
 * extendedHandle resolves the segment from its index ordinal and shows an error dialog if the
 * segment is locked; otherwise verifySegment asks the segment updater to toggle the target state.
 * If the updater reports the change as forbidden, a warning dialog is queued through the pending
 * pool, with SegmentStateForbiddenPreprocessor handling the user's reply. If the state did change,
 * either the segment preparator refreshes an open segment, or the editor, status bar, file header
 * and toolbar are updated directly; editor states are rebuilt in both cases. The three services
 * arrive through the add/remove methods and are read through synchronized accessors.
 */
package org.brarimex.editor.xliff.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.editor.transform.services.SegmentTransformerService;
import org.brarimex.editor.transform.services.TransformSegmentOptions;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleStatusBar;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.StatusBar;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.WuiSegmentData;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.elements.XliffFileHeader;
import org.brarimex.editor.xliff.command.CommandManagerContext;
import org.brarimex.editor.xliff.command.CommandManagerExecutor;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.TranslatableContentScope;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorResponse;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.services.strategy.WordsLeftStrategy;
import org.brarimex.editor.xliff.services.targetstate.ChangeTargetStateResult;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class VerifySegmentController extends AbstractXliffController {

  /**
   * Handles the reply to the dialog opened by openSegmentStateForbiddenWarningDialog. That dialog
   * offers a single Cancel button, and pressed key 0 is the only answer accepted here; any other
   * key throws PendingException.
   */
  protected static final class SegmentStateForbiddenPreprocessor
      implements ParameterPreprocessor {

    @Override
    public ParameterPreprocessorResponse
        processParameter(Object parameter, DialogResponse dialogResponse)
            throws PendingException {

      ParameterPreprocessorResponse parameterPreprocessorResponse =
          new ParameterPreprocessorResponse();

      // This is set before the key is checked, so any response that is returned asks for the
      // dialog to be closed.
      parameterPreprocessorResponse.setCloseMessageDialog(true);

      ProjectManagerService projectMangerSrevice =
          ContextHolder.getContext().getProjectManager();
      UpdatableConfigurationItemHolder currentApplicationItemHolder =
          projectMangerSrevice.getCurrentApplicationConfigurationItemHolder();
      WarningsConfigurationItem warningsItem =
          currentApplicationItemHolder
              .getProjectConfigurationItem(
                  WarningsConfigurationItem.class);

      // The checkbox choice is saved before the pressed key is validated. An unsupported key
      // therefore still turns off future warnings before the exception is thrown.
      if (dialogResponse.isCheckBoxChecked()) {
        warningsItem.setShowSegmentStateChangeWarn(false);
        currentApplicationItemHolder.updateProjectConfigurationItem(
            warningsItem);
      }

      switch (dialogResponse.getPressedKey()) {
        case 0:
          // Flags the response to skip further processing. No other work is done for the accepted
          // key.
          parameterPreprocessorResponse.setSkipFuther(true);
          break;
        default:
          throw new PendingException(
              String.format("unsuported pressed key parameter: %s",
                  dialogResponse.getPressedKey()));
      }

      return parameterPreprocessorResponse;
    }
  }

  /**
   * Used as a String.format pattern, with the branding title as its only argument.
   */
  protected static final String CHANGING_STATE_IS_FORBIDDEN_MESSAGE_VIEWABLE =
      Messages.getString("VerifySegmentController.1"); //$NON-NLS-1$

  protected static final String INDEX_ORDINAL = "indexOrdinal"; //$NON-NLS-1$

  protected static final String LOCKED_SEGMENT_CANT_BE_CHANGED_VIEWABLE =
      Messages.getString("VerifySegmentController.0"); //$NON-NLS-1$

  /**
   * Message of the ControllerServiceException that checkParam throws when the parameter carries no
   * index ordinal.
   */
  protected static final String NULL_INDEX_ORDINAL = "Null indexOrdinal"; //$NON-NLS-1$

  protected static final String SEGMENT_STATE_CHANGE_TITLE_VIEWABLE =
      Messages.getString("VerifySegmentController.2"); //$NON-NLS-1$

  protected static final String TARGET_STATE = "targetState"; //$NON-NLS-1$

  protected static final String WARNING_MESSAGE = "warningMessage"; //$NON-NLS-1$

  /**
   * Each of the three services is null until its add method runs, and is reset to null by the
   * matching remove method.
   */
  private BrandingService _brandingService;

  private SegmentPreparatorService _segmentPreparatorService;

  private SegmentTransformerService _segmentTransformerService;

  @Override
  public Class<?> getParameterClass() {
    // checkParam and extendedHandle cast the incoming parameter to this type, so the base
    // controller must build a VerifySegmentParameter.
    return VerifySegmentParameter.class;
  }

  /**
   * The accessors and setters are synchronized so that a service injected or removed on one thread
   * is seen by request handling on another.
   */
  private synchronized BrandingService getBrandingService() {
    return _brandingService;
  }

  private synchronized SegmentPreparatorService getSegmentPreparatorService() {
    return _segmentPreparatorService;
  }

  private synchronized SegmentTransformerService
      getSegmentTransformerService() {
    return _segmentTransformerService;
  }

  /**
   * Only the lock flag blocks verification at this point. Other refusals come back later from the
   * updater as a forbidden target-state change.
   */
  private boolean isVerifySegmentForbiden(XliffSegment seg) {
    return seg.isLocked();
  }

  /**
   * The warning appears only while the user has not turned it off; otherwise the refused change
   * passes without notice. The pending item keeps the command id, the original parameter and the
   * preprocessor. Its id is handed to the dialog with ExecutorCallType.CONTROLLER, so the reply is
   * routed back through the pending pool.
   */
  private void openSegmentStateForbiddenWarningDialog(
      VerifySegmentParameter param) {

    ProjectManagerService projectMangerSrevice =
        ContextHolder.getContext().getProjectManager();
    UpdatableConfigurationItemHolder currentApplicationItemHolder =
        projectMangerSrevice.getCurrentApplicationConfigurationItemHolder();
    WarningsConfigurationItem warningsItem =
        currentApplicationItemHolder
            .getProjectConfigurationItem(
                WarningsConfigurationItem.class);

    if (warningsItem.isShowSegmentStateChangeWarn()) {
      final PendingItemHolder pendingItemHolder = new PendingItemHolder(
          getCommandId(), param, new SegmentStateForbiddenPreprocessor());
      String pendingId =
          getPendingPoolService().addPendingItem(pendingItemHolder);
      // The dialog is a warning with the fixed title, the branded message and a Cancel button as
      // its only button.
      displayMessage(new WuiMessageDialogParam(pendingId,
          ExecutorCallType.CONTROLLER, WuiMessageDialogParam.DialogType.WARNING,
          SEGMENT_STATE_CHANGE_TITLE_VIEWABLE,
          String.format(CHANGING_STATE_IS_FORBIDDEN_MESSAGE_VIEWABLE,
              getBrandingService().getTitle()),
          true, false, new String[] {WuiMessageDialogParam.CANCEL_BUTTON_VIEWABLE}));
    }
  }

  /**
   * Refreshes a segment that is open in the editor. Glossary and autosuggest refreshes are
   * skipped, and the segment is marked as verified. The returned response is not used by
   * verifySegment.
   */
  private SegmentPreparatorResponse prepareSegment(
      XliffDocumentHolderExtended xlifHolder,
      DocumentSegmentHolder segmentHolder, UpdateResult updateResult) {
    SegmentPreparatorConfig segmentPreparatorConfig =
        new SegmentPreparatorConfig();
    segmentPreparatorConfig.setProcessMonitor(null);
    segmentPreparatorConfig.setXliffHolder(xlifHolder);
    segmentPreparatorConfig.setDocumentSegmentHolder(segmentHolder);
    segmentPreparatorConfig.setSkipGlossaryPaneUpdating(true);
    segmentPreparatorConfig.setSkipAutosuggestUpdating(true);
    segmentPreparatorConfig.setSegmentVerified(true);

    // One flag drives both already-changed settings. For example, if the text is unchanged but the
    // target state toggled, modified is true, and both status and target are reported to the
    // preparator as already changed.
    final boolean modified =
        updateResult.isSegmentModified() || updateResult.isTargetStateModified();
    segmentPreparatorConfig.setSegmentStatusAlreadyChanged(modified);
    segmentPreparatorConfig.setSegmentTargetAlreadyChanged(modified);
    return getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
  }

  /**
   * Builds the editor's view of the segment as a map. Hiding the MT score, hiding notes and
   * including the XLIFF segment id follow the shared project data; the segment id follows the
   * query-management setting. Removing the MT score comes from the MT configuration. The next
   * available tag id and the max length are always included.
   */
  private Map<String, Object> provideTransformedSegment(
      DocumentSegmentHolder documentSegmentHolder,
      XliffDocumentHolder xliffHolder) {

    final MlProject mlProject = xliffHolder.getBlProject().getMlProject();
    final boolean removeMtScore = shouldMtScoreBeRemoved(mlProject);
    MlSharedDataConfigurationItem mlSharedData =
        mlProject
            .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

    final boolean hideMtScore = mlSharedData.isHideMtScore();
    final boolean hideNotes = mlSharedData.isHideNotesTable();
    final boolean includeXliffSegmentId =
        mlSharedData.isEnableQueryManagement();
    final boolean includeNextAvailableTagId = true;
    final boolean includeMaxLen = true;

    final TransformSegmentOptions transformSegmentOptions =
        new TransformSegmentOptions(hideMtScore, removeMtScore, hideNotes,
            includeNextAvailableTagId, includeMaxLen, includeXliffSegmentId);

    // The transformer gets the segment together with both its index ordinal and its document
    // ordinal, as held in the segment holder.
    return getSegmentTransformerService().transformSegment(
        documentSegmentHolder.getSegment(),
        documentSegmentHolder.getIndexOrdinal(),
        documentSegmentHolder.getDocumentOrdinal(), transformSegmentOptions);
  }

  private synchronized void setBrandingService(
      BrandingService brandingService) {
    _brandingService = brandingService;
  }

  private synchronized void setSegmentPreparatorService(
      SegmentPreparatorService segmentPreparatorService) {
    _segmentPreparatorService = segmentPreparatorService;
  }

  private synchronized void setSegmentTransformerService(
      SegmentTransformerService segmentTransformerService) {
    _segmentTransformerService = segmentTransformerService;
  }

  /**
   * Reads the MT configuration item, a different source from the shared-data item used for the
   * hide flags.
   */
  private boolean shouldMtScoreBeRemoved(MlProject mlProject) {
    MtConfigurationItem configItem = mlProject
        .getProjectConfigurationItem(MtConfigurationItem.class);
    return configItem.isRemoveMtScore();
  }

  /**
   * Marks the file header as modified exactly when the target state changed. verifySegment calls
   * this only on that branch, so the flag it passes is true there.
   */
  private void updateFileStatus(XliffDocumentHolder documentHolder,
      UpdateResult updateResult) {
    XliffFileHeader fileHeader =
        getWuiElementHolder().getElement(XliffFileHeader.class);

    fileHeader.setHeaderDocumentModified(documentHolder.getDocId(),
        updateResult.isTargetStateModified());
  }

  /**
   * Copies the merged statistics into the active status bar. The words-left figure is delegated to
   * the document's WordsLeftStrategy. Filtered counts are written only when filtered statistics
   * exist; otherwise the filtered fields keep their earlier values.
   */
  private void updateStatusBar(XliffDocumentHolderExtended xliffHolder) {
    StatusBar statusBar = getWuiElementHolder().getElement(StatusBar.class);
    SingleStatusBar activeSubElement =
        statusBar.getActiveSubElement();
    TranslationStatistics translationStatistics =
        xliffHolder.getTranslationStatisticsUpdater()
            .calculateMergedTranslationStatistics();

    activeSubElement
        .setTranslatedWords(translationStatistics.getTranslatedWordsCount());
    activeSubElement
        .setReviewedWords(translationStatistics.getReviewedWordsCount());
    activeSubElement
        .setSignedOffWords(translationStatistics.getSignedOffWordsCount());
    activeSubElement.setTotalWords(translationStatistics.getTotalWordsCount());
    activeSubElement.setTranslatedSegmentsCount(
        translationStatistics.getTranslatedSegmentsCount());
    activeSubElement
        .setTotalSegmentsCount(translationStatistics.getTotalSegmentsCount());

    // update words left
    WordsLeftStrategy wordsLeftStrategy =
        xliffHolder.getFeatureStrategy(WordsLeftStrategy.class);
    wordsLeftStrategy.updateWordsLeft(activeSubElement,
        translationStatistics);

    // update filtered statistic
    TranslationStatistics filteredTranslationStatistics =
        xliffHolder.getTranslationStatisticsUpdater()
            .getFilteredTranslationStatistics();
    if (filteredTranslationStatistics != null) {
      activeSubElement
          .setFilteredWordsCount(filteredTranslationStatistics.getTotalWordsCount());
      activeSubElement.setFilteredSegmentsCount(
          filteredTranslationStatistics.getTotalSegmentsCount());
      activeSubElement.setFilteredTranslatedWords(
          filteredTranslationStatistics.getTranslatedWordsCount());
      activeSubElement.setFilteredReviewedWords(
          filteredTranslationStatistics.getReviewedWordsCount());
      activeSubElement.setFilteredSignedOffWords(
          filteredTranslationStatistics.getSignedOffWordsCount());
    }
  }

  /**
   * Undo and redo levels are read from the updater's command manager executor for this document's
   * context, after the update has run. Each button is enabled exactly when its level is non-zero:
   * undo 1 and redo 0 gives undo enabled and redo disabled.
   */
  private void updateToolbar(XliffDocumentHolderExtended xliffHolder) {
    CommandManagerContext context = xliffHolder.getCommandManagerContext();
    CommandManagerExecutor executor = getSegmentPreparatorService()
        .getSegmentUpdaterService().getCommandManagerExecutor();
    int undoLevels = executor.getUndoLevels(context);
    int redoLevels = executor.getRedoLevels(context);

    // update button states
    EditorToolbar toolbar =
        getWuiElementHolder().getElement(EditorToolbar.class);
    SingleEditorToolbar activeSubElement =
        toolbar.getActiveSubElement();

    ActionButtonStates.Enabled enableUndoButton =
        (undoLevels != 0 ? ActionButtonStates.ENABLED_TRUE
            : ActionButtonStates.ENABLED_FALSE);

    ActionButtonStates.Enabled enableRedoButton =
        (redoLevels != 0 ? ActionButtonStates.ENABLED_TRUE
            : ActionButtonStates.ENABLED_FALSE);

    activeSubElement.setEditorToolbarButton(ActionButtonEditorEnum.UNDO,
        new ActionButtonStates.ButtonDescriptor[] {enableUndoButton});
    activeSubElement.setEditorToolbarButton(ActionButtonEditorEnum.REDO,
        new ActionButtonStates.ButtonDescriptor[] {enableRedoButton});
  }

  /**
   * Wraps the segment with its ordinals and file name, then asks the updater to toggle the target
   * state, with the scope limited to the target. There are three outcomes: a forbidden change
   * opens the warning dialog, a modified state refreshes the UI, and anything else does nothing.
   */
  private void verifySegment(XliffDocumentHolderExtended xliffHolder,
      int documentOrdinal, XliffSegment xliffSegment, int indexOrdinal,
      VerifySegmentParameter param) {

    String filename = xliffHolder.getFilename();
    DocumentSegmentHolder segmentHolder = new DocumentSegmentHolder(
        xliffSegment, documentOrdinal, indexOrdinal, filename);
    DocumentUpdateParameter updateSegmentParam =
        new DocumentUpdateParameter(segmentHolder, xliffHolder);

    updateSegmentParam.setContentScope(TranslatableContentScope.TARGET);
    // Target-state updating must stay enabled; otherwise the toggle requested on the next line
    // would not be applied.
    updateSegmentParam.setSkipTargetStateUpdating(false);
    updateSegmentParam.setToggleTargetState(true);

    UpdateResult updateResult = getSegmentPreparatorService()
        .getSegmentUpdaterService().updateDocumentSegment(updateSegmentParam);

    final ChangeTargetStateResult changeTargetStateResult =
        updateResult.getChangeTargetStateResult();
    if (changeTargetStateResult.isChangeForbidden()) {
      openSegmentStateForbiddenWarningDialog(param);
    } else if (updateResult.isTargetStateModified()) {
      // An open segment is refreshed by the preparator. A closed one has its row, statistics, file
      // header and undo/redo buttons pushed to the UI directly.
      if (param.isSegmentOpened()) {
        prepareSegment(xliffHolder, segmentHolder, updateResult);
      } else {
        wuiProcessUpdatedSegment(documentOrdinal, segmentHolder, xliffHolder);
        updateStatusBar(xliffHolder);
        updateFileStatus(xliffHolder, updateResult);
        updateToolbar(xliffHolder);
      }
      // Runs on both branches of a modified state, so the document's editor elements are rebuilt
      // after either kind of refresh.
      createStates(getWuiElementHolder()
          .getElements(xliffHolder.getWuiElementGroup().getEditorElements()));
    }
  }

  /**
   * Sends the single updated row to the active editor, keyed by document ordinal, with its target
   * content flagged as updated.
   */
  private void wuiProcessUpdatedSegment(int documentOrdinal,
      DocumentSegmentHolder segmentHolder, XliffDocumentHolder xliffHolder) {
    WuiSegmentData segmentData = new WuiSegmentData(documentOrdinal);

    Map<String, Object> transformationData =
        provideTransformedSegment(segmentHolder, xliffHolder);
    segmentData.setTransformedSegment(transformationData);

    XliffEditor xliffEditor =
        getWuiElementHolder().getElement(XliffEditor.class);

    SingleXliffEditor singleXliffEditor =
        xliffEditor.getActiveSubElement();
    // always mark the target content as updated
    segmentData.setTargetContentUpdated(true);
    List<WuiSegmentData> updatedSegments = new ArrayList<>(1);
    updatedSegments.add(segmentData);

    singleXliffEditor.addUpdatedSegments(updatedSegments);
  }

  /**
   * Injection hooks that delegate to the synchronized setters. The latest added instance replaces
   * any earlier one.
   */
  protected void addBrandingService(BrandingService service) {
    this.setBrandingService(service);
  }

  protected void addSegmentPreparatorService(
      SegmentPreparatorService segmentPreparatorService) {
    this.setSegmentPreparatorService(segmentPreparatorService);
  }

  protected void addSegmentTransformerService(
      SegmentTransformerService segmentTransformerService) {
    this.setSegmentTransformerService(segmentTransformerService);
  }

  /**
   * A null index ordinal is rejected here. extendedHandle unboxes the same value into an int,
   * which would throw on null.
   */
  @Override
  protected void checkParam(AbstractXliffControllerParameters parameter,
      Bilingment document) throws ControllerServiceException {
    VerifySegmentParameter param = (VerifySegmentParameter) parameter;

    final Integer indexOrdinal = param.getIndexOrdinal();
    if (indexOrdinal == null) {
      throw new ControllerServiceException(NULL_INDEX_ORDINAL);
    }
  }

  @Override
  protected ModelAndView extendedHandle(
      AbstractXliffControllerParameters parameter,
      XliffDocumentHolderExtended xliffHolder)
          throws ControllerServiceException {
    VerifySegmentParameter param = (VerifySegmentParameter) parameter;

    // A parameter already marked as verified leads to no work, and only the empty view is
    // returned.
    if (!param.isSegmentVerified()) {
      int indexOrdinal = param.getIndexOrdinal();
      // The index ordinal is translated into a document ordinal, and the segment is looked up by
      // that document ordinal.
      int documentOrdinal = getDocOrdinal(xliffHolder, indexOrdinal);
      final XliffSegment xliffSegment =
          findSegment(xliffHolder, documentOrdinal);
      if (isVerifySegmentForbiden(xliffSegment)) {
        displaySimpleMessage(WuiMessageDialogParam.DialogType.ERROR,
            WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
            LOCKED_SEGMENT_CANT_BE_CHANGED_VIEWABLE);
      } else {
        verifySegment(xliffHolder, documentOrdinal, xliffSegment, indexOrdinal,
            param);
      }
    }

    // Every path returns the same empty model. Visible changes reach the client through the WUI
    // elements and dialogs set above.
    return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
  }

  /**
   * The field is cleared only if it holds a service equal to the one being removed, so removing an
   * older instance does not drop a newer one.
   */
  protected void removeBrandingService(BrandingService service) {
    if (service.equals(this.getBrandingService())) {
      this.setBrandingService(null);
    }
  }

  protected void removeSegmentPreparatorService(
      SegmentPreparatorService segmentPreparatorService) {
    if (segmentPreparatorService.equals(getSegmentPreparatorService())) {
      this.setSegmentPreparatorService(null);
    }
  }

  protected void removeSegmentTransformerService(
      SegmentTransformerService service) {
    if (service.equals(this.getSegmentTransformerService())) {
      this.setSegmentTransformerService(null);
    }
  }

}
