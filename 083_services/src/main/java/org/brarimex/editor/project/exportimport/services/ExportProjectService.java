/*
 * Contract for running an export from a config; it returns the created files or throws
 * ExportProjectServiceException.
 */
package org.brarimex.editor.project.exportimport.services;

public interface ExportProjectService {

  public static final String IN_NAME_DELIMITER = "-";

  public ExportProjectResult export(ExportProjectServiceConfig config) throws ExportProjectServiceException;

}
