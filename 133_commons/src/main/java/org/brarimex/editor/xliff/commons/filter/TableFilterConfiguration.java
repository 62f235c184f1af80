package org.brarimex.editor.xliff.commons.filter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry of filters, sorters and search scopes, each keyed by name. The HashMaps are not
 * synchronized and keep no order.
 */
public class TableFilterConfiguration {

	private Map<String, IndexSearchScopeHolder> _filterSearchScopeMap;

	private Map<String, IndexFilterHolder> _indexFilterHoldersMap;

	private Map<String, IndexSorterHolder> _indexSorterHoldersMap;

	public TableFilterConfiguration() {
		setIndexFilterHoldersMap(new HashMap<String, IndexFilterHolder>());
		setIndexSorterHoldersMap(new HashMap<String, IndexSorterHolder>());
		setFilterSearchScopeMap(new HashMap<String, IndexSearchScopeHolder>());
	}

	/**
	 * Adds filter
	 * 
	 * @param indexFilterHolder
	 * @return
	 */
	public IndexFilterHolder addFilterHolder(IndexFilterHolder indexFilterHolder) {
		// A holder with the same name replaces the old one, and put returns the replaced holder or
		// null.
		return getIndexFilterHoldersMap().put(indexFilterHolder.getFilterName(), indexFilterHolder);
	}

	/**
	 * Adds filter's search scope
	 * 
	 * @param scopeHolder
	 * @return
	 */

	public IndexSearchScopeHolder addFilterSearchScope(IndexSearchScopeHolder scopeHolder) {
		// Keyed by enum constant name, such as "SOURCE", not by title. So removeFilterSearchScope
		// needs that name.
		return getFilterSearchScopeMap().put(scopeHolder.getScope().name(), scopeHolder);
	}

	/**
	 * Adds filter's sorter
	 * 
	 * @param indexSorterHolder
	 * @return
	 */
	public IndexSorterHolder addSorterHolder(IndexSorterHolder indexSorterHolder) {
		// A duplicate name replaces the existing sorter, and the previous one is returned.
		return getIndexSorterHoldersMap().put(indexSorterHolder.getName(), indexSorterHolder);
	}

	/**
	 * Returns unmodifiable filter holders map
	 * 
	 * @return
	 */
	public Map<String, IndexFilterHolder> getFilterHolders() {
		// This is a read-only view of the live map, so later additions and removals show through
		// it.
		return Collections.unmodifiableMap(getIndexFilterHoldersMap());
	}

	/**
	 * Returns unmodifiable scope holders map
	 * 
	 * @return
	 */
	public Map<String, IndexSearchScopeHolder> getScopeHolders() {
		return Collections.unmodifiableMap(getFilterSearchScopeMap());
	}

	/**
	 * Returns unmodifiable sorter holders map
	 * 
	 * @return
	 */
	public Map<String, IndexSorterHolder> getSorterHolders() {
		return Collections.unmodifiableMap(getIndexSorterHoldersMap());
	}

	/**
	 * removes filter from collection by name of filter
	 * 
	 * @param filterName
	 * @return
	 */
	public IndexFilterHolder removeFilterHolder(String filterName) {
		return getIndexFilterHoldersMap().remove(filterName);
	}

	/**
	 * removes filter search scope from collection by name of scope
	 * 
	 * @param scopeName
	 * @return
	 */
	public IndexSearchScopeHolder removeFilterSearchScope(String scopeName) {
		return getFilterSearchScopeMap().remove(scopeName);
	}

	/**
	 * Removes filter sorter from collection by name of sorter
	 * 
	 * @param sorterName
	 * @return
	 */
	public IndexSorterHolder removeSorterHolder(String sorterName) {
		// The key is the sorter's name, not its title. Returns null if no sorter has that name.
		return getIndexSorterHoldersMap().remove(sorterName);
	}

	/**
	 * @return the filterSearchScopeMap
	 */
	private Map<String, IndexSearchScopeHolder> getFilterSearchScopeMap() {
		return _filterSearchScopeMap;
	}

	/**
	 * @return the indexFilterHoldersMap
	 */
	private Map<String, IndexFilterHolder> getIndexFilterHoldersMap() {
		return _indexFilterHoldersMap;
	}

	/**
	 * @return the indexSorterHoldersMap
	 */
	private Map<String, IndexSorterHolder> getIndexSorterHoldersMap() {
		return _indexSorterHoldersMap;
	}

	/**
	 * @param filterSearchScopeMap
	 *          the filterSearchScopeMap to set
	 */
	private void setFilterSearchScopeMap(Map<String, IndexSearchScopeHolder> filterSearchScopeMap) {
		_filterSearchScopeMap = filterSearchScopeMap;
	}

	/**
	 * @param indexFilterHoldersMap
	 *          the indexFilterHoldersMap to set
	 */
	private void setIndexFilterHoldersMap(Map<String, IndexFilterHolder> indexFilterHoldersMap) {
		_indexFilterHoldersMap = indexFilterHoldersMap;
	}

	/**
	 * @param indexSorterHoldersMap
	 *          the indexSorterHoldersMap to set
	 */
	private void setIndexSorterHoldersMap(Map<String, IndexSorterHolder> indexSorterHoldersMap) {
		_indexSorterHoldersMap = indexSorterHoldersMap;
	}
}
