package org.brarimex.editor.project.exportimport.services;

import java.io.File;

import org.brarimex.foundation3.exchangeproject.ExchangedProject;

/**
 * Contract for importing a project package, plus a preview that reads it without importing.
 */
public interface ImportProjectService {

  /**
   * Failures come back in the result rather than as a checked exception.
   */
  public ImportProjectResult importProject(ImportProjectConfig config);

  /**
   * Reads project package file and provides object representation which can be browsed
   */
  public ExchangedProject previewExchangedProject(File projectPackage) throws ImportProjectServiceException;
}
