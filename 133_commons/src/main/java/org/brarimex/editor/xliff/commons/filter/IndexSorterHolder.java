/*
 * Bundles an IndexSorter with a name, a display title and a menu position, all set once in the
 * constructor. TableFilterConfiguration keys sorters by that name, not by the title.
 */
package org.brarimex.editor.xliff.commons.filter;

import org.brarimex.editor.index.services.IndexSorter;

public class IndexSorterHolder extends IndexItemHolder {

	private String _name;
	
	private IndexSorter _sorter;
	
	private String _title;

	public IndexSorterHolder(String name, String title, IndexSorter sorter, float menuPositionIndex) {
		super(menuPositionIndex);
		_sorter = sorter;
		_title = title;
		_name = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return _name;
	}
	/**
	 * @return the sorter
	 */
	public IndexSorter getSorter() {
		return _sorter;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return _title;
	}

}
