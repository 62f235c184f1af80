/*
 * Mutable bean for one glossary entry: an id, a location, and read-only and selected flags. Each
 * field starts at its Java default (null or false) until a setter runs.
 */
package org.brarimex.editor.project.services.model;

public class GlossaryInfo {

	private String _id;

	private String _location;

	private boolean _readOnly;

	private boolean _selected;

	public String getId() {
		return _id;
	}

	public String getLocation() {
		return _location;
	}

	public boolean isReadOnly() {
		return _readOnly;
	}

	public boolean isSelected() {
		return _selected;
	}

	public void setId(String id) {
		_id = id;
	}

	public void setLocation(String location) {
		_location = location;
	}

	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
	}

	public void setSelected(boolean selected) {
		_selected = selected;
	}
}
