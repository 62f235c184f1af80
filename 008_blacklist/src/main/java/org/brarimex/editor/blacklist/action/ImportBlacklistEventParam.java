/*
 * Carries the blacklist connection descriptor that a createLocalBlacklist event hands to the
 * import sequencer. The value is set once in the constructor and is only read afterwards, because
 * the setter is private.
 */
package org.brarimex.editor.blacklist.action;

import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;

public class ImportBlacklistEventParam implements EventParameter {

    private BlacklistConnectionDescriptor _descriptor;

    public ImportBlacklistEventParam(BlacklistConnectionDescriptor descriptor) {
        setDescriptor(descriptor);
    }

    public BlacklistConnectionDescriptor getDescriptor() {
        return _descriptor;
    }

    private void setDescriptor(BlacklistConnectionDescriptor descriptor) {
        this._descriptor = descriptor;
    }
}
