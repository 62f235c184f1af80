/*
 * Holds the state of one opened TM. Its location, id, project, ancestor and language pair are
 * fixed at construction. The connector, current concordance query and shown TU count can be
 * changed later through setters. TmAdminService methods such as getTmSegments, removeTu and
 * updateShownSegments take it as input, and TmConnectorRegistryService stores it under a connector
 * id.
 */
package org.brarimex.editor.tmadmin.services;

import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmConcordanceQuery;

public class TmRegistryData {
	
	private final BlProject _blProject;
	
	private final ResourceAncestorsEnum _tmAncestor;
	
	private final Locale _sourceLanguage;
	
	private final Locale _targetLanguage;
	
	private final String _tmId;
	
	private final String _tmLocation;
	
	/**
	 * Unlike the final fields above, this can be replaced after construction through
	 * setTmConnector.
	 */
	private TmConnector _tmConnector;
	
	/**
	 * Also replaceable through setTmConcordanceQuery, so later readers see the latest query.
	 */
	private TmConcordanceQuery _tmConcordanceQuery;
	
	/**
	 * The constructor does not set this, so it starts at 0 until setShownTuCount is called.
	 */
	private long _shownTuCount;

	public TmRegistryData(String tmLocation, TmConcordanceQuery tmConcordanceQuery, TmConnector tmConnector,
			Locale sourceLanguage, Locale targetLanguage, String tmId, BlProject blProject, ResourceAncestorsEnum tmAncestor) {
		_tmLocation = tmLocation;
		_blProject = blProject;
		_sourceLanguage = sourceLanguage;
		_targetLanguage = targetLanguage;
		_tmId = tmId;
		_tmAncestor = tmAncestor;
		// The mutable fields are set through their setters, so any logic added to those setters
		// also runs at construction.
		setTmConnector(tmConnector);
		setTmConcordanceQuery(tmConcordanceQuery);
	}

	/**
	 * @return the blProject
	 */
	public BlProject getBlProject() {
		return _blProject;
	}

	/**
	 * @return the shownTuCount
	 */
	public long getShownTuCount() {
		return _shownTuCount;
	}

	/**
	 * @return the sourceLanguage
	 */
	public Locale getSourceLanguage() {
		return _sourceLanguage;
	}

	/**
	 * @return the targetLanguage
	 */
	public Locale getTargetLanguage() {
		return _targetLanguage;
	}

	/**
	 * @return the tmAncestor
	 */
	public ResourceAncestorsEnum getTmAncestor() {
		return _tmAncestor;
	}

	/**
	 * @return the tmConcordanceQuery
	 */
	public TmConcordanceQuery getTmConcordanceQuery() {
		return _tmConcordanceQuery;
	}

	/**
	 * @return the tmConnector
	 */
	public TmConnector getTmConnector() {
		return _tmConnector;
	}

	/**
	 * @return the tmId
	 */
	public String getTmId() {
		return _tmId;
	}

	/**
	 * @return the tmLocation
	 */
	public String getTmLocation() {
		return _tmLocation;
	}
	
	/**
	 * @param totalSegments the shownTuCount to set
	 */
	public void setShownTuCount(long totalSegments) {
		// Stores the count as given, with no range check; a negative value would be kept as is.
		_shownTuCount = totalSegments;
	}
	
	/**
	 * @param tmConcordanceQuery the tmConcordanceQuery to set
	 */
	public void setTmConcordanceQuery(TmConcordanceQuery tmConcordanceQuery) {
		_tmConcordanceQuery = tmConcordanceQuery;
	}

	/**
	 * @param tmConnector the tmConnector to set
	 */
	public void setTmConnector(TmConnector tmConnector) {
		_tmConnector = tmConnector;
	}
}
