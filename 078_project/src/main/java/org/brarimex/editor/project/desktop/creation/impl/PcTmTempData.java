/*
 * Keeps two maps for TMs, id to connection descriptor and URL to id, and returns both directly for
 * callers to modify. Nothing in this class keeps the two maps consistent.
 */
package org.brarimex.editor.project.desktop.creation.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.tm.services.TmConnectionDescriptor;

public class PcTmTempData {

    public Map<String, TmConnectionDescriptor> getTmTempData() {

        return _tmTempData;
    }

    public Map<String, String> getTmURLData() {

        return _tmURLData;
    }

    private final Map<String, TmConnectionDescriptor> _tmTempData = new HashMap<String, TmConnectionDescriptor>();

    private final Map<String, String> _tmURLData = new HashMap<String, String>();

}
