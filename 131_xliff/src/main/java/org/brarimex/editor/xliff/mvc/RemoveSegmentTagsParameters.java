/*
 * Names the target segment through the inherited index ordinal and adds two flags.
 * continueFurtherProcess lets the controller remove tags without warning, and doNotWarnAgain asks
 * it to turn the remove-tags warning off.
 */
package org.brarimex.editor.xliff.mvc;

import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;

public class RemoveSegmentTagsParameters extends AbstactXliffSegmentControllerParameters {
    private boolean _continueFurtherProcess;
    private boolean _doNotWarnAgain;

    public RemoveSegmentTagsParameters() {
        super();
    }

    public boolean isContinueFurtherProcess() {
        return _continueFurtherProcess;
    }

    public boolean isDoNotWarnAgain() {
        return _doNotWarnAgain;
    }

    public void setContinueFurtherProcess(boolean continueFurtherProcess) {
        _continueFurtherProcess = continueFurtherProcess;
    }

    public void setDoNotWarnAgain(boolean doNotWarnAgain) {
        _doNotWarnAgain = doNotWarnAgain;
    }
}
