/*
 * A single no-argument callback; implementers get a signal, not the new count.
 */
package org.brarimex.editor.bilingment.model;

public interface SegmentCountChangedNotifier
{
    public void totalSegmentCountChanged();
}
