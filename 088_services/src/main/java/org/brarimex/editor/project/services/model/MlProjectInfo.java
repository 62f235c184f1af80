/*
 * Names a project and holds a list of BlProjectInfo entries, each with its own locale pair and
 * XLIFF files. The list is stored as passed, not copied.
 */
package org.brarimex.editor.project.services.model;

import java.util.List;

public class MlProjectInfo {
    private final String _projectName;

    private final List<BlProjectInfo> _blProjectInfos;

    public MlProjectInfo(String projectName, List<BlProjectInfo> blProjectInfos) {
	_projectName = projectName;
	_blProjectInfos = blProjectInfos;
    }

    public List<BlProjectInfo> getBlProjectInfos() {
	return _blProjectInfos;
    }

    public String getProjectName() {
	return _projectName;
    }

}
