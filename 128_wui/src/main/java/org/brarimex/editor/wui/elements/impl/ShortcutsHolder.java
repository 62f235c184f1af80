/*
 * Holds a shortcut configuration item and returns the shortcut map of that item's selected entry.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.Map;

import org.brarimex.editor.preferences.services.items.ShortcutKeysConfigurationItem;
import org.brarimex.editor.preferences.services.items.ShortcutKeysDescriptor;

public class ShortcutsHolder {
	private ShortcutKeysConfigurationItem _shortcutsItem;

	public ShortcutKeysConfigurationItem getShortcutsItem() {
		return _shortcutsItem;
	}

	/**
	 * Returns null when no item is set; otherwise it looks up the item's shortcuts by the selected
	 * entry's name, which also gives null if that name has no map.
	 */
	public Object getTransformedShortcuts() {
		if (getShortcutsItem() == null) {
			return null;
		}

		Map<String, Map<String, ShortcutKeysDescriptor>> itemShortcutsMap = getShortcutsItem().getShortcuts();
		return itemShortcutsMap.get(getShortcutsItem().getSelected().getName());
	}

	public void setShortcutsItem(ShortcutKeysConfigurationItem shortcuts) {
		_shortcutsItem = shortcuts;
	}
}
