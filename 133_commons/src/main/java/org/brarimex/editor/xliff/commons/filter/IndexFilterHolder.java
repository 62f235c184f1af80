package org.brarimex.editor.xliff.commons.filter;

import org.brarimex.editor.index.services.IndexFilter;

/**
 * Named filter shown in the table filter menu. It takes no menu position, so it passes
 * MENU_INDEX_NOT_USED.
 */
public class IndexFilterHolder extends IndexItemHolder {

	private IndexFilter _filter;

	private String _filterName;	
	private String _title;

	/**
	 * The filter name is the key used by TableFilterConfiguration.addFilterHolder, so names must
	 * be unique there.
	 */
	public IndexFilterHolder(String filterName, String title, IndexFilter filter) {
	  super(MENU_INDEX_NOT_USED);
		
		setFilterName(filterName);
		setTitle(title);		
		setFilter(filter);
	}

	/**
	 * @return the filter
	 */
	public IndexFilter getFilter() {
		return _filter;
	}

	/**
	 * @return the filterName
	 */
	public String getFilterName() {
		return _filterName;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return _title;
	}

	/**
	 * @param filter
	 *          the filter to set
	 */
	private void setFilter(IndexFilter filter) {
		_filter = filter;
	}

	/**
	 * @param filterName
	 *          the filterName to set
	 */
	private void setFilterName(String filterName) {
		_filterName = filterName;
	}

	
	/**
	 * @param title
	 *          the title to set
	 */
	private void setTitle(String title) {
		_title = title;
	}
}
