/*
 * Collects per-file detection results in a hash map keyed by file name, with one
 * SingleFileDetectionData per file. Entries are added singly or by merging another collection, and
 * are read back by key or through a copied list of keys. Adding under a key that is already
 * present replaces the earlier entry.
 */
package org.brarimex.editor.project.services.files;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.commons.string.FileNameString;

public class FilesContentDetectionData {
  private final Map<FileNameString, SingleFileDetectionData> _filesContentDetactionData = new HashMap<FileNameString, SingleFileDetectionData>();

  /**
   * Copies every entry of the given collection into this one. For a key present in both, the
   * incoming value wins, and the argument itself is only read.
   */
  public void addAll(FilesContentDetectionData filesContentDetectionData) {
    Set<FileNameString> files = filesContentDetectionData.getFilesContentDetactionData().keySet();
    for (FileNameString file : files) {
      SingleFileDetectionData fileContentDetactionData = filesContentDetectionData
          .getFileContentDetactionData(file);
      addFilesContentDetectionData(file, fileContentDetactionData);
    }
  }

  public void addFilesContentDetectionData(FileNameString sourceFile,
      SingleFileDetectionData fileContentDetactionData) {
    getFilesContentDetactionData().put(sourceFile, fileContentDetactionData);
  }

  public SingleFileDetectionData getFileContentDetactionData(FileNameString sourceFileLocation) {
    return getFilesContentDetactionData().get(sourceFileLocation);
  }
  
  /**
   * Returns a new list, so changing it does not touch the map; its order follows the HashMap and
   * is not defined.
   */
  public List<FileNameString> getKeys() {
	  return new ArrayList<FileNameString>(getFilesContentDetactionData().keySet());
  }

  private Map<FileNameString, SingleFileDetectionData> getFilesContentDetactionData() {
    return _filesContentDetactionData;
  }
}
