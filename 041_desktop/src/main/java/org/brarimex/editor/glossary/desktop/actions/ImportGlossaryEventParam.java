/*
 * Wraps one GlossaryConnectionDescriptor as an EventParameter; ImportGlossarySequencer unwraps it
 * when a createLocalGlossary event arrives.
 */
package org.brarimex.editor.glossary.desktop.actions;

import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;

public class ImportGlossaryEventParam implements EventParameter {

    private GlossaryConnectionDescriptor _descriptor;

    public ImportGlossaryEventParam(GlossaryConnectionDescriptor descriptor) {
        setDescriptor(descriptor);
    }

    public GlossaryConnectionDescriptor getDescriptor() {
        return _descriptor;
    }

    /**
     * Private, so the descriptor is set only through the constructor.
     */
    private void setDescriptor(GlossaryConnectionDescriptor descriptor) {
        _descriptor = descriptor;
    }
}
