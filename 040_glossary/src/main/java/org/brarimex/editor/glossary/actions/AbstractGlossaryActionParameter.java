/*
 * Holds the id of the ml project a glossary action targets; checkMlProject writes the opened
 * project's id here when it is empty.
 */
package org.brarimex.editor.glossary.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class AbstractGlossaryActionParameter extends AbstractProgressActionParameter {

    private String _mlProjectId;

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }
}
