/*
 * Imports blacklist terms into a newly created local blacklist instead of an existing one, in
 * three events. The first event closes the import dialog and queues a controller call that opens
 * the New blacklist dialog. The second event only advances the state. The third supplies the
 * created blacklist's descriptor, and the original import is retargeted to it and resubmitted as
 * an action. setSequencerId must be called before the first event, because that event reads
 * getSequencerId().
 */
package org.brarimex.editor.blacklist.action;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistTermImportPolicy;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This sequencer is fired when it is necessary to import blacklist terms into a
 * new blacklist local file.
 */
public class ImportIntoNewBlacklistSequencer implements Sequencer {
    private static final String INIT_DIALOG_DATA = "initDialogData";

    /**
     * States advance only in the order START, OPENING_CREATION_BLACKLIST_DIALOG,
     * BLACKLIST_CREATED, FINISHED, one step per event, whatever the declaration order of the
     * constants.
     */
    private enum State {
        BLACKLIST_CREATED,
        FINISHED,
        OPENING_CREATION_BLACKLIST_DIALOG,
        START;
    }

    private static final Logger LOG = LoggerFactory.getLogger(ImportIntoNewBlacklistSequencer.class);

    /**
     * Command id and parameter of the import that started this sequencer; importToCreatedBlacklist
     * reuses both to resubmit that same import.
     */
    private final String _originalCallerCommandId;
    private final ImportBlacklistActionParameter _originalParameter;
    /**
     * Read from the original parameter's additional server data at construction, and written back
     * into that parameter before it is resubmitted.
     */
    private final String _parentSequencerId;
    private String _sequencerId;
    private State _state;

    /**
     * Starts in START; originalParameter must be non-null, since its additional server data is
     * read here.
     */
    public ImportIntoNewBlacklistSequencer(String originalCallerCommandId,
            ImportBlacklistActionParameter originalParameter) {
        setState(State.START);
        _originalCallerCommandId = originalCallerCommandId;
        _originalParameter = originalParameter;
        _parentSequencerId = AdditionalServerDataHelper
                .getSequencerId(originalParameter.getAdditionalServerData());
    }

    /**
     * {@inheritDoc}
     * 
     * @throws IllegalArgumentException
     *             if caller commandId is not supported.
     */
    @Override
    public void event(String callerCommandId, IWuiContext sequencerContext,
            EventParameter eventParameter) {

        // The current state, not the command id, selects the transition. loadBlacklistDialogData
        // and importBlacklist drive the machine with a null descriptor, and only
        // createLocalBlacklist supplies one.
        switch (callerCommandId) {

        case "loadBlacklistDialogData":
        case "importBlacklist":
            fsm(sequencerContext, null);
            break;

        case "createLocalBlacklist":
            // The payload must be an ImportIntoNewBlacklistEventParam, otherwise the cast throws
            // ClassCastException.
            ImportIntoNewBlacklistEventParam eventParam = (ImportIntoNewBlacklistEventParam) eventParameter;
            fsm(sequencerContext, eventParam.getDescriptor());
            break;

        default:
            throw new IllegalArgumentException(String.format(
                    "Unsupported caller commandId: %s", callerCommandId));
        }
    }

    /**
     * Accessor method to use for calling action parent sequencer id, for which
     * this sequencer should now also send data result back for processing.
     * 
     * @return The parent sequencer id
     */
    public String getParentSequencerId() {
        return _parentSequencerId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSequencerId() {
        return _sequencerId;
    }

    /**
     * True once the import has been resubmitted; the FINISHED branch of fsm ignores any later
     * event.
     */
    @Override
    public boolean isFinished() {
        return getState() == State.FINISHED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSequencerId(String sequencerId) {
        _sequencerId = sequencerId;
    }

    /**
     * Closes ImportBlacklist dialog.
     */
    private void closeImportDialog(IWuiContext sequencerContext) {

        String dialogId = getOriginalParameter().getDialogId();

        WuiDialog dialog = sequencerContext.getWuiElementHolder()
                .getElement(WuiDialog.class);

        // If the import dialog is already closed, nothing is closed and no state is recorded.
        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);
            sequencerContext.createState(dialog);
        }
    }

    /**
     * Finite State Machine implementation for this sequencer. Calls the
     * appropriate operation methods based on current state and received
     * decision.
     */
    private void fsm(IWuiContext sequencerContext,
            BlacklistConnectionDescriptor descriptor) {

        // Each call advances one state at most. For example, an importBlacklist event in START
        // opens the New blacklist dialog and moves to OPENING_CREATION_BLACKLIST_DIALOG. The next
        // event moves to BLACKLIST_CREATED and does nothing else. A createLocalBlacklist event
        // then imports and moves to FINISHED.
        switch (getState()) {
        case START:
            closeImportDialog(sequencerContext);
            showCreateBlacklistDialog(sequencerContext);
            setState(State.OPENING_CREATION_BLACKLIST_DIALOG);
            break;
        case OPENING_CREATION_BLACKLIST_DIALOG:
            setState(State.BLACKLIST_CREATED);
            break;
        // importToCreatedBlacklist dereferences the descriptor, so this state must be reached by a
        // createLocalBlacklist event, which carries one.
        case BLACKLIST_CREATED:
            importToCreatedBlacklist(sequencerContext, descriptor);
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

    private ImportBlacklistActionParameter getOriginalParameter() {
        return _originalParameter;
    }

    private State getState() {
        return _state;
    }

    /**
     * Imports file to the created blacklist.
     * 
     * @param sequencerContext
     *            instance of {@link IWuiContext}.
     * @param blacklistConnectionDescriptor
     *            The descriptor of the created blacklist.
     */
    private void importToCreatedBlacklist(IWuiContext sequencerContext,
            BlacklistConnectionDescriptor blacklistConnectionDescriptor) {
        ImportBlacklistActionParameter param = getOriginalParameter();
        // The original parameter object is changed in place. New-blacklist mode is turned off, the
        // policy becomes append, and the created blacklist's id and target locale code become the
        // target. Import is allowed even if that blacklist is read-only.
        param.setImportToNewBlacklist(false);
        param.setImportPolicy(BlacklistTermImportPolicy.APPEND.getValue());
        param.setBlacklistId(blacklistConnectionDescriptor.getBlacklistId());
        param.setBlProjectId(blacklistConnectionDescriptor.getTargetLocale()
                .getCode());
        param.setAllowImportToReadonlyBlacklist(true);
        // The additional server data becomes just the parent sequencer id, which is the same id
        // the constructor read from this field.
        param.setAdditionalServerData(AdditionalServerDataHelper
                .stringifySequencerId(getParentSequencerId()));

        // Queued under the original caller command id with no preprocessing, then run as an
        // ACTION, unlike the CONTROLLER call in showCreateBlacklistDialog.
        PendingItemHolder pendingItem = new PendingItemHolder(
                getOriginalCallerCommandId(), param, new NullPreprocessor());

        String pendingId = sequencerContext.getPendingPoolService()
                .addPendingItem(pendingItem);

        WuiExecutor executor = sequencerContext
                .getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.ACTION);
        sequencerContext.createState(executor);
    }

    private void setState(State state) {
        _state = state;
    }

    /**
     * Opens "New blacklist" dialog.
     * 
     * @param sequencerContext
     *            instance of {@link IWuiContext}.
     */
    private void showCreateBlacklistDialog(IWuiContext sequencerContext) {
        // Starts from the shared init data of the New blacklist dialog and sets its alternative
        // additional data to the original import's ML project id, with the other two values null.
        InitDialogData createBlacklistDialog = sequencerContext
                .getInitDialogDataCollector().getInitDialogData(
                        FrequentDialog.NEW_BLACKLIST);
        createBlacklistDialog.updateAlternativeAdditionalData(
                getOriginalParameter().getMlProjectId(), null, null);

        // Controller parameters hold the init data, the original BL project id as target locale,
        // the ML project id, and this sequencer's own id, which must already be set.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put(INIT_DIALOG_DATA, createBlacklistDialog);
        dataMap.put("targetLocale", getOriginalParameter()
                .getBlProjectId());
        dataMap.put("mlProjectId", getOriginalParameter()
                .getMlProjectId());
        dataMap.put("additionalServerData",
                AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));

        Object pendingParameter = sequencerContext.getPendingPoolService()
                .createControllerParameter(
                        "loadBlacklistDialogData", dataMap);

        PendingItemHolder pendingItemHolder = new PendingItemHolder(
                "loadBlacklistDialogData", pendingParameter,
                new NullPreprocessor());

        String pendingId = sequencerContext.getPendingPoolService()
                .addPendingItem(pendingItemHolder);

        WuiExecutor executor = sequencerContext
                .getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.CONTROLLER);
        sequencerContext.createState(executor);

    }
}
