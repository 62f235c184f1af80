/*
 * Drives the import-into-new-glossary flow as a small state machine advanced by events from other
 * commands. The first event closes the import dialog and queues the glossary creation dialog as a
 * pending controller call. The next event only advances the state. The one after that takes a
 * glossary id and re-queues the original import action with its parameter rewritten to target that
 * glossary. The state advances on every recognized event; the caller id only decides whether a
 * glossary id is passed along, and unknown ids throw. Once finished, further events change
 * nothing.
 */
package org.brarimex.editor.project.desktop.creation.glossary.imports;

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
import org.brarimex.editor.glossary.services.TermImportPolicy;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcImportIntoNewGlossarySequencer implements Sequencer {

    /**
     * The actual order is `START`, then `OPENING_CREATION_GLOSSARY_DIALOG`, then
     * `GLOSSARY_CREATED`, then `FINISHED`; the constants are declared alphabetically, not in flow
     * order.
     */
    private enum State {

        FINISHED,
        GLOSSARY_CREATED,
        OPENING_CREATION_GLOSSARY_DIALOG,
        START

    }

    private static final Logger LOG = LoggerFactory.getLogger(PcImportIntoNewGlossarySequencer.class);

    private final String _originalCallerCommandId;

    private final PcImportGlossaryParameter _originalParameter;

    private final String _parentSequencerId;

    /**
     * Assigned through `setSequencerId`. It is passed to the creation dialog in
     * `additionalServerData`, the same channel the constructor reads the parent id from.
     */
    private String _sequencerId;

    private State _state;

    public PcImportIntoNewGlossarySequencer(String originalCallerCommandId,
            PcImportGlossaryParameter originalParameter) {
        setState(State.START);

        _originalCallerCommandId = originalCallerCommandId;
        _originalParameter = originalParameter;

        // Read from the original parameter's server data and written back into that parameter
        // before the import is re-run.
        _parentSequencerId = AdditionalServerDataHelper.getSequencerId(_originalParameter.getAdditionalServerData());
    }

    @Override
    public void event(String callerCommandId, IWuiContext sequencerContext, EventParameter eventParameter) {
        switch (callerCommandId) {
        case "pcImportGlossary": //$NON-NLS-1$
        case "pcLoadCreateLocalGlossary": //$NON-NLS-1$
            fsm(sequencerContext, null);
            break;
        case "pcCreateLocalGlossary": //$NON-NLS-1$
            // Only this caller supplies a glossary id; the cast assumes its event parameter is a
            // `PcImportIntoNewGlossaryEventParam`.
            PcImportIntoNewGlossaryEventParam eventParam = (PcImportIntoNewGlossaryEventParam) eventParameter;
            String glossaryId = eventParam.getGlossaryId();
            fsm(sequencerContext, glossaryId);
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
     * The `glossaryId` is used only in the `GLOSSARY_CREATED` state. The other states ignore it,
     * so the null passed by the other callers is harmless there.
     */
    private void fsm(IWuiContext sequencerContext, String glossaryId) {
        switch (getState()) {
        case START:
            closeImportDialog(sequencerContext);
            showCreateGlossaryDialog(sequencerContext);
            setState(State.OPENING_CREATION_GLOSSARY_DIALOG);
            break;
        case OPENING_CREATION_GLOSSARY_DIALOG:
            setState(State.GLOSSARY_CREATED);
            break;
        case GLOSSARY_CREATED:
            importToCreatedGlossary(sequencerContext, glossaryId);
            setState(State.FINISHED);
            break;
        case FINISHED:
            break;
        // Only reachable if a `State` value is added without a matching case.
        default:
            LOG.error("Unexpected event/state combination");
            break;
        }
    }

    private String getOriginalCallerCommandId() {
        return _originalCallerCommandId;
    }

    private PcImportGlossaryParameter getOriginalParameter() {
        return _originalParameter;
    }

    private State getState() {
        return _state;
    }

    /**
     * Rewrites the original parameter before queueing it again under the original caller's command
     * id. Clearing the new-glossary flag makes `longProcess` take the direct import path instead
     * of starting another sequencer. The `APPEND` policy satisfies `checkParameter`, which now
     * requires a policy. Allowing read-only access lets the import proceed even if the created
     * glossary is read-only. The parent sequencer id replaces the server data so the re-run action
     * reports to the parent.
     */
    private void importToCreatedGlossary(IWuiContext sequencerContext, String glossaryId) {
        PcImportGlossaryParameter param = getOriginalParameter();
        param.setImportIntoNewGlossary(false);
        param.setImportPolicy(TermImportPolicy.APPEND.getValue());
        param.setGlossaryId(glossaryId);
        param.setAllowImportToReadonlyGlossary(true);
        param.setAdditionalServerData(AdditionalServerDataHelper.stringifySequencerId(getParentSequencerId()));

        PendingItemHolder pendingItemHolder = new PendingItemHolder(getOriginalCallerCommandId(), param,
                new NullPreprocessor());

        String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItemHolder);

        WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);

        // Run as an action, unlike the creation dialog, which is run as a controller call.
        executor.execute(pendingId, ExecutorCallType.ACTION);
        sequencerContext.createState(executor);
    }

    private void setState(State state) {
        _state = state;
    }

    /**
     * Builds the creation dialog's input map from the original parameter. It puts this sequencer's
     * id into `additionalServerData`, queues the map as a pending `pcLoadCreateLocalGlossary`
     * controller item, and executes it.
     */
    private void showCreateGlossaryDialog(IWuiContext sequencerContext) {
        InitDialogData createGlossaryDialog = sequencerContext.getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.PC_NEW_GLOSSARY);

        Map<String, Object> dataMap = new HashMap<>();

        dataMap.put("initDialogData", createGlossaryDialog); //$NON-NLS-1$
        dataMap.put("projectTargetLocales", getOriginalParameter().getProjectTargetLocales()); //$NON-NLS-1$
        dataMap.put("projectSourceLocale", getOriginalParameter().getProjectSourceLocale()); //$NON-NLS-1$
        dataMap.put("alreadyAddedGlossaryIds", getOriginalParameter().getAlreadyAddedGlossaryIds()); //$NON-NLS-1$
        dataMap.put("additionalServerData", AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));

        Object pendingParameter = sequencerContext.getPendingPoolService()
                .createControllerParameter("pcLoadCreateLocalGlossary", dataMap); //$NON-NLS-1$

        PendingItemHolder pendingItemHolder = new PendingItemHolder("pcLoadCreateLocalGlossary", //$NON-NLS-1$
                pendingParameter, new NullPreprocessor());

        String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItemHolder);

        WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);

        executor.execute(pendingId, ExecutorCallType.CONTROLLER);
        sequencerContext.createState(executor);
    }
}
