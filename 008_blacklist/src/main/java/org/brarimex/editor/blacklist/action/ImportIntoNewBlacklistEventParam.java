/*
 * Sequence event parameter that carries one blacklist connection descriptor, fixed at construction
 * and only read afterwards through getDescriptor.
 */
package org.brarimex.editor.blacklist.action;

import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;

public class ImportIntoNewBlacklistEventParam implements EventParameter {

    private final BlacklistConnectionDescriptor _descriptor;

    public ImportIntoNewBlacklistEventParam(final BlacklistConnectionDescriptor descriptor) {
        _descriptor = descriptor;
    }

    public BlacklistConnectionDescriptor getDescriptor() {
        return _descriptor;
    }

}
