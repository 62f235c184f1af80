/*
 * Declares a leverage operation that takes AnalyzerLeveragerServiceConfiguration and returns an
 * AnalyzerErrorReport.
 */
package org.brarimex.editor.project.analyzer.services;

public interface AnalyzerLeverageService {

  AnalyzerErrorReport leverage(
        AnalyzerLeveragerServiceConfiguration configuration)
        throws AnalyzerServiceException;

}
