/*
 * Keeps the undo/redo history for translation editing commands and replays it. A caller gets a
 * context from createContext, reports each performed command through executedCommand, and later
 * calls undo or redo with the same context. Every entry point casts that context back to
 * CommandManagerContextImpl. Undo and redo pick the command class from the command type and pass
 * it a new UCommandContextImpl, through which the command reaches the services held here. Those
 * services are attached and detached by the protected add and remove methods, and every read and
 * write of them synchronizes on the manager instance.
 */
package org.brarimex.editor.xliff.command.impl;

import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.brarimex.editor.xliff.command.CommandManagerContext;
import org.brarimex.editor.xliff.command.CommandManagerException;
import org.brarimex.editor.xliff.command.CommandManagerExecutor;
import org.brarimex.editor.xliff.command.CommandManagerRestorer;
import org.brarimex.editor.xliff.command.UCommand;
import org.brarimex.editor.xliff.command.UCommandContext;
import org.brarimex.editor.xliff.command.UCommandResult;
import org.brarimex.editor.xliff.command.UCommandType;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandManagerImpl implements CommandManagerExecutor,
        CommandManagerRestorer {
    
    private static final Logger LOG =
            LoggerFactory.getLogger(CommandManagerImpl.class);
    
    private static final String UNDO_FAILED = "Undo failed";
    
    private static final String UNSUPPORTED_COMMAND_TYPE =
            "Unsupported command type: ";
    
    /**
     * Limit applied to each stack of a new context. When a stack is full, the oldest entry is
     * dropped to make room, so at most 50 undo levels and 50 redo levels survive.
     */
    protected static final int STACK_SIZE = 50;
    
    private SegmentPreparatorService _segmentPreparatorService;
    
    private TranslationStatisticsService _translationStatisticsService;
    
    private WuiElementHolder _wuiElementHolder;
    
    /**
     * Lets a caller put an ADDITIONAL_REDO command straight onto the redo stack, subject to the
     * same size limit. Any other type throws, so ordinary commands reach the stacks only through
     * executedCommand, undo and redo.
     */
    @Override
    public void
            addCommandToRedoStack(UCommand command,
                                  CommandManagerContext context) {
        if (command.getCommandType() == UCommandType.ADDITIONAL_REDO) {
            CommandManagerContextImpl realContext = convertContext(context);
            addToRedoStack(command, realContext);
        } else {
            throw new CommandManagerException("Trying to directly add unsuported command type to redo stack!");
        }
    }
    
    @Override
    public CommandManagerContext createContext() {
        return new CommandManagerContextImpl(STACK_SIZE);
    }
    
    /**
     * Records a command the caller has already carried out. TABLE_FILTER and RECALCULATE_FILE
     * record nothing and wipe both stacks. SEGMENT_UPDATE, SPLIT and MERGE go onto the undo stack
     * and the redo stack is cleared, so a new edit made after some undos discards the undone
     * commands. Every other type, ADDITIONAL_REDO included, throws.
     */
    @Override
    public void executedCommand(UCommand command,
                                CommandManagerContext context) throws CommandManagerException {
        CommandManagerContextImpl realContext = convertContext(context);
        
        UCommandType commandType = command.getCommandType();
        switch (commandType) {
            case TABLE_FILTER:
            case RECALCULATE_FILE:
                realContext.getUndoStack().clear();
                realContext.getRedoStack().clear();
                break;
            case SEGMENT_UPDATE:
            case SPLIT:
            case MERGE:
                addToUndoStack(command, realContext);
                realContext.getRedoStack().clear();
                break;
            default:
                throw new CommandManagerException(UNSUPPORTED_COMMAND_TYPE
                        + command.getCommandType());
        }
    }
    
    @Override
    public int getRedoLevels(CommandManagerContext context)
            throws CommandManagerException {
        return convertContext(context).getRedoStack().size();
    }
    
    @Override
    public int getUndoLevels(CommandManagerContext context)
            throws CommandManagerException {
        return convertContext(context).getUndoStack().size();
    }
    
    /**
     * Pops the newest redo entry and replays it. An ordinary command then goes back onto the undo
     * stack, while an ADDITIONAL_REDO entry is used up and goes nowhere. When the redo stack is
     * empty, the method only logs an error and returns null.
     */
    @Override
    public UCommandResult redo(CommandManagerContext cmContext,
                               IWuiContext wuiContex) throws CommandManagerException {
        CommandManagerContextImpl realContext = convertContext(cmContext);
        
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("REDO: undo stack size %d, redo stack size %d",
                    realContext.getUndoStack().size(),
                    realContext.getRedoStack().size()));
        }
        
        UCommandResult result = null;
        if (getRedoLevels(cmContext) > 0) {
            UCommand command = realContext.getRedoStack().pop();
            
            result = internalRedo(command, wuiContex);
            
            // after redo the command should come back to undo stack
            if (command.getCommandType() != UCommandType.ADDITIONAL_REDO) {
                addToUndoStack(command, realContext);        
            }            
            // Levels are read after the stack move. Starting with redo size 2 and undo size 1,
            // redoing an ordinary command reports 1 redo level and 2 undo levels.
            result.setRedoLevels(getRedoLevels(cmContext));
            result.setUndoLevels(getUndoLevels(cmContext));
        } else {
            LOG.error("Empty redo stack");
        }
        
        return result;
    }
    
    /**
     * Works like redo in the other direction: pops the top undo entry, reverts it, then pushes it
     * onto the redo stack. With undo stack [A, B] and an empty redo stack, undo reverts A and
     * reports 1 undo and 1 redo level. If the revert throws, A has already left the undo stack and
     * is not placed on the redo stack. With nothing to undo, the method logs an error and returns
     * null.
     */
    @Override
    public UCommandResult undo(CommandManagerContext cmContext,
                               IWuiContext wuiContex) throws CommandManagerException {
        CommandManagerContextImpl realContext = convertContext(cmContext);
        
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("UNDO: undo stack size %d, redo stack size %d",
                    realContext.getUndoStack().size(),
                    realContext.getRedoStack().size()));
        }
        
        UCommandResult result = null;
        if (getUndoLevels(cmContext) > 0) {
            UCommand command = realContext.getUndoStack().pop();
            result = internalUndo(command, wuiContex);
            
            addToRedoStack(command, realContext);
            
            int redoLevels = getRedoLevels(cmContext);
            result.setRedoLevels(redoLevels);
            int undoLevels = getUndoLevels(cmContext);
            result.setUndoLevels(undoLevels);
        } else {
            LOG.error("Empty undo stack");
        }
        
        return result;
    }
    
    /**
     * push adds at the head of the deque, so the tail holds the oldest entry. At the limit the
     * tail is removed first, which keeps the size at most getStackSize. With a limit of 50 and 50
     * entries, the next push drops the oldest and the size stays 50.
     */
    private void addToRedoStack(UCommand command,
            CommandManagerContextImpl context) {
        if (context.getRedoStack().size() >= context.getStackSize()) {
            context.getRedoStack().removeLast();
        }
        context.getRedoStack().push(command);
    }
    
    /**
     * Same bounded push as addToRedoStack, applied to the undo stack.
     */
    private void addToUndoStack(UCommand command,
            CommandManagerContextImpl context) {
        if (context.getUndoStack().size() >= context.getStackSize()) {
            context.getUndoStack().removeLast();
        }
        context.getUndoStack().push(command);
    }
    
    /**
     * Accepts only contexts made by createContext. Any other implementation, or null, fails the
     * instanceof check and throws.
     */
    private CommandManagerContextImpl
            convertContext(CommandManagerContext context) {
        if (context instanceof CommandManagerContextImpl) {
            return (CommandManagerContextImpl) context;
        }
        throw new CommandManagerException("Bad context type", false);
    }
    
    /**
     * Picks the redo handler by command type. Unlike internalUndo it also handles ADDITIONAL_REDO,
     * which never reaches the undo stack and so never gets here for an undo.
     */
    private UCommandResult internalRedo(UCommand command, IWuiContext wuiContex) {
        UCommandResult result = null;
        switch (command.getCommandType()) {
            case SEGMENT_UPDATE:
                result = redoSegmentUpdate(command, wuiContex);
                break;
            case SPLIT:
                result = redoSplit(command, wuiContex);
                break;
            case MERGE:
                result = redoMerge(command, wuiContex);
                break;
            case ADDITIONAL_REDO:
                result = processAdditionalRedo(command, wuiContex);
                break;
            default:
                throw new CommandManagerException(UNSUPPORTED_COMMAND_TYPE
                        + command.getCommandType());
        }
        return result;
    }
    
    /**
     * Picks the undo handler by command type. Each branch either returns a non-null result or
     * throws.
     */
    private UCommandResult internalUndo(UCommand command, IWuiContext wuiContext) {
        UCommandResult result = null;
        switch (command.getCommandType()) {
            case SEGMENT_UPDATE:
                result = undoSegmentUpdate(command, wuiContext);
                break;
            case SPLIT:
                result = undoSplit(command, wuiContext);
                break;
            case MERGE:
                result = undoMerge(command, wuiContext);
                break;
            default:
                throw new CommandManagerException(UNSUPPORTED_COMMAND_TYPE
                        + command.getCommandType());
        }
        return result;
    }
    
    /**
     * Checks that the runtime class matches the type tag before casting. A command that reports
     * ADDITIONAL_REDO but is another class throws a CommandManagerException instead of a
     * ClassCastException.
     */
    private UCommandResult
            processAdditionalRedo(UCommand command, IWuiContext wuiContext) {
        if (!(command instanceof UCommandAdditionalRedo)) {
            throw new CommandManagerException("Bad command type, expected ULastEdited");
        }
        
        UCommandContext uCommandContext =
                new UCommandContextImpl(wuiContext, this);
        UCommandAdditionalRedo additionalRedoCommand =
                (UCommandAdditionalRedo) command;
        
        return additionalRedoCommand.redo(uCommandContext);
    }
    
    /**
     * Like the other redo helpers, binds a new command context to this manager so the command can
     * reach the services attached right now. The command's own result is returned as is.
     */
    private UCommandResult redoMerge(UCommand uCommand, IWuiContext wuiContext) {
        if (!(uCommand instanceof UCommandMerge)) {
            throw new CommandManagerException("Bad command type, expected UCommandMerge");
        }
        
        UCommandContext uCommandContext =
                new UCommandContextImpl(wuiContext, this);
        UCommandMerge command = (UCommandMerge) uCommand;
        
        return command.redo(uCommandContext);
    }
    
    private UCommandResult redoSegmentUpdate(UCommand uCommand,
            IWuiContext wuiContext) {
        if (!(uCommand instanceof UCommandSegment)) {
            throw new CommandManagerException("Bad command type, expected UCommandSegment");
        }
        
        UCommandContext uCommandContext =
                new UCommandContextImpl(wuiContext, this);
        UCommandSegment command = (UCommandSegment) uCommand;
        
        return command.redo(uCommandContext);
    }
    
    private UCommandResult redoSplit(UCommand uCommand, IWuiContext wuiContext) {
        if (!(uCommand instanceof UCommandSplit)) {
            throw new CommandManagerException("Bad command type, expected UCommandSplit");
        }
        
        UCommandContext uCommandContext =
                new UCommandContextImpl(wuiContext, this);
        UCommandSplit command = (UCommandSplit) uCommand;
        
        return command.redo(uCommandContext);
    }
    
    /**
     * These setters and the matching getters all lock this manager, so a command that reads a
     * service through its context sees the latest reference set by an add or remove method.
     */
    private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        _segmentPreparatorService = segmentPreparatorService;
    }
    
    private synchronized void setTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
        _translationStatisticsService = translationStatisticsService;
    }
    
    private synchronized void
            setWuiElementHolder(WuiElementHolder wuiElementHolder) {
        _wuiElementHolder = wuiElementHolder;
    }
    
    /**
     * A null result from the command's undo counts as failure and becomes a
     * CommandManagerException, so undo never receives a null result to set levels on.
     */
    private UCommandResult undoMerge(UCommand uCommand, IWuiContext wuiContext) {
        if (!(uCommand instanceof UCommandMerge)) {
            throw new CommandManagerException("Bad command type, expected UCommandMerge");
        }
        
        UCommandContext uCommandContext =
                new UCommandContextImpl(wuiContext, this);
        UCommandMerge command = (UCommandMerge) uCommand;
        UCommandResult undoResult = command.undo(uCommandContext);
        
        if (undoResult == null) {
            throw new CommandManagerException(UNDO_FAILED);
        }
        
        return undoResult;
    }
    
    /**
     * Same check, cast and null-result rule as undoMerge, applied to segment updates.
     */
    private UCommandResult undoSegmentUpdate(UCommand uCommand,
            IWuiContext wuiContext) {
        if (!(uCommand instanceof UCommandSegment)) {
            throw new CommandManagerException("Bad command type, expected UCommandSegment");
        }
        
        UCommandContext uCommandContext =
                new UCommandContextImpl(wuiContext, this);
        
        UCommandSegment command = (UCommandSegment) uCommand;
        
        UCommandResult undoResult = command.undo(uCommandContext);
        
        if (undoResult == null) {
            throw new CommandManagerException(UNDO_FAILED);
        }
        
        return undoResult;
    }
    
    /**
     * Same check, cast and null-result rule as undoMerge, applied to splits.
     */
    private UCommandResult undoSplit(UCommand uCommand, IWuiContext wuiContext) {
        if (!(uCommand instanceof UCommandSplit)) {
            throw new CommandManagerException("Bad command type, expected UCommandSplit");
        }
        
        UCommandContext uCommandContext =
                new UCommandContextImpl(wuiContext, this);
        
        UCommandSplit command = (UCommandSplit) uCommand;
        UCommandResult undoResult = command.undo(uCommandContext);
        
        if (undoResult == null) {
            throw new CommandManagerException(UNDO_FAILED);
        }
        
        return undoResult;
    }
    
    /**
     * Attach hook. The service becomes visible to every command context created after this call.
     */
    protected void addSegmentPreparatorService(SegmentPreparatorService service) {
        setSegmentPreparatorService(service);
    }
    
    protected void addTranslationStatisticsService(TranslationStatisticsService service) {
        setTranslationStatisticsService(service);
    }
    
    protected void addWuiElementHolder(WuiElementHolder wuiElementHolder) {
        setWuiElementHolder(wuiElementHolder);
    }
    
    protected synchronized SegmentPreparatorService
            getSegmentPreparatorService() {
        return _segmentPreparatorService;
    }
    
    protected synchronized TranslationStatisticsService
            getTranslationStatisticsService() {
        return _translationStatisticsService;
    }
    
    protected synchronized WuiElementHolder getWuiElementHolder() {
        return _wuiElementHolder;
    }
    
    /**
     * Clears the field only when the argument equals the service currently held, so removing an
     * instance that was already replaced leaves the newer one in place. The argument must not be
     * null, because equals is called on it.
     */
    protected void
            removeSegmentPreparatorService(SegmentPreparatorService service) {
        if (service.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }
    
    /**
     * Same equality-guarded detach as removeSegmentPreparatorService.
     */
    protected void
            removeTranslationStatisticsService(TranslationStatisticsService service) {
        if (service.equals(getTranslationStatisticsService())) {
            setTranslationStatisticsService(null);
        }
    }
    
    /**
     * Same equality-guarded detach, applied to the element holder.
     */
    protected void removeWuiElementHolder(WuiElementHolder wuiElementHolder) {
        if (wuiElementHolder.equals(getWuiElementHolder())) {
            setWuiElementHolder(null);
        }
    }
    
}
