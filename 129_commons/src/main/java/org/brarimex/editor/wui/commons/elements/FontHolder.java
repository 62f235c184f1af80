/*
 * Keeps one optional font per labelled column, in the order the labels were given. getFonts
 * returns the fonts in that same order, and getState maps each label to its font name and size, or
 * to an empty map when the column has no font. updateFonts takes fonts by position and reports
 * whether any column changed.
 */
package org.brarimex.editor.wui.commons.elements;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.wui.services.WuiException;

public class FontHolder {

	public static final String LABEL_FONT_OTHER_COLUMNS = "otherColumns";

	public static final String LABEL_FONT_SOURCE = "source";

	public static final String LABEL_FONT_TARGET = "target";

	public static final String VIEW_FONT_DEFINITION = "fontDefinition";
	protected static final String FONT_NAME = "fontName";
	protected static final String FONT_SIZE = "fontSize";
	private Item[] _items;

	/**
	 * A null array is rejected, but zero labels are allowed and give empty font and state results.
	 */
	public FontHolder(String... columnIds) throws WuiException {

		super();
		if (columnIds == null) {
			throw new WuiException("Null argument", false);
		}

		int count = columnIds.length;
		Item[] items = new Item[count];
		for (int i = 0; i < count; i++) {
			items[i] = new Item();
			items[i].label = columnIds[i];
		}
		setItems(items);
	}

	public FontDescriptor[] getFonts() {

		int count = getItems().length;
		FontDescriptor[] result = new FontDescriptor[count];
		for (int i = 0; i < count; i++) {
			result[i] = getItems()[i].fontDescriptor;
		}

		return result;
	}

	public Map<String, Object> getState() {

		int count = getItems().length;
		Map<String, Object> result = new HashMap<String, Object>(count);

		for (int i = 0; i < count; i++) {
			Map<String, Object> map = new HashMap<String, Object>(2);
			FontDescriptor fontDescriptor = getItems()[i].fontDescriptor;
			if (fontDescriptor != null) {
				map.put(FONT_NAME, fontDescriptor.getFont());
				map.put(FONT_SIZE, fontDescriptor.getSize());
			}
			// Duplicate labels share one key, so the later column's map overwrites the earlier
			// one.
			result.put(getItems()[i].label, map);
		}

		return result;
	}

	public boolean updateFonts(FontDescriptor... fonts) throws WuiException {

		int count = getItems().length;
		// Fonts must match the columns one to one; for three columns, passing two fonts throws
		// instead of updating part of them.
		if (fonts == null || fonts.length != count) {
			throw new WuiException("updated fonts count differs from initialized fonts count", false);
		}

		boolean result = false;

		for (int i = 0; i < count; i++) {
			// The non-short-circuit |= runs updateFont for every column even after an earlier one
			// changed.
			result |= updateFont(fonts[i], getItems()[i]);
		}

		return result;
	}

	private Item[] getItems() {

		return _items;
	}

	private void setItems(Item[] items) {

		_items = items;
	}

	private boolean updateFont(FontDescriptor newFont, Item item) {

		boolean changed = false;

		if (newFont != null) {
			// A change is a missing old font or a different name or size; the new font is copied,
			// so later changes to the caller's descriptor don't reach the holder.
			if (item.fontDescriptor == null || !item.fontDescriptor.getFont().equals(newFont.getFont()) || item.fontDescriptor.getSize() != newFont.getSize()) {
				changed = true;
				item.fontDescriptor = new FontDescriptor(newFont);
			}
		} else if (item.fontDescriptor != null) {
			changed = true;
			item.fontDescriptor = null;
		}

		return changed;
	}

	private class Item {

		FontDescriptor fontDescriptor;

		String label;
	}
}
