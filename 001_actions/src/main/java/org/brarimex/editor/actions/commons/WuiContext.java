/*
 * Gives UI code one interface over either an action or a controller, routing every call to
 * whichever one it wraps. Each constructor rejects null and clears the other target, so only one
 * is set, and each method checks the controller first and falls back to the action. In the action
 * branch, dialog opening and updating go to the action's atomic variants, and message display also
 * passes the stored progress data.
 */
package org.brarimex.editor.actions.commons;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.InitDialogDataCollector;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiElementHolder;

public class WuiContext implements IWuiContext {

    /**
     * Set only by the action constructor; null when a controller is wrapped.
     */
    private AbstractWuiAction _action;

    private AbstractWuiController _controller;

    /**
     * Read only on the action branch for message display; in a controller-backed context it stays
     * null and is never read.
     */
    private ProgressActionData _progressActionData;

    /**
     * Accepts a null progressActionData; only the action must be non-null.
     */
    public WuiContext(AbstractWuiAction action, ProgressActionData progressActionData) {

        if (action == null) {
            throw new IllegalArgumentException("Action object is null!");
        }

        setAction(action);
        setController(null);
        setProgressActionData(progressActionData);
    }

    public WuiContext(AbstractWuiController controller) {

        if (controller == null) {
            throw new IllegalArgumentException("Controller object is null!");
        }

        setController(controller);
        setAction(null);
    }

    public void createState(WuiElement wuiElement) {
        if (getController() != null) {
            getController().createState(wuiElement);
        } else {
            getAction().createState(wuiElement);
        }
    }

    /**
     * The two three-argument overloads differ only in the order of the long and the boolean, so
     * Java chooses by argument types. A call like (element, true, 5L) lands here as isJsExecution,
     * while (element, 5L, true) goes to the next overload as notifyExecution.
     */
    public void createState(WuiElement wuiElement, boolean isJsExecution, long reservedId) {
        if (getController() != null) {
            getController().createState(wuiElement, isJsExecution, reservedId);
        } else {
            getAction().createState(wuiElement, isJsExecution, reservedId);
        }
    }

    /**
     * Final, so subclasses cannot reroute this overload.
     */
    public final void createState(WuiElement wuiElement, long reservedStateId, boolean notifyExecution) {
        if (getController() != null) {
            getController().createState(wuiElement, reservedStateId, notifyExecution);
        } else {
            getAction().createState(wuiElement, reservedStateId, notifyExecution);
        }
    }

    public void createStates(List<WuiElement> wuiElements) {
        if (getController() != null) {
            getController().createStates(wuiElements);
        } else {
            getAction().createStates(wuiElements);
        }
    }

    /**
     * On the action branch the stored progress data is passed along, so an action-backed context
     * built with null progress data hands null to the action.
     */
    @Override
    public DialogHolder displayMessage(WuiMessageDialogParam messageDialogParam) {
        if (getController() != null) {
            return getController().displayMessage(messageDialogParam);
        } else {
            return getAction().displayMessage(getProgressActionData(), messageDialogParam);
        }
    }

    @Override
    public DialogHolder displaySimpleMessage(WuiMessageDialogParam.DialogType type, String title, String message) {
        if (getController() != null) {
            return getController().displaySimpleMessage(type, title, message);
        } else {
            return getAction().displaySimpleMessage(getProgressActionData(), type, title, message);
        }
    }

    public InitDialogDataCollector getInitDialogDataCollector() {
        if (getController() != null) {
            return getController().getInitDialogDataCollector();
        } else {
            return getAction().getInitDialogDataCollector();
        }
    }

    public NonlinearQueue getNonlinearQueue() {
        if (getController() != null) {
            return getController().getNonlinearQueue();
        } else {
            return getAction().getNonlinearQueue();
        }
    }

    public PendingPoolService getPendingPoolService() {
        if (getController() != null) {
            return getController().getPendingPoolService();
        } else {
            return getAction().getPendingPoolService();
        }
    }

    public WuiElementHolder getWuiElementHolder() {
        if (getController() != null) {
            return getController().getWuiElementHolder();
        } else {
            return getAction().getWuiElementHolder();
        }
    }

    /**
     * The action branch calls atomicOpenDialog, not a method named openDialog.
     */
    public void openDialog(WuiDialog dialog, InitDialogData initData) {
        if (getController() != null) {
            getController().openDialog(dialog, initData);
        } else {
            getAction().atomicOpenDialog(dialog, initData);
        }
    }

    /**
     * Delegates to the wrapped target's reserveId; the id can then be passed to the createState
     * overloads that take a reserved id.
     */
    public long reserveId() {
        if (getController() != null) {
            return getController().reserveId();
        } else {
            return getAction().reserveId();
        }
    }

    /**
     * As with openDialog, the action branch goes through atomicUpdateDialog.
     */
    public void updateDialog(WuiDialog dialog, Map<String, Object> dialogState, InitDialogData initData) {
        if (getController() != null) {
            getController().updateDialog(dialog, dialogState, initData);
        } else {
            getAction().atomicUpdateDialog(dialog, dialogState, initData);
        }
    }

    private AbstractWuiAction getAction() {
        return _action;
    }

    private AbstractWuiController getController() {
        return _controller;
    }

    private ProgressActionData getProgressActionData() {
        return _progressActionData;
    }

    private void setAction(AbstractWuiAction action) {
        _action = action;
    }

    private void setController(AbstractWuiController controller) {
        _controller = controller;
    }

    private void setProgressActionData(ProgressActionData progressActionData) {
        _progressActionData = progressActionData;
    }

    /**
     * Varargs form for subclasses; unlike the List-based createStates it is protected, and it is
     * final so the routing stays the same.
     */
    protected final void createStates(WuiElement... wuiElements) {
        if (getController() != null) {
            getController().createStates(wuiElements);
        } else {
            getAction().createStates(wuiElements);
        }
    }
}
