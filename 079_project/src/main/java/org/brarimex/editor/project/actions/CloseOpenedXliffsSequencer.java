/*
 * Drives a two-step handshake that closes every opened XLIFF document before re-running the
 * command that needed them closed. The first accepted event queues a closeFile action carrying one
 * descriptor per doc id, this sequencer's id and the saveOnClose flag, then passes the pending id
 * to the WUI executor. The second event restores the parent sequencer id on the original parameter
 * and queues the original command again. Later events are ignored, and setSequencerId must be
 * called before the first event because closeFiles embeds that id.
 */
package org.brarimex.editor.project.actions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloseOpenedXliffsSequencer implements Sequencer {

  private static final Logger LOG = LoggerFactory.getLogger(CloseOpenedXliffsSequencer.class);

  /**
   * START moves to FILES_CLOSE_REQUESTED on the first event and to FINISHED on the second;
   * FINISHED is terminal.
   */
  private enum State {
    START,

    FILES_CLOSE_REQUESTED,

    FINISHED
  };

  private static final String DESCRIPTOR_OBJECT_LIST = "descriptorObjectList";

  private static final String SAVE = "save";

  private static final String SAVE_ON_CLOSE = "saveOnClose";

  /**
   * Command id queued again once the files are closed, for example closeProject when this
   * sequencer is built by CloseProjectAction.
   */
  private final String _originalCallerCommandId;

  private final AbstractProgressActionParameter _originalParameter;

  /**
   * Captured from the original parameter at construction and written back to it in filesClosed, so
   * the re-run original command carries the enclosing sequencer's id rather than this one's.
   */
  private final String _parentSequencerId;

  private final List<String> _openedDocIds;

  private final boolean _saveOnClose;

  private String _sequencerId;

  private State _state;

  public CloseOpenedXliffsSequencer(final String originalCallerCommandId,
      final AbstractProgressActionParameter originalParameter, final List<String> openedDocIds,
      final boolean saveOnClose) {
    setState(State.START);
    _originalCallerCommandId = originalCallerCommandId;
    _originalParameter = originalParameter;
    _parentSequencerId = AdditionalServerDataHelper
        .getSequencerId(originalParameter.getAdditionalServerData());
    _openedDocIds = openedDocIds;
    _saveOnClose = saveOnClose;
  }

  /**
   * Only these three command ids advance the state machine; any other caller raises
   * IllegalArgumentException and leaves the state unchanged.
   */
  @Override
  public void event(final String callerCommandId, final IWuiContext sequencerContext,
      final EventParameter eventParameter) {
    if ("closeProject".equals(callerCommandId)
        || "removeXliffFile".equals(callerCommandId)
        || "closeFile".equals(callerCommandId)) {
      fsm(sequencerContext);
    } else {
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
    return State.FINISHED == getState();
  }

  @Override
  public void setSequencerId(final String sequencerId) {
    this._sequencerId = sequencerId;
  }

  /**
   * The closeFile action is tagged with this sequencer's id in additionalServerData; saveOnClose
   * is passed at the top level while each descriptor sets save to false.
   */
  private void closeFiles(final IWuiContext sequencerContext) {
    final Map<String, Object> dataMap = new HashMap<>();
    dataMap.put(DESCRIPTOR_OBJECT_LIST, prepareFileDescriptorList());
    dataMap.put(
        "additionalServerData",
        AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));
    dataMap.put(SAVE_ON_CLOSE, isSaveOnClose());

    final Object pendingParameter = sequencerContext.getPendingPoolService()
        .createActionParameter("closeFile", dataMap);
    final PendingItemHolder pendingItemHolder =
        new PendingItemHolder("closeFile", pendingParameter,
            new NullPreprocessor());

    final String pendingId =
        sequencerContext.getPendingPoolService().addPendingItem(pendingItemHolder);
    final WuiExecutor executor =
        sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);
    executor.execute(pendingId, ExecutorCallType.ACTION);
    sequencerContext.createState(executor);
  }

  private void filesClosed(final IWuiContext sequencerContext) {
    getOriginalParameter()
        .setAdditionalServerData(AdditionalServerDataHelper.stringifySequencerId(getParentSequencerId()));
    final PendingItemHolder pendingItem = new PendingItemHolder(getOriginalCallerCommandId(),
        getOriginalParameter(), new NullPreprocessor());
    final String pendingId =
        sequencerContext.getPendingPoolService().addPendingItem(pendingItem);
    final WuiExecutor executor = sequencerContext.getWuiElementHolder()
        .getElement(WuiExecutor.class);
    executor.execute(pendingId, ExecutorCallType.ACTION);
    sequencerContext.createState(executor);
  }

  /**
   * The state is advanced only after the action has been queued, so if closeFiles or filesClosed
   * throws, the state stays put and the same step runs again on the next event.
   */
  private void fsm(final IWuiContext sequencerContext) {
    switch (getState()) {
    case START:
      closeFiles(sequencerContext);
      setState(State.FILES_CLOSE_REQUESTED);
      break;
    case FILES_CLOSE_REQUESTED:
      filesClosed(sequencerContext);
      setState(State.FINISHED);
      break;
    case FINISHED:
      break;
    default:
      LOG.error("Unexpected event/state combination");
    }
  }

  private List<String> getOpenedDocIds() {
    return _openedDocIds;
  }

  private String getOriginalCallerCommandId() {
    return _originalCallerCommandId;
  }

  private AbstractProgressActionParameter getOriginalParameter() {
    return _originalParameter;
  }

  private State getState() {
    return _state;
  }

  private boolean isSaveOnClose() {
    return _saveOnClose;
  }

  /**
   * Builds one map per doc id in list order, each holding docId and save=false; for example
   * ["a","b"] gives two maps, and an empty list yields an empty array.
   */
  private Object[] prepareFileDescriptorList() {
    final Object[] descriptorList = new Object[getOpenedDocIds().size()];
    int i = 0;
    for (String docId : getOpenedDocIds()) {
      final Map<String, Object> singleFileMap = new HashMap<>();
      singleFileMap.put("docId", docId);
      singleFileMap.put(SAVE, Boolean.FALSE);
      descriptorList[i] = singleFileMap;
      i++;
    }
    return descriptorList;
  }

  private void setState(final State state) {
    this._state = state;
  }
}
