/*
 * Immutable pair of flags saying whether a first and a second analyzer iteration should run.
 * doBothIterations is true only when both flags are set.
 */
package org.brarimex.editor.project.analyzer;

public class AnalyzerIterationOrganizer {

    private final boolean _doFirstIteration;
    private final boolean _doSecondIteration;

    public AnalyzerIterationOrganizer(boolean doFirstIteration, boolean doSecondIteration) {
        this._doFirstIteration = doFirstIteration;
        this._doSecondIteration = doSecondIteration;
    }

    public boolean doBothIterations() {
        return doFirstIteration() && doSecondIteration();
    }

    public boolean doFirstIteration() {
        return this._doFirstIteration;
    }

    public boolean doSecondIteration() {
        return this._doSecondIteration;
    }
}
