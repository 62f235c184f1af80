/*
 * Carries the outcome of SourceRevisionCreator: a flag, false by default, set true once a source
 * revision was added.
 */
package org.brarimex.editor.xliff.segment.revision;

public class SourceRevisionResult {

    private boolean _sourceRevisionCreated;

    public boolean isSourceRevisionCreated() {
        return _sourceRevisionCreated;
    }

    public void setSourceRevisionCreated(final boolean sourceRevisionCreated) {
        _sourceRevisionCreated = sourceRevisionCreated;
    }

}
