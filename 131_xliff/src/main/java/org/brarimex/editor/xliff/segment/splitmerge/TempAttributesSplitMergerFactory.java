/*
 * Returns a new TempAttributesSplitMerger on every call, so no snapshot is shared.
 */
package org.brarimex.editor.xliff.segment.splitmerge;

public class TempAttributesSplitMergerFactory {

    public TempAttributesSplitMerger getTempAttributesSplitMerger() {
        return new TempAttributesSplitMerger();
    }

}
