/*
 * Multi-element pane whose sub-elements are single term lookups. The base class asks
 * createSubElementInternal for each new one, which builds a SingleTermLookupImpl with the given
 * sub id.
 */
package org.brarimex.editor.wui.elements.impl;

import org.brarimex.editor.wui.commons.services.impl.AbstractWuiMultiElement;
import org.brarimex.editor.wui.elements.SingleTermLookup;
import org.brarimex.editor.wui.elements.TermLookupPane;

public class TermLookupPaneImpl extends AbstractWuiMultiElement<SingleTermLookup> implements TermLookupPane {

    private static final String ELEMENT_NAME = "termLookupPane";

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    protected SingleTermLookup createSubElementInternal(String subId) {
        return new SingleTermLookupImpl(subId);
    }
}
