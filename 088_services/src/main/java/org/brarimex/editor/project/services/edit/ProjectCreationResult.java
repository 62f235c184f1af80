/*
 * Mutable holder for what project creation returns: the Ml project, the copied source file paths,
 * and the XLIFF creation outcome. Each getter returns null until its setter is called.
 */
package org.brarimex.editor.project.services.edit;

import java.util.List;

import org.brarimex.editor.project.services.MlProject;

public class ProjectCreationResult {

	/**
	 * Stored by reference; no copy is made.
	 */
	private List<String> _copiedSourceFilesPaths;

	private MlProject _mlProject;

	private XliffCreationResult _xliffCreationResult;

	public List<String> getCopiedSourceFilesPaths() {
		return _copiedSourceFilesPaths;
	}

	public MlProject getMlProject() {
		return _mlProject;
	}

	public XliffCreationResult getXliffCreationResult() {
		return _xliffCreationResult;
	}

	public void setCopiedSourceFilesPaths(List<String> copiedSourceFilesPaths) {
		_copiedSourceFilesPaths = copiedSourceFilesPaths;
	}

	public void setMlProject(MlProject mlProject) {
		_mlProject = mlProject;
	}

	public void setXliffCreationResult(XliffCreationResult xliffCreationResult) {
		_xliffCreationResult = xliffCreationResult;
	}
}
