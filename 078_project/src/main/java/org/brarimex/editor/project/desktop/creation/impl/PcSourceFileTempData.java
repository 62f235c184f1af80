/*
 * Holds a mutable id-to-source-file map, returned directly so callers add and remove entries on
 * the map itself.
 */
package org.brarimex.editor.project.desktop.creation.impl;

import java.util.HashMap;
import java.util.Map;

public class PcSourceFileTempData {

    public Map<String, SourceFileDescriptor> getSourceFileTempData() {

        return _sourceFileTempData;
    }

    private final Map<String, SourceFileDescriptor> _sourceFileTempData = new HashMap<String, SourceFileDescriptor>();
}
