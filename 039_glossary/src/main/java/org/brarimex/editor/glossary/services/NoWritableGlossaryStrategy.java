/*
 * A strategy that fills a dialog's content map from a glossary entity and reports a boolean
 * result.
 */
package org.brarimex.editor.glossary.services;

import java.util.Map;

import org.brarimex.editor.strategies.services.AppFeatureStrategy;

public interface NoWritableGlossaryStrategy extends AppFeatureStrategy {

    String CREATE_LOCAL_GLOSSARY_OPTION = "createLocalGlossaryOption";

    boolean populateDialogContent(Object withGlossaryEntity, Map<String, Object> content);

}
