/*
 * Turns each given file into a reference file entry (absolute path, name, file or directory type,
 * expanded, shared icon key) and adds it to a reference files configuration item, in list order.
 */
package org.brarimex.editor.project.commons;

import java.io.File;
import java.util.List;

import org.brarimex.editor.project.services.configuration.FileType;
import org.brarimex.editor.project.services.configuration.ProjectReferenceFile;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;

public class ReferenceFilesProjectDataHelper {

	private static final String ICON_REFERENCE_FILES = "referenceFilesMark"; //$NON-NLS-1$

	/**
	 * Only static helpers are meant here; any construction, including by reflection, fails with
	 * IllegalStateException.
	 */
	private ReferenceFilesProjectDataHelper() {
		throw new IllegalStateException("Utility class"); //$NON-NLS-1$
	}

	public static void addReferenceFilesToItem(ReferenceFilesProjectConfigurationItem refItem, List<File> refFiles) {
		// A null list adds nothing and leaves the item unchanged.
		if (refFiles != null) {
			for (File refFile : refFiles) {
				ProjectReferenceFile projectReferenceFile = createProjectReferenceFile(refFile);
				refItem.addReferenceFile(projectReferenceFile);
			}
		}
	}

	private static ProjectReferenceFile createProjectReferenceFile(File refFile) {
		ProjectReferenceFile referenceFile = new ProjectReferenceFile();
		referenceFile.setPath(refFile.getAbsolutePath());
		referenceFile.setName(refFile.getName());
		// Paths that do not exist also get FILE, because File.isDirectory returns false for them.
		referenceFile.setType(refFile.isDirectory() ? FileType.DIR : FileType.FILE);
		referenceFile.setExpanded(true);
		referenceFile.setIcon(ICON_REFERENCE_FILES);

		return referenceFile;
	}

}
