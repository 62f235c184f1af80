/*
 * Packs each BilingualWordFileInfo into an insertion-ordered map and asks for the file type. The
 * type is written only when the file is a SourceFileInfo.
 */
package org.brarimex.editor.wui.data.handlers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.brarimex.editor.quicktools.services.model.BilingualWordFileInfo;

public class QtBilingualImportWuiDataHandler extends QtAbstractWuiDataHandler<BilingualWordFileInfo> {

	@Override
	Map<String, Object> packFileData(BilingualWordFileInfo fileInfo) {
		Map<String, Object> fileData = new LinkedHashMap<>();
		boolean withType = true;
		packFileInfoData(fileData, fileInfo, withType);
		return fileData;
	}

}
