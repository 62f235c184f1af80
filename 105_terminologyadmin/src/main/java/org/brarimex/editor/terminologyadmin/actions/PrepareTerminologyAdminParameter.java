/*
 * Carries the request data for opening a terminology as plain strings. The action parses the
 * target locale and the ancestor type itself and validates the location, type and project id in
 * checkParameter. The setters only store the values they receive.
 */
package org.brarimex.editor.terminologyadmin.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PrepareTerminologyAdminParameter
		extends AbstractProgressActionParameter
{
	private String _glossaryId;

	private String _mlProjectId;

	private String _targetLocale;

	private String _terminologyLocation;

	private String _terminologyName;

	private String _terminologyType;

	/**
	 * Holds the textual ancestor kind that the action turns into PROJECT, QUICKTOOLS or another
	 * ResourceAncestorsEnum value.
	 */
	private String _terminologyAncestorType;

	public String getGlossaryId()
	{
		return _glossaryId;
	}

	public String getMlProjectId()
	{
		return _mlProjectId;
	}

	public String getTargetLocale()
	{
		return _targetLocale;
	}

	public String getTerminologyAncestorType()
	{
		return _terminologyAncestorType;
	}

	public String getTerminologyLocation()
	{
		return _terminologyLocation;
	}

	public String getTerminologyName()
	{
		return _terminologyName;
	}

	public String getTerminologyType()
	{
		return _terminologyType;
	}

	public void setGlossaryId(String glossaryId)
	{
		_glossaryId = glossaryId;
	}

	public void setMlProjectId(String mlProjectId)
	{
		_mlProjectId = mlProjectId;
	}

	/**
	 * Stores a locale code string, which the action later converts with Locale.get and
	 * Locale.makeLocale.
	 */
	public void setTargetLocale(String targetLanguage)
	{
		_targetLocale = targetLanguage;
	}

	public void setTerminologyAncestorType(String terminologyAncestorType)
	{
		_terminologyAncestorType = terminologyAncestorType;
	}

	public void setTerminologyLocation(String terminologyLocation)
	{
		_terminologyLocation = terminologyLocation;
	}

	public void setTerminologyName(String terminologyName)
	{
		_terminologyName = terminologyName;
	}

	public void setTerminologyType(String terminologyType)
	{
		_terminologyType = terminologyType;
	}
}
