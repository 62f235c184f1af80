/*
 * Turns an error from an action or a view into UI state: an optional error dialog or notification,
 * plus an update of the ErrorElement and of the elements it reports as affected. Each step asks
 * the element holder for an element, changes it, and queues its state on the nonlinear queue
 * through a StateHelper, so nothing reaches the client until that queue is flushed. Action errors
 * take their collaborators from the action and a static StateHelper; view errors take all of them
 * from the view.
 */
package org.brarimex.editor.actions.commons;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.pending.DialogCloserControllerParameter;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.services.ViewableException;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.webserver.services.InternalServerException;
import org.brarimex.editor.webserver.services.InternalServerExceptionAdditionalData;
import org.brarimex.editor.wui.elements.ErrorElement;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.helper.StateHelper;
import org.brarimex.editor.wui.services.InitDialogDataCollector;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.brarimex.editor.wui.services.WuiException;

public class WuiErrorProcessor {

    /**
     * Default dialog title, read from Messages once when the class is loaded.
     */
    private static final String ERROR_TITLE_VIEWABLE = Messages.getString("FlushHelper.0");

    /**
     * Builds the single text fragment the notifier gets, as {type=text, content=message}.
     */
    private Map<String, String> createMessageFragment(String message) {
        Map<String, String> messageFragment = new HashMap<>();
        messageFragment.put("type", "text");
        messageFragment.put("content", message);
        return messageFragment;
    }

    /**
     * Both public paths run this last. The options flag sets stop-all-actions on the ErrorElement,
     * and the affected elements it returns depend on whether the context is desktop; each one gets
     * its own queued state.
     */
    private void passErrorMessage(String message, StateHelper stateHelper, WuiElementHolder wuiElementHolder, NonlinearQueue queue, boolean options) throws WuiException, PendingException {
        ErrorElement errorElement = wuiElementHolder.getElement(ErrorElement.class);
        errorElement.setErrorMessage(message);
        errorElement.setStopAllActions(options);
        List<WuiElement> affected = errorElement.getAffectedErrorElements(ContextHolder.getContext().isDesktop());
        for (WuiElement el : affected) {
            stateHelper.createState(queue, el);
        }
    }

    private void showErrorDialog(String title, String message, StateHelper stateHelper, WuiElementHolder wuiElementHolder, PendingPoolService pendingPoolService, InitDialogDataCollector initDialogDataCollector, NonlinearQueue queue, FrequentDialog dialog) throws WuiException, PendingException {

        WuiDialog wuiDialog = wuiElementHolder.getElement(WuiDialog.class);
        // The dialog kind selects which init data the collector supplies.
        InitDialogData initData = initDialogDataCollector.getInitDialogData(dialog);
        wuiDialog.openDialog(initData);
        // The open state is queued before the content update so the client opens the dialog before
        // filling it.
        stateHelper.createState(queue, wuiDialog);

        // A message dialog gets a pending dialogCloser item keyed to this dialog id. Its pending
        // id is handed to the dialog parameter with a controller call type, so pressing the single
        // OK button can run the closer.
        if (dialog == FrequentDialog.MESSAGE) {
            DialogCloserControllerParameter closeDialogParam = new DialogCloserControllerParameter();

            closeDialogParam.setDialogId(initData.getDialogId());
            PendingItemHolder pendingItemHolder = new PendingItemHolder("dialogCloser", closeDialogParam, new NullPreprocessor());
            String pendingId = pendingPoolService.addPendingItem(pendingItemHolder);

            WuiMessageDialogParam wuiMessageDialogParam = new WuiMessageDialogParam(pendingId, ExecutorCallType.CONTROLLER, WuiMessageDialogParam.DialogType.ERROR, title, message, new String[] { WuiMessageDialogParam.OK_BUTTON_VIEWABLE });

            wuiDialog.updateMessageDialog(initData.getDialogId(), wuiMessageDialogParam);
            stateHelper.createState(queue, wuiDialog);
        } else {
            // Other dialog kinds get a plain state map of title, message and OK button, with no
            // pending closer.
            Map<String, Object> dialogState = new HashMap<>();
            dialogState.put("title", title);
            dialogState.put("message", message);
            dialogState.put("button", WuiMessageDialogParam.OK_BUTTON_VIEWABLE);

            wuiDialog.updateDialog(initData.getDialogId(), dialogState);
            stateHelper.createState(queue, wuiDialog);
        }
    }

    /**
     * Used instead of a dialog when the action runs in the background; it shows an editor alert
     * with one text fragment.
     */
    private void showErrorNotification(String message, StateHelper stateHelper, WuiElementHolder wuiElementHolder, NonlinearQueue queue) {
        Notifier notifier = wuiElementHolder.getElement(Notifier.class);
        notifier.setNotificationType(NotificationType.EDITOR_ALERT);
        Map<String, String> messageFragment = createMessageFragment(message);
        notifier.setMessage(Arrays.asList(new Object[] { messageFragment }));
        stateHelper.createState(queue, notifier);
    }

    protected void processActionErrorMessage(Exception e, AbstractWuiAction action, boolean runInBackgroundDialog) {
        String message = e.getMessage();

        // Only a ViewableException that reports itself viewable is shown to the user. For example,
        // a plain RuntimeException leaves this false, so no dialog or notification appears and
        // only the ErrorElement is updated, with stop-all off.
        boolean isViewable = false;

        if (e instanceof ViewableException) {
            ViewableException viewableException = (ViewableException) e;
            isViewable = viewableException.isViewable();
        }

        if (isViewable) {
            if (runInBackgroundDialog) {
                showErrorNotification(message, AbstractWuiAction.getStateHelper(), action.getWuiElementHolder(), action.getNonlinearQueue());
            } else {
                String title;

                FrequentDialog type;

                // An InternalServerException with additional data supplies its own title and
                // dialog kind; anything else uses the default title and a message dialog.
                if ((e instanceof InternalServerException) && (((InternalServerException) e).getInternalServerExceptionAdditionalData() != null)) {
                    InternalServerExceptionAdditionalData errorAdditionalData = ((InternalServerException) e).getInternalServerExceptionAdditionalData();
                    title = errorAdditionalData.getErrorTitle();
                    type = (FrequentDialog) errorAdditionalData.getDialogType();
                } else {
                    title = ERROR_TITLE_VIEWABLE;
                    type = FrequentDialog.MESSAGE;
                }

                showErrorDialog(title, message, AbstractWuiAction.getStateHelper(), action.getWuiElementHolder(), action.getPendingPoolService(), action.getInitDialogDataCollector(), action.getNonlinearQueue(), type);
            }
        }
        // Runs for every error, viewable or not, with the viewable flag as the stop-all setting.
        passErrorMessage(message, AbstractWuiAction.getStateHelper(), action.getWuiElementHolder(), action.getNonlinearQueue(), isViewable);
    }

    protected void processViewErrorMessage(String message, boolean showMessage, AbstractWuiView wuiView) {
        // Here the caller's showMessage flag decides both whether the dialog opens and the
        // stop-all setting. The title is always the default and the dialog always a message
        // dialog.
        if (showMessage) {
            showErrorDialog(ERROR_TITLE_VIEWABLE, message, wuiView.getStateHelper(), wuiView.getWuiElementHolder(), wuiView.getPendingPoolService(), wuiView.getInitDialogDataCollector(), wuiView.getNonlinearQueue(), FrequentDialog.MESSAGE);
        }
        passErrorMessage(message, wuiView.getStateHelper(), wuiView.getWuiElementHolder(), wuiView.getNonlinearQueue(), showMessage);
    }
}
