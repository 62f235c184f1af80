/*
 * Drives an import into a new blacklist as a four-state machine. In START it closes the import
 * dialog and opens the blacklist creation dialog through a queued controller call. The next event
 * only advances the state. The event after that supplies the new blacklist id, and the original
 * import action is re-queued against that existing blacklist before the machine stops in FINISHED.
 * Events come from three command ids, and only pcCreateLocalBlacklist carries an id. This
 * sequencer's own id goes to the creation dialog as additional server data, while the re-run
 * import carries the parent sequencer id.
 */
package org.brarimex.editor.project.desktop.creation.blacklist.imports;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.blacklist.services.BlacklistTermImportPolicy;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcImportIntoNewBlacklistSequencer implements Sequencer {

    /**
     * Declaration order is not transition order; transitions run START,
     * OPENING_CREATION_BLACKLIST_DIALOG, BLACKLIST_CREATED, FINISHED.
     */
    private static enum State {
        BLACKLIST_CREATED, FINISHED, OPENING_CREATION_BLACKLIST_DIALOG, START
    }

    private static final Logger LOG = LoggerFactory
            .getLogger(PcImportIntoNewBlacklistSequencer.class);

    private final String _originalCallerCommandId;

    private final PcImportBlacklistParameter _originalParameter;

    /**
     * Read from the original parameter's additional server data at construction, before
     * importToCreatedBlacklist replaces that data.
     */
    private final String _parentSequencerId;

    /**
     * Assigned through setSequencerId and read in the START step, where it is passed to the
     * creation dialog.
     */
    private String _sequencerId;

    private State _state;

    public PcImportIntoNewBlacklistSequencer(String originalCallerCommandId,
            PcImportBlacklistParameter originalParameter) {
        setState(State.START);
        _originalCallerCommandId = originalCallerCommandId;
        _originalParameter = originalParameter;
        _parentSequencerId = AdditionalServerDataHelper
                .getSequencerId(originalParameter.getAdditionalServerData());
    }

    /**
     * Each accepted event advances the machine by one step. The step depends on the current state,
     * not on which command sent the event, so an id from pcCreateLocalBlacklist is used only in
     * BLACKLIST_CREATED. Unknown command ids throw IllegalArgumentException.
     */
    @Override
    public void event(String callerCommandId, IWuiContext sequencerContext,
            EventParameter eventParameter) {
        switch (callerCommandId) {
        case "pcImportBlacklist":
        case "pcLoadCreateLocalBlacklist":
            fsm(sequencerContext, null);
            break;
        case "pcCreateLocalBlacklist":
            // The cast assumes a pcCreateLocalBlacklist event always comes with this parameter
            // type.
            PcImportIntoNewBlacklistEventParam eventParam = (PcImportIntoNewBlacklistEventParam) eventParameter;
            fsm(sequencerContext, eventParam.getBlacklistId());
            break;
        default:
            throw new IllegalArgumentException(String
                    .format("Unsupported caller commandId: %s", callerCommandId));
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

    private void closeImportDialog(IWuiContext sequencerContext) {
        WuiDialog dialog = sequencerContext.getWuiElementHolder()
                .getElement(WuiDialog.class);
        String dialogId = getOriginalParameter().getDialogId();
        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);
            sequencerContext.createState(dialog);
        }
    }

    /**
     * Trace: in START the first event closes and opens dialogs and moves to
     * OPENING_CREATION_BLACKLIST_DIALOG. The second event only moves to BLACKLIST_CREATED. A third
     * event with id "b1" imports into "b1" and moves to FINISHED.
     */
    private void fsm(IWuiContext sequencerContext, String blacklistId) {
        switch (getState()) {
        case START: {
            closeImportDialog(sequencerContext);
            showCreateBlacklistDialog(sequencerContext);

            // next state
            setState(State.OPENING_CREATION_BLACKLIST_DIALOG);
            break;
        }
        case OPENING_CREATION_BLACKLIST_DIALOG: {
            setState(State.BLACKLIST_CREATED);
            break;
        }
        case BLACKLIST_CREATED: {
            importToCreatedBlacklist(sequencerContext, blacklistId);

            setState(State.FINISHED);
            break;
        }
        // FINISHED absorbs any later events without effect.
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

    private PcImportBlacklistParameter getOriginalParameter() {
        return _originalParameter;
    }

    private State getState() {
        return _state;
    }

    /**
     * Mutates the original parameter in place. The cleared flag makes longProcess take the
     * existing-blacklist path, and APPEND satisfies checkParameter's policy rule. Allowing
     * read-only import lets the import write even if the created blacklist is read-only. The
     * server data is replaced with the parent sequencer id.
     */
    private void importToCreatedBlacklist(IWuiContext sequencerContext,
            String blacklistId) {
        PcImportBlacklistParameter param = getOriginalParameter();
        param.setImportIntoNewBlacklist(false);
        param.setImportPolicy(BlacklistTermImportPolicy.APPEND.getValue());
        param.setBlacklistId(blacklistId);
        param.setAllowImportToReadonlyBlacklist(true);
        param.setAdditionalServerData(AdditionalServerDataHelper
                .stringifySequencerId(getParentSequencerId()));

        // create pending item
        PendingItemHolder pendingItemHolder = new PendingItemHolder(
                getOriginalCallerCommandId(), param,
                new NullPreprocessor());

        // put the pending item in the pending pool
        String pendingId = sequencerContext.getPendingPoolService()
                .addPendingItem(pendingItemHolder);

        // execute action
        WuiExecutor executor = sequencerContext.getWuiElementHolder()
                .getElement(WuiExecutor.class);
        // Executed as ACTION, unlike the CONTROLLER call that opens the creation dialog, and under
        // the original caller's command id.
        executor.execute(pendingId, ExecutorCallType.ACTION);

        sequencerContext.createState(executor);
    }

    private void setState(State state) {
        _state = state;
    }

    /**
     * Queues a pcLoadCreateLocalBlacklist controller call whose data holds the dialog init data,
     * project locales and already-added ids from the original parameter. It also holds this
     * sequencer's own id, then the executor's state is recorded.
     */
    private void showCreateBlacklistDialog(IWuiContext sequencerContext) {
        InitDialogData createBlacklistDialog = sequencerContext
                .getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.PC_NEW_BLACKLIST);

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("initDialogData", createBlacklistDialog);
        dataMap.put("projectTargetLocales",
                getOriginalParameter().getProjectTargetLocales());
        dataMap.put("alreadyAddedBlacklistIds",
                getOriginalParameter().getAlreadyAddedBlacklistIds());
        // This sequencer's own id, not the parent's, unlike importToCreatedBlacklist.
        dataMap.put("additionalServerData", AdditionalServerDataHelper
                .stringifySequencerId(getSequencerId()));
        Object pendingParameter = sequencerContext.getPendingPoolService()
                .createControllerParameter("pcLoadCreateLocalBlacklist",
                        dataMap);

        // create pending item
        PendingItemHolder pendingItemHolder = new PendingItemHolder(
                "pcLoadCreateLocalBlacklist", pendingParameter,
                new NullPreprocessor());

        // put the pending item in the pending pool
        String pendingId = sequencerContext.getPendingPoolService()
                .addPendingItem(pendingItemHolder);

        // call controller
        WuiExecutor executor = sequencerContext.getWuiElementHolder()
                .getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.CONTROLLER);
        sequencerContext.createState(executor);
    }

}
