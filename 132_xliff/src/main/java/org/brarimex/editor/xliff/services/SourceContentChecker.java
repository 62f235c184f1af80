/*
 * Contract for checking a list of source files under a given configuration and returning info
 * records; NA is a text read from Messages by key.
 */
package org.brarimex.editor.xliff.services;

import java.io.File;
import java.util.List;

public interface SourceContentChecker {
	String NA = Messages.getString("SourceContentChecker.0");

	List<SourceContentCheckerInfo> checkContent(
			SourceContentCheckerConfig parameter, List<File> files) throws SourceContentCheckerException;
}
