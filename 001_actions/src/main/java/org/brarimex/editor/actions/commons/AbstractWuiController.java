/*
 * Base for controllers that receive one UI command parameter, run the subclass's work and answer
 * with a ModelAndView. handle checks that the parameter's class is exactly the one the subclass
 * declares and calls internalHandle. It then lets postInternalHandle fill a fresh ExecutionFlow
 * and SequencerData, and when the flow is done and not ignored it passes the command to a
 * registered sequencer. Any exception on that path is logged and turned into the returned view by
 * a ControllerErrorProcessor shared by every controller. Services come from the bound
 * ControllerServiceHolder, and UI changes are recorded as states on its NonlinearQueue through a
 * StateHelper that is likewise shared.
 */
package org.brarimex.editor.actions.commons;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.pending.DialogCloserControllerParameter;
import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.actions.services.ControllerServiceHolder;
import org.brarimex.editor.actions.services.ExecutionFlow;
import org.brarimex.editor.actions.services.SequencerData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.SequenceRegistry;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.services.ExceptionConverterService;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.helper.StateHelper;
import org.brarimex.editor.wui.services.InitDialogDataCollector;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractWuiController implements ControllerService {

    public static final String INIT_DIALOG_DATA = "initDialogData";
    public static final String WRONG_COMMAND_ID = "Wrong commandId";

    private static final Logger LOG = LoggerFactory.getLogger(AbstractWuiController.class);

    /**
     * Static, so one processor and one helper serve every controller instance; the protected
     * setters below replace them for all subclasses at once.
     */
    private static ControllerErrorProcessor _errorProcessor;
    private static StateHelper _stateHelper;
    static {
        _stateHelper = new StateHelper();
        _errorProcessor = new ControllerErrorProcessor();
    }

    protected static final String ERROR_MODEL = "errorModelData1234567890";
    protected static final String ERROR_MODEL_MESSAGE = "errorModelMessage";
    protected static final String SHOW_ERROR_MESSAGE = "showErrorMessage";

    protected static ControllerErrorProcessor getErrorProcessor() {
        return _errorProcessor;
    }

    protected static StateHelper getStateHelper() {
        return _stateHelper;
    }

    protected static void setErrorProcessor(ControllerErrorProcessor errorProcessor) {
        _errorProcessor = errorProcessor;
    }

    protected static void setStateHelper(StateHelper stateHelper) {
        _stateHelper = stateHelper;
    }

    /**
     * Read from the "commandId" service property at activation and passed as the first argument of
     * every sequencer event this controller sends.
     */
    private String _commandId;

    /**
     * Every service getter below reads through this holder, so none of them can be used while no
     * holder is bound.
     */
    private ControllerServiceHolder _controllerServiceHolder;

    @Override
    public ModelAndView handle(Object parameter) throws ControllerServiceException {
        ModelAndView mv;
        AbstractWuiControllerParameter abstractParam = null;
        try {
            Class<?> parameterClass = getParameterClass();
            // The declared class is checked first, so a wrong declaration is reported before the
            // parameter itself is examined.
            if (!AbstractWuiControllerParameter.class.isAssignableFrom(parameterClass)) {
                throw new ControllerServiceException(
                        "Parameter class must be an instance of " + AbstractWuiControllerParameter.class.getSimpleName());
            }
            // Exact class equality, not instanceof: a parameter whose class is a subclass of the
            // declared one is rejected too. Because the catch below also takes this exception, the
            // caller gets an error view rather than a thrown exception.
            if (!parameter.getClass().equals(parameterClass)) {
                throw new ControllerServiceException(String.format("Expecting %s", parameterClass.getName()));
            }
            abstractParam = (AbstractWuiControllerParameter) parameter;

            mv = internalHandle(abstractParam);
            ExecutionFlow executionFlow = new ExecutionFlow();
            SequencerData sequencerData = new SequencerData();
            // Each call gets its own flow and sequencer data, and only a subclass override of
            // postInternalHandle fills them, since the default does nothing.
            postInternalHandle(abstractParam, executionFlow, sequencerData);
            // When a subclass calls prepareSequence from postInternalHandle with this parameter
            // and flow, the sequencer id it stores is read back right away by processSequence,
            // because both test the same condition.
            if (executionFlow.isJobDone() && !executionFlow.isIgnore()) {
                processSequence(abstractParam, sequencerData);
            }
        } catch (Exception e) {
            // Catches whatever the class checks, internalHandle, postInternalHandle or the
            // sequencer throw, so handle returns the error processor's view instead of
            // propagating.
            LOG.error(e.getMessage(), e);
            mv = getErrorProcessor().errorHandle(e);
        }
        return mv;
    }

    /**
     * Looks up the shared dialog element and the message dialog's init data. Opening is skipped
     * with a warning if that dialog is already open, but the holder is returned either way.
     */
    private DialogHolder openMessageDialog() {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.MESSAGE);
        openDialog(dialog, initDialogData);
        return new DialogHolder(dialog, initDialogData);
    }

    /**
     * Passes the current command to the sequencer whose id is carried in the
     * additional server data, and drops the sequencer once it is finished.
     */
    private void processSequence(AbstractWuiControllerParameter param, SequencerData sequencerData) {
        String sequencerId = AdditionalServerDataHelper.getSequencerId(param.getAdditionalServerData());
        if (StringUtils.isNotEmpty(sequencerId)) {
            Sequencer sequencer = getSequenceRegistry().getSequencer(sequencerId);
            EventParameter eventParam = sequencerData.getEventParam();
            // The event carries this controller's command id, a WuiContext wrapping this
            // controller, and whatever event parameter postInternalHandle put into the sequencer
            // data.
            sequencer.event(getCommandId(), new WuiContext(this), eventParam);
            // A sequencer stays registered between calls until it reports finished, so later
            // commands carrying the same id keep feeding the same sequencer.
            if (sequencer.isFinished()) {
                getSequenceRegistry().removeSequencer(sequencer);
            }
        }
    }

    private void setCommandId(String commandId) {
        _commandId = commandId;
    }

    private void setControllerServiceHolder(ControllerServiceHolder controllerServiceHolder) {
        _controllerServiceHolder = controllerServiceHolder;
    }

    /**
     * Binding hook for the holder; removeControllerServiceHolder undoes it.
     */
    protected void addControllerServiceHolder(ControllerServiceHolder service) {
        setControllerServiceHolder(service);
    }

    @Deprecated
    protected final void closeMessageDialog() {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData messageDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.MESSAGE);
        String messageDialogId = messageDialogData.getDialogId();
        if (dialog.isDialogOpened(messageDialogId)) {
            dialog.closeDialog(messageDialogId);
            createState(dialog);
        }
    }

    /**
     * All createState overloads forward to the shared StateHelper together with the holder's
     * NonlinearQueue, passing any extra arguments through unchanged.
     */
    protected final void createState(WuiElement wuiElement) {
        getStateHelper().createState(getNonlinearQueue(), wuiElement);
    }

    protected final void createState(WuiElement wuiElement, boolean notify, long dependency) {
        getStateHelper().createState(getNonlinearQueue(), wuiElement, notify, dependency);
    }

    protected final void createState(WuiElement wuiElement, JsDispatcherType jsDispatcherType) {
        getStateHelper().createState(getNonlinearQueue(), wuiElement, jsDispatcherType);
    }

    protected final void createState(WuiElement wuiElement, long reservedStateId, boolean notify) {
        getStateHelper().createState(getNonlinearQueue(), wuiElement, reservedStateId, notify);
    }

    protected final void createStates(List<WuiElement> elements) {
        getStateHelper().createStates(getNonlinearQueue(), elements);
    }

    protected final void createStates(WuiElement... elements) {
        getStateHelper().createStates(getNonlinearQueue(), elements);
    }

    /**
     * Method responsible for displaying a message on Dialog Form.
     * 
     * @param messageDialogParam
     *            content and buttons of the message dialog
     */
    protected final DialogHolder displayMessage(WuiMessageDialogParam messageDialogParam) {
        // On a fresh open two states are recorded, one by openDialog and one after the content
        // update. If the dialog was already open, only the second one is recorded and the new
        // content is applied to the open dialog.
        DialogHolder dialogHolder = openMessageDialog();

        WuiDialog dialog = dialogHolder.getDialog();
        InitDialogData initDialogData = dialogHolder.getInitDialogData();
        dialog.updateMessageDialog(initDialogData.getDialogId(), messageDialogParam);
        createState(dialog);

        return dialogHolder;
    }

    /**
     * Method dedicated to show simple message with button OK
     */
    protected final DialogHolder displaySimpleMessage(WuiMessageDialogParam.DialogType dialogType, String title,
            String message) {
        // A pending item named "dialogCloser", whose parameter holds the message dialog's id, is
        // registered first. The pending id that the pool returns goes into the dialog parameter
        // with ExecutorCallType.CONTROLLER, so the dialog's only button, OK, refers to that closer
        // item.
        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.MESSAGE);
        DialogCloserControllerParameter dialogCloserParameter = new DialogCloserControllerParameter();
        dialogCloserParameter.setDialogId(initDialogData.getDialogId());
        String pendingId = getPendingPoolService().addPendingItem(new PendingItemHolder(
                "dialogCloser", dialogCloserParameter, new NullPreprocessor()));

        return displayMessage(new WuiMessageDialogParam(pendingId, ExecutorCallType.CONTROLLER, dialogType, title,
                message, new String[] { WuiMessageDialogParam.OK_BUTTON_VIEWABLE }));
    }

    protected final String getCommandId() {
        return _commandId;
    }

    protected ControllerServiceHolder getControllerServiceHolder() {
        return _controllerServiceHolder;
    }

    /**
     * These getters read the holder on each call instead of caching its services, so a holder swap
     * is seen by the next call.
     */
    protected synchronized ExceptionConverterService getExceptionConverterService() {
        return getControllerServiceHolder().getExceptionConverterService();
    }

    protected synchronized InitDialogDataCollector getInitDialogDataCollector() {
        return getControllerServiceHolder().getInitDialogDataCollector();
    }

    protected synchronized NonlinearQueue getNonlinearQueue() {
        return getControllerServiceHolder().getNonlinearQueue();
    }

    protected synchronized PendingPoolService getPendingPoolService() {
        return getControllerServiceHolder().getPendingPoolService();
    }

    protected SequenceRegistry getSequenceRegistry() {
        return getControllerServiceHolder().getSequenceRegistry();
    }

    protected synchronized WuiElementHolder getWuiElementHolder() {
        return getControllerServiceHolder().getWuiElementHolder();
    }

    /**
     * Receives the parameter that handle has already checked against getParameterClass, so
     * implementations may cast it to that class.
     */
    protected abstract ModelAndView internalHandle(Object parameter);

    /**
     * Guards against opening twice: an already open dialog gets no second openDialog call and no
     * new state.
     */
    protected final void openDialog(WuiDialog dialog, InitDialogData initDialogData) {
        if (!dialog.isDialogOpened(initDialogData.getDialogId())) {
            dialog.openDialog(initDialogData);
            createState(dialog);
        } else {
            LOG.warn("Dialog was already opened. DialogId: {}", initDialogData.getDialogId());
        }
    }

    /**
     * The default leaves the flow and the sequencer data untouched; subclasses override it to set
     * the flow's state or the event parameter that processSequence forwards.
     */
    protected void postInternalHandle(AbstractWuiControllerParameter parameter, ExecutionFlow executionFlow,
            SequencerData sequencerData) {
        // do nothing here, intended to use in children
    }

    /**
     * Registers the sequencer and stores its id in the additional server data
     * of the parameter when the job is done and not ignored.
     */
    protected final void prepareSequence(AbstractWuiControllerParameter param, Sequencer sequencer,
            ExecutionFlow executionFlow) {
        // Nothing is registered unless the flow is done and not ignored. The registry hands back
        // an id, which is stored in the form AdditionalServerDataHelper builds so that
        // processSequence can read it again.
        if (executionFlow.isJobDone() && !executionFlow.isIgnore()) {
            String sequencerId = getSequenceRegistry().addSequencer(sequencer);
            param.setAdditionalServerData(AdditionalServerDataHelper.stringifySequencerId(sequencerId));
        }
    }

    protected void removeControllerServiceHolder(ControllerServiceHolder service) {
        // Only the holder that is currently bound is cleared; passing a different one leaves the
        // binding as it is.
        if (getControllerServiceHolder().equals(service)) {
            setControllerServiceHolder(null);
        }
    }

    protected long reserveId() {
        // The reserved id can later be given as reservedStateId to the matching createState
        // overload.
        return getStateHelper().reserveId(getNonlinearQueue());
    }

    protected final void saveCommandId(Map<String, Object> serviceParameters) {
        // A missing property leaves the id null, and a value that is not a String throws
        // ClassCastException.
        setCommandId((String) serviceParameters.get("commandId"));
    }

    /**
     * Called by DS when the component starts: keeps the commandId property, as AbstractWuiAction
     * does. Subclasses that check their id override this.
     */
    protected void activate(Map<String, Object> serviceProperties) {
        saveCommandId(serviceProperties);
    }

    protected final void updateDialog(WuiDialog dialog, Map<String, Object> dialogState,
            InitDialogData initDialogData) {

        // Merges the dialog's additional data into the state map before the dialog applies it
        // under its id. Unlike openDialog and displayMessage, this method records no state.
        DialogCommon dialogCommon = new DialogCommon();
        dialogCommon.updateDialogAdditionalData(dialogState, initDialogData);
        dialog.updateDialog(initDialogData.getDialogId(), dialogState);
    }
    
    protected final String validateCommandId(String expectedCommandId,
            Map<String, Object> serviceParameters) throws ControllerServiceException {
        // Example: if the expected id is "open" and the property is "save", WRONG_COMMAND_ID is
        // thrown. A missing property also throws, because equals(null) is false. On success the
        // expected id is returned but not stored.
        String commandId = (String) serviceParameters.get("commandId");

        if (!expectedCommandId.equals(commandId)) {
            throw new ControllerServiceException(AbstractWuiController.WRONG_COMMAND_ID);
        }
        return expectedCommandId;
    }
    
}
