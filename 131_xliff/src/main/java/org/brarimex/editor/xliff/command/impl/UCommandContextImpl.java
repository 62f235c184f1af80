/*
 * Gives a command the environment it runs in during undo or redo. UI calls such as createState,
 * reserveId and the queue, pool and collector getters go to the wrapped IWuiContext, and service
 * lookups go to the command manager. CommandManagerImpl creates a new instance for each undo or
 * redo it dispatches, and the instance keeps nothing beyond these two references.
 */
package org.brarimex.editor.xliff.command.impl;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.InitDialogDataCollector;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.brarimex.editor.xliff.command.UCommandContext;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;

public class UCommandContextImpl implements UCommandContext {

    private CommandManagerImpl _commandManager;

    private IWuiContext _wuiContext;

    public UCommandContextImpl(IWuiContext wuiContext, CommandManagerImpl manager) {
        setWuiContext(wuiContext);
        setCommandManager(manager);
    }

    /**
     * Each createState overload passes its arguments unchanged to the wrapped context. The
     * overloads differ only in whether a dependency or a reserved state id is supplied.
     */
    public void createState(WuiElement wuiElement) {
        getWuiContext().createState(wuiElement);
    }

    public void createState(WuiElement wuiElement, boolean notify, long dependency) {
        getWuiContext().createState(wuiElement, notify, dependency);
    }

    public void createState(WuiElement wuiElement, long reservedStateId, boolean notify) {
        getWuiContext().createState(wuiElement, reservedStateId, notify);
    }

    /**
     * UCommandAdditionalRedo uses this to create states for a document's editor elements in one
     * call.
     */
    @Override
    public void createStates(List<WuiElement> wuiElements) {
        getWuiContext().createStates(wuiElements);
    }

    public Object displayMessage(WuiMessageDialogParam dialog) {
        // TODO: FIXME, implement
        return null;
    }

    public Object displaySimpleMessage(WuiMessageDialogParam.DialogType type, String title, String message) {
        // TODO: FIXME, implement
        return null;
    }

    public InitDialogDataCollector getInitDialogDataCollector() {
        return getWuiContext().getInitDialogDataCollector();
    }

    public NonlinearQueue getNonlinearQueue() {
        return getWuiContext().getNonlinearQueue();
    }

    public PendingPoolService getPendingPoolService() {
        return getWuiContext().getPendingPoolService();
    }

    /**
     * Services are fetched from the manager on every call rather than cached. A command therefore
     * sees the service attached at that moment, or null once the manager has detached it.
     */
    @Override
    public SegmentPreparatorService getSegmentPreparatorService() {
        return getCommandManager().getSegmentPreparatorService();
    }

    @Override
    public TranslationStatisticsService getTranslationStatisticsService() {
        // Same per-call lookup through the manager's synchronized getter as
        // getSegmentPreparatorService.
        return getCommandManager().getTranslationStatisticsService();
    }

    @Override
    public WuiElementHolder getWuiElementHolder() {
        // Same per-call lookup. UCommandAdditionalRedo uses the returned holder to fetch its
        // editor elements.
        return getCommandManager().getWuiElementHolder();
    }

    public void openDialog(final WuiDialog dialog, final InitDialogData dialogData) {
    }

    public long reserveId() {
        return getWuiContext().reserveId();
    }

    public void updateDialog(WuiDialog dialog, Map<String, Object> dialogState, InitDialogData dialogData) {
        // TODO: FIXME, implement
    }

    private CommandManagerImpl getCommandManager() {
        return _commandManager;
    }

    private IWuiContext getWuiContext() {
        return _wuiContext;
    }

    private void setCommandManager(CommandManagerImpl commandManager) {
        _commandManager = commandManager;
    }

    private void setWuiContext(IWuiContext wuiContext) {
        _wuiContext = wuiContext;
    }
}
