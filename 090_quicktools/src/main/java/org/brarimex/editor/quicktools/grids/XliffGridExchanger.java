/*
 * Declares a store of XliffFileInfo entries under generated IDs, with add and list calls, lookups
 * from an ID to a path or to its info, and removal by ID.
 */
package org.brarimex.editor.quicktools.grids;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.quicktools.services.model.XliffFileInfo;

public interface XliffGridExchanger {

	Map<String, XliffFileInfo> addXliffFiles(List<XliffFileInfo> fileInfos);

	Map<String, XliffFileInfo> getXliffFiles();

	FileNameString getXliffPathById(String id);

	List<String> removeXliffFiles(List<String> xliffFileIds);

	XliffFileInfo getFileInfo(String id);

}
