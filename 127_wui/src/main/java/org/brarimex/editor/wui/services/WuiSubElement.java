/*
 * The kind of child a WuiMultiElement manages, identified by a string id.
 */
package org.brarimex.editor.wui.services;

public interface WuiSubElement extends WuiElement {

    public String getId();

}
