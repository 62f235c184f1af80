/*
 * Drives one segment update through its follow-up dialogs as a small state machine: each incoming
 * event is routed into fsm, which either ends the sequence or shows a dialog and waits for the
 * next event. Each warning dialog registers a pending item holding the original command id, the
 * original parameter and a preprocessor. That preprocessor turns the pressed button into flags on
 * the parameter it is given, and fsm reads the same flags from the original parameter when the
 * next event arrives. After an answer, fsm may reset to UPDATE_REQUESTED and re-dispatch the new
 * event's warning, so several warnings are handled one after another. The missing-TM path also
 * runs the local TM dialog controller and, once a TM is created, re-executes the original command.
 */
package org.brarimex.editor.xliff.mvc.updatesegment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.wui.elements.ErrorElement;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam.DialogType;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the state of one sequence between events, together with the command id and parameter it
 * was built with; both are re-queued in every pending item it creates.
 */
public class UpdateSegmentSequencer implements Sequencer {
  private static final Logger LOG = LoggerFactory.getLogger(UpdateSegmentSequencer.class);

  /**
   * Keys of the parameter map passed to the loadLocalTmDialogData controller in
   * showCreateTmDialog.
   */
  private static final String INIT_DIALOG_DATA = "initDialogData";
  private static final String TM_TYPE = "tmType";

  /**
   * Texts ending in _VIEWABLE are looked up through Messages once, when the class is initialised,
   * and are shown to the user as titles, messages and button labels.
   */
  protected static final String ALWAYS_DELETE_BUTTON_VIEWABLE = Messages.getString(
      "UpdateSegmentSequencer.13");

  /**
   * The plain-string constants from here on are keys of the map that showTranscheckWarning sends
   * to its dialog through updateDialog.
   */
  protected static final String BUTTONS = "buttons";
  protected static final String CALL_TYPE = "requestType";
  protected static final String CHECKBOX_CHECKED = "checkBoxChecked";
  protected static final String CHECKBOX_MESSAGE = "checkBoxMessage";
  protected static final String CLOSE_MESSAGE_BUTTON_ID = "closeMessageButtonId";

  protected static final String CONTINUE_BUTTON_VIEWABLE = Messages.getString(
      "UpdateSegmentSequencer.8");

  protected static final String DELETE_BUTTON_VIEWABLE = Messages.getString(
      "UpdateSegmentSequencer.12");

  protected static final String DIALOG_TYPE = "dialogType";
  protected static final String ENABLE_FOCUS = "enableFocus";

  protected static final String EOF_INFO_MESSAGE_VIEWABLE = Messages.getString(
      "UpdateSegmentSequencer.2");

  protected static final String EOF_INFO_TITLE_VIEWABLE = Messages.getString(
      "UpdateSegmentSequencer.1");

  protected static final String FIX_MANUALLY_BUTTON_VIEWABLE = Messages.getString(
      "UpdateSegmentSequencer.11");

  protected static final String FOCUS_ID = "focusId";

  protected static final String GO_BACK_TO_FIX_ISSUE_BUTTON_VIEWABLE = Messages.getString(
      "UpdateSegmentSequencer.7");

  protected static final String NEW_TM_BUTTON_VIEWABLE = Messages.getString(
      "UpdateSegmentSequencer.5");

  protected static final String NO_TM_WARNING_MESSAGE_VIEWABLE = Messages.getString(
      "UpdateSegmentSequencer.4");

  protected static final String NO_TM_WARNING_TITLE_VIEWABLE = Messages.getString(
      "UpdateSegmentSequencer.3");

  protected static final String PENDING_ID = "pendingId";
  protected static final String SHOW_CHECKBOX = "showCheckBox";

  protected static final String TAG_WARNING_MESSAGE_VIEWABLE = Messages.getString(
      "UpdateSegmentSequencer.10");

  protected static final String TAG_WARNING_TITLE_VIEWABLE = Messages.getString(
      "UpdateSegmentSequencer.9");

  protected static final String TITLE = "title";
  protected static final String TRANSCHECK_ERRORS = "transcheckErrors";
  protected static final String TRANSCHECK_TEST_ID = "transcheckTestId";

  protected static final String TRANSCHECK_TEST_MESSAGE = "transcheckTestMessage";

  protected static final String TRANSCHECK_WARNING_TITLE_VIEWABLE = Messages.getString(
      "UpdateSegmentSequencer.6");

  protected static final String UNLOCK_SEGMENT_WARNING_MESSAGE_VIEWABLE = Messages.getString(
      "UpdateSegmentSequencer.14");

  /**
   * Command and parameter of the update that started this sequence; every pending item built here
   * replays this command, and fsm reads the user's choices from this parameter's flags.
   */
  private final String _originalCallerCommandId;
  private final UpdateSegmentControllerParameters _originalParameter;

  /**
   * Assigned from outside through setSequencerId and null until then; showCreateTmDialog embeds it
   * in the data sent to the TM dialog controller.
   */
  private String _sequencerId;
  /**
   * Every sequence starts as though an update had just been requested.
   */
  private State _state = State.UPDATE_REQUESTED;

  public UpdateSegmentSequencer(final String originalCallerCommandId,
      final UpdateSegmentControllerParameters originalParameter) {
    _originalCallerCommandId = originalCallerCommandId;
    _originalParameter = originalParameter;
  }

  /**
   * Maps each caller command onto one fsm step. Only updateSegment carries a warning and a
   * document holder; createLocalTm reports a created TM and loadLocalTmDialogData reports the
   * opened dialog, both with null arguments. Those two must therefore arrive only in states whose
   * branch reads neither the warning nor the holder, such as CREATE_TM and
   * OPENED_CREATE_TM_DIALOG, because a null warning in the UPDATE_REQUESTED switch throws
   * NullPointerException. Any other command id is rejected with IllegalArgumentException.
   */
  @Override
  public void event(final String callerCommandId,
      final IWuiContext sequencerContext, final EventParameter eventParameter) {

    boolean tmCreated;
    switch (callerCommandId) {
    case "updateSegment":
      tmCreated = false;
      // The cast requires updateSegment to arrive with an UpdateSegmentEventParam; any other type
      // throws ClassCastException.
      final UpdateSegmentEventParam eventParam = (UpdateSegmentEventParam) eventParameter;
      fsm(sequencerContext, eventParam.getWarning(), eventParam.getXliffHolder(),
          tmCreated, eventParam.getBadSourceContentMessage(), eventParam.getTranscheckErrors());
      break;
    case "createLocalTm":
      tmCreated = true;
      // No warning is passed for this command
      fsm(sequencerContext, null, null, tmCreated, null, null);
      break;
    case "loadLocalTmDialogData":
      tmCreated = false;
      // No warning is passed for this command
      fsm(sequencerContext, null, null, tmCreated, null, null);
      break;
    default:
      throw new IllegalArgumentException(
          String.format("Unsupported caller commandId: %s", callerCommandId)
      );
    }
  }

  /**
   * Decodes the parent id from the original parameter's additional server data, with the same
   * helper that showCreateTmDialog uses to encode this sequencer's own id.
   */
  @Override
  public String getParentSequencerId() {
    return AdditionalServerDataHelper.getSequencerId(getOriginalParameter().getAdditionalServerData());
  }

  @Override
  public String getSequencerId() {
    return _sequencerId;
  }

  /**
   * NEXT_SEGMENT and CURRENT_SEGMENT are the only terminal states; all others wait for a further
   * event.
   */
  @Override
  public boolean isFinished() {
    return ((getState() == State.NEXT_SEGMENT) || (getState() == State.CURRENT_SEGMENT));
  }

  @Override
  public void setSequencerId(final String sequencerId) {
    _sequencerId = sequencerId;
  }

  /**
   * Advances the state by one event. A dialog state (TRANCHECK_WARN, NO_TM_WARN, BAD_TAG_ERROR,
   * EOF_WARN, UNLOCK_SEGMENT_WARN) is left on the next event: depending on the flag set from the
   * user's answer, fsm either stops at CURRENT_SEGMENT or resets to UPDATE_REQUESTED and calls
   * itself with that event's warning. The UPDATE_REQUESTED branch never calls fsm again, so each
   * recursion handles exactly one further warning and then returns.
   */
  private void fsm(final IWuiContext sequencerContext, final UpdateSegmentWarningsEnum warning,
      final XliffDocumentHolder xliffHolder, final boolean tmCreated,
      final String badSourceContentMessage, final List<SegmentError> transcheckErrors) {
    switch (getState()) {
    case UPDATE_REQUESTED:
      // A fresh warning picks the next state: NONE ends moving on, BAD_SOURCE_CONTENT and
      // TM_WARNING end on the current segment, and every other warning opens its dialog and waits.
      // The state is set before the dialog is shown, so the answer's event is read against the
      // dialog state.
      switch (warning) {
      case NONE:
        setState(State.NEXT_SEGMENT);
        break;
      case BAD_SOURCE_CONTENT:
        setState(State.CURRENT_SEGMENT);
        showBadSourceContentError(sequencerContext, badSourceContentMessage);
        break;
      case TM_WARNING:
        setState(State.CURRENT_SEGMENT);
        // No dialog is shown here; the sequence simply ends on the current segment.
        break;
      case TRANSCHECK:
        setState(State.TRANCHECK_WARN);
        showTranscheckWarning(sequencerContext, transcheckErrors);
        break;
      case NO_TM:
        setState(State.NO_TM_WARN);
        showNoTmDialogWarning(sequencerContext);
        break;
      case BAD_TAGS:
        setState(State.BAD_TAG_ERROR);
        showBadTagWarning(sequencerContext);
        break;
      case EOF:
        setState(State.EOF_WARN);
        showEofInfo(sequencerContext);
        break;
      case UNLOCK_SEGMENT:
        setState(State.UNLOCK_SEGMENT_WARN);
        showUnlockSegmentWarning(sequencerContext);
        break;
      default:
        // A null warning never reaches this default; switching on a null enum throws before any
        // case is tried.
        LOG.error("Unexpected event/state combination");
        break;
      }
      break;

    case TRANCHECK_WARN:
      // Set by TranscheckWarningPreprocessor: Continue sets it and the new warning is processed,
      // Go back clears it and the sequence ends on the current segment.
      if (getOriginalParameter().getInternalParameters().isIgnoreTranscheck()) {
        setState(State.UPDATE_REQUESTED);
        fsm(sequencerContext, warning, xliffHolder, tmCreated, badSourceContentMessage, transcheckErrors);
      } else {
        setState(State.CURRENT_SEGMENT);
      }
      break;

    case NO_TM_WARN:
      // New TM sets this in NoTmPreprocessor and opens the local TM dialog; OK clears it and the
      // new warning is processed as usual.
      if (getOriginalParameter().isCreateNewTm()) {
        setState(State.CREATE_TM);
        // showCreateTmDialog dereferences xliffHolder, so this path needs the holder supplied by
        // an updateSegment event.
        showCreateTmDialog(sequencerContext, xliffHolder);
      } else {
        setState(State.UPDATE_REQUESTED);
        fsm(sequencerContext, warning, xliffHolder, tmCreated, badSourceContentMessage, transcheckErrors);
      }
      break;
    case CREATE_TM:
      // The first event after the dialog controller was executed only moves on to
      // OPENED_CREATE_TM_DIALOG, whatever its arguments.
      setState(State.OPENED_CREATE_TM_DIALOG);
      break;

    case OPENED_CREATE_TM_DIALOG:
      // Only createLocalTm passes tmCreated true; the original command is then re-executed and its
      // updateSegment event is read in UPDATE_REQUESTED. Any other event means no TM was created,
      // and the update ends on the current segment.
      if (tmCreated) {
        setState(State.UPDATE_REQUESTED);
        tmCreationFinished(sequencerContext);
      } else {
        setState(State.CURRENT_SEGMENT);
      }
      break;
    case EOF_WARN:
      // Set by EofPreprocessor: Yes continues with the new warning, No ends the sequence here.
      if (getOriginalParameter().getInternalParameters().isEofContinue()) {
        setState(State.UPDATE_REQUESTED);
        fsm(sequencerContext, warning, xliffHolder, tmCreated, badSourceContentMessage, transcheckErrors);
      } else {
        setState(State.CURRENT_SEGMENT);
      }
      break;
    case BAD_TAG_ERROR:
      // Set by BadTagsPreprocessor: Fix manually keeps the segment open, while deleting the tags,
      // once or always, lets the new warning be processed.
      if (getOriginalParameter().getInternalParameters().isManuallyFixing()) {
        setState(State.CURRENT_SEGMENT);
      } else {
        setState(State.UPDATE_REQUESTED);
        fsm(sequencerContext, warning, xliffHolder, tmCreated, badSourceContentMessage, transcheckErrors);
      }
      break;
    // Both answers to the unlock warning lead on here; a No acts only through the skip flag the
    // preprocessor puts on its response.
    case UNLOCK_SEGMENT_WARN: {
      setState(State.UPDATE_REQUESTED);
      fsm(sequencerContext, warning, xliffHolder, tmCreated, badSourceContentMessage, transcheckErrors);
    }
      break;
    // Later events on a finished current segment are ignored; NEXT_SEGMENT has no case, so an
    // event there is only logged as an error.
    case CURRENT_SEGMENT:
      // no action - end of execution
      break;
    default:
      LOG.error("Unexpected event/state combination");
      break;
    }
  }

  private String getOriginalCallerCommandId() {
    return _originalCallerCommandId;
  }

  private UpdateSegmentControllerParameters getOriginalParameter() {
    return _originalParameter;
  }

  private State getState() {
    return _state;
  }

  /**
   * Turns each SegmentError into a map of test id and error comment, keeping the input order; an
   * empty list yields an empty list, and a null list throws NullPointerException in the loop.
   */
  private List<Object> prepareTranscheckErrors(final List<SegmentError> transcheckErrors) {
    final List<Object> transcheckErrorList = new ArrayList<>();
    for (final SegmentError singleError : transcheckErrors) {
      final Map<String, Object> singleErrorDialogData = new HashMap<>();
      singleErrorDialogData.put(TRANSCHECK_TEST_ID,
          provideTranscheckTestId(singleError.getErrorType()));
      singleErrorDialogData.put(TRANSCHECK_TEST_MESSAGE, singleError.getErrorComment());
      transcheckErrorList.add(singleErrorDialogData);
    }
    return transcheckErrorList;
  }

  /**
   * Test ids are lowercased type strings, and any type whose string starts with the
   * CHECKMISTRANSLATED type is folded into it: that type followed by any suffix yields the same
   * lowercased id as the base type itself.
   */
  private String provideTranscheckTestId(final ValidationCheckType validationCheckType) {
    String transcheckTestType = validationCheckType.type();
    if (transcheckTestType.startsWith(ValidationCheckType.CHECKMISTRANSLATED.type()))
      transcheckTestType = ValidationCheckType.CHECKMISTRANSLATED.type();
    return transcheckTestType.toLowerCase();
  }

  private void setState(final State state) {
    _state = state;
  }

  /**
   * Only shows an error message; no pending item is registered, so no answer comes back to a
   * preprocessor.
   */
  private void showBadSourceContentError(final IWuiContext sequencerContext, final String message) {
    sequencerContext.displaySimpleMessage(DialogType.ERROR, WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, message);

    // stop everything you do
    stopAllActions(sequencerContext, false);
  }

  private void showBadTagWarning(final IWuiContext sequencerContext) {
    // The pending item replays the original command, with BadTagsPreprocessor applied to the
    // parameter once the user answers.
    final PendingItemHolder pendingItemHolder = new PendingItemHolder(getOriginalCallerCommandId(),
        getOriginalParameter(), new BadTagsPreprocessor());
    final String pendingId = sequencerContext.getPendingPoolService().addPendingItem(
        pendingItemHolder);

    // Button order must match BadTagsPreprocessor: index 0 Fix manually, 1 Delete, 2 Always
    // delete.
    sequencerContext.displayMessage(new WuiMessageDialogParam(pendingId,
        ExecutorCallType.CONTROLLER, DialogType.WARNING, TAG_WARNING_TITLE_VIEWABLE,
        String.format(TAG_WARNING_MESSAGE_VIEWABLE), true, 0, 0,
        new String[] {
            FIX_MANUALLY_BUTTON_VIEWABLE,
            DELETE_BUTTON_VIEWABLE,
            ALWAYS_DELETE_BUTTON_VIEWABLE }));

    // Raises the stop flag on the error element and records the state of the affected elements
    // right away.
    stopAllActions(sequencerContext, false);
  }

  private void showCreateTmDialog(final IWuiContext sequencerContext,
      final XliffDocumentHolder xliffHolder) {
    // The project id and target language come from the document's project and prefill the local TM
    // dialog.
    final BlProject blProject = xliffHolder.getBlProject();
    final String mlProjectId = blProject.getMlProject().getProjectId();

    final InitDialogData createTmDialog = sequencerContext.getInitDialogDataCollector()
        .getInitDialogData(FrequentDialog.NEW_TM);
    createTmDialog.updateAlternativeAdditionalData(mlProjectId, xliffHolder.getDocId(), null);

    final Map<String, Object> dataMap = new HashMap<>();
    dataMap.put(INIT_DIALOG_DATA, createTmDialog);
    dataMap.put("mlProjectId", mlProjectId);
    dataMap.put("targetLocale", blProject.getTargetLanguage()
        .toString());
    dataMap.put(TM_TYPE, "local");
    // Carries this sequencer's id, encoded by the same helper whose decoder getParentSequencerId
    // uses.
    dataMap.put("additionalServerData",
        AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));

    final Object pendingParameter = sequencerContext.getPendingPoolService()
        .createControllerParameter("loadLocalTmDialogData", dataMap);
    // NullPreprocessor: the parameter is used as built, with no dialog input applied.
    final PendingItemHolder pendignItemHolder = new PendingItemHolder("loadLocalTmDialogData",
        pendingParameter, new NullPreprocessor());
    final String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendignItemHolder);
    final WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(
        WuiExecutor.class);
    // Runs the dialog-loading controller straight away instead of waiting for a button press, then
    // records the executor's state.
    executor.execute(pendingId, ExecutorCallType.CONTROLLER);
    sequencerContext.createState(executor);
  }

  private void showEofInfo(final IWuiContext sequencerContext) {
    final PendingItemHolder pendingItemHolder = new PendingItemHolder(getOriginalCallerCommandId(),
        getOriginalParameter(), new EofPreprocessor());
    final String pendingId = sequencerContext.getPendingPoolService().addPendingItem(
        pendingItemHolder);

    // Yes (index 0) and No (index 1) map to continue and stop in EofPreprocessor.
    sequencerContext.displayMessage(new WuiMessageDialogParam(pendingId,
        ExecutorCallType.CONTROLLER, DialogType.INFO, EOF_INFO_TITLE_VIEWABLE,
        EOF_INFO_MESSAGE_VIEWABLE, true, false,
        new String[] {
            WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
            WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
  }

  private void showNoTmDialogWarning(final IWuiContext sequencerContext) {
    final PendingItemHolder pendingItemHolder = new PendingItemHolder(getOriginalCallerCommandId(),
        getOriginalParameter(), new NoTmPreprocessor());
    final String pendingId = sequencerContext.getPendingPoolService().addPendingItem(
        pendingItemHolder);

    // OK (index 0) ignores the warning and New TM (index 1) asks for a new TM, matching
    // NoTmPreprocessor.
    sequencerContext.displayMessage(new WuiMessageDialogParam(pendingId,
        ExecutorCallType.CONTROLLER, DialogType.WARNING, NO_TM_WARNING_TITLE_VIEWABLE,
        NO_TM_WARNING_MESSAGE_VIEWABLE, true, false, true, 1, 0, new String[] {
            WuiMessageDialogParam.OK_BUTTON_VIEWABLE, NEW_TM_BUTTON_VIEWABLE }));
  }

  private void showTranscheckWarning(final IWuiContext sequencerContext,
      final List<SegmentError> transcheckErrors) {
    final PendingItemHolder pendingItemHolder = new PendingItemHolder(getOriginalCallerCommandId(),
        getOriginalParameter(), new TranscheckWarningPreprocessor());
    final String pendingId = sequencerContext.getPendingPoolService().addPendingItem(
        pendingItemHolder);

    // Opens the transcheck dialog first and records its state, then fills it through updateDialog
    // with the errors and buttons and records the state again.
    final WuiDialog dialog = sequencerContext.getWuiElementHolder().getElement(
        WuiDialog.class);
    final InitDialogData initDialogData = sequencerContext.getInitDialogDataCollector()
        .getInitDialogData(FrequentDialog.TRANSCHECKMESSAGES);
    dialog.openDialog(initDialogData);
    sequencerContext.createState(dialog);

    final Map<String, Object> transcheckMessageDialogMap = new HashMap<>();
    transcheckMessageDialogMap.put(DIALOG_TYPE, DialogType.WARNING);
    transcheckMessageDialogMap.put(CALL_TYPE, ExecutorCallType.CONTROLLER.toString());
    transcheckMessageDialogMap.put(PENDING_ID, pendingId);
    transcheckMessageDialogMap.put(TITLE, TRANSCHECK_WARNING_TITLE_VIEWABLE);
    transcheckMessageDialogMap.put(TRANSCHECK_ERRORS, prepareTranscheckErrors(transcheckErrors));
    transcheckMessageDialogMap.put(SHOW_CHECKBOX, Boolean.TRUE);
    transcheckMessageDialogMap.put(CHECKBOX_CHECKED, Boolean.FALSE);
    transcheckMessageDialogMap.put(CHECKBOX_MESSAGE,
        WuiMessageDialogParam.DO_NOT_WARN_ME_AGAIN_VIEWABLE);
    transcheckMessageDialogMap.put(ENABLE_FOCUS, Boolean.FALSE);
    transcheckMessageDialogMap.put(FOCUS_ID, 0);

    // Index 0 is Go back and index 1 is Continue, matching TranscheckWarningPreprocessor; the
    // close button id is buttons.length - 1 = 1, the Continue button.
    final String[] buttons = { GO_BACK_TO_FIX_ISSUE_BUTTON_VIEWABLE,
        CONTINUE_BUTTON_VIEWABLE };
    transcheckMessageDialogMap.put(CLOSE_MESSAGE_BUTTON_ID, buttons.length - 1);

    transcheckMessageDialogMap.put(BUTTONS, buttons);

    dialog.updateDialog(initDialogData.getDialogId(), transcheckMessageDialogMap);
    sequencerContext.createState(dialog);
  }

  private void showUnlockSegmentWarning(final IWuiContext sequencerContext) {
    final PendingItemHolder pendingItemHolder = new PendingItemHolder(getOriginalCallerCommandId(),
        getOriginalParameter(), new UnlockSegmentPreprocessor());
    final String pendingId = sequencerContext.getPendingPoolService().addPendingItem(
        pendingItemHolder);

    // Yes (index 0) lets the update go on; No (index 1) makes the preprocessor ask for further
    // steps to be skipped.
    sequencerContext.displayMessage(new WuiMessageDialogParam(pendingId,
        ExecutorCallType.CONTROLLER, DialogType.WARNING, WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
        UNLOCK_SEGMENT_WARNING_MESSAGE_VIEWABLE, true, false,
        new String[] {
            WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
            WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));

    // stop everything you do
    stopAllActions(sequencerContext, false);
  }

  /**
   * Sets the stop flag on the error element and, unless postponed, records a state for each
   * element it reports as affected, a list that depends on whether the context is desktop. Every
   * call in this class passes false, so those states are always recorded at once.
   */
  private void stopAllActions(final IWuiContext sequencerContext, final boolean postponeCreateState) {
    final ErrorElement errorElement = sequencerContext.getWuiElementHolder()
        .getElement(ErrorElement.class);
    errorElement.setStopAllActions(true);
    if (!postponeCreateState) {
      final List<WuiElement> eElements = errorElement.getAffectedErrorElements(
          ContextHolder.getContext().isDesktop());
      for (final WuiElement e : eElements) {
        sequencerContext.createState(e);
      }
    }
  }

  /**
   * Replays the original command after a TM was created, through WuiExecutor and with no dialog
   * input; its next updateSegment event is read in UPDATE_REQUESTED.
   */
  private void tmCreationFinished(final IWuiContext sequencerContext) {
    final PendingItemHolder pendingItem = new PendingItemHolder(getOriginalCallerCommandId(),
        getOriginalParameter(), new NullPreprocessor());
    final String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItem);
    final WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(
        WuiExecutor.class);
    executor.execute(pendingId, ExecutorCallType.CONTROLLER);
    sequencerContext.createState(executor);
  }

  /**
   * Button 0 keeps the segment uncommitted and open for manual fixing, 1 deletes bad tags this
   * once, and 2 also sets the always-delete flag. Any other index throws PendingException.
   */
  private static final class BadTagsPreprocessor implements ParameterPreprocessor {

    @Override
    public ParameterPreprocessorResponse processParameter(final Object parameter,
        final DialogResponse dialogResponse) throws PendingException {
      final UpdateSegmentControllerParameters param = (UpdateSegmentControllerParameters) parameter;
      final UpdateSegmentInternalParameters internalParam = param.getInternalParameters();
      final ParameterPreprocessorResponse response = new ParameterPreprocessorResponse();
      response.setCloseMessageDialog(true);

      switch (dialogResponse.getPressedKey()) {
      case 0:
        // Staying without a commit keeps the segment in place, and manuallyFixing makes the
        // BAD_TAG_ERROR state end on the current segment.
        param.setNavigation(UpdateSegmentNavigation.STAY.getOrderOrdinal());
        param.setCommit(false);
        internalParam.setManuallyFixing(true);
        break;
      case 1:
        internalParam.setDeleteBadTags(true);
        internalParam.setManuallyFixing(false);
        break;
      case 2:
        internalParam.setDeleteBadTags(true);
        internalParam.setAlwaysDeleteBadTags(true);
        internalParam.setManuallyFixing(false);
        break;
      default:
        throw new PendingException(
            String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
      }
      return response;
    }
  }

  /**
   * The checkbox value and the EOF entry in the ignore list are recorded before the button is
   * read, so both remain set even when an unsupported index throws PendingException.
   */
  private static final class EofPreprocessor implements ParameterPreprocessor {

    @Override
    public ParameterPreprocessorResponse processParameter(final Object parameter,
        final DialogResponse dialogResponse) throws PendingException {
      final UpdateSegmentControllerParameters param = (UpdateSegmentControllerParameters) parameter;
      final UpdateSegmentInternalParameters internalParam = param.getInternalParameters();
      final ParameterPreprocessorResponse response = new ParameterPreprocessorResponse();
      response.setCloseMessageDialog(true);
      internalParam.setEofDoNotWarnAgain(dialogResponse.isCheckBoxChecked());
      internalParam.getWarningsToIgnore().add(UpdateSegmentWarningsEnum.EOF);
      switch (dialogResponse.getPressedKey()) {
      case 0:
        // continue
        internalParam.setEofContinue(true);
        break;
      case 1:
        // stop
        internalParam.setSkipFurtherProcess(true);
        param.setNavigation(UpdateSegmentNavigation.STAY.getOrderOrdinal());
        internalParam.setEofContinue(false);
        break;
      default:
        throw new PendingException(
            String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
      }
      return response;
    }
  }

  /**
   * Only OK adds NO_TM to the ignored warnings; New TM leaves it out and sets createNewTm, which
   * makes NO_TM_WARN open the TM dialog.
   */
  private static final class NoTmPreprocessor implements ParameterPreprocessor {

    @Override
    public ParameterPreprocessorResponse processParameter(final Object parameter,
        final DialogResponse dialogResponse) throws PendingException {
      final UpdateSegmentControllerParameters param = (UpdateSegmentControllerParameters) parameter;
      final UpdateSegmentInternalParameters internalParam = param.getInternalParameters();
      final ParameterPreprocessorResponse response = new ParameterPreprocessorResponse();
      response.setCloseMessageDialog(true);
      internalParam.setNoTmDoNotWarnAgain(dialogResponse.isCheckBoxChecked());

      // Ok pressed, ignore warning
      switch (dialogResponse.getPressedKey()) {
      case 0:
        internalParam.getWarningsToIgnore().add(UpdateSegmentWarningsEnum.NO_TM);
        param.setCreateNewTm(false);
        break;
      case 1:
        param.setCreateNewTm(true);
        break;
      default:
        throw new PendingException(
            String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
      }
      return response;
    }
  }

  /**
   * UPDATE_REQUESTED waits for a warning; the *_WARN states, BAD_TAG_ERROR and CREATE_TM wait for
   * an answer; OPENED_CREATE_TM_DIALOG waits for TM creation; NEXT_SEGMENT and CURRENT_SEGMENT are
   * final.
   */
  private enum State {
    BAD_TAG_ERROR, CREATE_TM, CURRENT_SEGMENT, EOF_WARN, NEXT_SEGMENT, NO_TM_WARN, OPENED_CREATE_TM_DIALOG, TRANCHECK_WARN, UNLOCK_SEGMENT_WARN, UPDATE_REQUESTED;
  }

  /**
   * Closes the transcheck dialog rather than the plain message dialog. A checked box both records
   * the do-not-warn choice and writes showTranscheck false into the current application
   * configuration item. TRANSCHECK joins the ignored warnings whatever is pressed, and even before
   * an unsupported index throws.
   */
  private static final class TranscheckWarningPreprocessor implements ParameterPreprocessor {

    @Override
    public ParameterPreprocessorResponse processParameter(final Object parameter,
        final DialogResponse dialogResponse) throws PendingException {
      final UpdateSegmentControllerParameters param = (UpdateSegmentControllerParameters) parameter;
      final UpdateSegmentInternalParameters internalParam = param.getInternalParameters();
      final ParameterPreprocessorResponse response = new ParameterPreprocessorResponse();
      response.setCloseTranscheckMessageDialog(true);
      internalParam.setTranscheckDoNotWarnAgain(dialogResponse.isCheckBoxChecked());
      internalParam.getWarningsToIgnore().add(UpdateSegmentWarningsEnum.TRANSCHECK);
      if (dialogResponse.isCheckBoxChecked()) {
        final ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
        final UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManager.getCurrentApplicationConfigurationItemHolder();
        final WarningsConfigurationItem warningsItem = currentApplicationItemHolder
            .getProjectConfigurationItem(WarningsConfigurationItem.class);
        warningsItem.setShowTranscheck(false);
        currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
      }
      switch (dialogResponse.getPressedKey()) {
      case 0: // Go back to fix issue pressed
        // Go back keeps the segment uncommitted; with ignoreTranscheck false the TRANCHECK_WARN
        // state ends on the current segment.
        param.setNavigation(UpdateSegmentNavigation.STAY.getOrderOrdinal());
        param.setCommit(false);
        internalParam.setIgnoreTranscheck(false);
        break;
      case 1: // Continue pressed
        internalParam.setIgnoreTranscheck(true);
        break;
      default:
        throw new PendingException(
            String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
      }

      return response;
    }
  }

  /**
   * The configuration is rewritten only while the unlock warning is still enabled, so repeated
   * checks cause no further update. Unlike the other preprocessors, No (index 1) leaves the
   * parameter alone and sets skipFuther on the response instead.
   */
  private static final class UnlockSegmentPreprocessor implements ParameterPreprocessor {

    @Override
    public ParameterPreprocessorResponse processParameter(final Object parameter,
        final DialogResponse dialogResponse) throws PendingException {
      final UpdateSegmentControllerParameters param = (UpdateSegmentControllerParameters) parameter;
      final UpdateSegmentInternalParameters internalParam = param.getInternalParameters();
      if (dialogResponse.isCheckBoxChecked()) {
        final UpdatableConfigurationItemHolder currentApplicationItemHolder = ContextHolder.getContext()
            .getProjectManager().getCurrentApplicationConfigurationItemHolder();
        final WarningsConfigurationItem warningsItem = currentApplicationItemHolder
            .getProjectConfigurationItem(WarningsConfigurationItem.class);
        if (warningsItem.isShowUnlockSegmentWarn()) {
          warningsItem.setShowUnlockSegmentWarn(false);
          currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
        }
      }
      internalParam.getWarningsToIgnore().add(UpdateSegmentWarningsEnum.UNLOCK_SEGMENT);
      final ParameterPreprocessorResponse response = new ParameterPreprocessorResponse();
      response.setCloseMessageDialog(true);
      switch (dialogResponse.getPressedKey()) {
      case 0:
        break;
      case 1:
        response.setSkipFuther(true);
        break;
      default:
        throw new PendingException(
            String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
      }
      return response;
    }
  }
}
