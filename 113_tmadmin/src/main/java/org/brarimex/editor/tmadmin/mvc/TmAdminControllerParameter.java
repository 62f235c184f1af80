/*
 * Carries a page request for TmAdminController: the TM id, an offset and a length, the sort field
 * as an index into TmField's constants, and the sort direction. The offset sets display numbering,
 * so offset 0 shows the first segment as 1.
 */
package org.brarimex.editor.tmadmin.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class TmAdminControllerParameter extends AbstractWuiControllerParameter {
    /**
     * Defaults to true, so a request that never sets it sorts ascending.
     */
    private boolean _ascendingSort = true;

    private int _length;

    private int _offset;

    private int _pageNum;

    private int _sortFieldId;

    private String _tmId;

    public int getLength() {
        return _length;
    }

    public int getOffset() {
        return _offset;
    }

    public int getPageNum() {
        return _pageNum;
    }

    public int getSortFieldId() {
        return _sortFieldId;
    }

    public String getTmId() {
        return _tmId;
    }

    public boolean isAscendingSort() {
        return _ascendingSort;
    }

    public void setAscendingSort(boolean ascendingSort) {
        _ascendingSort = ascendingSort;
    }

    public void setLength(int length) {
        _length = length;
    }

    public void setOffset(int offset) {
        _offset = offset;
    }

    public void setPageNum(int pageNum) {
        _pageNum = pageNum;
    }

    public void setSortFieldId(int sortFieldId) {
        _sortFieldId = sortFieldId;
    }

    public void setTmId(String tmId) {
        _tmId = tmId;
    }
}
