/*
 * Data for one cursor endpoint in a request: mode and scope strings and a selection range, any of
 * which may be null; CursorPositionChecker rejects missing or unrecognised values.
 */
package org.brarimex.editor.xliff.mvc.updatesegment;

public class CursorPositionParams {

        private String _mode;
        private SelectionRangeParams _range;
        private String _scope;

        public String getMode() {
                return _mode;
        }

        public SelectionRangeParams getRange() {
                return _range;
        }

        public String getScope() {
                return _scope;
        }

        public void setMode(String mode) {
                _mode = mode;
        }

        public void setRange(SelectionRangeParams range) {
                _range = range;
        }

        public void setScope(String scope) {
                _scope = scope;
        }

}
