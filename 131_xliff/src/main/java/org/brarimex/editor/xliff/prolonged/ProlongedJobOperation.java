/*
 * Extends ProlongedOperation so that it carries a SegmentPreparatorConfig and an
 * InternalSegmentPreparatorConfig alongside the group and executor handed to the superclass.
 */
package org.brarimex.editor.xliff.prolonged;

import org.brarimex.editor.thread.ParallelExecutor;
import org.brarimex.editor.xliff.commons.services.ProlongedOperation;
import org.brarimex.editor.xliff.segment.InternalSegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;

public class ProlongedJobOperation extends ProlongedOperation {

    private SegmentPreparatorConfig _config;
    private InternalSegmentPreparatorConfig _internalConfig;

    public ProlongedJobOperation(String group, ParallelExecutor parallelExecutor,
	    SegmentPreparatorConfig config, InternalSegmentPreparatorConfig internalConfig) {
	super(group, parallelExecutor);
	setConfig(config);
	setInternalConfig(internalConfig);
    }

    public SegmentPreparatorConfig getConfig() {
	return _config;
    }

    public InternalSegmentPreparatorConfig getInternalConfig() {
	return _internalConfig;
    }

    /**
     * Both setters are private and called only from the constructor, so the configs stay as given
     * for the object's lifetime.
     */
    private void setConfig(SegmentPreparatorConfig config) {
	_config = config;
    }

    private void setInternalConfig(InternalSegmentPreparatorConfig internalConfig) {
	_internalConfig = internalConfig;
    }
}
