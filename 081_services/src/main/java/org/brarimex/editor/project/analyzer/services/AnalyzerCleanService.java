/*
 * Declares three cleanup-related operations, each driven by one CleanupConfiguration; only cleanup
 * declares no checked exception.
 */
package org.brarimex.editor.project.analyzer.services;

public interface AnalyzerCleanService {

  AnalyzerErrorReport cleanup(CleanupConfiguration configuration);

  void createTranslatedFiles(CleanupConfiguration configuration)
      throws AnalyzerServiceException;

  AnalyzerErrorReport updateTms(CleanupConfiguration configuration)
      throws AnalyzerServiceException;

}
