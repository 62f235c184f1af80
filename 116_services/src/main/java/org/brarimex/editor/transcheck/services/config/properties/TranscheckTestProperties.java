/*
 * Shared enabled and modified flags for the check option classes, whose setters raise the modified
 * flag on change.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public abstract class TranscheckTestProperties {

	private boolean _enabled;

	private boolean _modified;

	public boolean isEnabled() {
		return _enabled;
	}

	public boolean isModified() {
		return _modified;
	}

	public void setEnabled(boolean enabled) {
		if (enabled != _enabled) {
			_enabled = enabled;
			setModified(true);
		}
	}

	/**
	 * Assigns unconditionally, so passing false is how the flag is cleared.
	 */
	public void setModified(boolean modified) {
		_modified = modified;
	}

}
