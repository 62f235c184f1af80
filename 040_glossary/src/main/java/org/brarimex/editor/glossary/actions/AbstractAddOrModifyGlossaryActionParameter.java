/*
 * Adds a glossary name to the inherited ml project id; the class is abstract, so actions must use
 * a subclass.
 */
package org.brarimex.editor.glossary.actions;

public abstract class AbstractAddOrModifyGlossaryActionParameter extends AbstractGlossaryActionParameter {

    private String _glossaryName;

    public String getGlossaryName() {
        return _glossaryName;
    }

    public void setGlossaryName(String glossaryName) {
        _glossaryName = glossaryName;
    }
}
