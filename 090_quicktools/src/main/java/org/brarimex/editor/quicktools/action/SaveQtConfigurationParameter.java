/*
 * Holds one options object per quick tool as a single WUI controller parameter, on top of the
 * fields inherited from AbstractWuiControllerParameter. Callers fill it through the setters, and
 * readers get each set back through the matching getter. Nothing here validates, copies or
 * defaults the values, so every getter returns exactly the reference last set, or null if its
 * setter was never called.
 */
package org.brarimex.editor.quicktools.action;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class SaveQtConfigurationParameter extends AbstractWuiControllerParameter {

    /**
     * The option fields are independent of one another. None is required, and a field that is left
     * unset stays null.
     */
    private QtAdvancedOptions _advancedOptions;

    private QtAnalyzeOptions _analysisOptions;

    private QtBilingualExportOptions _bilingualExportOptions;

    private QtBilingualImportOptions _bilingualImportOptions;

    private QtCleanupOptions _cleanupOptions;

    private QtExtractUniquesOptions _extractUniquesOptions;

    /**
     * The report options for extracting uniques are kept apart from the plain extract options in
     * _extractUniquesOptions, and each has its own getter and setter pair.
     */
    private QtExtractUniquesReportOptions _extractUniquesReportOptions;

    private QtPopulateUniquesOptions _populateUniquesOptions;

    private QtPseudoTranslateOptions _pseudoTranslateOptions;

    private QtSegmentChangesOptions _segmentChangesOptions;

    private QtTranscheckCardOptions _transcheckCardOptions;

    /**
     * Getters hand back the stored object itself, so any change a caller makes to a returned
     * options object is seen by every later reader of this parameter.
     */
    public QtAdvancedOptions getAdvancedOptions() {
        return _advancedOptions;
    }

    public QtAnalyzeOptions getAnalysisOptions() {
        return _analysisOptions;
    }

    public QtBilingualExportOptions getBilingualExportOptions() {
        return _bilingualExportOptions;
    }

    public QtBilingualImportOptions getBilingualImportOptions() {
        return _bilingualImportOptions;
    }

    public QtCleanupOptions getCleanupOptions() {
        return _cleanupOptions;
    }

    public QtExtractUniquesOptions getExtractUniquesOptions() {
        return _extractUniquesOptions;
    }

    public QtPopulateUniquesOptions getPopulateUniquesOptions() {
        return _populateUniquesOptions;
    }

    public QtPseudoTranslateOptions getPseudoTranslateOptions() {
        return _pseudoTranslateOptions;
    }

    public QtSegmentChangesOptions getSegmentChangesOptions() {
        return _segmentChangesOptions;
    }

    public QtTranscheckCardOptions getTranscheckCardOptions() {
        return _transcheckCardOptions;
    }

    public void setAdvancedOptions(QtAdvancedOptions advancedOptions) {
        _advancedOptions = advancedOptions;
    }

    /**
     * The argument name differs from the field name, but this setter writes _analysisOptions, the
     * same field that getAnalysisOptions reads.
     */
    public void setAnalysisOptions(QtAnalyzeOptions analyzeOptions) {
        _analysisOptions = analyzeOptions;
    }

    public void setBilingualExportOptions(QtBilingualExportOptions bilingualExportOptions) {
        _bilingualExportOptions = bilingualExportOptions;
    }

    public void setBilingualImportOptions(QtBilingualImportOptions bilingualImportOptions) {
        _bilingualImportOptions = bilingualImportOptions;
    }

    public void setCleanupOptions(QtCleanupOptions cleanupOptions) {
        _cleanupOptions = cleanupOptions;
    }

    public void setExtractUniquesOptions(QtExtractUniquesOptions extractUniquesOptions) {
        _extractUniquesOptions = extractUniquesOptions;
    }

    public void setPopulateUniquesOptions(QtPopulateUniquesOptions populateUniquesOptions) {
        _populateUniquesOptions = populateUniquesOptions;
    }

    public void setPseudoTranslateOptions(QtPseudoTranslateOptions pseudoTranslateOptions) {
        _pseudoTranslateOptions = pseudoTranslateOptions;
    }

    public void setSegmentChangesOptions(QtSegmentChangesOptions segmentChangesOptions) {
        _segmentChangesOptions = segmentChangesOptions;
    }

    public void setTranscheckCardOptions(QtTranscheckCardOptions transcheckCardOptions) {
        _transcheckCardOptions = transcheckCardOptions;
    }

    /**
     * This pair sits after the other setters but follows the same pattern: a plain store and
     * return of _extractUniquesReportOptions.
     */
    public QtExtractUniquesReportOptions getExtractUniquesReportOptions() {
        return _extractUniquesReportOptions;
    }

    public void setExtractUniquesReportOptions(QtExtractUniquesReportOptions extractUniquesReportOptions) {
        this._extractUniquesReportOptions = extractUniquesReportOptions;
    }

}
