/*
 * Contract for importing a package into a project and for reading a package file alone into an
 * SdltProject for preview.
 */
package org.brarimex.editor.project.exportimport.services;

import java.io.File;

import org.brarimex.sdlt.packages.SdltProject;

public interface ImportSdltProjectService {

  void importSdltProject(ImportSdltProjectConfig importSdltProjectConfig) throws ImportSdltProjectServiceException;

  SdltProject previewSdltProject(File packageFile) throws ImportSdltProjectServiceException;

}
