/*
 * Carries a glossary connection descriptor as a sequence event parameter; the descriptor is fixed
 * at construction and has no setter.
 */
package org.brarimex.editor.glossary.desktop.actions;

import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;

public class ImportIntoNewGlossaryEventParam implements EventParameter {

    private final GlossaryConnectionDescriptor _descriptor;

    public ImportIntoNewGlossaryEventParam(GlossaryConnectionDescriptor descriptor) {
        _descriptor = descriptor;
    }

    public GlossaryConnectionDescriptor getDescriptor() {
        return _descriptor;
    }

}
