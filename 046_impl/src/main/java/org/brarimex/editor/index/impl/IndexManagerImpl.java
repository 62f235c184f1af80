/*
 * Creates file-backed PlainIndexImpl indexes in a directory and closes them again. create checks
 * its arguments, makes sure the directory exists, and opens the content and position files in
 * read-write mode. It then passes both open files to a new PlainIndexImpl, which prepares them for
 * the requested segment count. A MasterSettingsService is supplied and withdrawn through the add
 * and remove methods, and create reads it once per call to get the paragraph-metadata filter
 * switch.
 */
package org.brarimex.editor.index.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.index.services.IndexManager;
import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.index.services.PlainIndexException;
import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexManagerImpl implements IndexManager {

  private static final BooleanSettingsKey ENABLE_USER_ATTRIBUTES_FILTER =
          new BooleanSettingsKey("enable.paragraph.metadata.filter");

  private final static Logger LOG = LoggerFactory.getLogger(IndexManagerImpl.class);

  // open in read-write mode
  private static final String RW_MODE = "rw";

  /**
   * This field is read and written only through the synchronized accessors, so a service swapped
   * in on one thread is visible to create on another.
   */
  private MasterSettingsService _masterSettingsService;

  public void addMasterSettingsService(MasterSettingsService service) {
    setMasterSettingsService(service);
  }

  /**
   * Closes the index and all files it uses
   */
  @Override
  public void close(PlainIndex index) throws PlainIndexException {
    // Only PlainIndexImpl instances can be closed here. Any other PlainIndex type causes an
    // exception rather than being skipped silently.
    if (index instanceof PlainIndexImpl) {
      PlainIndexImpl plainIndex = (PlainIndexImpl) index;
      plainIndex.close();
    } else {
      throw new PlainIndexException("Unsupported index type " + index.getClass());
    }
  }

  /**
   * Creates a new index without index records in the given directory, using
   * the content and segment position file names; the initial memory allocation
   * is sized for segmentCount segments
   */
  @Override
  public PlainIndex create(File indexDirectory, String contentIndexName, String segmentPositionIndexName,
                           int segmentCount) throws PlainIndexException {
    // A directory that does not exist yet is accepted and created below. Only an existing path
    // that is not a directory is refused.
    if (indexDirectory == null || (indexDirectory.exists() && !indexDirectory.isDirectory())) {
      throw new PlainIndexException("Bad indexDirectory");
    }
    if (StringUtils.isEmpty(contentIndexName) || StringUtils.isEmpty(segmentPositionIndexName)) {
      throw new PlainIndexException("Empty index name(s)");
    }
    // create all parent dirs
    indexDirectory.mkdirs();

    // Both handles start as null so the catch block can tell which one was opened before the
    // failure.
    RandomAccessFile rafContent = null;
    RandomAccessFile rafPosition = null;
    File contentIndexFile = new File(indexDirectory, contentIndexName);
    File indexPositionFile = new File(indexDirectory, segmentPositionIndexName);
    try {
      // create a new index file
      rafContent = new RandomAccessFile(contentIndexFile, RW_MODE);
      rafPosition = new RandomAccessFile(indexPositionFile, RW_MODE);
    } catch (FileNotFoundException x) {
      LOG.error(x.getMessage(), x);
      // Only the content handle can be open at this point, because the position file is opened
      // second. Closing it keeps a failed create from leaving a handle behind.
      if (rafContent != null) {
        try {
          rafContent.close();
        } catch (IOException eio) {
          LOG.error(eio.getMessage(), eio);
        }
      }
      throw new PlainIndexException("Error creating index file", x);
    }
    // initialize clean
    boolean enableUserAttrFilter = this.getMasterSettingsService()
                                       .getConfiguration(ENABLE_USER_ATTRIBUTES_FILTER);
    PlainIndexImpl plainIndex = new PlainIndexImpl(enableUserAttrFilter);
    // From here the new index holds both open files, and they stay open until close is called with
    // this index.
    plainIndex.initializeClean(rafContent, rafPosition, segmentCount);
    plainIndex.setIndexFilePaths(new String[] { contentIndexFile.getAbsolutePath(), indexPositionFile.getAbsolutePath() });
    return plainIndex;
  }

  public void removeMasterSettingsService(MasterSettingsService service) {
    // Clears the field only when the withdrawn service equals the current one, so removing an
    // older service does not wipe out a newer one that was already added.
    if (service.equals(this.getMasterSettingsService())) {
      setMasterSettingsService(null);
    }
  }

  private synchronized MasterSettingsService getMasterSettingsService() {
    return _masterSettingsService;
  }

  private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
    this._masterSettingsService = masterSettingsService;
  }
}
