/*
 * Tab bar element that reports and accepts the document IDs of closed files as a list; both calls
 * declare WuiException.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiException;

public interface EditorTabBar extends WuiElement {

    public List<String> getClosedFilesDocId() throws WuiException;

    public void setClosedFilesDocId(List<String> docId) throws WuiException;
}
