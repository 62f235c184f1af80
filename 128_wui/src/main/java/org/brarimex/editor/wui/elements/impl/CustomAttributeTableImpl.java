/*
 * Multi-element named "context" whose sub-elements are custom attribute tables, one per id.
 */
package org.brarimex.editor.wui.elements.impl;

import org.brarimex.editor.wui.commons.services.impl.AbstractWuiMultiElement;
import org.brarimex.editor.wui.elements.CustomAttributeTable;
import org.brarimex.editor.wui.elements.SingleCustomAttributeTable;

public class CustomAttributeTableImpl extends AbstractWuiMultiElement<SingleCustomAttributeTable> implements CustomAttributeTable {

	private static final String ELEMENT_NAME = "context";

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	protected SingleCustomAttributeTable createSubElementInternal(String id) {
		return new SingleCustomAttributeTableImpl(id);
	}

}
