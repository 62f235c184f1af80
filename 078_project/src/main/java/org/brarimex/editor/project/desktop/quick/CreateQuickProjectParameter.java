/*
 * Holds the quick-project request data: a source locale and a target locale list, which
 * CreateQuickProjectAction.checkParameter requires to be non-null, plus an array of file paths.
 * Each getter returns the stored reference itself, so the caller and this object share the same
 * list and array.
 */
package org.brarimex.editor.project.desktop.quick;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.foundation.locale.Locale;

public class CreateQuickProjectParameter extends AbstractProgressActionParameter {
	private String[] _filePaths;
	private Locale _sourceLocale;
	private List<Locale> _targetLocales;

	public String[] getFilePaths() {
		return _filePaths;
	}

	public Locale getSourceLocale() {
		return _sourceLocale;
	}

	public List<Locale> getTargetLocales() {
		return _targetLocales;
	}

	public void setFilePaths(String[] filePaths) {
		_filePaths = filePaths;
	}

	public void setSourceLocale(Locale sourceLocale) {
		_sourceLocale = sourceLocale;
	}

	public void setTargetLocales(List<Locale> targetLocales) {
		_targetLocales = targetLocales;
	}

}
