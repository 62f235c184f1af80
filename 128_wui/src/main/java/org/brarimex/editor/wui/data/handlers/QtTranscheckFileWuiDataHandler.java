package org.brarimex.editor.wui.data.handlers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.brarimex.editor.quicktools.services.model.XmlFileInfo;

/**
 * Packs XML file entries for Transcheck and includes the type column.
 */
public class QtTranscheckFileWuiDataHandler extends QtAbstractWuiDataHandler<XmlFileInfo> {

	@Override
	Map<String, Object> packFileData(XmlFileInfo fileInfo) {
		Map<String, Object> fileData = new LinkedHashMap<>();
		// True adds the file type column, e.g. "WF TXLF Document (*.txlf)", to each packed map.
		boolean withType = true;
		packFileInfoData(fileData, fileInfo, withType);
		return fileData;
	}

}
