/*
 * Selection range of a cursor position: offset and length are boxed Integers so a missing value
 * stays null, plus the selected text; CursorPositionChecker rejects a null or negative offset or
 * length.
 */
package org.brarimex.editor.xliff.mvc.updatesegment;

public class SelectionRangeParams {

        private Integer _length;
        private Integer _offset;
        private String _selectedText;

        public Integer getLength() {
                return _length;
        }

        public Integer getOffset() {
                return _offset;
        }

        public String getSelectedText() {
                return _selectedText;
        }

        public void setLength(Integer length) {
                _length = length;
        }

        public void setOffset(Integer offset) {
                _offset = offset;
        }

        public void setSelectedText(String selectedText) {
                _selectedText = selectedText;
        }

}
