/*
 * Packs any FileInfo into an insertion-ordered map and requests the file type. Type and size are
 * filled in only for a SourceFileInfo.
 */
package org.brarimex.editor.wui.data.handlers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.brarimex.editor.quicktools.services.model.FileInfo;

public class QtPseudotranslateWuiDataHandler extends QtAbstractWuiDataHandler<FileInfo> {

   @Override
   Map<String, Object> packFileData(FileInfo fileInfo) {
      Map<String, Object> fileData = new LinkedHashMap<String, Object>();
      boolean withType = true;
      packFileInfoData(fileData, fileInfo, withType);
      return fileData;
   }

}
