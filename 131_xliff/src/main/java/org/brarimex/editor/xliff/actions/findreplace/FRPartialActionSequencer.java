/*
 * Re-runs a partial find or replace command after a tabActivated call for its document has been
 * made. A three-state machine drives this. The first event queues a tabActivated controller call
 * for the document id in the original parameter. The next event carries the document holders: it
 * may reset their find/replace data and then queues the original command as an action, with its
 * parameter marked as having the tab active. Later events are ignored. Both steps go through
 * pending items given to the WuiExecutor.
 */
package org.brarimex.editor.xliff.actions.findreplace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.xliff.commons.services.FindReplaceData;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FRPartialActionSequencer implements Sequencer {
  // START -> ACTIVATE_TAB -> FINISHED
  private static enum State {

    ACTIVATE_TAB,

    FINISHED,

    START
  }

  /**
   * logger API
   */
  private static final Logger LOG = LoggerFactory.getLogger(FRPartialActionSequencer.class);

  /**
   * Command id queued again, with the original parameter, once the tab step is done.
   */
  private final String _originalCallerCommandId;

  /**
   * Parameter of the original command
   */
  private final AbstractPartialFRActionParameter _originalParameter;

  /**
   * Id of a parent sequencer. It might be null
   */
  private final String _parentSequencerId;

  /**
   * Id of this sequencer
   */
  private String _sequencerId;

  private State _state;

  /**
   * The parent id is read from the original parameter's additional server data before tabActivated
   * overwrites that data.
   */
  public FRPartialActionSequencer(String originalCallerCommandId,
      AbstractPartialFRActionParameter originalParameter) {
    setState(State.START);
    this._originalCallerCommandId = originalCallerCommandId;
    this._originalParameter = originalParameter;
    this._parentSequencerId = AdditionalServerDataHelper.getSequencerId(originalParameter.getAdditionalServerData());
  }

  @Override
  public void event(String callerCommandId, IWuiContext sequencerContext,
      EventParameter eventParameter) {

    // Every accepted command id advances the same state machine. Only tabActivated supplies
    // holders, and its parameter must be an FRPartialEventParam or the cast fails.
    switch (callerCommandId) {
      case "findInDocument":
        fsm(sequencerContext, null);
        break;
      case "tabActivated":
        FRPartialEventParam eventParam = (FRPartialEventParam) eventParameter;
        fsm(sequencerContext, eventParam.getXliffDocumentHolders());
        break;
      case "replaceInDocument":
        fsm(sequencerContext, null);
        break;
      default:
        throw new IllegalArgumentException(String.format(
            "Unsupported caller commandId: %s", callerCommandId));
    }
  }

  @Override
  public String getParentSequencerId() {
    return _parentSequencerId;
  }

  @Override
  public String getSequencerId() {
    return _sequencerId;
  }

  @Override
  public boolean isFinished() {
    return getState() == State.FINISHED;
  }

  @Override
  public void setSequencerId(String sequencerId) {
    this._sequencerId = sequencerId;
  }

  private void activateTab(IWuiContext sequencerContext) {
    Map<String, Object> dataMap = new HashMap<>();
    dataMap.put("docId", getOriginalParameter().getDocId());
    // The controller call is tagged with this sequencer's id, which it must already have by now.
    dataMap.put("additionalServerData",
        AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));
    Object pendingParameter = sequencerContext.getPendingPoolService().createControllerParameter(
        "tabActivated", dataMap);
    PendingItemHolder pendingItemHolder = new PendingItemHolder("tabActivated",
        pendingParameter, new NullPreprocessor());
    String pendingId = sequencerContext.getPendingPoolService().addPendingItem(
        pendingItemHolder);
    WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(
        WuiExecutor.class);
    executor.execute(pendingId, ExecutorCallType.CONTROLLER);
    sequencerContext.createState(executor);
  }

  /**
   * Each event advances at most one step: START queues the tab call, ACTIVATE_TAB re-queues the
   * command, and FINISHED ignores the event.
   */
  private void fsm(IWuiContext sequencerContext,
      List<XliffDocumentHolderExtended> xliffDocumentHolders) {
    switch (getState()) {
      case START:
        activateTab(sequencerContext);
        setState(State.ACTIVATE_TAB);
        break;
      case ACTIVATE_TAB:
        tabActivated(sequencerContext, xliffDocumentHolders);
        setState(State.FINISHED);
        break;
      case FINISHED:
        break;
      default:
        LOG.error("Unexpected event/state combination");
    }
  }

  private String getOriginalCallerCommandId() {
    return _originalCallerCommandId;
  }

  private AbstractPartialFRActionParameter getOriginalParameter() {
    return _originalParameter;
  }

  private State getState() {
    return _state;
  }

  /**
   * Recreates each holder's find/replace data at its current segment ordinal and keeps the
   * highlight flag. The flag falls back to false when the holder had no data.
   */
  private void resetFRData(
      List<XliffDocumentHolderExtended> xliffDocumentHolders) {
    for (XliffDocumentHolderExtended xliffHolder : xliffDocumentHolders) {
      Integer activeIndexOrdinal = xliffHolder.getCurrentSegmentData().getIndexOrdinal();
      boolean highlightsExist = false;
      FindReplaceData findReplaceData = xliffHolder.getFindReplaceData();
      if (findReplaceData != null) {
        highlightsExist = findReplaceData.isFrHighlightExist();
      }
      xliffHolder.setFindReplaceData(activeIndexOrdinal);
      xliffHolder.getFindReplaceData().setFrHighlightExist(highlightsExist);
    }
  }

  private void setState(State state) {
    this._state = state;
  }

  private void tabActivated(IWuiContext sequencerContext,
      List<XliffDocumentHolderExtended> xliffDocumentHolders) {
    FindReplaceElement findReplaceElement = sequencerContext.getWuiElementHolder().getElement(
        FindReplaceElement.class);
    // Find/replace data is reset only while the dialog is open.
    if (findReplaceElement.isDialogOpened()) {
      resetFRData(xliffDocumentHolders);
    }

    AbstractPartialFRActionParameter param = getOriginalParameter();

    // The parameter is marked so that the re-run command finds its tab active and no activation
    // pending. Its additional server data is set back to the parent sequencer id.
    param.setAppropriateTabActivated(true);
    param.setTabShouldBeActivated(false);
    param.setAdditionalServerData(AdditionalServerDataHelper.stringifySequencerId(getParentSequencerId()));
    PendingItemHolder pendingItem = new PendingItemHolder(
        getOriginalCallerCommandId(), param, new NullPreprocessor());
    String pendingId = sequencerContext.getPendingPoolService().addPendingItem(
        pendingItem);
    WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(
        WuiExecutor.class);
    executor.execute(pendingId, ExecutorCallType.ACTION);
    sequencerContext.createState(executor);
  }

}
