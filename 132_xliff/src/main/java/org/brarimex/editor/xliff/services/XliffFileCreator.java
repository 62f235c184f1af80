/*
 * Contract for creating XLIFF documents from a creator configuration, returning one result per
 * file name key.
 */
package org.brarimex.editor.xliff.services;

import java.util.Map;

import org.brarimex.editor.commons.string.FileNameString;

public interface XliffFileCreator {

	Map<FileNameString, XliffCreatorResult> createXliffs(XliffCreatorConfiguration config);
}
