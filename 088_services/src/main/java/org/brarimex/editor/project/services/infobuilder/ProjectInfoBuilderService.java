/*
 * Builds a basic text summary of a project, optionally given an explicit home directory and
 * project name.
 */
package org.brarimex.editor.project.services.infobuilder;

import java.io.File;

import org.brarimex.editor.project.services.MlProject;

public interface ProjectInfoBuilderService {

  String getBasicProjectInfo(MlProject project);

  String getBasicProjectInfo(MlProject project, File projectHome, String projectName);
}
