/*
 * Builds candidate directory paths: it drops any extension from the original name, appends the
 * repetition number or backup suffix, and joins the result onto the base path. For example,
 * "photos.old" with repetition 2 under "/d" gives "/d/photos2".
 */
package org.brarimex.editor.name.creator;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.name.NameCreator;

public class DirNameCreator implements NameCreator {

	@Override
	public FileNameString backupCreate(FileNameString originalName, String basePath, String suffix) {

		checkParams(originalName, basePath);
		String baseName = FilenameUtils.getBaseName(originalName.toString());
		return createInternal(basePath, baseName, suffix);
	}

	@Override
	public FileNameString create(FileNameString originalName, String basePath, int repetitions) {

		checkParams(originalName, basePath);
		String baseName = FilenameUtils.getBaseName(originalName.toString());

		// A repetition of 0 or less adds nothing, so the first candidate is the plain base name.
		String index = repetitions > 0 ? Integer.toString(repetitions) : "";
		return createInternal(basePath, baseName, index);
	}

	/**
	 * Throws IllegalArgumentException, rather than returning null, when StringUtils.isEmpty
	 * reports either argument empty.
	 */
	private void checkParams(FileNameString originalName, String basePath) {

		if (StringUtils.isEmpty(originalName)) {
			throw new IllegalArgumentException("originalName cannot be null");
		}

		if (StringUtils.isEmpty(basePath)) {
			throw new IllegalArgumentException("basePath cannot be null");
		}
	}

	private FileNameString createInternal(String basePath, String baseName, String suffix) {

		return new FileNameString(FilenameUtils.concat(basePath, baseName + suffix));
	}
}
