/*
 * Holds the paging, sorting and filtering criteria for a terminology admin request in one mutable
 * bean. Paging is kept as offset, length and page number. Sorting is a column name and an order,
 * both as plain strings. Filters cover a free search text, term text, the creating and modifying
 * user, creation and modification date ranges, and a terminology id, plus a boolean filterAction
 * flag. Every getter returns its field as stored and every setter stores its argument with no
 * checks, so strings and date ranges stay null and ints stay 0 until they are set.
 */
package org.brarimex.editor.terminologyadmin.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.terminologyadmin.services.DateRange;

public class TerminologyAdminParameters extends AbstractWuiControllerParameter {
	/**
	 * Defaults to 0 until setLength is called; there is no range check here.
	 */
	private int _length;

	private boolean _filterAction;

	private int _offset;

	private int _pageNum;

	/**
	 * Stored as given, so a null or blank filter is passed on unchanged.
	 */
	private String _searchFilter;

	private String _sortByColumn;

	/**
	 * A free string; nothing here limits which sort orders are accepted.
	 */
	private String _sortOrder;

	/**
	 * Null unless set; the creation and modification ranges are separate fields and can be set
	 * independently.
	 */
	private DateRange _termCreationDateRange;

	private String _termCreationUser;

	private String _terminologyId;

	private DateRange _termModificationDateRange;

	private String _termModificationUser;

	private String _termText;

	public int getLength() {
		return _length;
	}

	public int getOffset() {
		return _offset;
	}

	public int getPageNum() {
		return _pageNum;
	}

	public String getSearchFilter() {
		return _searchFilter;
	}

	public String getSortByColumn() {
		return _sortByColumn;
	}

	public String getSortOrder() {
		return _sortOrder;
	}

	public DateRange getTermCreationDateRange() {
		return _termCreationDateRange;
	}

	public String getTermCreationUser() {
		return _termCreationUser;
	}

	public String getTerminologyId() {
		return _terminologyId;
	}

	public DateRange getTermModificationDateRange() {
		return _termModificationDateRange;
	}

	public String getTermModificationUser() {
		return _termModificationUser;
	}

	public String getTermText() {
		return _termText;
	}

	public boolean isFilterAction() {
		return _filterAction;
	}

	public void setFilterAction(boolean filterAction) {
		_filterAction = filterAction;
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

	public void setSearchFilter(String searchFilter) {
		_searchFilter = searchFilter;
	}

	public void setSortByColumn(String sortByColumn) {
		_sortByColumn = sortByColumn;
	}

	public void setSortOrder(String sortOrder) {
		_sortOrder = sortOrder;
	}

	public void setTermCreationDateRange(DateRange termCreationDateRange) {
		_termCreationDateRange = termCreationDateRange;
	}

	public void setTermCreationUser(String termCreationUser) {
		_termCreationUser = termCreationUser;
	}

	public void setTerminologyId(String terminologyId) {
		_terminologyId = terminologyId;
	}

	public void setTermModificationDateRange(DateRange termModificationDateRange) {
		_termModificationDateRange = termModificationDateRange;
	}

	public void setTermModificationUser(String termModificationUser) {
		_termModificationUser = termModificationUser;
	}

	public void setTermText(String termText) {
		_termText = termText;
	}

}
