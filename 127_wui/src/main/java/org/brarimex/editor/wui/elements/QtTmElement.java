/*
 * Declares a web-UI TM card's state as a WuiElement: TMs added and updated as
 * TmConnectionDescriptor lists, removed ones as string ids, and a clear-all flag set through an
 * explicit boolean.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.wui.services.WuiElement;

public interface QtTmElement extends WuiElement {

    List<TmConnectionDescriptor> getAddedTms();

    List<String> getRemovedTms();

    public List<TmConnectionDescriptor> getUpdatedTms();

    boolean isClearAllNeeded();

    void setAddedTms(List<TmConnectionDescriptor> addedTms);

    void setClearAllNeeded(boolean clearAllNeeded);

    void setRemovedTms(List<String> removedTms);

    void setUpdatedTms(List<TmConnectionDescriptor> updatedTms);

}
