/*
 * Base for menu entries that carry a float menu position; -1, held in MENU_INDEX_NOT_USED, marks
 * an entry without a position.
 */
package org.brarimex.editor.xliff.commons.filter;

public abstract class IndexItemHolder {

	protected static float MENU_INDEX_NOT_USED = -1;

	private float _menuPositionIndex;

	protected IndexItemHolder(float menuPositionIndex) {
		_menuPositionIndex = menuPositionIndex;
	}

	/**
	 * @return the menuPositionIndex
	 */
	public float getMenuPositionIndex() {
		return _menuPositionIndex;
	}
}
