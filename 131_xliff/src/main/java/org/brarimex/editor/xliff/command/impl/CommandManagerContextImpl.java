/*
 * Holds one editing session's undo and redo history: two deques used as stacks and the maximum
 * number of entries each may keep. The constructor sets all three fields once, and after that only
 * the contents of the stacks change.
 */
package org.brarimex.editor.xliff.command.impl;

import java.util.ArrayDeque;
import java.util.Deque;

import org.brarimex.editor.xliff.command.CommandManagerContext;
import org.brarimex.editor.xliff.command.UCommand;

public class CommandManagerContextImpl implements CommandManagerContext {
    
    private Deque<UCommand> _redoStack;
    
    private int _stackSize;
    
    private Deque<UCommand> _undoStack;
    
    /**
     * The stack size reaches ArrayDeque only as an initial capacity hint. The command manager
     * enforces the real limit each time it pushes.
     */
    public CommandManagerContextImpl(int stackSize) {
        setStackSize(stackSize);
        setUndoStack(new ArrayDeque<>(stackSize));
        setRedoStack(new ArrayDeque<>(stackSize));
    }
    
    public Deque<UCommand> getRedoStack() {
        return _redoStack;
    }
    
    public int getStackSize() {
        return _stackSize;
    }
    
    public Deque<UCommand> getUndoStack() {
        return _undoStack;
    }
    
    private void setRedoStack(Deque<UCommand> redoStack) {
        _redoStack = redoStack;
    }
    
    private void setStackSize(int stackSize) {
        _stackSize = stackSize;
    }
    
    private void setUndoStack(Deque<UCommand> undoStack) {
        _undoStack = undoStack;
    }
    
}
