/*
 * Declares the operations a WUI-facing component needs, without implementing any of them. It has
 * several overloads that turn one or more WuiElement objects into states, and one that returns a
 * long for a tracked state. It also has reserveId, which returns a long, and accessors for the
 * dialog-data collector, nonlinear queue, pending pool and element holder. Concrete subclasses
 * supply every body.
 */
package org.brarimex.editor.actions.commons;

import java.util.List;

import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.wui.services.InitDialogDataCollector;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiElementHolder;

public abstract class WuiProvider {

    public abstract void createState(WuiElement element);

    public abstract void createState(WuiElement element,
            boolean callAutomatically, long executableStateId);

    public abstract void createState(WuiElement element,
            long executableStateId, boolean hasFocus);

    public abstract void createStates(List<WuiElement> elements);

    public abstract void createStates(WuiElement... elements);

    public abstract long createTrackedState(WuiElement element,
            long executableStateId);

    public abstract InitDialogDataCollector getInitDialogDataCollector();

    public abstract NonlinearQueue getNonlinearQueue();

    public abstract PendingPoolService getPendingPoolService();

    public abstract WuiElementHolder getWuiElementHolder();

    public abstract long reserveId();
}
