/*
 * Carries an optional filename for a merged document.
 */
package org.brarimex.editor.bilingment.services;

public class MergedDocumentProperties
{
    /**
     * This shared instance has a null filename until set, and calling setFilename on it changes it
     * for every holder.
     */
    public static final MergedDocumentProperties EMTPY_PROPERTIES = new MergedDocumentProperties();

    private String _filename;

    public String getFilename()
    {
        return _filename;
    }

    public void setFilename(String filename)
    {
        _filename = filename;
    }
}
