/*
 * Keeps the state of a spellcheck pass through one document: positions, the current segment's
 * misspells, misspells marked as ignored, and new-operation and restart flags. New starting
 * positions are set only through the int-based setter, which always uses the TARGET scope. When
 * the starting position moves to a segment with a different index ordinal, the ignored list is
 * emptied, so an ignore applies only within one segment.
 */
package org.brarimex.editor.xliff.commons.services;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.xliff.services.findreplace.DocumentCursorPosition;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckHit;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;

/**
 * Object for managing spellcheck iteration over one document
 * 
 */
public class SpellcheckIteratableData {

   private DocumentCursorPosition _currentPosition;

   /**
    * Not final, unlike the ignored list: setSpellcheckHits replaces the whole list object with the
    * caller's list, so a reference taken earlier from getSpellcheckHits then points at the old
    * list.
    */
   private List<SpellcheckHit> _currentSegmentMisspells = new ArrayList<SpellcheckHit>();

   /**
    * List of ignored misspells in the current segment
    */
   private final List<SpellcheckHit> _ignoredSegmentMisspells = new ArrayList<SpellcheckHit>();

   private DocumentCursorPosition _initalStartPosition;

   private boolean _newOperation;

   private boolean _restarted;

   private DocumentCursorPosition _startingPosition;

   public SpellcheckIteratableData() {

   }

   /**
    * Goes through the getter, so it appends to the same list object that callers of
    * getIgnoredSegmentMisspells see.
    */
   public void addIgnoredMisspell(SpellcheckHit ignoredMispell) {
      getIgnoredSegmentMisspells().add(ignoredMispell);
   }

   public void clearIgnoredMisspells() {
      getIgnoredSegmentMisspells().clear();
   }

   public DocumentCursorPosition getCurrentPosition() {
      return _currentPosition;
   }

   public List<SpellcheckHit> getIgnoredSegmentMisspells() {
      return _ignoredSegmentMisspells;
   }

   public DocumentCursorPosition getInitalStartPosition() {
      return _initalStartPosition;
   }

   public DocumentCursorPosition getNewStartingPosition() {
      return _startingPosition;
   }

   public List<SpellcheckHit> getSpellcheckHits() {
      return _currentSegmentMisspells;
   }

   public boolean isNewOperation() {
      return _newOperation;
   }

   public boolean isRestarted() {
      return _restarted;
   }

   public void setCurrentPosition(DocumentCursorPosition currentPosition) {
      _currentPosition = currentPosition;
   }

   public void setInitalStartPosition(DocumentCursorPosition initalStartPosition) {
      _initalStartPosition = initalStartPosition;
   }

   public void setNewOperation(boolean newOperation) {
      _newOperation = newOperation;
   }

   /**
    * Clears the ignored misspells only when a previous starting position exists and its ordinal
    * differs. For example, moving from ordinal 3 to 4 clears them, while moving from 3 to 3, or
    * the first call when nothing was set, keeps them.
    */
   public void setNewStartingPosition(int indexOrdinal, int position) {
      if (getNewStartingPosition() != null && getNewStartingPosition()
            .getIndexOrdinal() != indexOrdinal) {
         clearIgnoredMisspells();
      }
      setNewStartingPosition(new DocumentCursorPosition(indexOrdinal,
            SegmentScopeType.TARGET, position));
   }

   public void setRestarted(boolean restarted) {
      _restarted = restarted;
   }

   public void setSpellcheckHits(List<SpellcheckHit> spellcheckHits) {
      _currentSegmentMisspells = spellcheckHits;
   }

   /**
    * Private, so outside callers must use the int-based overload and cannot skip its clearing
    * check.
    */
   private void setNewStartingPosition(DocumentCursorPosition startingPosition) {
      _startingPosition = startingPosition;
   }

}
