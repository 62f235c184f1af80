/*
 * Drives a multi-step dialog flow for adding a term when the project has no writable glossary.
 * Each event advances a state machine by one step. START opens the no-writable-glossary dialog,
 * and the user's choice closes it and starts either the new-glossary flow or the remote-glossary
 * modification flow. The next event marks the glossary ready, and the one after that resubmits the
 * original add-term request under the parent sequencer's id and finishes. Progress is held in
 * _state, and pending controller calls are stamped with this sequencer's id so their results come
 * back here as events.
 */
package org.brarimex.editor.xliff.glossary;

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
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.xliff.services.NoWritableGlossaryEventParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoWritableGlossarySequencer implements Sequencer {

  /**
   * Constants are listed alphabetically; fsm, not declaration order, defines the sequence START,
   * OPENED_NO_WRITABLE_DIALOG, OPENING_CREATION_OR_MODIFICATION_DIALOG, WRITABLE_GLOSSARY_READY,
   * FINISHED.
   */
  private static enum State {
    FINISHED,
    OPENED_NO_WRITABLE_DIALOG,
    OPENING_CREATION_OR_MODIFICATION_DIALOG,
    START,
    WRITABLE_GLOSSARY_READY
  }

  /**
   * Keys of the parameter maps passed to createControllerParameter.
   */
  private static final String GLOSSARY_ID = "glossaryId";
  private static final String INIT_DIALOG_DATA = "initDialogData";

  private static final Logger LOG = LoggerFactory
      .getLogger(NoWritableGlossarySequencer.class);
  private static final String MODIFY = "modify";

  private final BlProject _blProject;
  private final Map<String, Object> _noWritableDialogContent;
  private final String _originalCallerCommandId;
  private final LoadTermDialogParameters _originalParameter;
  /**
   * Sequencer id read from the original request's additional server data; addTerm writes it back
   * onto that request.
   */
  private final String _parentSequencerId;
  /**
   * Assigned through setSequencerId after construction; the dialog and pending-call steps embed
   * it, so it must be set before the first event.
   */
  private String _sequencerId;
  private State _state;

  /**
   * Starts in START; the content map is kept by reference and later gets an "additionalServerData"
   * entry added in loadNoWritableGlossaryDialog.
   */
  public NoWritableGlossarySequencer(
      String originalCallerCommandId,
      LoadTermDialogParameters originalParameter,
      BlProject blProject,
      Map<String, Object> noWritableDialogContent) {
    setState(State.START);
    _originalCallerCommandId = originalCallerCommandId;
    _originalParameter = originalParameter;
    _parentSequencerId = AdditionalServerDataHelper
        .getSequencerId(originalParameter.getAdditionalServerData());
    _blProject = blProject;
    _noWritableDialogContent = noWritableDialogContent;
  }

  @SuppressWarnings("fallthrough")
  @Override
  public void event(
      String callerCommandId,
      IWuiContext sequencerContext,
      EventParameter eventParameter) {
    // Only "loadNoWritableGlossarySupply" carries the user's choice; the other listed commands
    // advance the machine with no choice data, and any other command id throws.
    switch (callerCommandId) {
      case "loadNoWritableGlossarySupply":
        NoWritableGlossaryEventParam eventParam = (NoWritableGlossaryEventParam) eventParameter;
        fsm(sequencerContext, eventParam.isCreateNewLocalGlossary(),
            eventParam.getLoadRemoteGlossDialogData(),
            eventParam.getRemoteGlossaryId());
        break;
      case "createLocalGlossary":
      case "loadGlossaryDialogData":
      case "modifyRemoteGlossary":
      case "loadConnectToRemoteGlossaryDialogData":
      case "loadAddRemoveUpdateTermDialogData":
        fsm(sequencerContext, false, null, null);
        break;
      default:
        throw new IllegalArgumentException(
            String.format("Unsupported caller commandId: %s", callerCommandId));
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
    _sequencerId = sequencerId;
  }

  /**
   * Restores the parent sequencer id onto the original parameters, queues them as a pending item
   * under the original command id, and has the executor run it as a controller call, so the
   * add-term request is replayed inside the parent flow.
   */
  private void addTerm(IWuiContext sequencerContext) {
    getOriginalParameter()
        .setAdditionalServerData(
            AdditionalServerDataHelper.stringifySequencerId(getParentSequencerId()));
    PendingItemHolder pendingItemHolder = new PendingItemHolder(
        getOriginalCallerCommandId(), getOriginalParameter(), new NullPreprocessor());
    String pendingId = sequencerContext.getPendingPoolService()
        .addPendingItem(pendingItemHolder);
    WuiExecutor executor = sequencerContext.getWuiElementHolder()
        .getElement(WuiExecutor.class);
    executor.execute(pendingId, ExecutorCallType.CONTROLLER);
    sequencerContext.createState(executor);
  }

  /**
   * Finds the no-writable dialog through its frequent-dialog init data and closes it, recording
   * the state under the id reserved in fsm.
   */
  private void closeNoWritableGlossaryDialog(
      IWuiContext sequencerContext,
      long closingDialogStateId) {
    WuiDialog dialog = sequencerContext.getWuiElementHolder()
        .getElement(WuiDialog.class);
    InitDialogData initDialogData = sequencerContext.getInitDialogDataCollector()
        .getInitDialogData(FrequentDialog.NO_WRITABLE_GLOSSARY);
    dialog.closeDialog(initDialogData.getDialogId());
    sequencerContext.createState(dialog, closingDialogStateId, true);
  }

  private void fsm(
      IWuiContext sequencerContext,
      boolean createNewLocalGlossary,
      InitDialogData loadRemoteGlossDialogData,
      String remoteGlossaryId) {
    long closingDialogStateId;
    // Example: event 1 in START opens the dialog; a "loadNoWritableGlossarySupply" with
    // createNewLocalGlossary false closes it and starts the remote modification; the next event
    // moves to WRITABLE_GLOSSARY_READY; a fourth event adds the term and sets FINISHED, after
    // which events are ignored.
    switch (getState()) {
      case FINISHED:
        break;
      case OPENED_NO_WRITABLE_DIALOG:
        // One id is reserved here so that closing this dialog and starting the next step are both
        // recorded under the same state id.
        closingDialogStateId = sequencerContext.reserveId();
        closeNoWritableGlossaryDialog(sequencerContext, closingDialogStateId);
        // When a local glossary is chosen, the remote glossary id and dialog data are not used.
        if (createNewLocalGlossary) {
          createLocalGlossary(sequencerContext, closingDialogStateId);
        } else {
          modifyRemoteGlossary(sequencerContext, remoteGlossaryId,
              loadRemoteGlossDialogData, closingDialogStateId);
        }
        setState(State.OPENING_CREATION_OR_MODIFICATION_DIALOG);
        break;
      case OPENING_CREATION_OR_MODIFICATION_DIALOG:
        setState(State.WRITABLE_GLOSSARY_READY);
        break;
      case START:
        loadNoWritableGlossaryDialog(sequencerContext);
        setState(State.OPENED_NO_WRITABLE_DIALOG);
        break;
      case WRITABLE_GLOSSARY_READY:
        addTerm(sequencerContext);
        setState(State.FINISHED);
        break;
      default:
        LOG.error("Unexpected event/state combination");
    }
  }

  private BlProject getBlProject() {
    return _blProject;
  }

  private Map<String, Object> getNoWritableDialogContent() {
    return _noWritableDialogContent;
  }

  private String getOriginalCallerCommandId() {
    return _originalCallerCommandId;
  }

  private LoadTermDialogParameters getOriginalParameter() {
    return _originalParameter;
  }

  private State getState() {
    return _state;
  }

  /**
   * Opens the dialog, adds the project id and target locale to its init data, then stamps the
   * content map with this sequencer's id before filling the dialog, so its answer can be routed
   * back to this sequencer.
   */
  private void loadNoWritableGlossaryDialog(IWuiContext sequencerContext) {
    InitDialogData initDialogData = sequencerContext.getInitDialogDataCollector()
        .getInitDialogData(FrequentDialog.NO_WRITABLE_GLOSSARY);
    WuiDialog dialog = sequencerContext.getWuiElementHolder()
        .getElement(WuiDialog.class);
    sequencerContext.openDialog(dialog, initDialogData);
    String mlProjectId = getBlProject().getMlProject().getProjectId();
    String targetLocale = getBlProject().getTargetLanguage().getCode();
    initDialogData.updateAlternativeAdditionalData(mlProjectId, null, targetLocale);
    Map<String, Object> noWritableDialogContent = getNoWritableDialogContent();
    noWritableDialogContent.put("additionalServerData",
        AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));
    sequencerContext.updateDialog(dialog, noWritableDialogContent, initDialogData);
    sequencerContext.createState(dialog);
  }

  /**
   * Rather than opening the dialog directly, queues a "loadGlossaryDialogData" controller call
   * carrying this sequencer's id, the project id, the target locale and the new-glossary init
   * data, then runs it through the executor.
   */
  private void createLocalGlossary(
      IWuiContext sequencerContext,
      long closingDialogStateId) {
    InitDialogData initDialogData = sequencerContext.getInitDialogDataCollector()
        .getInitDialogData(FrequentDialog.NEW_GLOSS);
    String mlProjectId = getBlProject().getMlProject().getProjectId();
    String targetLocale = getBlProject().getTargetLanguage().getCode();
    Map<String, Object> dataMap = new HashMap<>();
    dataMap.put("additionalServerData",
        AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));
    dataMap.put("mlProjectId", mlProjectId);
    dataMap.put("targetLocale", targetLocale);
    dataMap.put(INIT_DIALOG_DATA, initDialogData);
    Object pendingParameter = sequencerContext.getPendingPoolService()
        .createControllerParameter("loadGlossaryDialogData", dataMap);
    PendingItemHolder pendingItemHolder = new PendingItemHolder(
        "loadGlossaryDialogData", pendingParameter, new NullPreprocessor());
    String pendingId = sequencerContext.getPendingPoolService()
        .addPendingItem(pendingItemHolder);
    WuiExecutor executor = sequencerContext.getWuiElementHolder()
        .getElement(WuiExecutor.class);
    executor.execute(pendingId, ExecutorCallType.CONTROLLER);
    sequencerContext.createState(executor, closingDialogStateId, true);
  }

  /**
   * Follows the same pending-call pattern as createLocalGlossary, but targets the remote
   * connection dialog with the chosen glossary id, the modify flag and the init data that came
   * with the event.
   */
  private void modifyRemoteGlossary(
      IWuiContext sequencerContext,
      String remoteGlossaryId,
      InitDialogData loadRemoteGlossDialogData,
      long closingDialogStateId) {
    String mlProjectId = getBlProject().getMlProject().getProjectId();
    String targetLocale = getBlProject().getTargetLanguage().getCode();
    Map<String, Object> dataMap = new HashMap<>();
    // This sequencer's id, not the parent's, as in createLocalGlossary, so the modification
    // reports back here.
    dataMap.put("additionalServerData",
        AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));
    dataMap.put(GLOSSARY_ID, remoteGlossaryId);
    dataMap.put("mlProjectId", mlProjectId);
    dataMap.put("targetLocale", targetLocale);
    dataMap.put(MODIFY, Boolean.TRUE);
    dataMap.put(INIT_DIALOG_DATA, loadRemoteGlossDialogData);
    Object pendingParameter = sequencerContext.getPendingPoolService()
        .createControllerParameter("loadConnectToRemoteGlossaryDialogData", dataMap);
    PendingItemHolder pendingItemHolder = new PendingItemHolder(
        "loadConnectToRemoteGlossaryDialogData", pendingParameter, new NullPreprocessor());
    String pendingId = sequencerContext.getPendingPoolService()
        .addPendingItem(pendingItemHolder);
    WuiExecutor executor = sequencerContext.getWuiElementHolder()
        .getElement(WuiExecutor.class);
    executor.execute(pendingId, ExecutorCallType.CONTROLLER);
    sequencerContext.createState(executor, closingDialogStateId, true);
  }

  private void setState(State state) {
    _state = state;
  }
}
