/*
 * Holds the pseudo-translate settings: four boolean options, a source and a target locale, and a
 * modified flag. Each setter compares the incoming value with the current one. Only on a real
 * change does it raise the modified flag and store the value, so setting the same value twice
 * leaves the item clean. clearModified resets only the flag and keeps the values, so a caller can
 * read isModified, persist the settings, then clear it.
 */
package org.brarimex.editor.quicktools.services.items;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;
import org.brarimex.foundation.locale.Locale;

public class QtPseudoTranslateConfigurationItem implements ApplicationConfigurationItem {
	private boolean _addPseudoSuffix;
	private boolean _chooseOtherLocation;
	private boolean _createPseudotranslatedFile = false;
	private boolean _forcePseudoTranslate;
	private boolean _modified;
	private Locale _sourceLocale;
	private Locale _targetLocale;

	{
		// These are plain field assignments rather than setter calls, so a fresh item starts with
		// every option false and isModified false.
		_addPseudoSuffix = false;
		_chooseOtherLocation = false;
		_forcePseudoTranslate = false;
	}

	@Override
	public void clearModified() {
		setModified(false);
	}

	public Locale getSourceLocale() {
		return _sourceLocale;
	}

	public Locale getTargetLocale() {
		return _targetLocale;
	}

	public boolean isAddPseudoSuffix() {
		return _addPseudoSuffix;
	}

	public boolean isChooseOtherLocation() {
		return _chooseOtherLocation;
	}

	public boolean isCreatePseudotranslatedFile() {
		return _createPseudotranslatedFile;
	}

	public boolean isForcePseudoTranslate() {
		return _forcePseudoTranslate;
	}

	@Override
	public boolean isModified() {
		return _modified;
	}

	public void setAddPseudoSuffix(final boolean addPseudoSuffix) {
		if (isAddPseudoSuffix() != addPseudoSuffix) {
			setModified(true);
			_addPseudoSuffix = addPseudoSuffix;
		}
	}

	public void setChooseOtherLocation(final boolean chooseOtherLocation) {
		if (isChooseOtherLocation() != chooseOtherLocation) {
			setModified(true);
			_chooseOtherLocation = chooseOtherLocation;
		}
	}

	public void setCreatePseudotranslatedFile(final boolean createPseudotranslatedFile) {
		if (isCreatePseudotranslatedFile() != createPseudotranslatedFile) {
			setModified(true);
			_createPseudotranslatedFile = createPseudotranslatedFile;
		}
	}

	public void setForcePseudoTranslate(final boolean forcePseudoTranslate) {
		if (isForcePseudoTranslate() != forcePseudoTranslate) {
			setModified(true);
			_forcePseudoTranslate = forcePseudoTranslate;
		}
	}

	/**
	 * This is public, so callers can mark the item dirty or clean directly without changing any
	 * value.
	 */
	public void setModified(final boolean modified) {
		_modified = modified;
	}

	public void setSourceLocale(final Locale sourceLocale) {
		// This is a null-aware change test. Null to null is no change, and null to a locale is a
		// change. From a non-null locale the decision rests on Locale.equals, so moving to null
		// counts as a change whenever equals returns false for null.
		if (getSourceLocale() == null && sourceLocale != null
				|| getSourceLocale() != null && !getSourceLocale().equals(sourceLocale)) {
			setModified(true);
			_sourceLocale = sourceLocale;
		}
	}

	public void setTargetLocale(final Locale targetLocale) {
		// This is the same null-aware comparison as for the source locale, applied to the target
		// locale.
		if (getTargetLocale() == null && targetLocale != null
				|| getTargetLocale() != null && !getTargetLocale().equals(targetLocale)) {
			setModified(true);
			_targetLocale = targetLocale;
		}
	}
}
