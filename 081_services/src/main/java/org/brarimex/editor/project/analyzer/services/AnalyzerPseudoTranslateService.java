/*
 * Declares pseudotranslation driven by a PseudoTranslateConfiguration, returning an
 * AnalyzerErrorReport.
 */
package org.brarimex.editor.project.analyzer.services;

public interface AnalyzerPseudoTranslateService {

  AnalyzerErrorReport pseudotranslate(PseudoTranslateConfiguration configuration);

}
