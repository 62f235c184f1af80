/*
 * Holds the settings for an extract-uniques run: six exclusion and placement flags and two counts.
 * Each sits behind a plain getter and setter with no validation, so a fresh instance has every
 * flag false and both counts zero until they are set.
 */
package org.brarimex.editor.quicktools.action;

public class QtExtractUniquesOptions {
    private boolean _excludeContextTmMatches;

    private boolean _excludeExactTmMatches;

    private boolean _excludeLockedSegments;

    private boolean _nextToTxlf;

    private boolean _oneUniquesPerTxlf;

    /**
     * A flag with the same name also lives in QtExtractUniquesReportOptions. The two are separate
     * fields, and nothing here keeps them in step.
     */
    private boolean _reportLocationNextToTxlf;

    /**
     * Any int is accepted, including zero and negative values, because the setter stores it
     * unchanged.
     */
    private int _repetitionsThreshold;

    private int _segmentsNumber;

    public int getRepetitionsThreshold() {
        return _repetitionsThreshold;
    }

    public int getSegmentsNumber() {
        return _segmentsNumber;
    }

    public boolean isExcludeContextTmMatches() {
        return _excludeContextTmMatches;
    }

    public boolean isExcludeExactTmMatches() {
        return _excludeExactTmMatches;
    }

    public boolean isExcludeLockedSegments() {
        return _excludeLockedSegments;
    }

    public boolean isNextToTxlf() {
        return _nextToTxlf;
    }

    public boolean isOneUniquesFilePerTxlf() {
        return _oneUniquesPerTxlf;
    }

    public boolean isReportLocationNextToTxlf() {
        return _reportLocationNextToTxlf;
    }

    public void setExcludeContextTmMatches(boolean excludeContextTmMatches) {
        _excludeContextTmMatches = excludeContextTmMatches;
    }

    public void setExcludeExactTmMatches(boolean excludeExactTmMatches) {
        _excludeExactTmMatches = excludeExactTmMatches;
    }

    public void setExcludeLockedSegments(boolean excludeLockedSegments) {
        _excludeLockedSegments = excludeLockedSegments;
    }

    public void setNextToTxlf(boolean nextToTxlf) {
        _nextToTxlf = nextToTxlf;
    }

    /**
     * The accessors say OneUniquesFilePerTxlf while the field is _oneUniquesPerTxlf, but both
     * refer to the same flag.
     */
    public void setOneUniquesFilePerTxlf(boolean oneUniquesPerTxlf) {
        _oneUniquesPerTxlf = oneUniquesPerTxlf;
    }

    public void setRepetitionsThreshold(int repetitionsThreshold) {
        _repetitionsThreshold = repetitionsThreshold;
    }

    public void setReportLocationNextToTxlf(boolean reportLocationNextToTxlf) {
        _reportLocationNextToTxlf = reportLocationNextToTxlf;
    }

    public void setSegmentsNumber(int segmentsNumber) {
        _segmentsNumber = segmentsNumber;
    }
}
