/*
 * Contract for application-level settings that are applied to an open XLIFF document holder or
 * that supply processor arrays.
 */
package org.brarimex.editor.xliff.services;

public interface XliffApplicationConfigurationService {

    boolean canCreateOrAddLocalGlossary();

    void overrideFeatureStrategies(XliffDocumentHolder holder);

    <T> T[] provideProcessors(Class<T> processorsClass);

    void updateTableFilter(XliffDocumentHolder xliffDocumentHolder);
}
