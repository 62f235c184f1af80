/*
 * Declares a store of XLIFF file info under generated string IDs. Entries are added keyed by path,
 * listed, resolved from an ID to a path, and removed by ID.
 */
package org.brarimex.editor.quicktools.grids;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.quicktools.services.model.XliffFileInfoExtended;

public interface BilingualXliffGridExchanger {

	Map<String, XliffFileInfoExtended> addXliffFiles(
			Map<FileNameString, XliffFileInfoExtended> files);

	Map<String, XliffFileInfoExtended> getXliffFiles();

	FileNameString getXliffPathById(String id);

	List<String> removeXliffFiles(List<String> xliffFileIds);
}
