/*
 * Declares a registry of bilingual Word file entries: add them keyed by path, look up a path by
 * string id, list them as an id-to-info map, and remove them by id.
 */
package org.brarimex.editor.quicktools.grids;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.quicktools.services.model.BilingualWordFileInfo;

public interface BilingualReviewFileGridExchanger {

  Map<String, BilingualWordFileInfo> addBilingualFiles(
      Map<FileNameString, BilingualWordFileInfo> bilingualFiles);

  FileNameString getBilingualFilePathById(String fileId);

  Map<String, BilingualWordFileInfo> getBilingualFiles();

  List<String> removeBilingualFiles(List<String> fileIds);
}
