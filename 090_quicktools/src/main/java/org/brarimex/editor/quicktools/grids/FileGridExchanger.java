/*
 * Declares a generic registry of QtStructure entries over FileInfo subtypes: add lists of
 * structures, look up an entry or its path by string id, list all entries, and remove entries by
 * id.
 */
package org.brarimex.editor.quicktools.grids;

import java.util.List;

import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.quicktools.services.model.QtStructure;

public interface FileGridExchanger<T extends FileInfo> {

  List<QtStructure<T>> addFiles(List<QtStructure<T>> files);

  QtStructure<T> getFileInfo(String fileId);

  FileNameString getFilePathById(String fileId);

  List<QtStructure<T>> getFiles();

  List<String> removeFiles(List<String> fileIds);
}
