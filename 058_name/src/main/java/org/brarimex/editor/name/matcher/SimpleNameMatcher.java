/*
 * Keys names by their final path segment only, so full paths built by the creators and bare names
 * from a directory listing compare equal. A null name maps to null.
 */
package org.brarimex.editor.name.matcher;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.name.NameMatcher;

public class SimpleNameMatcher implements NameMatcher {

	@Override
	public FileNameString extractMatchContent(FileNameString name) {

		if (name == null) {
			return null;
		}

		return new FileNameString(FilenameUtils.getName(name.toString()));
	}
}
