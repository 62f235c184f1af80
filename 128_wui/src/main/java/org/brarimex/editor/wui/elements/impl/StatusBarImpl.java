/*
 * Status bar element named statusBar, made of several SingleStatusBar sub-elements managed by the
 * multi-element base class.
 */
package org.brarimex.editor.wui.elements.impl;

import org.brarimex.editor.wui.commons.services.impl.AbstractWuiMultiElement;
import org.brarimex.editor.wui.elements.SingleStatusBar;
import org.brarimex.editor.wui.elements.StatusBar;

public class StatusBarImpl extends AbstractWuiMultiElement<SingleStatusBar>
                implements StatusBar {

    private static final String ELEMENT_NAME = "statusBar";

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    protected SingleStatusBar createSubElementInternal(String id) {
        // Each call builds a new SingleStatusBarImpl carrying the requested id.
        return new SingleStatusBarImpl(id);
    }

}
