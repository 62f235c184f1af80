/*
 * Keeps the project's registry of XliffDocumentDescriptors in two maps. One is keyed by a
 * generated xliff id in insertion order, and the other by each descriptor's original source path
 * for duplicate checks. Adding assigns the id, stamps it on the descriptor and fills both maps,
 * and removing clears both. The item's own flag records additions and removals, isModified also
 * asks each valid descriptor, and clearModified resets the item and every descriptor. Invalid
 * descriptors stay registered but are filtered out of the valid views and id list.
 */
package org.brarimex.editor.xliff.project.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.project.services.BlProjectConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XliffFilesProjectConfigurationItem implements BlProjectConfigurationItem {
    private static final Logger LOG = LoggerFactory.getLogger(XliffFilesProjectConfigurationItem.class);
    private boolean _modified;
    /**
     * Lookup by original source path. A second descriptor with an equal path replaces the earlier
     * entry here, while both stay in the id map.
     */
    private Map<FileNameString, XliffDocumentDescriptor> _sourceMap;

    private UniqueIdGenerator _uniqueIdGenerator = new UniqueIdGenerator();

    /**
     * A LinkedHashMap, so getXliffDescs iterates in the order descriptors were added.
     */
    private Map<String, XliffDocumentDescriptor> _xliffDescriptors;

    public XliffFilesProjectConfigurationItem() {
	setSourceMap(new HashMap<>());
	setXliffDescriptors(new LinkedHashMap<>());
    }

    public String addXliffDocumentDescriptor(XliffDocumentDescriptor newXliffDesc) {
	String xliffId = null;
	// A null argument is logged and yields a null id, and nothing is stored.
	if (newXliffDesc != null) {
	    xliffId = _uniqueIdGenerator.getNextId();
	    newXliffDesc.setXliffId(xliffId);

	    FileNameString sourceFileNameString = new FileNameString(newXliffDesc.getOriginalSourcePath());
	    getSourceMap().put(sourceFileNameString, newXliffDesc);

	    getXliffDescriptors().put(xliffId, newXliffDesc);

	    setModified(true);
	} else {
	    LOG.error("Null XliffDocumentDescriptor");
	}

	return xliffId;
    }

    @Override
    public void clearModified() {
	setModified(false);
	// Clears every descriptor, valid or invalid, although isModified only inspects the valid ones.
	clearDescriptorsModified();
    }

    public Collection<XliffDocumentDescriptor> getValidXliffDescs() {
	return getValidDescriptors().values();
    }

    public XliffDocumentDescriptor getXliffDescriptorById(String xliffId) {
	XliffDocumentDescriptor requestedXliffDescriptor = getXliffDescriptors().get(xliffId);
	if (requestedXliffDescriptor == null) {
	    // An unknown id is logged and null is returned, so callers must check the result.
	    LOG.error("bad xliffId requested: {}", xliffId);
	}
	return requestedXliffDescriptor;
    }

    public Collection<XliffDocumentDescriptor> getXliffDescs() {
	return getXliffDescriptors().values();
    }

    public List<String> getXliffIds() {
	return new ArrayList<String>(getValidDescriptors().keySet());
    }

    public boolean isAlreadyAddedSourcePath(FileNameString sourcePathOfFileCandidate) {
	return getSourceMap().containsKey(sourcePathOfFileCandidate);
    }

    @Override
    public boolean isModified() {
	return _modified || isAnyDescriptorModified();
    }

    public void removeXliffDocumentDescriptor(XliffDocumentDescriptor desc) {
	if (desc != null) {
	    // Removes by the descriptor's id and by its source path. A descriptor that was never
	    // registered changes neither map but still raises the modified flag.
	    getXliffDescriptors().remove(desc.getXliffId());
	    getSourceMap().remove(new FileNameString(desc.getOriginalSourcePath()));

	    setModified(true);
	} else {
	    LOG.error("Null XliffDocumentDescriptor");
	}
    }

    private void clearDescriptorsModified() {
	getXliffDescriptors().values().forEach(desc -> desc.clearModified());
    }

    private Map<FileNameString, XliffDocumentDescriptor> getSourceMap() {
	return _sourceMap;
    }

    private Map<String, XliffDocumentDescriptor> getValidDescriptors() {
	// Builds a new HashMap on each call, so the valid views lose insertion order and reflect state
	// only at the time of the call.
	Map<String, XliffDocumentDescriptor> validDescs = new HashMap<>();

	for (Entry<String, XliffDocumentDescriptor> entry : getXliffDescriptors().entrySet()) {
	    XliffDocumentDescriptor documentDescriptor = entry.getValue();
	    if (!documentDescriptor.isInvalidXliff()) {
		validDescs.put(entry.getKey(), documentDescriptor);
	    }
	}

	return validDescs;
    }

    private Map<String, XliffDocumentDescriptor> getXliffDescriptors() {
	return _xliffDescriptors;
    }

    private boolean isAnyDescriptorModified() {
	// Invalid descriptors are skipped, so their modified flags never make the item report as
	// modified.
	return getValidDescriptors().values().stream()
		.anyMatch(XliffDocumentDescriptor::isModified);
    }

    private void setModified(boolean modified) {
	_modified = modified;
    }

    private void setSourceMap(Map<FileNameString, XliffDocumentDescriptor> sourceMap) {
	_sourceMap = sourceMap;
    }

    private void setXliffDescriptors(Map<String, XliffDocumentDescriptor> xliffDescriptors) {
	_xliffDescriptors = xliffDescriptors;
    }
}
