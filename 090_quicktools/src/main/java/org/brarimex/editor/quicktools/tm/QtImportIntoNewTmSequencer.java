/*
 * Drives an "import into a new TM" flow as a four-state machine, advanced one step for each
 * incoming event. The first event closes the import dialog and opens the new-TM dialog through a
 * pending "qtPrepareLocalTm" controller call tagged with this sequencer's id. The second event
 * only advances the state. The third event carries the created TM's id. It re-submits the original
 * import parameter as an action under the original caller command id, now pointed at that TM with
 * the append policy and tagged with the parent sequencer id. Events after that are ignored.
 */
package org.brarimex.editor.quicktools.tm;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.tm3.api.UpdateOption;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtImportIntoNewTmSequencer implements Sequencer {
  /**
   * The constants are declared alphabetically. The flow runs START, then
   * OPENING_CREATION_TM_DIALOG, then TM_CREATED, then FINISHED.
   */
  private enum State {
    FINISHED, OPENING_CREATION_TM_DIALOG, START, TM_CREATED
  }

  private static final Logger LOG = LoggerFactory.getLogger(QtImportIntoNewTmSequencer.class);

  private final String _originalCallerCommandId;

  private final QtImportTmParameter _originalParameter;

  private final String _parentSequencerId;

  /**
   * This is assigned after construction through setSequencerId. It is read on the first event,
   * when showCreateTmDialog embeds it in the new-TM dialog's data.
   */
  private String _sequencerId;

  private State _state;

  public QtImportIntoNewTmSequencer(String originalCallerCommandId, QtImportTmParameter originalParameter) {
    setState(State.START);
    _originalCallerCommandId = originalCallerCommandId;
    _originalParameter = originalParameter;
    // The id is taken from the original parameter's additional server data and written back onto
    // that parameter in tmCreatedEvent, so the re-submitted import carries it again.
    _parentSequencerId = AdditionalServerDataHelper.getSequencerId(originalParameter.getAdditionalServerData());
  }

  @Override
  public void event(String callerCommandId, IWuiContext sequencerContext, EventParameter eventParameter) {
    String tmId = null;

    switch (callerCommandId) {
      case "qtImportTm":
      case "qtPrepareLocalTm":
        break;
      case "qtCreateLocalTm":
        QtImportIntoNewTmEventParam eventParam = (QtImportIntoNewTmEventParam) eventParameter;
        tmId = eventParam.getTmId();
        break;
      default:
        throw new IllegalArgumentException(String.format("Unsupported caller commandId: %s", callerCommandId));
    }

    // The current state, not the caller, decides what happens. Events from "qtImportTm",
    // "qtPrepareLocalTm" and "qtCreateLocalTm", in that order, step START to
    // OPENING_CREATION_TM_DIALOG to TM_CREATED to FINISHED.
    fsm(sequencerContext, tmId);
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

  public void setSequencerId(String sequencerId) {
    _sequencerId = sequencerId;
  }

  /**
   * The dialog is closed, and its state recorded, only if it is still open under the original
   * parameter's dialog id.
   */
  private void closeImportDialog(IWuiContext sequencerContext) {
    WuiDialog dialog = sequencerContext.getWuiElementHolder().getElement(WuiDialog.class);
    String dialogId = getOriginalParameter().getDialogId();

    if (dialog.isDialogOpened(dialogId)) {
      dialog.closeDialog(dialogId);

      sequencerContext.createState(dialog);
    }
  }

  // Each incoming event advances the sequence by one step.
  private void fsm(IWuiContext sequencerContext, String tmId) {
    switch (getState()) {
      case START:
        closeImportDialog(sequencerContext);

        showCreateTmDialog(sequencerContext);

        setState(State.OPENING_CREATION_TM_DIALOG);
        break;
      // The second event does nothing but advance the state; any TM id it carries is not used.
      case OPENING_CREATION_TM_DIALOG:
        setState(State.TM_CREATED);
        break;
      // The tmId used here is the one from the event that reached this state. It is non-null only
      // when that event came from "qtCreateLocalTm".
      case TM_CREATED:
        tmCreatedEvent(sequencerContext, tmId);

        setState(State.FINISHED);
        break;
      // After completion, further events leave the state unchanged and start nothing.
      case FINISHED:
        break;
      default:
        LOG.error("Unexpected event/state combination");
        break;
    }
  }

  private String getOriginalCallerCommandId() {
    return _originalCallerCommandId;
  }

  private QtImportTmParameter getOriginalParameter() {
    return _originalParameter;
  }

  private State getState() {
    return _state;
  }

  private void setState(State state) {
    _state = state;
  }

  /**
   * Packs the QT_NEW_TM init data and this sequencer's id into a controller parameter for
   * "qtPrepareLocalTm". It queues that parameter with a NullPreprocessor and runs the pending id
   * as a CONTROLLER call, then records the executor's state.
   */
  private void showCreateTmDialog(IWuiContext sequencerContext) {
    InitDialogData createTmDialog =
        sequencerContext.getInitDialogDataCollector().getInitDialogData(FrequentDialog.QT_NEW_TM);

    Map<String, Object> dataMap = new HashMap<String, Object>();
    dataMap.put("initDialogData", createTmDialog);
    dataMap.put("additionalServerData", AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));
    Object pendingParameter =
        sequencerContext.getPendingPoolService().createControllerParameter("qtPrepareLocalTm", dataMap);
    PendingItemHolder pendingItemHolder =
        new PendingItemHolder("qtPrepareLocalTm", pendingParameter, new NullPreprocessor());
    String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItemHolder);

    WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);
    executor.execute(pendingId, ExecutorCallType.CONTROLLER);
    sequencerContext.createState(executor);
  }

  /**
   * Rewrites the original import parameter in place. importIntoNewTm is cleared, the policy is set
   * to append, the target becomes the created TM, import into read-only TMs is allowed, and the
   * sequencer tag reverts to the parent's id. The parameter is then queued under the original
   * caller command id and run as an ACTION.
   */
  private void tmCreatedEvent(IWuiContext sequencerContext, String tmId) {
    QtImportTmParameter param = getOriginalParameter();
    param.setImportIntoNewTm(false);
    param.setImportPolicy(UpdateOption.APPEND.toString());
    param.setTmId(tmId);
    param.setAllowImportToReadonlyTm(true);
    param.setAdditionalServerData(AdditionalServerDataHelper.stringifySequencerId(getParentSequencerId()));

    PendingItemHolder pendingItem =
        new PendingItemHolder(getOriginalCallerCommandId(), param, new NullPreprocessor());
    String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItem);

    WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);
    executor.execute(pendingId, ExecutorCallType.ACTION);
    sequencerContext.createState(executor);
  }
}
