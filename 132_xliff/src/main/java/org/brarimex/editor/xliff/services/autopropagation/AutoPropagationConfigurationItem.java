/*
 * Holds the auto-propagation settings: a master switch, a scope switch across all files, and a
 * flag for each kind of segment or match. It also keeps a dirty flag. Each setter raises the flag
 * only when the stored value actually changes. Setting a value it already has leaves the flag as
 * it was. clearModified lowers the flag again.
 */
package org.brarimex.editor.xliff.services.autopropagation;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class AutoPropagationConfigurationItem implements ApplicationConfigurationItem {

	private boolean _autopropagatedMatches;

	private boolean _commitedSegments;
	private boolean _contextMatches;
	private boolean _editedSegments;
	/**
	 * These two field initializers give the master switch on and the all-files scope off. The
	 * constructor does not touch either one.
	 */
	private boolean _enabled = true;
	private boolean _enabledAcrossAllFiles = false;
	private boolean _fuzzyMatches;
	private boolean _hundredPercentMatches;
	private boolean _machineTranslatedSegments;

	/**
	 * Only a setter that really changes a value raises this flag. Nothing in this class lowers it
	 * except clearModified.
	 */
	private boolean _modified;
	private boolean _noMatches;

	/**
	 * Defaults are written to the fields directly, not through the setters, so the dirty flag
	 * stays false and a new item is clean. Going through the setters would mark it modified,
	 * because several defaults differ from Java's initial false.
	 */
	public AutoPropagationConfigurationItem() {
		_contextMatches = false;
		_hundredPercentMatches = true;
		_fuzzyMatches = true;
		_autopropagatedMatches = true;
		_editedSegments = false;
		_machineTranslatedSegments = true;
		_commitedSegments = false;
		_noMatches = true;
	}

	@Override
	public void clearModified() {
		setModified(false);
	}

	public boolean isAutopropagatedMatches() {
		return _autopropagatedMatches;
	}

	public boolean isCommitedSegments() {
		return _commitedSegments;
	}

	public boolean isContextMatches() {
		return _contextMatches;
	}

	public boolean isEditedSegments() {
		return _editedSegments;
	}

	public boolean isEnabled() {
		return _enabled;
	}

	public boolean isEnabledAcrossAllFiles() {
		return _enabledAcrossAllFiles;
	}

	public boolean isFuzzyMatches() {
		return _fuzzyMatches;
	}

	public boolean isHundredPercentMatches() {
		return _hundredPercentMatches;
	}

	public boolean isMachineTranslatedSegments() {
		return _machineTranslatedSegments;
	}

	@Override
	public boolean isModified() {
		return _modified;
	}

	public boolean isNoMatches() {
		return _noMatches;
	}

	public void setAutopropagatedMatches(boolean autopropagatedMatches) {
		// Comparing before assigning means a repeated call such as setAutopropagatedMatches(true)
		// on a new item leaves isModified false. Every other setter here follows the same pattern.
		if (autopropagatedMatches != _autopropagatedMatches) {
			_autopropagatedMatches = autopropagatedMatches;
			setModified(true);
		}
	}

	public void setCommitedSegments(boolean commitedSegments) {
		if (commitedSegments != _commitedSegments) {
			_commitedSegments = commitedSegments;
			setModified(true);
		}
	}

	public void setContextMatches(boolean contextMatches) {
		if (contextMatches != _contextMatches) {
			_contextMatches = contextMatches;
			setModified(true);
		}
	}

	public void setEditedSegments(boolean editedSegments) {
		if (editedSegments != _editedSegments) {
			_editedSegments = editedSegments;
			setModified(true);
		}
	}

	/**
	 * Turning the master switch off leaves every per-category flag unchanged. Those flags come
	 * back as they were when it is turned on again.
	 */
	public void setEnabled(boolean enabled) {
		if (enabled != _enabled) {
			_enabled = enabled;
			setModified(true);
		}
	}

	public void setEnabledAcrossAllFiles(boolean enabledAcrossAllFiles) {
		if (enabledAcrossAllFiles != _enabledAcrossAllFiles) {
			_enabledAcrossAllFiles = enabledAcrossAllFiles;
			setModified(true);
		}
	}

	public void setFuzzyMatches(boolean fuzzyMatches) {
		if (fuzzyMatches != _fuzzyMatches) {
			_fuzzyMatches = fuzzyMatches;
			setModified(true);
		}
	}

	public void setHundredPercentMatches(boolean hundredPercentMatches) {
		if (hundredPercentMatches != _hundredPercentMatches) {
			_hundredPercentMatches = hundredPercentMatches;
			setModified(true);
		}
	}

	public void setMachineTranslatedSegments(boolean machineTranslatedSegments) {
		if (machineTranslatedSegments != _machineTranslatedSegments) {
			_machineTranslatedSegments = machineTranslatedSegments;
			setModified(true);
		}
	}

	public void setNoMatches(boolean noMatches) {
		if (noMatches != _noMatches) {
			_noMatches = noMatches;
			setModified(true);
		}
	}

	/**
	 * This is private, so code outside the class can only raise the flag through a changing setter
	 * and lower it through clearModified.
	 */
	private void setModified(boolean modified) {
		_modified = modified;
	}
}
