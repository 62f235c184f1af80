/*
 * Bundles the inputs for building or updating a project: the location, the Ml and Bl project data,
 * the analyze, pretranslate and machine-translation flags, optional per-file filter settings, and
 * a progress monitor. Every field except analyze is fixed at construction; setAnalyze can change
 * that flag after the object is built. Lists and maps are stored as given, not copied, so changes
 * a caller makes later show through the getters.
 */
package org.brarimex.editor.project.services.edit;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.project.services.FilterData;

public class PopulationData {

	/**
	 * Not final, unlike the other fields, so the analyze choice can be turned on or off after
	 * construction.
	 */
	private boolean _analyze;

	private final List<TempBlProjectData> _blProjectData;

	/**
	 * May be null, which the shorter constructor always passes.
	 */
	private final Map<FileNameString, FilterData> _choosenFilterSettings;

	private final TempMlProjectData _mlProjectData;

	private final ProcessMonitor _monitor;

	private final boolean _pretranslate;

	private final boolean _primaryMtOnNoMatchSegment;

	private final File _projectLocation;

	public PopulationData(final File projectLocation,
			final TempMlProjectData mlProjectData,
			final List<TempBlProjectData> blProjectData,
			final boolean analyze,
			final boolean pretranslate,
			final boolean primaryMtOnNoMatchSegment,
			final Map<FileNameString, FilterData> choosenFilterSettings,
			final ProcessMonitor monitor) {
		_mlProjectData = mlProjectData;
		_projectLocation = projectLocation;
		_blProjectData = blProjectData;
		_analyze = analyze;
		_pretranslate = pretranslate;
		_primaryMtOnNoMatchSegment = primaryMtOnNoMatchSegment;
		_monitor = monitor;
		_choosenFilterSettings = choosenFilterSettings;
	}

	/**
	 * Convenience form for callers without filter settings; getChoosenFilterSettings then returns
	 * null.
	 */
	public PopulationData(final File projectLocation,
			final TempMlProjectData mlProjectData,
			final List<TempBlProjectData> blProjectData,
			final boolean analyze,
			final boolean pretranslate,
			final boolean primaryMtOnNoMatchSegment,
			final ProcessMonitor monitor) {
		this(projectLocation, mlProjectData, blProjectData, analyze,
				pretranslate, primaryMtOnNoMatchSegment, null, monitor);
	}

	public List<TempBlProjectData> getBlProjectData() {
		return _blProjectData;
	}

	public Map<FileNameString, FilterData> getChoosenFilterSettings() {
		return _choosenFilterSettings;
	}

	public TempMlProjectData getMlProjectData() {
		return _mlProjectData;
	}

	public ProcessMonitor getMonitor() {
		return _monitor;
	}

	public File getProjectLocation() {
		return _projectLocation;
	}

	public boolean isAnalyze() {
		return _analyze;
	}

	public boolean isPretranslate() {
		return _pretranslate;
	}

	public boolean isPrimaryMtOnNoMatchSegment() {
		return _primaryMtOnNoMatchSegment;
	}

	public void setAnalyze(boolean analyze) {
		_analyze = analyze;
	}
}
