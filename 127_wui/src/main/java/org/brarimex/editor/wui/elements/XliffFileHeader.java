package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiElement;

/**
 * Interface for file headers looked up by string id: create or remove a header, and read or set
 * its title, tooltip and document-modified flag. Creating, removing and every setter return a
 * boolean, and ELEMENT_NAME gives the element's fixed name.
 */
public interface XliffFileHeader extends WuiElement {
    public static final String ELEMENT_NAME = "xliffFileHeader"; //$NON-NLS-1$

    public boolean createFileHeader(String id);

    public String getHeaderTitle(String id);

    public String getHeaderTooltip(String id);

    public boolean isHeaderDocumentModified(String id);

    public boolean removeFileHeader(String id);

    public boolean setHeaderDocumentModified(String id, boolean modified);

    public boolean setHeaderTitle(String id, String title);

    public boolean setHeaderTooltip(String id, String tooltip);
}
