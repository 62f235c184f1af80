/*
 * An element that owns sub-elements of type T keyed by string id, one of which is active.
 * removeSubElement reports its outcome as a boolean, while the methods that create, get or
 * activate a sub-element may throw WuiException.
 */
package org.brarimex.editor.wui.services;

import java.util.List;

public interface WuiMultiElement<T extends WuiSubElement> extends WuiElement {

    public T createSubElement(String id) throws WuiException;

    public T getActiveSubElement();

    public T getSubElement(String id) throws WuiException;

    public List<T> getSubElements();

    public boolean removeSubElement(String id);

    public void setActiveSubElement(String id) throws WuiException;

}
