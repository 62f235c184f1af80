/*
 * Base for views that turn queued UI states into the reply sent to the client. Its services are
 * bound and unbound one at a time through add and remove methods and read through synchronized
 * accessors. flush takes the available state snapshots from the NonlinearQueue. In a desktop
 * context the snapshots go to the FlushHelper together with the ActionNotifier and the reply holds
 * only an OK function, while in a web context FlushHelper turns them into the functions that are
 * sent back. Both paths end in a JSON object with a single "functions" entry, and the FlushHelper
 * and StateHelper are static and shared by all views.
 */
package org.brarimex.editor.actions.commons;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.ActionNotifier;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.scripts.JsFunction;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.webserver.services.ViewService;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.helper.StateHelper;
import org.brarimex.editor.wui.services.InitDialogDataCollector;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.brarimex.editor.wui.services.WuiStateSnapshot;

public abstract class AbstractWuiView implements ViewService {

    /**
     * Replacing either helper through the static setters changes it for every view instance.
     */
    private static FlushHelper _flushHelper;
    private static StateHelper _stateHelper;

    static {
        setFlushHelper(new FlushHelper());
        _stateHelper = new StateHelper();
    }

    protected static final String ADDITIONAL_SERVER_DATA = "additionalServerData";
    protected static final String DIALOG_ADDITIONAL_DATA = "additionalData";

    protected static FlushHelper getFlushHelper() {
        return _flushHelper;
    }

    protected static void setFlushHelper(FlushHelper flushHelper) {
        _flushHelper = flushHelper;
    }

    protected static void setStateHelper(StateHelper stateHelper) {
        _stateHelper = stateHelper;
    }

    private ActionNotifier _actionNotifier;

    private InitDialogDataCollector _initDialogDataCollector;

    private NonlinearQueue _nonlinearQueue;

    private PendingPoolService _pendingPoolService;

    private WuiElementHolder _wuiElementHolder;

    /**
     * Private and synchronized like the setters, so a binding made on one thread is visible to
     * another thread reading it.
     */
    private synchronized ActionNotifier getActionNotifier() {
        return _actionNotifier;
    }

    private synchronized void setActionNotifier(ActionNotifier actionNotifier) {
        _actionNotifier = actionNotifier;
    }

    private synchronized void setInitDialogDataCollector(InitDialogDataCollector initDialogDataCollector) {
        _initDialogDataCollector = initDialogDataCollector;
    }

    private synchronized void setNonlinearQueue(NonlinearQueue queue) {
        _nonlinearQueue = queue;
    }

    private synchronized void setPendingPoolService(PendingPoolService pendingPoolService) {
        _pendingPoolService = pendingPoolService;
    }

    private synchronized void setWuiElementHolder(WuiElementHolder wuiElementHolder) {
        _wuiElementHolder = wuiElementHolder;
    }

    protected void addActionNotifier(ActionNotifier service) {
        setActionNotifier(service);
    }

    protected void addInitDialogDataCollector(InitDialogDataCollector service) {
        setInitDialogDataCollector(service);
    }

    protected void addNonlinearQueue(NonlinearQueue service) {
        setNonlinearQueue(service);
    }

    protected void addPendingPoolService(PendingPoolService service) {
        setPendingPoolService(service);
    }

    protected void addWuiElementHolder(WuiElementHolder service) {
        setWuiElementHolder(service);
    }

    protected final void createState(WuiElement wuiElement) {
        getStateHelper().createState(getNonlinearQueue(), wuiElement);
    }

    protected final String flush() {
        Collection<JsFunction> jsFunctions;
        Collection<WuiStateSnapshot> elements = getNonlinearQueue().getAvailableElements(false);
        // An empty queue still yields a reply: one OK function for the MAIN dispatcher.
        if (elements.isEmpty()) {
            jsFunctions = getFlushHelper().createJsOk(JsDispatcherType.MAIN);
        } else {
            // On the desktop path the snapshots are delivered through the ActionNotifier, not
            // through the returned functions.
            if (ContextHolder.getContext().isDesktop()) {
                getFlushHelper().flushDesktop(elements, getActionNotifier());
                jsFunctions = getFlushHelper().createJsOk(JsDispatcherType.MAIN);
            } else {
                jsFunctions = getFlushHelper().flushWeb(elements);
            }
        }
        // The reply is the JSON of a one-entry map whose value is the list of script strings that
        // ActionMvcCommon.convert builds.
        Map<String, List<String>> result = Collections.singletonMap(ActionMvcCommon.FUNCTIONS,
                ActionMvcCommon.convert(jsFunctions));
        return JSONUtils.putAll(result);
    }

    protected synchronized InitDialogDataCollector getInitDialogDataCollector() {
        return _initDialogDataCollector;
    }

    protected final synchronized NonlinearQueue getNonlinearQueue() {
        return _nonlinearQueue;
    }

    protected synchronized PendingPoolService getPendingPoolService() {
        return _pendingPoolService;
    }

    protected final StateHelper getStateHelper() {
        return _stateHelper;
    }

    protected synchronized WuiElementHolder getWuiElementHolder() {
        return _wuiElementHolder;
    }

    protected void removeActionNotifier(ActionNotifier service) {
        // Compares the argument with the bound service, so only unbinding the current one clears
        // it; the argument must not be null.
        if (service.equals(getActionNotifier())) {
            setActionNotifier(null);
        }
    }

    protected void removeInitDialogDataCollector(InitDialogDataCollector service) {
        if (service.equals(getInitDialogDataCollector())) {
            setInitDialogDataCollector(null);
        }
    }

    protected void removeNonlinearQueue(NonlinearQueue service) {
        if (service.equals(getNonlinearQueue())) {
            setNonlinearQueue(null);
        }
    }

    protected void removePendingPoolService(PendingPoolService service) {
        if (service.equals(getPendingPoolService())) {
            setPendingPoolService(null);
        }
    }

    protected void removeWuiElementHolder(WuiElementHolder service) {
        if (service.equals(getWuiElementHolder())) {
            setWuiElementHolder(null);
        }
    }

    protected final void updateDialog(WuiDialog dialog, Map<String, Object> dialogState,
            InitDialogData initDialogData) {

        // Same merge-then-apply steps as the controller's updateDialog, and no state is recorded
        // here either.
        DialogCommon dialogCommon = new DialogCommon();
        dialogCommon.updateDialogAdditionalData(dialogState, initDialogData);
        dialog.updateDialog(initDialogData.getDialogId(), dialogState);
    }

}
