/*
 * Request data for OpenTmLocationController: the TM id and the target locale string, both null
 * until their setters are called.
 */
package org.brarimex.editor.project.desktop.openlocation;

public class OpenTmLocationParameter extends AbstractOpenLocationParameter {

	private String _entityId;
	private String _targetLocale;

	public String getEntityId() {
		return _entityId;
	}

	public String getTargetLocale() {
		return _targetLocale;
	}

	public void setEntityId(String entityId) {
		_entityId = entityId;
	}

	public void setTargetLocale(String targetLocale) {
		_targetLocale = targetLocale;
	}

}
