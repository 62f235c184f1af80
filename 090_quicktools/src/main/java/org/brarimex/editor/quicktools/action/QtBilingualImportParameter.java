/*
 * Carries the bilingual file ids chosen in the grid and the import options to the action.
 * checkParameter rejects a null or empty id list and null options. The setters store the given
 * references, so later changes to the caller's list are seen here.
 */
package org.brarimex.editor.quicktools.action;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtBilingualImportParameter extends AbstractProgressActionParameter {

    private List<String> _bilingualFileIds;

    private QtBilingualImportOptions _bilingualImportOptions;

    public List<String> getBilingualFileIds() {
        return this._bilingualFileIds;
    }

    public QtBilingualImportOptions getBilingualImportOptions() {
        return this._bilingualImportOptions;
    }

    public void setBilingualFileIds(final List<String> bilingualFileIds) {
        this._bilingualFileIds = bilingualFileIds;
    }

    public void setBilingualImportOptions(
            final QtBilingualImportOptions options) {
        this._bilingualImportOptions = options;
    }

}
