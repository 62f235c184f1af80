/*
 * Builds a plain-text project summary for the desktop. getBasicProjectInfo fetches six kinds of
 * info from the bound ProjectInfoPreparator and appends them to one StringBuilder in a fixed
 * order: source, reference, XLIFF, glossary, TM and blacklist. The preparator field is bound and
 * unbound through addProjectInfoPreparator and removeProjectInfoPreparator, behind synchronized
 * accessors.
 */
package org.brarimex.editor.project.info.services.impl;

import java.io.File;

import org.brarimex.editor.project.info.builder.commons.ProjectInfoBuilderCommons;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectInfoPreparator;
import org.brarimex.editor.project.services.infobuilder.ProjectInfoBuilderService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopProjectInfoBuilder extends ProjectInfoBuilderCommons implements ProjectInfoBuilderService {

	private static final Logger LOG = LoggerFactory.getLogger(DesktopProjectInfoBuilder.class);

	private ProjectInfoPreparator _projectInfoPreparator;

	@Override
	public String getBasicProjectInfo(MlProject mlProject) {
		StringBuilder builder = new StringBuilder();

		if (mlProject != null) {
			// Any exception, including one from an unbound null preparator, stops the remaining
			// appends and is logged. Whatever text was already appended is still returned.
			try {
				appendSourceFilesInfo(getProjectInfoPreparator().provideSourceFilesInfo(mlProject), builder);
				appendReferenceFilesInfo(getProjectInfoPreparator().provideReferenceFilesInfo(mlProject), builder);
				appendXliffFilesInfo(getProjectInfoPreparator().provideMlProjectInfo(mlProject), builder);
				appendGlossariesInfo(getProjectInfoPreparator().provideGlossaryInfo(mlProject), builder);
				appendTmsInfo(getProjectInfoPreparator().provideTmsInfo(mlProject), builder);
				appendBlacklistsInfo(getProjectInfoPreparator().provideBlacklistInfo(mlProject), builder);
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
			}
		} else {
			// A null project yields an empty string.
			LOG.error("Provided mlProject is null. Can not create log info.");
		}

		return builder.toString();
	}

	@Override
	public String getBasicProjectInfo(MlProject mlProject, File glpFile, String userRole) {
		// The variant taking a GLP file and user role always throws on the desktop.
		throw new UnsupportedOperationException("Not supported for desktop");
	}

	private synchronized ProjectInfoPreparator getProjectInfoPreparator() {
		return _projectInfoPreparator;
	}

	private synchronized void setProjectInfoPreparator(ProjectInfoPreparator service) {
		_projectInfoPreparator = service;
	}

	protected void addProjectInfoPreparator(ProjectInfoPreparator service) {
		setProjectInfoPreparator(service);
	}

	/**
	 * The field is cleared only when the removed service equals the current one, so a late removal
	 * of a replaced service keeps the newer binding.
	 */
	protected void removeProjectInfoPreparator(ProjectInfoPreparator service) {
		if (service.equals(getProjectInfoPreparator())) {
			setProjectInfoPreparator(null);
		}
	}
}
