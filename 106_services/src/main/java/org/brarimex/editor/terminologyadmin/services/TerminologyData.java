/*
 * Bundle of what one open terminology needs: the project, target language, connector, terminology
 * id and ancestor kind, all set once in the constructor into final fields and read back through
 * getters. Instances are what the connector registry stores for each session.
 */
package org.brarimex.editor.terminologyadmin.services;

import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.foundation.locale.Locale;

public class TerminologyData {

    private final BlProject _blProject;

    private final Locale _targetLanguage;

    private final ResourceAncestorsEnum _terminologyAncestor;

    private final GlossaryConnector _terminologyConnector;

    /**
     * Identifier of the terminology, kept apart from the connector used to reach it.
     */
    private final String _terminologyId;

    /**
     * No argument is checked, so null values are stored and later returned as they are.
     */
    public TerminologyData(BlProject blProject, Locale targetLanguage, GlossaryConnector terminologyConnector,
            String terminologyId, ResourceAncestorsEnum terminologyAncestor) {
        _blProject = blProject;
        _targetLanguage = targetLanguage;
        _terminologyConnector = terminologyConnector;
        _terminologyId = terminologyId;
        _terminologyAncestor = terminologyAncestor;
    }

    public BlProject getBlProject() {
        return _blProject;
    }

    public Locale getTargetLanguage() {
        return _targetLanguage;
    }

    public ResourceAncestorsEnum getTerminologyAncestor() {
        return _terminologyAncestor;
    }

    public GlossaryConnector getTerminologyConnector() {
        return _terminologyConnector;
    }

    public String getTerminologyId() {
        return _terminologyId;
    }
}
