/*
 * Returns a WuiElement service instance looked up by its class.
 */
package org.brarimex.editor.wui.services;

public interface WuiElementProvider {

    public WuiElement getService(Class<? extends WuiElement> wuiElementClass);

}
