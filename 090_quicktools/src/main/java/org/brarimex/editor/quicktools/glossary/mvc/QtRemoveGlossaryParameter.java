package org.brarimex.editor.quicktools.glossary.mvc;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

/**
 * The parameter for the
 * org.brarimex.editor.quicktools.glossary.mvc.QtRemoveGlossaryController
 *
 */
public class QtRemoveGlossaryParameter extends AbstractWuiControllerParameter {
    /**
     * Ids of the glossaries to remove. Null is rejected, and an empty list makes the controller
     * show a user-facing message.
     */
    private List<String> _glossaryIds;

    /**
     * Gets list of glossary ids.
     *
     * @return list of glossary ids
     */
    public List<String> getGlossaryIds() {
        return _glossaryIds;
    }

    /**
     * Sets list of glossary ids.
     *
     * @param glossaryIds
     *            the list of glossary ids to set
     */
    public void setGlossaryIds(List<String> glossaryIds) {
        _glossaryIds = glossaryIds;
    }

}
