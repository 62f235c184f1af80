/*
 * Immutable pair of an id and a filter descriptor, fixed in the constructor; unlike the connection
 * holders it carries no validity flag.
 */
package org.brarimex.editor.project.desktop.creation.model;

import org.brarimex.editor.project.desktop.creation.impl.FilterDescriptor;

public class FilterDialogData {
    private final FilterDescriptor _descriptor;
    private final String _id;

    public FilterDialogData(String id, FilterDescriptor descriptor) {
        _id = id;
        _descriptor = descriptor;
    }

    public FilterDescriptor getDescriptor() {
        return _descriptor;
    }

    public String getId() {
        return _id;
    }
}
