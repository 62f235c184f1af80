/*
 * Serves as a table of SingleSegmentTranslationHistory sub-elements, one per id, and also provides
 * a SegmentTransformerService. Each sub-element is built with this table as its provider, so it
 * reaches whichever service is bound at the moment of the call rather than a copy. The service is
 * bound through addSegmentTransformerService and cleared through removeSegmentTransformerService.
 */
package org.brarimex.editor.wui.elements.impl;

import org.brarimex.editor.transform.services.SegmentTransformerService;
import org.brarimex.editor.transform.services.SegmentTransformerServiceProvider;
import org.brarimex.editor.wui.commons.services.impl.AbstractWuiMultiElement;
import org.brarimex.editor.wui.elements.SegmentTranslationHistoryTable;
import org.brarimex.editor.wui.elements.SingleSegmentTranslationHistory;

public class SegmentTranslationHistoryTableImpl extends AbstractWuiMultiElement<SingleSegmentTranslationHistory>
		implements SegmentTranslationHistoryTable, SegmentTransformerServiceProvider {

	private static final String ELEMENT_NAME = "segmentHistoryTable";

	/**
	 * Null before any service is bound and after the bound one is removed;
	 * provideSegmentTransformerService returns it as is, null included.
	 */
	private SegmentTransformerService _transformerService;

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public SegmentTransformerService provideSegmentTransformerService() {
		return getSegmentTransformerService();
	}

	private SegmentTransformerService getSegmentTransformerService() {
		return _transformerService;
	}

	private void setSegmentTransformerService(SegmentTransformerService transformerService) {
		_transformerService = transformerService;
	}

	// Binds the segment transformer service.
	protected void addSegmentTransformerService(SegmentTransformerService service) {
		setSegmentTransformerService(service);
	}

	/**
	 * Passes this table along with the id so the new sub-element can look up the service through
	 * provideSegmentTransformerService.
	 */
	@Override
	protected SingleSegmentTranslationHistory createSubElementInternal(String id) {
		return new SingleSegmentTranslationHistoryImpl(id, this);
	}

	// Unbinds the service only if it is the one currently held.
	protected void removeSegmentTransformerService(SegmentTransformerService service) {
		// equals is called on the argument, so a null argument throws NullPointerException;
		// removing a different instance leaves the current service bound.
		if (service.equals(getSegmentTransformerService())) {
			setSegmentTransformerService(null);
		}
	}
}
