/*
 * Describes a TM stored on the local file system. For display, it turns the given path into a
 * normalized absolute path. For the connection URL, it keeps the path only if it is absolute once
 * any LOCAL protocol prefix is stripped.
 */
package org.brarimex.editor.tm.services;

import java.io.File;

import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.solr.tm.model.TmUrlProtocol;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalTmConnectionDescriptor extends TmConnectionDescriptor {

  private static final Logger LOG =
      LoggerFactory.getLogger(LocalTmConnectionDescriptor.class);

  public LocalTmConnectionDescriptor(String tmPath, String symbolicName,
      Locale sourceLocale, Locale targetLocale, boolean readOnly,
      boolean selected, boolean primary) {
    super(tmPath, symbolicName, sourceLocale, targetLocale, readOnly, selected,
        primary);
  }

  /**
   * Drops everything up to and including the first occurrence of the LOCAL protocol prefix: with P
   * as that prefix, "P/data/tm" becomes "/data/tm"; a path without P is returned unchanged.
   */
  private String correctOldLocalUrl(String url) {
    String descriptiveUrl = url;
    String prefix = TmUrlProtocol.LOCAL.getValue();
    int index = url.indexOf(prefix);
    if (index > -1) {
      descriptiveUrl = url.substring(index + prefix.length());
    }
    return descriptiveUrl;
  }

  @Override
  protected String prepareDescriptiveUrl(String tmPath) {
    if (tmPath == null) {
      LOG.error("Bad (null) path detected.");
    } else {
      tmPath = FilePathUtils.provideNormalizedAbsolutePath(tmPath);
    }
    return tmPath;
  }

  @Override
  protected String prepareUrl(String tmPath) {
    String preparedUrl = null;
    if (tmPath != null) {
      tmPath = correctOldLocalUrl(tmPath);
      File file = new File(tmPath);
      if (file.isAbsolute()) {
        preparedUrl = tmPath;
      } else {
        LOG.error("bad path detected: {}", tmPath);
      }
    }
    return preparedUrl;
  }
}
