/*
 * Handles an import into a new TM in steps: it closes the import dialog, opens the new-TM dialog,
 * and then re-runs the import action against the TM just created. event() maps each accepted
 * caller command to one call of fsm(). fsm() advances a private state from START through
 * OPENING_CREATION_TM_DIALOG and TM_CREATED to FINISHED. The step taken depends only on the
 * current state, not on which command arrived. setSequencerId must be called before the first
 * event, because the new-TM dialog is given that id, while the final import is given the parent id
 * read from the original parameter.
 */
package org.brarimex.editor.tm.desktop.actions;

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
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.tm3.api.UpdateOption;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportIntoNewTmSequencer implements Sequencer {

    /**
     * The states are ordered, and each fsm call moves one step forward; FINISHED absorbs any
     * further events.
     */
    private static enum State {
        START, OPENING_CREATION_TM_DIALOG, TM_CREATED, FINISHED;
    }

    private static final Logger LOG = LoggerFactory.getLogger(ImportIntoNewTmSequencer.class);

    private static final String INIT_DIALOG_DATA = "initDialogData";

    /**
     * Command id of the action that started this sequence; the final import is queued under it so
     * that the same action runs again.
     */
    private final String _originalCallerCommandId;
    /**
     * The caller's request object; importToCreatedTm rewrites it in place before queuing it, so
     * its first values are not kept here.
     */
    private final ImportTmActionParameter _originalParameter;
    /**
     * Read once in the constructor from the original parameter's additional server data, and
     * written back into that parameter for the final import.
     */
    private final String _parentSequencerId;
    /**
     * Assigned after construction by setSequencerId and null until then; showCreateTmDialog reads
     * it.
     */
    private String _sequencerId;
    private State _state;

    public ImportIntoNewTmSequencer(final String originalCallerCommandId, final ImportTmActionParameter originalParameter) {
        setState(State.START);
        _originalCallerCommandId = originalCallerCommandId;
        _originalParameter = originalParameter;
        _parentSequencerId = AdditionalServerDataHelper.getSequencerId(originalParameter.getAdditionalServerData());
    }

    @Override
    public void event(final String callerCommandId, final IWuiContext sequencerContext, final EventParameter eventParameter) {
        // Only these three commands are accepted; any other id throws IllegalArgumentException
        // before the state changes.
        switch (callerCommandId) {
        case "importTm": {
            fsm(sequencerContext, null);
            break;
        }
        case "loadLocalTmDialogData": {
            fsm(sequencerContext, null);
            break;
        }
        case "createLocalTm": {
            // The cast throws ClassCastException if the createLocalTm event carries another
            // parameter type; the descriptor it yields is used by the TM_CREATED step.
            final ImportIntoNewTmEventParam eventParam = (ImportIntoNewTmEventParam) eventParameter;
            fsm(sequencerContext, eventParam.getDescriptor());
            break;
        }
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
        // Closing the dialog and recording its state happen only while the dialog is open, so a
        // second call does nothing.
        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);
            sequencerContext.createState(dialog);
        }
    }

    private void fsm(final IWuiContext sequencerContext, final TmConnectionDescriptor descriptor) {
        // Example run: importTm in START opens the new-TM dialog, loadLocalTmDialogData moves to
        // TM_CREATED without other work, and createLocalTm in TM_CREATED imports using its
        // descriptor and finishes.
        switch (getState()) {
        case START:
            closeImportDialog(sequencerContext);
            showCreateTmDialog(sequencerContext);
            setState(State.OPENING_CREATION_TM_DIALOG);
            break;
        case OPENING_CREATION_TM_DIALOG:
            // No work is done here; this step only records that the dialog data was loaded, so the
            // next event is the one expected to carry the descriptor.
            setState(State.TM_CREATED);
            break;
        case TM_CREATED:
            // The descriptor is dereferenced inside this call, so the event reaching this state
            // must supply a non-null one; only createLocalTm passes one.
            importToCreatedTm(sequencerContext, descriptor);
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

    private ImportTmActionParameter getOriginalParameter() {
        return _originalParameter;
    }

    private State getState() {
        return _state;

    }

    private void importToCreatedTm(final IWuiContext sequencerContext, final TmConnectionDescriptor descriptor) {
        final ImportTmActionParameter param = getOriginalParameter();
        // Clearing the flag makes ImportTmAction take its direct-import branch instead of starting
        // another sequencer. It also makes that action require tmId, blProjectId and importPolicy,
        // which the next lines fill in.
        param.setImportToNewTm(false);
        param.setImportPolicy(UpdateOption.APPEND.toString());
        param.setTmId(descriptor.getTmId());
        // blProjectId gets the new TM's target locale code, which is the value checkParameter
        // validates as a locale.
        param.setBlProjectId(descriptor.getTargetLocale().getCode());
        param.setAllowImportToReadonlyTm(true);
        // Passes the parent sequencer id on, so the re-run action is tied to the parent rather
        // than to this sequencer.
        param.setAdditionalServerData(AdditionalServerDataHelper.stringifySequencerId(getParentSequencerId()));

        final PendingItemHolder pendingItem = new PendingItemHolder(getOriginalCallerCommandId(), param, new NullPreprocessor());
        // The pending pool returns an id that the executor uses to run the queued item;
        // createState then records the executor change.
        final String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItem);
        final WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.ACTION);
        sequencerContext.createState(executor);
    }

    private void setState(final State state) {
        _state = state;
    }

    private void showCreateTmDialog(final IWuiContext sequencerContext) {
        final InitDialogData createTmDialog = sequencerContext.getInitDialogDataCollector().getInitDialogData(FrequentDialog.NEW_TM);
        // The ML project id is passed as alternative additional data, and the other two arguments
        // are left null.
        createTmDialog.updateAlternativeAdditionalData(getOriginalParameter().getMlProjectId(), null, null);
        final Map<String, Object> dataMap = new HashMap<>();
        dataMap.put(INIT_DIALOG_DATA, createTmDialog);
        dataMap.put("mlProjectId", getOriginalParameter().getMlProjectId());
        // The dialog gets this sequencer's own id, unlike the final import, which carries the
        // parent id.
        dataMap.put("additionalServerData", AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));

        final Object pendingParameter = sequencerContext.getPendingPoolService().createControllerParameter(
                "loadLocalTmDialogData", dataMap);
        final PendingItemHolder pendingItemHolder = new PendingItemHolder("loadLocalTmDialogData",
                pendingParameter, new NullPreprocessor());
        final String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItemHolder);
        final WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);
        // This runs as a CONTROLLER call to load dialog data, whereas the final import runs as an
        // ACTION.
        executor.execute(pendingId, ExecutorCallType.CONTROLLER);
        sequencerContext.createState(executor);
    }
}
