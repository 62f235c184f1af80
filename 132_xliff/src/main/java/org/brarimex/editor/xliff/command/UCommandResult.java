/*
 * Plain holder of the redo and undo level counts returned by undo and redo; both stay zero until
 * set.
 */
package org.brarimex.editor.xliff.command;

public class UCommandResult {

  private int _redoLevels;
  private int _undoLevels;

  public int getRedoLevels() {
    return _redoLevels;
  }

  public int getUndoLevels() {
    return _undoLevels;
  }

  public void setRedoLevels(int redoLevels) {
    this._redoLevels = redoLevels;
  }

  public void setUndoLevels(int undoLevels) {
    this._undoLevels = undoLevels;
  }
}
