/*
 * Request parameter carrying one perspective identifier; the perspective controller's parameter
 * class inherits it.
 */
package org.brarimex.editor.layout.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class GetApplicationTypeParameter extends AbstractWuiControllerParameter {

    /**
     * Used as the lookup key in the perspective collector; an id with no matching perspective
     * makes the controller throw.
     */
    private String _perspectiveId;

    /**
     * @return the _perspectiveId
     */
    public String getPerspectiveId() {
        return _perspectiveId;
    }

    /**
     * @param perspectiveId
     *            the _perspectiveId to set
     */
    public void setPerspectiveId(String perspectiveId) {
        _perspectiveId = perspectiveId;
    }
}
