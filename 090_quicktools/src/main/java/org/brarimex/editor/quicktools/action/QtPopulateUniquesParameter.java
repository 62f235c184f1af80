/*
 * Carries the inputs of a populate-uniques run on top of the progress action parameter base: two
 * lists of file ids, an options object, a report location and a report prefix. Each field is null
 * until its setter runs. No member validates or combines values, so whatever fills this object
 * decides which fields must be present before it is read.
 */
package org.brarimex.editor.quicktools.action;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtPopulateUniquesParameter extends AbstractProgressActionParameter {

    private List<String> _originalTxlfFileIds;

    private QtPopulateUniquesOptions _populateUniquesOptions;

    private String _populateUniquesReportLocation;

    private String _reportPrefix;

    private List<String> _uniquesFileIds;

    public List<String> getOriginalTxlfFileIds() {
        return _originalTxlfFileIds;
    }

    public QtPopulateUniquesOptions getPopulateUniquesOptions() {
        return _populateUniquesOptions;
    }

    public String getPopulateUniquesReportLocation() {
        return _populateUniquesReportLocation;
    }

    public String getReportPrefix() {
        return _reportPrefix;
    }

    public List<String> getUniquesFileIds() {
        return _uniquesFileIds;
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits to that list show through
     * getOriginalTxlfFileIds; setUniquesFileIds works the same way.
     */
    public void setOriginalTxlfFileIds(List<String> originalTxlfFileIds) {
        this._originalTxlfFileIds = originalTxlfFileIds;
    }

    public void setPopulateUniquesOptions(QtPopulateUniquesOptions populateUniquesOptions) {
        this._populateUniquesOptions = populateUniquesOptions;
    }

    public void setPopulateUniquesReportLocation(String populateUniquesReportLocation) {
        this._populateUniquesReportLocation = populateUniquesReportLocation;
    }

    public void setReportPrefix(String prefix) {
        this._reportPrefix = prefix;
    }

    public void setUniquesFileIds(List<String> uniquesFileIds) {
        this._uniquesFileIds = uniquesFileIds;
    }
}
