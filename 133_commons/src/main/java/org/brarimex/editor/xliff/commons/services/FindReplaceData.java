/*
 * Holds the mutable state of one find-and-replace run over a document: the current, initial and
 * new starting positions, the last match found, the last operation type, and flags for a new
 * operation, a restart and existing highlights. It contains no search logic. Each int-based setter
 * wraps its three arguments in a new DocumentCursorPosition and then stores it through the
 * matching object-taking setter. Every field is null or false until it is set, because the class
 * declares no constructor.
 */
package org.brarimex.editor.xliff.commons.services;

import org.brarimex.editor.xliff.services.findreplace.DocumentCursorPosition;
import org.brarimex.editor.xliff.standalone.CursorPosition;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;

public class FindReplaceData {

   private DocumentCursorPosition _currentPosition;
   private CursorPosition _foundMatchCursorPosition;
   private boolean _frHighlightExist;
   /**
    * Kept apart from _startingPosition, so the position where the run first began survives while
    * the next starting position moves on.
    */
   private DocumentCursorPosition _initalStartPosition;
   /**
    * Null until setLastFROperationType is called; no code here sets it automatically.
    */
   private FROperationType _lastFROperationType;
   private boolean _newOperation;

   private boolean _restarted;

   private DocumentCursorPosition _startingPosition;

   public DocumentCursorPosition getCurrentPosition() {
      return _currentPosition;
   }

   public CursorPosition getFoundMatchCursorPosition() {
      return _foundMatchCursorPosition;
   }

   public DocumentCursorPosition getInitalStartPosition() {
      return _initalStartPosition;
   }

   public FROperationType getLastFROperationType() {
      return _lastFROperationType;
   }
   
   /**
    * Reads _startingPosition; the "New" in the accessor name has no field of its own.
    */
   public DocumentCursorPosition getNewStartingPosition() {
      return _startingPosition;
   }

   public boolean isFrHighlightExist() {
      return _frHighlightExist;
   }

   public boolean isNewOperation() {
      return _newOperation;
   }

   public boolean isRestarted() {
      return _restarted;
   }

   /**
    * Builds a position from index ordinal, scope and offset, then delegates, so both overloads
    * store the position the same way.
    */
   public void setCurrentPosition(int indexOrdinal, SegmentScopeType scope, int position) {
      DocumentCursorPosition currentPosition = new DocumentCursorPosition(
         indexOrdinal, scope, position);
      setCurrentPosition(currentPosition);
   }

   public void setCurrentPosition(DocumentCursorPosition currentPosition) {
      _currentPosition = currentPosition;
   }

   public void setFoundMatchCursorPosition(CursorPosition foundMatchCursorPosition) {
      _foundMatchCursorPosition = foundMatchCursorPosition;
   }

   public void setFrHighlightExist(boolean frHighlightExist) {
      _frHighlightExist = frHighlightExist;
   }

   public void setInitalStartPosition(DocumentCursorPosition initalStartPosition) {
      _initalStartPosition = initalStartPosition;
   }

   /**
    * Same wrapping as setCurrentPosition, but it fills the initial start position.
    */
   public void setInitalStartPosition(int indexOrdinal, SegmentScopeType scope, int position) {
      DocumentCursorPosition startingPosition = new DocumentCursorPosition(
         indexOrdinal, scope, position);
      setInitalStartPosition(startingPosition);
   }

   public void setLastFROperationType(FROperationType lastFROperationType) {
      _lastFROperationType = lastFROperationType;
   }

   public void setNewOperation(boolean newOperation) {
      _newOperation = newOperation;
   }

   public void setNewStartingPosition(DocumentCursorPosition startingPosition) {
      _startingPosition = startingPosition;
   }

   /**
    * Same wrapping again, writing the field that getNewStartingPosition returns.
    */
   public void setNewStartingPosition(int indexOrdinal, SegmentScopeType scope, int position) {
      DocumentCursorPosition startingPosition = new DocumentCursorPosition(
         indexOrdinal, scope, position);
      setNewStartingPosition(startingPosition);
   }

   public void setRestarted(boolean restarted) {
      _restarted = restarted;
   }

}
