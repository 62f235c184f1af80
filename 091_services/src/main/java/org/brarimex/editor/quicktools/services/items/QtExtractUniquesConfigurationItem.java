/*
 * Holds settings for extracting unique segments, including two numeric limits that their setters
 * keep in range. Every setter stores a value and raises the modified flag only when it differs
 * from the current one. The two int setters also silently ignore values outside their range. The
 * constructor passes each default through the setters, which raises the flag for the true and
 * numeric defaults, then clears it so a new item reports unmodified.
 */
package org.brarimex.editor.quicktools.services.items;

import org.brarimex.editor.project.services.QtApplicationConfigurationItem;

public class QtExtractUniquesConfigurationItem implements QtApplicationConfigurationItem {

    /**
     * Default segment count per new file; it has to exceed 1 to get past
     * setSegmentsNumberForNewTxlf.
     */
    private static final int NUMBER_OF_SEGMENTS_FOR_NEW_FILE = 250;

    /**
     * Default repetition threshold; it has to be at least 1 to get past setRepetitionsThreshold.
     */
    private static final int REPETITION_THRESHOLD = 1;
    private boolean _excludeContextTmMatches;
    private boolean _excludeExactTmMatches;
    private boolean _excludeLockedSegments;
    private boolean _modified;
    private boolean _oneUniquesFilePerTxlf;
    private boolean _placeUniquesFileNextToTxlf;
    private boolean _placeUniquesReportNextToTxlf;
    private int _repetitionsThreshold;
    private int _segmentsNumberForNewTxlf;

    public QtExtractUniquesConfigurationItem() {
        // The fields still hold false and 0 here, so setters given true, 250 or 1 see a change and
        // raise the flag, while those given false change nothing.
        setPlaceUniquesFileNextToTxlf(true);
        setPlaceUniquesReportNextToTxlf(true);
        setOneUniquesFilePerTxlf(true);
        setSegmentsNumberForNewTxlf(NUMBER_OF_SEGMENTS_FOR_NEW_FILE);
        setExcludeExactTmMatches(false);
        setExcludeContextTmMatches(false);
        setExcludeLockedSegments(false);
        setRepetitionsThreshold(REPETITION_THRESHOLD);
        // Must run after the setter calls to undo the flag they raised.
        setModified(false);
    }

    @Override
    public final void clearModified() {
        setModified(false);
    }

    public int getRepetitionsThreshold() {
        return _repetitionsThreshold;
    }

    public int getSegmentsNumberForNewTxlf() {
        return _segmentsNumberForNewTxlf;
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

    @Override
    public boolean isModified() {
        return _modified;
    }

    public boolean isOneUniquesFilePerTxlf() {
        return _oneUniquesFilePerTxlf;
    }

    public boolean isPlaceUniquesFileNextToTxlf() {
        return _placeUniquesFileNextToTxlf;
    }

    public boolean isPlaceUniquesReportNextToTxlf() {
        return _placeUniquesReportNextToTxlf;
    }

    public final void setExcludeContextTmMatches(boolean excludeContextTmMatches) {
        // Assigns before raising the flag; repeating the current value is a no-op.
        if (excludeContextTmMatches != _excludeContextTmMatches) {
            _excludeContextTmMatches = excludeContextTmMatches;

            setModified(true);
        }
    }

    public final void setExcludeExactTmMatches(boolean excludeExactTmMatches) {
        if (excludeExactTmMatches != _excludeExactTmMatches) {
            _excludeExactTmMatches = excludeExactTmMatches;

            setModified(true);
        }
    }

    public final void setExcludeLockedSegments(boolean excludeLockedSegments) {
        if (excludeLockedSegments != _excludeLockedSegments) {
            _excludeLockedSegments = excludeLockedSegments;

            setModified(true);
        }
    }

    public final void setModified(boolean modified) {
        _modified = modified;
    }

    public final void setOneUniquesFilePerTxlf(boolean oneUniquesFilePerTxlf) {
        if (oneUniquesFilePerTxlf != _oneUniquesFilePerTxlf) {
            _oneUniquesFilePerTxlf = oneUniquesFilePerTxlf;

            setModified(true);
        }
    }

    public final void setPlaceUniquesFileNextToTxlf(boolean placeUniquesFileNextToTxlf) {
        if (placeUniquesFileNextToTxlf != _placeUniquesFileNextToTxlf) {
            _placeUniquesFileNextToTxlf = placeUniquesFileNextToTxlf;

            setModified(true);
        }
    }

    public void setPlaceUniquesReportNextToTxlf(boolean placeUniquesReportNextToTxlf) {
        if (placeUniquesReportNextToTxlf != _placeUniquesReportNextToTxlf) {
            _placeUniquesReportNextToTxlf = placeUniquesReportNextToTxlf;

            setModified(true);
        }
    }

    public final void setRepetitionsThreshold(int repetitionsThreshold) {
        // Values of 0 or below are dropped without error: setRepetitionsThreshold(0) keeps the old
        // value and leaves the flag alone, while 3 is stored and raises the flag if it differs.
        if (repetitionsThreshold > 0) {
            if (repetitionsThreshold != _repetitionsThreshold) {
                _repetitionsThreshold = repetitionsThreshold;

                setModified(true);
            }
        }
    }

    public final void setSegmentsNumberForNewTxlf(int segmentsNumberForNewTxlf) {
        // Only counts of 2 or more are accepted; 1, 0 and negatives are ignored, so once
        // constructed the stored value is never below 2.
        if (segmentsNumberForNewTxlf > 1) {
            if (segmentsNumberForNewTxlf != _segmentsNumberForNewTxlf) {
                _segmentsNumberForNewTxlf = segmentsNumberForNewTxlf;

                setModified(true);
            }
        }
    }
}
