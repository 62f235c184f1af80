/*
 * Carries the outcome of SplitMergeRevisionCreator: a flag set true once revisions were added.
 */
package org.brarimex.editor.xliff.segment.revision;

public class SplitMergeRevisionResult {

    private boolean _revisionCreated;

    public boolean isRevisionCreated() {
        return _revisionCreated;
    }

    public void setRevisionCreated(final boolean revisionCreated) {
        _revisionCreated = revisionCreated;
    }

}
