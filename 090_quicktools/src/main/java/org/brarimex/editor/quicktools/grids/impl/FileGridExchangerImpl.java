/*
 * Maintains an ordered in-memory registry of grid file entries, flattening directory trees into
 * their leaf files and giving each accepted leaf a generated id. addFiles walks each root
 * recursively, draws an id per leaf and stores the leaf in an insertion-ordered id map, writing
 * the id back into the file info only when the leaf is stored. A constructor flag decides whether
 * the same path may be stored under several ids. Lookups and removal work only on that shared map.
 */
package org.brarimex.editor.quicktools.grids.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileGridExchangerImpl<T extends FileInfo> implements FileGridExchanger<T> {

  private static final Logger LOG = LoggerFactory.getLogger(FileGridExchangerImpl.class);

  /**
   * When true, the path check in addFile is skipped, so one path can be registered many times
   * under different ids.
   */
  private final boolean _allowAddingFileMultipleTimes;

  /**
   * Maps id to leaf entry and holds only leaves, never directories; as a LinkedHashMap it keeps
   * getFiles in insertion order.
   */
  private final Map<String, QtStructure<T>> _fileIdMap;

  private final UniqueIdGenerator _fileIdsGenerator;

  public FileGridExchangerImpl(boolean allowAddingFileMultipleTimes) {
    _fileIdsGenerator = new UniqueIdGenerator();
    _fileIdMap = new LinkedHashMap<String, QtStructure<T>>();
    _allowAddingFileMultipleTimes = allowAddingFileMultipleTimes;
  }

  @Override
  public List<QtStructure<T>> addFiles(List<QtStructure<T>> tree) {
    List<QtStructure<T>> addedFiles = new ArrayList<>();
    // Results from each root are concatenated in traversal order, and the returned list holds only
    // the leaves actually stored.
    tree.forEach(leaf -> addedFiles.addAll(addFilesInternally(leaf)));
    return addedFiles;
  }

  @Override
  public QtStructure<T> getFileInfo(String id) {
    // Returns null for an unknown id, and unlike getFilePathById it logs nothing.
    return getFileIdMapInternal().get(id);
  }

  @Override
  public FileNameString getFilePathById(String id) {
    FileNameString path = null;
    // An unknown id and an entry without file info both return null and log the same error.
    QtStructure<T> tree = getFileIdMapInternal().get(id);
    if (tree != null) {
      FileInfo fileInfo = tree.getFileInfo();
      if (fileInfo == null) {
        LOG.error(String.format("No path found for id: %s", id));
      } else {
        path = fileInfo.getPath();
      }
    } else {
      LOG.error(String.format("No path found for id: %s", id));
    }

    return path;
  }

  @Override
  public List<QtStructure<T>> getFiles() {
    // A new list is returned, so callers changing it do not alter the registry.
    return new ArrayList<QtStructure<T>>(getFileIdMapInternal().values());
  }

  @Override
  public List<String> removeFiles(List<String> fileIds) {
    List<String> filesRemoved = new ArrayList<String>();
    fileIds.forEach(
        fileId -> {
          // Unknown ids are ignored; an id repeated in fileIds appears once in the result, since
          // the second occurrence is no longer found.
          if (getFileIdMapInternal().containsKey(fileId)) {
            getFileIdMapInternal().remove(fileId);
            filesRemoved.add(fileId);
          }
        });

    return filesRemoved;
  }

  private boolean addFile(String id, QtStructure<T> file) {
    boolean added = false;
    // With the flag off, a path already stored under any id blocks the add; the check scans every
    // stored entry, so each add costs time linear in the grid size.
    boolean addingAllowed = isAllowAddingFileMultipleTimes() ? true : !isFileAlreadyAdded(file);
    if (!getFileIdMapInternal().containsKey(id) && addingAllowed) {

      getFileIdMapInternal().put(id, file);
      added = true;
    }
    return added;
  }

  private List<QtStructure<T>> addFilesInternally(QtStructure<T> leaf) {

    List<QtStructure<T>> addedFiles = new ArrayList<>();

    // A directory is not registered itself; its descendants are walked depth-first in child order,
    // so a directory holding x and a subdirectory with y yields [x, y].
    if (leaf.isDirectory()) {
      leaf.getChildren().forEach(tree -> addedFiles.addAll(addFilesInternally(tree)));
      return addedFiles;
    }

    // The id is drawn before the add is checked, so one is requested even for rejected leaves.
    String id = getFileIdsGenerator().getNextId();
    T fileInfo = leaf.getFileInfo();
    File file = new File(fileInfo.getPath().toString());

    if (addFile(id, leaf)) {
      // The id is written into the file info only on success, so a rejected leaf keeps whatever id
      // it already had.
      fileInfo.setId(id);
      addedFiles.add(leaf);
    } else if (LOG.isWarnEnabled()) {
      LOG.warn(String.format("\"%s\" file not added.", file.getPath()));
    }

    return addedFiles;
  }

  private Map<String, QtStructure<T>> getFileIdMapInternal() {
    return _fileIdMap;
  }

  private UniqueIdGenerator getFileIdsGenerator() {
    return _fileIdsGenerator;
  }

  private boolean isAllowAddingFileMultipleTimes() {
    return _allowAddingFileMultipleTimes;
  }

  /**
   * The match compares the stored structures' paths with equals against the candidate's path.
   */
  private boolean isFileAlreadyAdded(QtStructure<T> file) {
    return getFileIdMapInternal()
        .values()
        .stream()
        .anyMatch((info) -> (info.getPath().equals(file.getPath())));
  }
}
