/*
 * Handles the notice that the browser window has finished initializing. In a desktop context it
 * passes the client's shutdown, dropped-files and drag callback names to the window manager's
 * loadingCompleted, turning its failure into a ControllerServiceException after logging. It then
 * registers a pending "startLoadingProjectData" action with empty parameters and tells the WUI
 * executor to run it. The window manager is attached and detached through add/remove methods
 * guarded by a synchronized accessor.
 */
package org.brarimex.editor.project.actions;

import java.util.Collections;
import java.util.HashMap;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.LoadingCompletedParameter;
import org.brarimex.editor.browserwindow.services.WindowManager;
import org.brarimex.editor.browserwindow.services.WindowManagerException;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowInitializedController extends AbstractWuiController {

    /** Logger */
    private static final Logger LOG = LoggerFactory.getLogger(WindowInitializedController.class);

    private WindowManager _windowManager;

    public Class<?> getParameterClass() {
        return WindowInitializedParameters.class;
    }

    /**
     * Synchronized together with getWindowManager so a request thread sees the latest attached
     * service.
     */
    private synchronized void setWindowManager(WindowManager windowManager) {
        _windowManager = windowManager;
    }

    protected void addWindowManager(WindowManager service) {
        setWindowManager(service);
    }

    protected synchronized WindowManager getWindowManager() {
        return _windowManager;
    }

    protected ModelAndView internalHandle(Object parameter) {
        WindowInitializedParameters param = (WindowInitializedParameters) parameter;

        // Only the desktop context forwards callbacks to the window manager; other contexts go
        // straight to queuing the loading action.
        if (ContextHolder.getContext().isDesktop()) {
            LoadingCompletedParameter loadingCompletedParameter = new LoadingCompletedParameter();

            loadingCompletedParameter.setFuncShutdown(param.getFuncShutdown());
            loadingCompletedParameter.setFuncDroppedFiles(param.getFuncDroppedFiles());
            // The drag-over callback name from the client is handed to the manager as its
            // drag-detected function.
            loadingCompletedParameter.setFuncDragDetected(param.getFuncDragOverLightweight());

            try {
                getWindowManager().loadingCompleted(loadingCompletedParameter);
            } catch (WindowManagerException e) {
                LOG.error(e.getMessage(), e);
                throw new ControllerServiceException(e);
            }
        }

        WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);

        // The pending item carries an empty parameter map and a NullPreprocessor; the executor
        // receives only the returned pending id, and the action is resolved from that id.
        Object pendingParameter = getPendingPoolService()
                .createActionParameter("startLoadingProjectData", Collections.emptyMap());
        String pendingId = getPendingPoolService()
                .addPendingItem(new PendingItemHolder("startLoadingProjectData",
                        pendingParameter, new NullPreprocessor()));

        executor.execute(pendingId, ExecutorCallType.ACTION);

        // Records the executor state so the queued call is delivered with this response.
        createState(executor);

        LOG.info("Window successfully initialized");

        return new ModelAndView(new HashMap<>(), "simpleWuiView");
    }

    /**
     * Clears the reference only when the departing service equals the attached one, so removing a
     * different instance leaves the current manager in place.
     */
    protected void removeWindowManager(WindowManager service) {
        if (service.equals(getWindowManager())) {
            setWindowManager(null);
        }
    }

}
