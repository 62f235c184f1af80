/*
 * Multi-element named "editorToolbar" that creates a SingleEditorToolbarImpl for each id. It also
 * holds one ActionButtonCreatorService reference, which addActionButtonCreatorService sets and
 * removeActionButtonCreatorService clears.
 */
package org.brarimex.editor.wui.elements.impl;

import org.brarimex.editor.wui.commons.services.impl.AbstractWuiMultiElement;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.services.ActionButtonCreatorService;

public class EditorToolbarDummyImpl extends AbstractWuiMultiElement<SingleEditorToolbar> implements EditorToolbar {

	private static final String ELEMENT_NAME = "editorToolbar";

	/**
	 * Read and written only through the synchronized accessors below, so every access locks this
	 * instance.
	 */
	private ActionButtonCreatorService _actionButtonCreatorService;

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	private synchronized ActionButtonCreatorService getActionButtonCreatorService() {
		return _actionButtonCreatorService;
	}

	private synchronized void setActionButtonCreatorService(ActionButtonCreatorService actionButtonCreatorService) {
		_actionButtonCreatorService = actionButtonCreatorService;
	}

	/**
	 * A later add replaces any earlier service, because only one reference is kept.
	 */
	protected void addActionButtonCreatorService(ActionButtonCreatorService actionButtonCreatorService) {
		setActionButtonCreatorService(actionButtonCreatorService);
	}

	@Override
	protected SingleEditorToolbar createSubElementInternal(String id) {
		return new SingleEditorToolbarImpl(id);
	}

	protected void removeActionButtonCreatorService(ActionButtonCreatorService actionButtonCreatorService) {
		// The reference is cleared only when the removed service equals the current one, so
		// removing an older service leaves a newer one in place.
		if (getActionButtonCreatorService() != null && getActionButtonCreatorService().equals(actionButtonCreatorService)) {
			setActionButtonCreatorService(null);
		}
	}
}
