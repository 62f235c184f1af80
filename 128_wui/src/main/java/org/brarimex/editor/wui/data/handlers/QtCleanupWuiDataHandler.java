/*
 * Packs each XmlFileInfo into an insertion-ordered map of common, size and locale fields. No file
 * type entry is added.
 */
package org.brarimex.editor.wui.data.handlers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.brarimex.editor.quicktools.services.model.XmlFileInfo;

public class QtCleanupWuiDataHandler extends QtAbstractWuiDataHandler<XmlFileInfo> {

	@Override
	Map<String, Object> packFileData(XmlFileInfo fileInfo) {
		Map<String, Object> fileData = new LinkedHashMap<>();
		boolean withType = false;
		packFileInfoData(fileData, fileInfo, withType);
		return fileData;
	}

}
