/*
 * Chooses where translated txlf files go for source files, following the storing type: under the
 * project location in a target-locale txlf folder, beside the source with a "_" plus locale suffix
 * on the name, or in a locale-named folder beside the source. Both public methods pick a directory
 * and a XliffNameCreator, then let UniqueNameGenerator with XliffNameMatcher produce a unique name
 * there. The single-file method creates the path for one file; the bulk method returns a
 * source-to-txlf map.
 */
package org.brarimex.editor.project.commons;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.preferences.services.items.XliffStoringType;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.xliff.commons.operator.XliffNameCreator;
import org.brarimex.editor.xliff.commons.operator.XliffNameMatcher;

public class XliffPathCreator {

	/**
	 * For a project at P with target code "de", PROJECT_STRUCTURE joins P, "de" and "txlf" into
	 * the parent directory; the name comes from the source file name alone.
	 */
	public FileNameString generateXliffLocation(BlProject blProject, FileNameString sourceFile,
			XliffStoringType xliffStoringType) {
		UniqueNameGenerator uniqueNameGenerator = new UniqueNameGenerator();
		String targetLocaleCode = blProject.getTargetLanguage().getCode();
		XliffNameCreator creator;
		File xliffParentDir;
		// A null storing type throws NullPointerException here, since switching on a null enum
		// does so.
		switch (xliffStoringType) {
		case PROJECT_STRUCTURE:
			creator = new XliffNameCreator();
			xliffParentDir = new File(
					FilePathUtils.path(blProject.getMlProject().getLocation(), targetLocaleCode, "txlf")); //$NON-NLS-1$
			break;
		case LANGUAGE_SUFFIX:
			creator = new XliffNameCreator("_" + targetLocaleCode); //$NON-NLS-1$
			xliffParentDir = new File(FilePathUtils.provideParentDir(sourceFile.toString()));
			break;
		case LANGUAGE_FOLDERS:
			creator = new XliffNameCreator();
			// Unlike the other cases, this one creates the locale folder on disk if it is missing.
			xliffParentDir = new File(provideParentDir(targetLocaleCode, sourceFile));
			break;
		default:
			throw new IllegalArgumentException(xliffStoringType + " xliffStoring type isn't supported!"); //$NON-NLS-1$
		}
		String sourceFileName = FilenameUtils.getName(sourceFile.toString());
		String createdFileResult = uniqueNameGenerator.generatePath(xliffParentDir, sourceFileName,
				new XliffNameMatcher(), creator, false);
		return new FileNameString(createdFileResult);
	}

	/**
	 * Each call uses a fresh UniqueNameGenerator, shared across all files of that call.
	 */
	public Map<FileNameString, FileNameString> generateXliffLocations(BlProject blProject,
			Collection<FileNameString> sourceFileList, XliffStoringType xliffStoringType) {
		// This empty map is only filled by the else branch; the project-structure branch replaces
		// it.
		Map<FileNameString, FileNameString> xliffPaths = new HashMap<FileNameString, FileNameString>();
		UniqueNameGenerator uniqueNameGenerator = new UniqueNameGenerator();
		String targetLocaleCode = blProject.getTargetLanguage().getCode();
		if (xliffStoringType == XliffStoringType.PROJECT_STRUCTURE) {
			String projectLocation = blProject.getMlProject().getLocation();
			xliffPaths = generateXliffPathsForProjectStructure(projectLocation, sourceFileList, targetLocaleCode,
					uniqueNameGenerator);
		} else {
			// Any type other than PROJECT_STRUCTURE lands here, and a null type too, where it is
			// then handled as language folders instead of throwing as the single-file method does.
			xliffPaths = generatePathsNextToSource(sourceFileList, xliffPaths, targetLocaleCode, uniqueNameGenerator,
					xliffStoringType);
		}
		return xliffPaths;
	}

	private Map<FileNameString, FileNameString> generatePathsNextToSource(Collection<FileNameString> fileList,
			Map<FileNameString, FileNameString> xliffPaths, String targetLocaleCode,
			UniqueNameGenerator uniqueNameGenerator, XliffStoringType xliffLocation) {
		// Files are sent one at a time as a singleton list, so existing txlf files are listed
		// again in each file's own target directory.
		for (FileNameString file : fileList) {
			String xliffPath;
			XliffNameCreator creator;
			if (xliffLocation == XliffStoringType.LANGUAGE_SUFFIX) {
				xliffPath = FilePathUtils.provideParentDir(file.toString());
				creator = new XliffNameCreator("_" + targetLocaleCode); //$NON-NLS-1$
			} else {
				xliffPath = provideParentDir(targetLocaleCode, file);
				creator = new XliffNameCreator();
			}
			xliffPaths.putAll(createXliffPaths(Collections.singletonList(file), uniqueNameGenerator, xliffPath, creator));
		}
		return xliffPaths;
	}

	/**
	 * All files share one target directory, so they are passed in a single call and named against
	 * the same list of existing txlf files.
	 */
	private Map<FileNameString, FileNameString> generateXliffPathsForProjectStructure(String location,
			Collection<FileNameString> fileList, String targetLocaleCode, UniqueNameGenerator uniqueNameGenerator) {
		String xliffPath = FilePathUtils.path(location, targetLocaleCode, "txlf"); //$NON-NLS-1$
		return createXliffPaths(fileList, uniqueNameGenerator, xliffPath, new XliffNameCreator());
	}

	/**
	 * Joins the source's parent directory with the locale code, e.g. a source in /a/b with code
	 * "fr" gives a folder fr under /a/b, and creates it if absent; the mkdirs result is not
	 * checked.
	 */
	private String provideParentDir(String targetLocaleCode, FileNameString file) {
		String parentPath = FilePathUtils.provideParentDir(file.toString());
		String xliffDir = FilePathUtils.path(parentPath, targetLocaleCode);
		File xliffFileDir = new File(xliffDir);
		if (!xliffFileDir.exists()) {
			xliffFileDir.mkdirs();
		}
		return xliffDir;
	}

	/**
	 * Collects the txlf files FileUtils finds in the target directory and hands them to the
	 * generator with the source list, so the new names are chosen relative to those files.
	 */
	protected Map<FileNameString, FileNameString> createXliffPaths(Collection<FileNameString> fileList,
			UniqueNameGenerator uniqueNameGenerator, String xliffPath, XliffNameCreator creator) {
		List<FileNameString> existingXliffs = FileUtils.provideExistingFiles(xliffPath, "txlf"); //$NON-NLS-1$
		return uniqueNameGenerator.generateNames(existingXliffs, fileList, xliffPath, new XliffNameMatcher(), creator);
	}

}
