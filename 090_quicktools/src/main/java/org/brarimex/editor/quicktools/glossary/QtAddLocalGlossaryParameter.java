/*
 * Carries the glossary directory path; QtAddLocalGlossaryAction requires and checks it only
 * outside the desktop context, where no dialog picks it.
 */
package org.brarimex.editor.quicktools.glossary;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtAddLocalGlossaryParameter extends AbstractProgressActionParameter {

	private String _glossaryPath;

	public String getGlossaryPath() {
		return _glossaryPath;
	}

	public void setGlossaryPath(String glossaryPath) {
		_glossaryPath = glossaryPath;
	}

}
