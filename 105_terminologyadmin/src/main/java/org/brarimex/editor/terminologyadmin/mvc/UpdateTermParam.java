/*
 * Carries one cell update request: the terminology and term ids, the edited text, and integer
 * indexes that UpdateTermController maps onto navigation and scope constants. Accessors store and
 * return values unchanged, with no validation.
 */
package org.brarimex.editor.terminologyadmin.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class UpdateTermParam extends AbstractWuiControllerParameter {

    private String _editedCellContent;

    /**
     * Boxed, so it is null unless set; a JUMP uses it as the new active term ordinal.
     */
    private Integer _jumpFilterOrdinal;

    /**
     * Index into TerminologyAdminScope.sortedValues() for a JUMP; defaults to 0.
     */
    private int _jumpScope;

    /**
     * Index into TermNavigation.sortedValues(); defaults to 0.
     */
    private int _navigation;

    private String _termId;

    private String _terminologyId;

    public String getEditedCellContent() {
        return _editedCellContent;
    }

    public Integer getJumpFilterOrdinal() {
        return _jumpFilterOrdinal;
    }

    public int getJumpScope() {
        return _jumpScope;
    }

    public int getNavigation() {
        return _navigation;
    }

    public String getTermId() {
        return _termId;
    }

    public String getTerminologyId() {
        return _terminologyId;
    }

    public void setEditedCellContent(String editedCellContent) {
        _editedCellContent = editedCellContent;
    }

    public void setJumpFilterOrdinal(Integer jumpFilterOrdinal) {
        _jumpFilterOrdinal = jumpFilterOrdinal;
    }

    public void setJumpScope(int jumpScope) {
        _jumpScope = jumpScope;
    }

    public void setNavigation(int navigation) {
        _navigation = navigation;
    }

    public void setTermId(String termId) {
        _termId = termId;
    }

    public void setTerminologyId(String terminologyId) {
        _terminologyId = terminologyId;
    }
}
