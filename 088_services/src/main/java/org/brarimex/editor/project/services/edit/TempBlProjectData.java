/*
 * Holds one Bl project's target locale plus its configuration items, which it inherits from
 * ItemContainer.
 */
package org.brarimex.editor.project.services.edit;

import org.brarimex.foundation.locale.Locale;

public class TempBlProjectData extends ItemContainer {

	private Locale _targetLanguage;

	public TempBlProjectData(Locale targetLanguage) {
		setTargetLanguage(targetLanguage);
	}

	public Locale getTargetLanguage() {
		return _targetLanguage;
	}

	/**
	 * Private, so the locale is fixed once the constructor sets it.
	 */
	private void setTargetLanguage(Locale targetLanguage) {
		_targetLanguage = targetLanguage;
	}

}
