/*
 * Mutable pair of the project TM configuration item and the active XliffSegment; both stay null
 * until they are set.
 */
package org.brarimex.editor.tm.services;

import org.brarimex.foundation3.xliff.model.XliffSegment;

public class TmTableServiceConfiguration {

    private TmProjectConfigurationItem _tmItem;

    private XliffSegment _activeSegment;

    public TmProjectConfigurationItem getTmItem() {
        return _tmItem;
    }

    public void setTmItem(TmProjectConfigurationItem tmItem) {
        _tmItem = tmItem;
    }

    public XliffSegment getActiveSegment() {
        return _activeSegment;
    }

    public void setActiveSegment(XliffSegment activeSegment) {
        _activeSegment = activeSegment;
    }

}
