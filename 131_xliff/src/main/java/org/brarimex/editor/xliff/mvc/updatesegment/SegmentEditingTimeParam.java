/*
 * Holds two int values for a segment, an editing time and a count of known editing breaks; both
 * default to 0, and no range is enforced here.
 */
package org.brarimex.editor.xliff.mvc.updatesegment;

public class SegmentEditingTimeParam {

        private int _editingTime;
        private int _knownEditingBreaksCount;

        public int getEditingTime() {
                return _editingTime;
        }

        public int getKnownEditingBreaksCount() {
                return _knownEditingBreaksCount;
        }

        public void setEditingTime(int editingTime) {
                _editingTime = editingTime;
        }

        public void setKnownEditingBreaksCount(int knownEditingBreaksCount) {
                _knownEditingBreaksCount = knownEditingBreaksCount;
        }

}
