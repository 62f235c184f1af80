/*
 * Supplies defaults for index filters: subclasses read only the first combined integer field, need
 * no configuration item, and are not mandatory.
 */
package org.brarimex.editor.index.services;

/**
 * Implements defaults for subclasses
 * 
 */
public abstract class AbstractIndexFilter
        implements IndexFilter {
    @Override
    public SegmentField[] getRequiredFields() {
        return new SegmentField[] { SegmentField.COMBINED_INT_1 };
    }

    @Override
    public boolean isConfigItemNeeded() {
        return false;
    }

    @Override
    public boolean isMandatory() {
        return false;
    }
}
