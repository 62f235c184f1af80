/*
 * One named color setting: a key value, a color string, an optional display text and the view it
 * belongs to. modifyDescriptor copies value, color and view from another descriptor, and records
 * whether any of them differed.
 */
package org.brarimex.editor.preferences.services.items;

import org.brarimex.editor.project.services.ConfigurationItemDescriptor;

public class ColorDescriptor implements ConfigurationItemDescriptor {

	private String _color;
	private String _displayValue;
	private boolean _modified;
	private String _value;
	private String _view;

	/**
	 * Leaves the display value null.
	 */
	public ColorDescriptor(String value, String color, String view) {
		_value = value;
		_color = color;
		_view = view;
	}

	public ColorDescriptor(String value, String color, String displayValue, String view) {
		_value = value;
		_color = color;
		_displayValue = displayValue;
		_view = view;
	}

	@Override
	public void clearModified() {
		setModified(false);
	}

	public String getColor() {
		return _color;
	}

	public String getDisplayValue() {
		return _displayValue;
	}

	public String getValue() {
		return _value;
	}

	public String getView() {
		return _view;
	}

	@Override
	public boolean isModified() {
		return _modified;
	}

	/**
	 * The display value is neither compared nor copied. The flag is overwritten, not combined: a
	 * call with no differences clears an earlier modified state. For example, one changed color
	 * followed by an identical update leaves isModified false.
	 */
	public void modifyDescriptor(ColorDescriptor colorDescriptor) {
		boolean modified = false;
		if (!_value.equals(colorDescriptor.getValue())) {
			setValue(colorDescriptor.getValue());
			modified = true;
		}
		if (!_color.equals(colorDescriptor.getColor())) {
			setColor(colorDescriptor.getColor());
			modified = true;
		}
		if (!_view.equals(colorDescriptor.getView())) {
			setView(colorDescriptor.getView());
			modified = true;
		}

		setModified(modified);
	}

	private void setColor(String color) {
		_color = color;
	}

	private void setModified(boolean modified) {
		_modified = modified;
	}

	private void setValue(String value) {
		_value = value;
	}

	private void setView(String view) {
		_view = view;
	}
}
