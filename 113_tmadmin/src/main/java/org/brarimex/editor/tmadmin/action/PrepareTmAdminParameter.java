/*
 * Carries the request for opening a TM in TM admin as plain strings: the ml project id, target
 * locale code, TM id, location, name, type and ancestor type. The action parses the locale with
 * Locale.get and the ancestor type with ResourceAncestorsEnum.parse. It reads the TM id to find
 * the connection descriptor in the owning configuration item.
 */
package org.brarimex.editor.tmadmin.action;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PrepareTmAdminParameter extends AbstractProgressActionParameter {
	/**
	 * May be empty when the ancestor type is not PROJECT; the action then reads the default TM
	 * options instead of a project's own.
	 */
	private String _mlProjectId;
	/**
	 * This is target language
	 */
	private String _targetLocale;
	private String _tmId;
	private String _tmLocation;
	private String _tmName;
	private String _tmType;
	private String _tmAncestorType;

	public String getMlProjectId() {
		return _mlProjectId;
	}

	public String getTargetLocale() {
		return _targetLocale;
	}

	public String getTmAncestorType() {
		return _tmAncestorType;
	}

	public String getTmId() {
		return _tmId;
	}

	public String getTmLocation() {
		return _tmLocation;
	}

	public String getTmName() {
		return _tmName;
	}

	public String getTmType() {
		return _tmType;
	}

	public void setMlProjectId(String mlProjectId) {
		this._mlProjectId = mlProjectId;
	}

	public void setTargetLocale(String targetLanguage) {
		this._targetLocale = targetLanguage;
	}

	public void setTmAncestorType(String tmAncestorType) {
		this._tmAncestorType = tmAncestorType;
	}

	public void setTmId(String tmId) {
		this._tmId = tmId;
	}

	public void setTmLocation(String tmLocation) {
		this._tmLocation = tmLocation;
	}

	public void setTmName(String tmName) {
		this._tmName = tmName;
	}

	public void setTmType(String tmType) {
		this._tmType = tmType;
	}

}
