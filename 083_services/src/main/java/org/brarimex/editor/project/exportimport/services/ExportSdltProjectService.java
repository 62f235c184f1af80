/*
 * Contract for exporting a project described by an ExportSdlProjectConfiguration; the outcome is
 * reported as a boolean.
 */
package org.brarimex.editor.project.exportimport.services;

public interface ExportSdltProjectService {

  public boolean exportSdlProject(ExportSdlProjectConfiguration configuration) throws ExportSdltProjectServiceException;

}
