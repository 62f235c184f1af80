/*
 * Mutable bean for one TmInfo entry: an id, a location, and primary, read-only and selected flags.
 * Every field starts at its Java default (null or false) and changes only through its setter.
 */
package org.brarimex.editor.project.services.model;

public class TmInfo {

    private String _id;

    private String _location;

    /**
     * Primary is kept apart from selected, and the two flags can be set independently.
     */
    private boolean _primary;

    private boolean _readOnly;

    private boolean _selected;

    public String getId() {
	return _id;
    }

    public String getLocation() {
	return _location;
    }

    public boolean isPrimary() {
	return _primary;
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

    public void setPrimary(boolean primary) {
	_primary = primary;
    }

    public void setReadOnly(boolean readOnly) {
	_readOnly = readOnly;
    }

    public void setSelected(boolean selected) {
	_selected = selected;
    }
}
