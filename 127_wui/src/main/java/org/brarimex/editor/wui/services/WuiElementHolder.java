/*
 * Gives access to elements by class and manages sub-elements by id. Each sub-element call, whether
 * create, remove or activate, names the WuiMultiElement classes it applies to. Create and activate
 * may throw WuiException, while remove declares no exception.
 */
package org.brarimex.editor.wui.services;

import java.util.Collection;
import java.util.List;

public interface WuiElementHolder {

    /**
     * Key string "representingClass", kept as a shared constant.
     */
    final String REPRESENTING_CLASS_PROPERTY = "representingClass";

    public void createSubElement(String id, Collection<Class<? extends WuiMultiElement<? extends WuiSubElement>>> subElementClazz) throws WuiException;

    public <T extends WuiElement> T getElement(Class<T> wuiElementClazz);

    public List<WuiElement> getElements(Collection<Class<? extends WuiElement>> wuiElementClazzez) throws WuiException;

    public void removeSubElement(String id, Collection<Class<? extends WuiMultiElement<? extends WuiSubElement>>> subElementClazz);

    public void setActiveSubElement(String id, Collection<Class<? extends WuiMultiElement<? extends WuiSubElement>>> subElementClazz) throws WuiException;

}
