/*
 * Supplies a SegmentDifferenceService to code that needs one, so that code does not create it.
 */
package org.brarimex.editor.xliff.services.segment;

public interface SegmentDifferenceServiceProvider {

    public abstract SegmentDifferenceService getSegmentDifferenceService();

}
