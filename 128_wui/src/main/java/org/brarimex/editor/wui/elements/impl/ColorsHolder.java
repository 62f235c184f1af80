/*
 * Turns a colors configuration item into a list of three-string rows, each holding one color
 * descriptor's value, color and display value in that order.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.items.ColorDescriptor;
import org.brarimex.editor.preferences.services.items.ColorsConfigurationItem;

public class ColorsHolder {

	private ColorsConfigurationItem _colorsItem;

	public ColorsConfigurationItem getColorsItem() {
		return _colorsItem;
	}

	public Object getTransformedColors() {
		// With no item set the result is null, not an empty list.
		if (getColorsItem() == null) {
			return null;
		}
		List<List<String>> colors = new ArrayList<>();
		Map<String, ColorDescriptor> itemColors = getColorsItem().getColors();
		// Row order follows the iteration order of the map from getColors, and an empty map gives
		// an empty list.
		for (ColorDescriptor colorDescriptor : itemColors.values()) {
			List<String> color = new ArrayList<>();
			color.add(colorDescriptor.getValue());
			color.add(colorDescriptor.getColor());
			color.add(colorDescriptor.getDisplayValue());
			colors.add(color);
		}
		return colors;
	}

	public void setColorsItem(ColorsConfigurationItem colors) {
		_colorsItem = colors;
	}

}
