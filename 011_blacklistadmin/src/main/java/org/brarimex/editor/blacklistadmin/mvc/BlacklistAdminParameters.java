package org.brarimex.editor.blacklistadmin.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.blacklistadmin.services.DateRange;

/**
 * Mutable holder for blacklist admin list requests. Fields stay at Java defaults (null, 0, false)
 * until set; nothing here checks that offset, length and page number agree or that sort values are
 * known.
 */
public class BlacklistAdminParameters extends AbstractWuiControllerParameter
{
	private String _blacklistId;
	/**
	 * Defaults to false when never set.
	 */
	private boolean _filterAction;
	/**
	 * Paging values carry no range checks here, so a negative or zero value passes through
	 * unchanged to whatever reads them.
	 */
	private int _length;
	private int _offset;
	private int _pageNum;
	/**
	 * Each filter field may be null, since no setter rejects null.
	 */
	private String _searchFilter;
	private String _sortByColumn;
	private String _sortOrder;
	/**
	 * The date range is held by reference, so later changes to the passed object show through the
	 * getter.
	 */
	private DateRange _termCreationDateRange;
	private String _termCreationUser;
	private DateRange _termModificationDateRange;
	private String _termModificationUser;
	private String _termText;

	/**
	 * @return the _blacklistId
	 */
	public String getBlacklistId()
	{
		return _blacklistId;
	}

	/**
	 * @return the _length
	 */
	public int getLength()
	{
		return _length;
	}

	/**
	 * @return the _offset
	 */
	public int getOffset()
	{
		return _offset;
	}

	/**
	 * @return the _pageNum
	 */
	public int getPageNum()
	{
		return _pageNum;
	}

	/**
	 * @return the _searchFilter
	 */
	public String getSearchFilter()
	{
		return _searchFilter;
	}

	/**
	 * @return the _sortByColumn
	 */
	public String getSortByColumn()
	{
		return _sortByColumn;
	}

	/**
	 * @return the _sortOrder
	 */
	public String getSortOrder()
	{
		return _sortOrder;
	}

	/**
	 * @return the _termCreationDateRange
	 */
	public DateRange getTermCreationDateRange()
	{
		return _termCreationDateRange;
	}

	/**
	 * @return the _termCreationUser
	 */
	public String getTermCreationUser()
	{
		return _termCreationUser;
	}

	/**
	 * @return the _termModificationDateRange
	 */
	public DateRange getTermModificationDateRange()
	{
		return _termModificationDateRange;
	}

	/**
	 * @return the _termModificationUser
	 */
	public String getTermModificationUser()
	{
		return _termModificationUser;
	}

	/**
	 * @return the _termText
	 */
	public String getTermText()
	{
		return _termText;
	}

	/**
	 * @return the _filterAction
	 */
	public boolean isFilterAction()
	{
		return _filterAction;
	}

	/**
	 * @param blacklistId
	 *            the _blacklistId to set
	 */
	public void setBlacklistId(String blacklistId)
	{
		_blacklistId = blacklistId;
	}

	/**
	 * @param filterAction
	 *            the _filterAction to set
	 */
	public void setFilterAction(boolean filterAction)
	{
		this._filterAction = filterAction;
	}

	/**
	 * @param length
	 *            the _length to set
	 */
	public void setLength(int length)
	{
		_length = length;
	}

	/**
	 * @param offset
	 *            the _offset to set
	 */
	public void setOffset(int offset)
	{
		_offset = offset;
	}

	/**
	 * @param pageNum
	 *            the _pageNum to set
	 */
	public void setPageNum(int pageNum)
	{
		_pageNum = pageNum;
	}

	/**
	 * @param searchFilter
	 *            the _searchFilter to set
	 */
	public void setSearchFilter(String searchFilter)
	{
		_searchFilter = searchFilter;
	}

	/**
	 * @param sortByColumn
	 *            the _sortByColumn to set
	 */
	public void setSortByColumn(String sortByColumn)
	{
		_sortByColumn = sortByColumn;
	}

	/**
	 * @param sortOrder
	 *            the _sortOrder to set
	 */
	public void setSortOrder(String sortOrder)
	{
		_sortOrder = sortOrder;
	}

	/**
	 * @param termCreationDateRange
	 *            the _termCreationDateRange to set
	 */
	public void setTermCreationDateRange(DateRange termCreationDateRange)
	{
		_termCreationDateRange = termCreationDateRange;
	}

	/**
	 * @param termCreationUser
	 *            the _termCreationUser to set
	 */
	public void setTermCreationUser(String termCreationUser)
	{
		_termCreationUser = termCreationUser;
	}

	/**
	 * @param termModificationDateRange
	 *            the _termModificationDateRange to set
	 */
	public void setTermModificationDateRange(DateRange termModificationDateRange)
	{
		_termModificationDateRange = termModificationDateRange;
	}

	/**
	 * @param termModificationUser
	 *            the _termModificationUser to set
	 */
	public void setTermModificationUser(String termModificationUser)
	{
		_termModificationUser = termModificationUser;
	}

	/**
	 * @param termText
	 *            the _termText to set
	 */
	public void setTermText(String termText)
	{
		_termText = termText;
	}
}
