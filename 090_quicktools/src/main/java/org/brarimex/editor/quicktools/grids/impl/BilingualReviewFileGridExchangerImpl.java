/*
 * Keeps an in-memory registry of bilingual Word files that pairs a generated id with each path and
 * each path with its file info. Two maps are shared: an insertion-ordered id-to-path map, which
 * fixes the listing order, and a path-to-info map. Every add and remove updates both maps so they
 * stay in step. Adding draws a fresh id per entry and rejects paths already present. Listing and
 * removal resolve the id first, then look up the info by path, and log errors on misses.
 */
package org.brarimex.editor.quicktools.grids.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.quicktools.grids.BilingualReviewFileGridExchanger;
import org.brarimex.editor.quicktools.services.model.BilingualWordFileInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BilingualReviewFileGridExchangerImpl implements BilingualReviewFileGridExchanger {

  private static final Logger LOG =
      LoggerFactory.getLogger(BilingualReviewFileGridExchangerImpl.class);

  /**
   * Id-to-path map; it is a LinkedHashMap so that getBilingualFiles returns entries in the order
   * they were added.
   */
  private final Map<String, FileNameString> _bilingualFileIdMap;

  private final UniqueIdGenerator _bilingualFileIdsGenerator;

  /**
   * Path-to-info map; its key set also serves as the duplicate check when adding.
   */
  private final Map<FileNameString, BilingualWordFileInfo> _bilingualFilePathMap;

  public BilingualReviewFileGridExchangerImpl() {
    _bilingualFileIdsGenerator = new UniqueIdGenerator();
    _bilingualFileIdMap = new LinkedHashMap<>();
    _bilingualFilePathMap = new HashMap<>();
  }

  @Override
  public Map<String, BilingualWordFileInfo> addBilingualFiles(
      Map<FileNameString, BilingualWordFileInfo> files) {
    Map<String, BilingualWordFileInfo> addedFiles = new LinkedHashMap<>();

    for (Map.Entry<FileNameString, BilingualWordFileInfo> file : files.entrySet()) {
      // An id is requested before the duplicate check, so one is drawn even for entries that end
      // up rejected.
      String id = getBilingualFileIdsGenerator().getNextId();
      FileNameString path = file.getKey();
      BilingualWordFileInfo document = file.getValue();

      // A path already in the grid is rejected and only logged, so the returned map lacks it; for
      // example, adding {a, b} when a is present returns only b under its new id.
      if (addBilingualFile(id, path, document)) {
        addedFiles.put(id, document);
      } else {
        if (LOG.isWarnEnabled()) {
          LOG.warn(String.format("\"%s\" bilingualFile not added.", path));
        }
      }
    }

    return addedFiles;
  }

  @Override
  public FileNameString getBilingualFilePathById(String id) {
    // An unknown id logs an error and returns null, so callers must handle null.
    FileNameString path = getBilingualFileIdMapInternal().get(id);

    if (path == null) {
      LOG.error("No path found for bilingualFile with id: {}", id);
    }

    return path;
  }

  @Override
  public Map<String, BilingualWordFileInfo> getBilingualFiles() {
    Map<String, BilingualWordFileInfo> map = new LinkedHashMap<>();

    for (Map.Entry<String, FileNameString> idPathEntry :
        getBilingualFileIdMapInternal().entrySet()) {
      // Each id is resolved to its path and then to the stored info, which keeps the id map's
      // insertion order in the result.
      map.put(idPathEntry.getKey(), getBilingualFileInfo(idPathEntry.getValue()));
    }

    return map;
  }

  @Override
  public List<String> removeBilingualFiles(List<String> fileIds) {
    List<String> removedFiles = new ArrayList<>();

    for (String fileId : fileIds) {
      FileNameString path = getBilingualFilePathById(fileId);

      // An unknown id yields no path and is skipped, either here or by the null check below, so it
      // never appears in the returned list and the rest of the batch still proceeds.
      if (StringUtils.isNotEmpty(path)) {
        BilingualWordFileInfo document = getBilingualFileInfo(path);

        if (document != null) {
          // Both maps are cleared together, so a later add of the same path is accepted again.
          getBilingualFileIdMapInternal().remove(fileId);
          getBilingualFilePathsMapInternal().remove(path);
          removedFiles.add(fileId);
        }
      }
    }

    return removedFiles;
  }

  /**
   * Inserts the pair only when neither the id nor the path is present; otherwise it changes
   * nothing and returns false, which keeps ids and paths one-to-one.
   */
  private boolean addBilingualFile(String id, FileNameString path, BilingualWordFileInfo file) {
    boolean added = false;

    if (!getBilingualFileIdMapInternal().containsKey(id)
        && !getBilingualFilePathsMapInternal().containsKey(path)) {
      getBilingualFilePathsMapInternal().put(path, file);
      getBilingualFileIdMapInternal().put(id, path);
      added = true;
    }

    return added;
  }

  private Map<String, FileNameString> getBilingualFileIdMapInternal() {
    return _bilingualFileIdMap;
  }

  private UniqueIdGenerator getBilingualFileIdsGenerator() {
    return _bilingualFileIdsGenerator;
  }

  private BilingualWordFileInfo getBilingualFileInfo(FileNameString filePath) {
    final BilingualWordFileInfo document;
    // A path that is absent from the map, or mapped to null, gives null and an error log.
    if (getBilingualFilePathsMapInternal().containsKey(filePath)) {
      document = getBilingualFilePathsMapInternal().get(filePath);
    } else {
      document = null;
    }

    if (document == null) {
      LOG.error("No bilingualFile found with path: {}", filePath);
    }

    return document;
  }

  private Map<FileNameString, BilingualWordFileInfo> getBilingualFilePathsMapInternal() {
    return _bilingualFilePathMap;
  }
}
