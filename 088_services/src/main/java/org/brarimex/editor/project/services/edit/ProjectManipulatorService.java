/*
 * Declares the project building operations: a basic Ml project from a base directory, name, source
 * locale and options; a Bl project per target locale beneath an Ml project; a full create and
 * populate run driven by PopulationData that returns a ProjectCreationResult; and an update of an
 * existing Ml project found by path. Each failure surfaces as ProjectManipulatorException.
 */
package org.brarimex.editor.project.services.edit;

import java.io.File;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.foundation.locale.Locale;

public interface ProjectManipulatorService {

	public static final String PROJECTS = "projects";

	public ProjectCreationResult createAndPopulateProject(PopulationData data)
			throws ProjectManipulatorException;

	public BlProject createBasicBlProject(MlProject mlProject,
			Locale targetLocale) throws ProjectManipulatorException;

	public MlProject createBasicMlProject(File baseProjectDir,
			String projectName, Locale sourceLocale,
			MlProjectOptionsType projectOptions)
			throws ProjectManipulatorException;

	File getDefaultProjectDir();

	/**
	 * Resolves a project's directory from a base directory and a project name.
	 */
	public File getProjectDir(File baseDir, String projectName);

	/**
	 * Takes its own monitor, separate from the one carried in data.
	 */
	public void updateMlProject(String path, PopulationData data,
			MlProjectOptionsType options, ProcessMonitor monitor)
			throws ProjectManipulatorException;

}
