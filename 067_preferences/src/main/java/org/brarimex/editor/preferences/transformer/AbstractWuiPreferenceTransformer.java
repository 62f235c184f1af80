/*
 * Base for preference transformers that work with the web UI. Subclasses receive a nonlinear queue
 * and an element holder through add/remove calls, and call createState to rebuild an element's
 * state through a StateHelper using the queue currently bound. The StateHelper is static, so
 * setStateHelper swaps it for every subclass instance at once.
 */
package org.brarimex.editor.preferences.transformer;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.AbstractSinglePreferenceTransformer;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.wui.helper.StateHelper;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiElementHolder;

public abstract class AbstractWuiPreferenceTransformer extends AbstractSinglePreferenceTransformer {

    private static StateHelper _stateHelper = new StateHelper();

    private static StateHelper getStateHelper() {
        return _stateHelper;
    }

    protected static void setStateHelper(StateHelper stateHelper) {
        _stateHelper = stateHelper;
    }

    /**
     * Set and cleared only through addNonlinearQueue and removeNonlinearQueue; the accessors
     * synchronize on this instance, so a value written on one thread is seen by readers on
     * another.
     */
    private NonlinearQueue _nonlinearQueue;

    private WuiElementHolder _wuiElementHolder;

    private synchronized NonlinearQueue getNonlinearQueue() {
        return _nonlinearQueue;
    }

    private synchronized void setNonlinearQueue(NonlinearQueue nonlinearQueue) {
        _nonlinearQueue = nonlinearQueue;
    }

    private synchronized void setWuiElementHolder(WuiElementHolder wuiElementHolder) {
        _wuiElementHolder = wuiElementHolder;
    }

    protected void addNonlinearQueue(NonlinearQueue service) {
        setNonlinearQueue(service);
    }

    protected void addWuiElementHolder(WuiElementHolder service) {
        setWuiElementHolder(service);
    }

    protected void createState(WuiElement perspective) {
        // Passes whatever queue is bound now, which is null before addNonlinearQueue or after a
        // matching remove.
        getStateHelper().createState(getNonlinearQueue(), perspective);
    }

    protected synchronized WuiElementHolder getWuiElementHolder() {
        return _wuiElementHolder;
    }

    /**
     * Looked up from the global context on every call rather than stored.
     */
    protected final ProjectManagerService provideProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    protected void removeNonlinearQueue(NonlinearQueue service) {
        // Clears the field only when the service being removed is the one bound, so removing a
        // stale service keeps the newer binding.
        if (service.equals(getNonlinearQueue())) {
            setNonlinearQueue(null);
        }
    }

    protected void removeWuiElementHolder(WuiElementHolder service) {
        if (service.equals(getWuiElementHolder())) {
            setWuiElementHolder(null);
        }
    }
}
