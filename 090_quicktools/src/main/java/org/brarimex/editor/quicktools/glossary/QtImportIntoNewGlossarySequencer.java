/*
 * Drives an import into a new glossary as a state machine that moves one step for each event it
 * receives. On the first event it closes the import dialog and queues the "qtPrepareLocalGlossary"
 * controller, tagged with this sequencer's id, to open the new-glossary dialog. The second event
 * only advances the state. The third event carries the created glossary's id. The third event
 * rewrites the original import parameter to target that glossary and queues the original import
 * action again. Events after that are ignored. The state moves forward only by counting events.
 * The caller id matters only for reading the glossary id and for rejecting unknown callers.
 */
package org.brarimex.editor.quicktools.glossary;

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

public class QtImportIntoNewGlossarySequencer implements Sequencer {

    /**
     * Transitions go START, OPENING_CREATION_TM_DIALOG, TM_CREATED, FINISHED. The order in which
     * the constants are declared is not the order of the transitions.
     */
    private enum State {
        FINISHED, OPENING_CREATION_TM_DIALOG, START, TM_CREATED
    }

    private static final Logger LOG = LoggerFactory.getLogger(QtImportIntoNewGlossarySequencer.class);

    /**
     * The command id of the action that created this sequencer. It is used to queue that action
     * again once the glossary exists.
     */
    private final String _originalCallerCommandId;

    /**
     * This same object is changed in glossaryCreatedEvent and then resubmitted. It is not copied.
     */
    private final QtImportGlossaryParameter _originalParameter;

    /**
     * Read from the parameter's additional server data in the constructor, before
     * glossaryCreatedEvent overwrites that data with this same id.
     */
    private final String _parentSequencerId;

    /**
     * Set from outside through setSequencerId. It must be set before the first event, because
     * showCreateGlossaryDialog puts it into the controller's data.
     */
    private String _sequencerId;

    private State _state;

    public QtImportIntoNewGlossarySequencer(final String originalCallerCommandId,
            final QtImportGlossaryParameter originalParameter) {
        setState(State.START);
        _originalCallerCommandId = originalCallerCommandId;
        _originalParameter = originalParameter;
        _parentSequencerId = AdditionalServerDataHelper
                .getSequencerId(originalParameter.getAdditionalServerData());
    }

    @Override
    public void event(final String callerCommandId, final IWuiContext sequencerContext, EventParameter eventParameter) {
        switch (callerCommandId) {
            case "qtImportGlossary":
            case "qtPrepareLocalGlossary":
                fsm(sequencerContext, null);
                break;
            case "qtCreateLocalGlossary":
                // The cast requires the event from "qtCreateLocalGlossary" to carry a
                // QtImportIntoNewGlossaryEventParam. Any other type throws ClassCastException.
                QtImportIntoNewGlossaryEventParam eventParam = (QtImportIntoNewGlossaryEventParam) eventParameter;
                fsm(sequencerContext, eventParam.getGlossaryId());
                break;
            default:
                throw new IllegalArgumentException(String.format("Unsupported caller commandId: %s", callerCommandId));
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
    public void setSequencerId(final String sequencerId) {
        _sequencerId = sequencerId;
    }

    private void closeImportDialog(final IWuiContext sequencerContext) {
        final WuiDialog dialog = sequencerContext.getWuiElementHolder().getElement(WuiDialog.class);
        final String dialogId = getOriginalParameter().getDialogId();
        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);
            sequencerContext.createState(dialog);
        }
    }

    /**
     * For example, the events import, prepare and create are handled as follows. The import event
     * closes the dialog and opens the new-glossary dialog, so the state becomes
     * OPENING_CREATION_TM_DIALOG. The prepare event only moves the state to TM_CREATED. The create
     * event, with its id, resubmits the import, so the state becomes FINISHED.
     */
    private void fsm(final IWuiContext sequencerContext, final String glossaryId) {
        switch (getState()) {
            case START:
                closeImportDialog(sequencerContext);
                showCreateGlossaryDialog(sequencerContext);
                setState(State.OPENING_CREATION_TM_DIALOG);
                break;
            case OPENING_CREATION_TM_DIALOG:
                setState(State.TM_CREATED);
                break;
            case TM_CREATED:
                glossaryCreatedEvent(sequencerContext, glossaryId);
                setState(State.FINISHED);
                break;
            // Once the sequence is finished, further events do nothing, so the import is never
            // submitted twice.
            case FINISHED:
                break;
            // With all four states handled, this is reached only if State gains a new value.
            default:
                LOG.error("Unexpected event/state combination");
                break;
        }
    }

    private String getOriginalCallerCommandId() {
        return _originalCallerCommandId;
    }

    private QtImportGlossaryParameter getOriginalParameter() {
        return _originalParameter;
    }

    private State getState() {
        return _state;
    }

    private void setState(final State state) {
        _state = state;
    }

    /**
     * The new-glossary dialog data and this sequencer's id go into the controller's data map, so
     * that the prepare controller's later event is sent back to this sequencer. The controller is
     * queued as a pending item with a no-op preprocessor and executed as CONTROLLER, and
     * createState records the executor's change.
     */
    private void showCreateGlossaryDialog(final IWuiContext sequencerContext) {
        final InitDialogData createGlossaryDialog = sequencerContext.getInitDialogDataCollector().getInitDialogData(
                FrequentDialog.QT_NEW_GLOSSARY);
        final Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("initDialogData", createGlossaryDialog);
        dataMap.put("additionalServerData", AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));
        final Object pendingParameter = sequencerContext.getPendingPoolService()
                                                                                .createControllerParameter(
                                                                                        "qtPrepareLocalGlossary",
                                                                                        dataMap);
        final PendingItemHolder pendingItemHolder = new PendingItemHolder("qtPrepareLocalGlossary",
                pendingParameter, new NullPreprocessor());
        final String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItemHolder);
        final WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.CONTROLLER);
        sequencerContext.createState(executor);
    }

    /**
     * The parameter is switched to the existing-glossary path. It gets the new glossary's id, the
     * APPEND policy and permission to import into a read-only glossary. Its server data now points
     * to the parent sequencer, not this one. The parameter is then queued under the original
     * command id and executed as ACTION, so the import action's second branch handles it.
     */
    private void glossaryCreatedEvent(final IWuiContext sequencerContext, final String glossaryId) {
        final QtImportGlossaryParameter param = getOriginalParameter();
        param.setImportIntoNewGlossary(false);
        param.setImportPolicy(UpdateOption.APPEND.toString());
        param.setGlossaryId(glossaryId);
        param.setAllowImportToReadonlyGlossary(true);
        param.setAdditionalServerData(AdditionalServerDataHelper.stringifySequencerId(getParentSequencerId()));

        final PendingItemHolder pendingItem = new PendingItemHolder(getOriginalCallerCommandId(), param, new NullPreprocessor());
        final String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItem);
        final WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.ACTION);
        sequencerContext.createState(executor);
    }
}
