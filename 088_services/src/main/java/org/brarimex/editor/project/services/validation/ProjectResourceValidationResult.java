/*
 * Holds six string lists, one per resource kind, naming the resources found invalid; each list
 * starts empty and is filled through its getter.
 */
package org.brarimex.editor.project.services.validation;

import java.util.ArrayList;
import java.util.List;

public class ProjectResourceValidationResult {
	private final List<String> _invalidBlacklists;

	private final List<String> _invalidGlossaries;

	private final List<String> _invalidReferenceFiles;

	private final List<String> _invalidSourceFiles;

	private final List<String> _invalidTms;

	private final List<String> _invalidXliffs;

	/**
	 * The constructor creates every list and all fields are final, so getters never return null;
	 * an empty list means nothing invalid was recorded for that kind.
	 */
	public ProjectResourceValidationResult() {
		_invalidXliffs = new ArrayList<String>();
		_invalidTms = new ArrayList<String>();
		_invalidGlossaries = new ArrayList<String>();
		_invalidReferenceFiles = new ArrayList<String>();
		_invalidSourceFiles = new ArrayList<String>();
		_invalidBlacklists = new ArrayList<String>();
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this result.
	 */
	public List<String> getInvalidBlacklists() {
		return _invalidBlacklists;
	}

	public List<String> getInvalidGlossaries() {
		return _invalidGlossaries;
	}

	public List<String> getInvalidReferenceFiles() {
		return _invalidReferenceFiles;
	}

	public List<String> getInvalidSourceFiles() {
		return _invalidSourceFiles;
	}

	public List<String> getInvalidTms() {
		return _invalidTms;
	}

	public List<String> getInvalidXliffs() {
		return _invalidXliffs;
	}

}
