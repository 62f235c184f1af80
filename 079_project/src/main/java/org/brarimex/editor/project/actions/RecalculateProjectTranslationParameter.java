/*
 * Adds the files grid of a recalculation request to the inherited project parameters; a null or
 * empty grid selects every file.
 */
package org.brarimex.editor.project.actions;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.services.model.GridItem;

public class RecalculateProjectTranslationParameter extends AbstractProjectActionParameter {

    private GridItem[] _files;

    public GridItem[] getFiles() {
        return _files;
    }

    public void setFiles(GridItem[] files) {
        this._files = files;
    }
}
