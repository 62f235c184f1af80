/*
 * Drives a two-step flow for opening a project while another is open. On the first event it queues
 * a pending closeProject action and shows a Yes/No warning naming the open project. On the next
 * event it replays the original open action under the caller's command id. The step is chosen by
 * _state, which moves from START to CLOSE_OPENED_PROJECT_REQUEST to FINISHED. setSequencerId must
 * be called before the first event, because the close request carries getSequencerId() so that its
 * completion is routed back to this sequencer.
 */
package org.brarimex.editor.project.home;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeOpenProjectSequencer implements Sequencer {

    /**
     * Turns the pressed button index from the close-confirmation dialog into a preprocessor
     * response. The indexes follow the button array built in closeOpenedProject, where YES is at 0
     * and NO is at 1.
     */
    private static final class AlreadyOpenedProjectPreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
                throws PendingException {

            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            // The warning dialog is closed on every supported answer, including when the close is
            // skipped.
            preprocessorResponse.setCloseMessageDialog(true);
            switch (dialogResponse.getPressedKey()) {
                // "Yes": continue with closing the opened project
                case 0:
                    break;
                // "No": skip closing the opened project
                case 1:
                    preprocessorResponse.setSkipFuther(true);
                    break;

                // Any index other than the dialog's two buttons is rejected rather than ignored.
                default:
                    throw new PendingException(
                            String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
            }

            return preprocessorResponse;
        }

    }

    /**
     * Each fsm call moves one step through these states, in the order START,
     * CLOSE_OPENED_PROJECT_REQUEST, FINISHED; their declaration order has no effect.
     */
    private enum State {
        CLOSE_OPENED_PROJECT_REQUEST, FINISHED, START
    }

    private static final Logger LOG = LoggerFactory.getLogger(HomeOpenProjectSequencer.class);

    protected static final String ALREADY_OPENED_PROJECT_MESSAGE_VIEWABLE = Messages
            .getString("HomeOpenProjectSequencer.1"); //$NON-NLS-1$;

    protected static final String ALREADY_OPENED_PROJECT_TITLE_VIEWABLE = Messages
            .getString("HomeOpenProjectSequencer.0"); //$NON-NLS-1$;

    private final MlProject _mlProjectToClose;

    private final String _originalCallerCommandId;

    private final AbstractProjectActionParameter _originalParameter;

    /**
     * Read from the original parameter when the sequencer is built, then written back into it in
     * openProject. This lets the replayed open action report to the caller's own sequencer.
     */
    private final String _parentSequencerId;

    /**
     * Not final because the id is assigned after construction through setSequencerId.
     */
    private String _sequencerId;

    private State _state;

    public HomeOpenProjectSequencer(String originalCallerCommandId, AbstractProjectActionParameter originalParameter,
            MlProject mlProjectToClose) {

        setState(State.START);

        _originalCallerCommandId = originalCallerCommandId;
        _originalParameter = originalParameter;
        // originalParameter must be non-null, since it is dereferenced here.
        _parentSequencerId = AdditionalServerDataHelper.getSequencerId(originalParameter.getAdditionalServerData());
        _mlProjectToClose = mlProjectToClose;
    }

    @Override
    public void event(String callerCommandId, IWuiContext sequencerContext, EventParameter eventParameter) {

        // The initial open command and the completed close action both enter the same fsm. The
        // current state, not the command id, decides what happens next.
        if ("homeOpenProject".equals(callerCommandId) //$NON-NLS-1$
                || "closeProject".equals(callerCommandId)) { //$NON-NLS-1$
            fsm(sequencerContext);
        } else {
            throw new IllegalArgumentException(String.format("Unsupported caller commandId: %s", callerCommandId)); //$NON-NLS-1$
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
     * Registers the close request as a pending item before showing the dialog, so the dialog can
     * refer to it by pendingId. The close runs only after the user answers, and the preprocessor
     * decides whether it proceeds.
     */
    private void closeOpenedProject(IWuiContext sequencerContext) {

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("mlProjectId", getMlProjectToClose().getProjectId()); //$NON-NLS-1$
        dataMap.put("additionalServerData", //$NON-NLS-1$
                AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));

        Object pendingParameter = sequencerContext.getPendingPoolService()
                .createActionParameter("closeProject", dataMap); //$NON-NLS-1$

        PendingItemHolder pendingItemHolder = new PendingItemHolder("closeProject", pendingParameter, //$NON-NLS-1$
                new AlreadyOpenedProjectPreprocessor());
        String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItemHolder);

        String title = ALREADY_OPENED_PROJECT_TITLE_VIEWABLE;
        // The message template is formatted with the name of the project that would be closed.
        String message = String.format(ALREADY_OPENED_PROJECT_MESSAGE_VIEWABLE,
                getMlProjectToClose().getProjectName());
        boolean showCheckBox = false;

        sequencerContext.displayMessage(
                new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.WARNING,
                        title, message, showCheckBox, false, new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
                                WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }

    private void fsm(IWuiContext sequencerContext) {

        switch (getState()) {
            case START:
                closeOpenedProject(sequencerContext);
                // The state is advanced only after the close request and dialog have been issued.
                setState(State.CLOSE_OPENED_PROJECT_REQUEST);
                break;

            case CLOSE_OPENED_PROJECT_REQUEST:
                openProject(sequencerContext);
                setState(State.FINISHED);
                break;

            // Events that arrive after the flow has finished are ignored.
            case FINISHED:
                break;

            default:
                LOG.error("Unexpected event/state combination"); //$NON-NLS-1$
                break;
        }

    }

    private MlProject getMlProjectToClose() {

        return _mlProjectToClose;
    }

    private String getOriginalCallerCommandId() {

        return _originalCallerCommandId;
    }

    private AbstractProjectActionParameter getOriginalParameter() {

        return _originalParameter;
    }

    private State getState() {

        return _state;
    }

    private void openProject(IWuiContext sequencerContext) {

        // Restores the caller's sequencer id so the replayed action's follow-up events go to the
        // parent sequencer and not back to this one.
        getOriginalParameter()
                .setAdditionalServerData(AdditionalServerDataHelper.stringifySequencerId(getParentSequencerId()));
        // NullPreprocessor is used because this step shows no dialog and has no answer to
        // interpret.
        PendingItemHolder pendingItem = new PendingItemHolder(getOriginalCallerCommandId(), getOriginalParameter(),
                new NullPreprocessor());
        String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItem);

        WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);
        // The open action is executed at once from the pending pool instead of waiting for user
        // input.
        executor.execute(pendingId, ExecutorCallType.ACTION);
        sequencerContext.createState(executor);
    }

    private void setState(State state) {

        _state = state;
    }

}
