/*
 * Carries the request for term removal: the terminology to remove from and an array of selected
 * terms, each reduced to its id. The action uses the array length both to reject an empty
 * selection and to size its progress monitor, and passes each id to the admin service.
 */
package org.brarimex.editor.terminologyadmin.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class RemoveTerminologyAdminTermParam
                extends AbstractProgressActionParameter {

    public static class SelectedTerminologyTerm {

        private String _termId;

        public String getTermId() {
            return _termId;
        }

        public void setTermId(String termId) {
            _termId = termId;
        }
    }

    private SelectedTerminologyTerm[] _selectedTerminologyTerms;
    private String _terminologyId;

    public SelectedTerminologyTerm[] getSelectedTerminologyTerms() {
        return _selectedTerminologyTerms;
    }

    public String getTerminologyId() {
        return _terminologyId;
    }

    public void
                    setSelectedTerminologyTerms(SelectedTerminologyTerm[] selectedTerminologyTerms) {
        _selectedTerminologyTerms = selectedTerminologyTerms;
    }

    public void setTerminologyId(String terminologyId) {
        _terminologyId = terminologyId;
    }
}
