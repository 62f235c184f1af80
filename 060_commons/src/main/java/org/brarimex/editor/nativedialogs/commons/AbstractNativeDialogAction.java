/*
 * Runs a native dialog as an action service. execute checks the parameter and the user context,
 * wraps the parameter in a NativeDialogData and hands a runnable to the immediate executor. The
 * runnable restores the caller's UserContext and calls the subclass's executeAction. On success it
 * merges the returned model into the dialog or perspective named by the parameter, records that
 * element's state in the holder's nonlinear queue and flushes the queue to the desktop notifier.
 * On failure it logs and, by default, only flushes. The ActionServiceHolder must be added before a
 * run reaches createState or flush.
 */
package org.brarimex.editor.nativedialogs.commons;

import java.util.Collection;
import java.util.Map;

import org.brarimex.editor.actions.commons.ActionExecutor;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.commons.DefaultActionExecutorFactory;
import org.brarimex.editor.actions.commons.FlushHelper;
import org.brarimex.editor.actions.services.ActionServiceHolder;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.commons.scripts.JsFunction;
import org.brarimex.editor.commons.utils.ClassUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.webserver.services.ActionResponse;
import org.brarimex.editor.webserver.services.ActionService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.brarimex.editor.wui.helper.StateHelper;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiStateSnapshot;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractNativeDialogAction implements ActionService {

    /**
     * Keeps the parameter data together with the UserContext captured on the calling thread, so
     * the work still sees that context on whatever thread the executor uses.
     */
    private class NativeDialogRunnable implements Runnable {

        private UserContext _context;

        private NativeDialogData _data;

        private NativeDialogRunnable(NativeDialogData data, UserContext context) {
            setData(data);
            setContext(context);
        }

        @Override
        public void run() {
            try {
                // The context must be installed first because executeAction and the subclass
                // helpers read ContextHolder.getContext(); the finally block clears it again so
                // the thread keeps no stale context.
                ContextHolder.setContext(getContext());

                NativeDialogModel model = executeAction(getData());
                notifyRegularEnd(model, getData());
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                notifyPrematureEnd(getData());
            } finally {
                deinitialize();
            }
        }

        private void deinitialize() {
            ContextHolder.clearContext();
        }

        private UserContext getContext() {
            return _context;
        }

        private NativeDialogData getData() {
            return _data;
        }

        private void setContext(UserContext context) {
            _context = context;
        }

        private void setData(NativeDialogData data) {
            _data = data;
        }
    }

    /**
     * Both helpers are static, so a helper installed through the public setters is used by every
     * subclass instance; the static block installs default instances.
     */
    private static FlushHelper _flushHelper;

    private static StateHelper _stateHelper;

    static {
        setStateHelper(new StateHelper());
        setFlushHelper(new FlushHelper());
    }

    public static void setFlushHelper(FlushHelper flushHelper) {
        _flushHelper = flushHelper;
    }

    public static void setStateHelper(StateHelper stateHelper) {
        _stateHelper = stateHelper;
    }

    protected static FlushHelper getFlushHelper() {
        return _flushHelper;
    }

    protected static StateHelper getStateHelper() {
        return _stateHelper;
    }

    private static final Logger LOG = LoggerFactory.getLogger(AbstractNativeDialogAction.class);

    /**
     * Keys that notifyRegularEnd writes into the model map before handing it to the dialog or
     * perspective.
     */
    private static final String STATE_AFFECTED_PERSPECTIVE = "affectedPerspective";
    private static final String STATE_UI_METHOD_AFTER = "uiMethodAfter";

    protected static final String PATH = "PATH";

    /**
     * Read on the executor thread and replaced by the add/remove hooks, so both accessors are
     * synchronized.
     */
    private ActionServiceHolder _actionServiceHolder;

    /**
     * The response is returned as soon as the runnable is handed over, and it carries no data; the
     * dialog result reaches the UI only through the flushed state. A null parameter fails with a
     * NullPointerException at getClass().
     */
    @Override
    public ActionResponse execute(Object parameter) throws ActionServiceException {
        Class<?> paramClass = getParameterClass();
        if (!ClassUtils.checkSuperclass(paramClass, AbstractNativeDialogActionParam.class)) {
            throw new ActionServiceException("Parameter class must extend AbstractNativeDialogActionParam");
        }

        // Exact class equality, not instanceof: a subclass of the expected parameter class is
        // rejected.
        if (!parameter.getClass().equals(paramClass)) {
            throw new ActionServiceException(String.format("Expecting %s", paramClass.getName()));
        }

        AbstractNativeDialogActionParam param = (AbstractNativeDialogActionParam) parameter;
        // Generic checks run before the subclass's checkParameter, which can therefore rely on a
        // desktop request naming a dialog or a perspective.
        checkAbstractParam(param);
        checkDesktopField();
        checkParameter(param);

        NativeDialogData data = new NativeDialogData();
        data.setParam(param);
        NativeDialogRunnable runnable = new NativeDialogRunnable(data, ContextHolder.getContext());
        executeRunnable(runnable);

        return new ActionResponse(null);
    }

    /**
     * Example: dialogId null and affectedPerspective "" fails; dialogId "" and affectedPerspective
     * "main" passes.
     */
    private void checkAbstractParam(AbstractNativeDialogActionParam param) throws ActionServiceException {
        if (StringUtils.isEmpty(param.getDialogId()) && StringUtils.isEmpty(param.getAffectedPerspective())) {
            throw new ActionServiceException("You must specify dialogId if native dialog is called from dialog, or "
                    + "affectedPerspective if native dialog is called from perspective");
        }
        if (!param.isDesktop()) {
            throw new ActionServiceException("desktop field must be true");
        }
    }

    private void checkDesktopField() {
        // Checks the context's desktop flag; the parameter's own flag, which flush checks later,
        // is checked in checkAbstractParam.
        if (!ContextHolder.getContext().isDesktop()) {
            throw new ActionServiceException("desktop field must be true");
        }
    }

    private void executeRunnable(NativeDialogRunnable runnable) {
        ActionExecutor executor = DefaultActionExecutorFactory.getInstance()
                .getExecutor(ActionExecutorType.IMMEDIATE);
        // No status notifier is passed to the executor.
        ProcessStatusNotifier processStatusNotifier = null;
        executor.execute(runnable, processStatusNotifier);
    }

    private synchronized ActionServiceHolder getActionServiceHolder() {
        return _actionServiceHolder;
    }

    private void notifyPrematureEnd(NativeDialogData data) {
        unblockActiveWindow(data);
    }

    private synchronized void setActionServiceHolder(ActionServiceHolder actionServiceHolder) {
        _actionServiceHolder = actionServiceHolder;
    }

    /**
     * Injection hook used to bind the holder that createState, flush and notifyRegularEnd depend
     * on.
     */
    protected void addActionServiceHolder(ActionServiceHolder service) {
        setActionServiceHolder(service);
    }

    protected abstract void checkParameter(Object parameter) throws ActionServiceException;

    /**
     * The returned function is never run; a non-null result only produces a warning in
     * notifyRegularEnd.
     */
    protected abstract JsFunction createRegularEndFunction(NativeDialogModel model, NativeDialogData data);

    /**
     * Fails with a NullPointerException if no ActionServiceHolder is bound.
     */
    protected final void createState(WuiElement wuiElement) {
        getStateHelper().createState(getActionServiceHolder().getNonlinearQueue(), wuiElement);
    }

    protected abstract NativeDialogModel executeAction(NativeDialogData data);

    /**
     * Drains the elements the nonlinear queue reports as available; an empty queue returns before
     * the desktop check.
     */
    protected final void flush(NativeDialogData data) {
        boolean desktop = data.getParam().isDesktop();

        Collection<WuiStateSnapshot> elements =
                getActionServiceHolder().getNonlinearQueue().getAvailableElements(false);
        if (elements.isEmpty()) {
            return;
        }

        // throws exception
        if (desktop) {
            getFlushHelper().flushDesktop(elements, getActionServiceHolder().getNotifier());
        } else {
            throw new ActionServiceException("This action is not supported in web", false);
        }
    }

    /**
     * The model map must be a mutable Map with String keys because uiMethodAfter, and for
     * perspectives affectedPerspective, are put into it. A null uiMethodAfter is stored as a null
     * value.
     */
    protected void notifyRegularEnd(NativeDialogModel model, NativeDialogData data) {
        JsFunction function = createRegularEndFunction(model, data);
        if (function != null) {
            LOG.warn("Wui action, ignoring created JsFunction");
        }

        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> modelData = (Map<String, Object>) model.getModel();
            String uiMethodAfter = data.getParam().getUiMethodAfter();
            modelData.put(STATE_UI_METHOD_AFTER, uiMethodAfter);

            String dialogId = data.getParam().getDialogId();
            String affectedPerspective = data.getParam().getAffectedPerspective();

            // Checks for an empty value, so an empty dialogId that passed validation through
            // affectedPerspective takes the perspective branch.
            if (!StringUtils.isEmpty(dialogId)) {
                WuiDialog dialog =
                        getActionServiceHolder().getWuiElementHolder().getElement(WuiDialog.class);
                dialog.updateDialogWithNativeDialogData(dialogId, modelData);
                createState(dialog);
            } else if (affectedPerspective != null) {
                modelData.put(STATE_AFFECTED_PERSPECTIVE, affectedPerspective);
                WuiPerspectiveCollector perspectiveCollector = getActionServiceHolder()
                        .getWuiElementHolder().getElement(WuiPerspectiveCollector.class);
                WuiPerspective activePerspective = perspectiveCollector.getPerspective(affectedPerspective);
                if (activePerspective != null) {
                    activePerspective.updatePerspectiveWithNativeDialogData(modelData);
                    createState(activePerspective);
                } else {
                    // A missing perspective is only logged; the queue is still flushed afterwards.
                    LOG.error("there is no perspective with name: {}", affectedPerspective);
                }
            } else {
                LOG.error("dialogId or affectedPerspective must be regular and checked in checkAbstractParam method.");
            }

            flush(data);

        } finally {
            // Runs even when the dialog or perspective update throws, so queued state is still
            // flushed.
            unblockActiveWindow(data);
        }
    }

    protected void removeActionServiceHolder(ActionServiceHolder service) {
        // Only the currently bound holder is cleared; removing a different instance leaves the
        // binding unchanged.
        if (service.equals(getActionServiceHolder())) {
            setActionServiceHolder(null);
        }
    }

    /**
     * Default only flushes; this is also the whole premature-end handling unless a subclass
     * overrides it.
     */
    protected void unblockActiveWindow(NativeDialogData data) {
        flush(data);
    }
}
