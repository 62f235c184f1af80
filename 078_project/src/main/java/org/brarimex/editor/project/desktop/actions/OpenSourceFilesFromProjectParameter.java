/*
 * Holds the request values for OpenSourceFilesFromProjectAction: the Ml project id it looks up,
 * and the selected grid items whose target language and ids decide which source files are opened.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.project.services.model.GridItem;

public class OpenSourceFilesFromProjectParameter extends AbstractProgressActionParameter {

    private GridItem[] _gridProjectItems;

    private String _mlProjectId;

    public GridItem[] getGridProjectItems() {
        return _gridProjectItems;
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public void setGridProjectItems(GridItem[] gridProjectItems) {
        _gridProjectItems = gridProjectItems;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }
}
