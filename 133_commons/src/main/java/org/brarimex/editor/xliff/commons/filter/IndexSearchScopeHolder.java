/*
 * Pairs one TableFilterSearchScope constant with its menu position; both are fixed at construction
 * and have no setters.
 */
package org.brarimex.editor.xliff.commons.filter;

public class IndexSearchScopeHolder extends IndexItemHolder {

	private TableFilterSearchScope _scope;

	public IndexSearchScopeHolder(TableFilterSearchScope scope, float menuPositionIndex) {
		super(menuPositionIndex);
		
		_scope = scope;
	}

	/**
	 * @return the scope
	 */
	public TableFilterSearchScope getScope() {
		return _scope;
	}

}
