/*
 * Drives the import into a new blacklist as a short state machine. The first event closes the
 * import dialog and opens the creation dialog through a queued controller call. The next event
 * only advances the state. The third event carries the created blacklist's id and queues the
 * original import action again against that blacklist. The sequencer keeps the original parameter
 * and caller command id from construction and edits that parameter in place before queueing it.
 * Steps are counted by state, not by which accepted command id arrives.
 */
package org.brarimex.editor.quicktools.blacklist;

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

/**
 * Sequencer for Quick Tools Import Into New Blacklist request.
 */
public class QtImportIntoNewBlacklistSequencer implements Sequencer {

    /**
     * The machine moves START, OPENING_CREATION_TM_DIALOG, TM_CREATED, FINISHED, which differs
     * from the declaration order.
     */
    private enum State {
        FINISHED,
        OPENING_CREATION_TM_DIALOG,
        START,
        TM_CREATED
    }

    private static final Logger LOG = LoggerFactory.getLogger(QtImportIntoNewBlacklistSequencer.class);

    private final String _originalCallerCommandId;

    private final QtImportBlacklistParameter _originalParameter;

    /**
     * Taken from the parameter's additional server data at construction and written back into the
     * parameter before the queued import. As a result, that import carries the parent's id rather
     * than this sequencer's.
     */
    private final String _parentSequencerId;

    /**
     * Set through setSequencerId after construction and read by showCreateBlacklistDialog, which
     * stringifies it into the creation dialog's server data.
     */
    private String _sequencerId;

    private State _state;

    public QtImportIntoNewBlacklistSequencer(String originalCallerCommandId,
            QtImportBlacklistParameter originalParameter) {
        setState(State.START);
        _originalCallerCommandId = originalCallerCommandId;
        _originalParameter = originalParameter;
        _parentSequencerId = AdditionalServerDataHelper.getSequencerId(originalParameter.getAdditionalServerData());
    }

    /**
     * Each accepted command id advances the machine by one step. Only qtCreateLocalBlacklist
     * passes a blacklist id, and it casts its event parameter to
     * QtImportIntoNewBlacklistEventParam, so it needs that type. Any other command id throws
     * IllegalArgumentException.
     */
    @Override
    public void event(String callerCommandId, IWuiContext sequencerContext, EventParameter eventParameter) {
        switch (callerCommandId) {
        case "qtImportBlacklist":
        case "qtPrepareLocalBlacklist":
            fsm(sequencerContext, null);
            break;
        case "qtCreateLocalBlacklist":
            QtImportIntoNewBlacklistEventParam eventParam = (QtImportIntoNewBlacklistEventParam) eventParameter;
            fsm(sequencerContext, eventParam.getBlacklistId());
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
    public void setSequencerId(String sequencerId) {
        _sequencerId = sequencerId;
    }

    private void closeImportDialog(IWuiContext sequencerContext) {
        WuiDialog dialog = sequencerContext.getWuiElementHolder().getElement(WuiDialog.class);
        String dialogId = getOriginalParameter().getDialogId();
        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);
            sequencerContext.createState(dialog);
        }
    }

    /**
     * Example: qtImportBlacklist at START closes the import dialog, opens the creation dialog and
     * moves to OPENING_CREATION_TM_DIALOG. qtPrepareLocalBlacklist then moves to TM_CREATED.
     * qtCreateLocalBlacklist with id b1 queues the import for b1 and ends in FINISHED, after which
     * further events change nothing. blacklistId is null unless the event came from
     * qtCreateLocalBlacklist.
     */
    private void fsm(IWuiContext sequencerContext, String blacklistId) {
        switch (getState()) {
        case START:
            closeImportDialog(sequencerContext);
            showCreateBlacklistDialog(sequencerContext);
            setState(State.OPENING_CREATION_TM_DIALOG);
            break;
        case OPENING_CREATION_TM_DIALOG:
            setState(State.TM_CREATED);
            break;
        case TM_CREATED:
            blacklistCreatedEvent(sequencerContext, blacklistId);
            setState(State.FINISHED);
            break;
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

    private QtImportBlacklistParameter getOriginalParameter() {
        return _originalParameter;
    }

    private State getState() {
        return _state;
    }

    private void setState(State state) {
        _state = state;
    }

    /**
     * Queues a qtPrepareLocalBlacklist controller request carrying the QT_NEW_BLACKLIST init data
     * and this sequencer's id. It then has the executor run it as a CONTROLLER call and creates
     * state for the executor.
     */
    private void showCreateBlacklistDialog(IWuiContext sequencerContext) {
        InitDialogData createBlacklistDialog = sequencerContext.getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.QT_NEW_BLACKLIST);

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("initDialogData", createBlacklistDialog);
        dataMap.put("additionalServerData",
                AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));

        Object pendingParameter = sequencerContext.getPendingPoolService()
                .createControllerParameter("qtPrepareLocalBlacklist", dataMap);
        PendingItemHolder pendingItemHolder = new PendingItemHolder(
                "qtPrepareLocalBlacklist", pendingParameter,
                new NullPreprocessor());
        String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItemHolder);

        WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.CONTROLLER);
        sequencerContext.createState(executor);
    }

    /**
     * Rewrites the original parameter so the second run takes the direct-import branch: the
     * new-blacklist flag is cleared, APPEND satisfies the import policy check, the created id is
     * set and the read-only override is allowed. The parameter is then queued under the original
     * caller command id and run as an ACTION call.
     */
    private void blacklistCreatedEvent(IWuiContext sequencerContext, String blacklistId) {
        QtImportBlacklistParameter param = getOriginalParameter();
        param.setImportIntoNewBlacklist(false);
        param.setImportPolicy(UpdateOption.APPEND.toString());
        param.setBlacklistId(blacklistId);
        param.setAllowImportToReadonlyBlacklist(true);
        param.setAdditionalServerData(AdditionalServerDataHelper.stringifySequencerId(getParentSequencerId()));

        PendingItemHolder pendingItem = new PendingItemHolder(getOriginalCallerCommandId(), param,
                new NullPreprocessor());

        String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItem);

        WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.ACTION);
        sequencerContext.createState(executor);
    }
}
