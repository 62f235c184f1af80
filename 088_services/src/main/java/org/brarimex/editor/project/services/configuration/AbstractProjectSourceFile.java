/*
 * Base for source-file descriptors. It holds an id, a file type fixed at construction, and
 * modified and invalid flags, while subclasses provide the name, path, URL and copy. Only
 * subclasses can set the modified flag, and outside code resets it with clearModified.
 */
package org.brarimex.editor.project.services.configuration;

import org.brarimex.editor.project.services.ConfigurationItemDescriptor;

public abstract class AbstractProjectSourceFile implements ConfigurationItemDescriptor
{
    private String           _id;

    private boolean          _modified;

    private boolean          _sourceFileInvalid;

    private final ProjectFileType _sourceFileType;

    protected AbstractProjectSourceFile(ProjectFileType sourceFileType)
    {
        _sourceFileType = sourceFileType;
    }

    @Override
    public void clearModified()
    {
        setModified(false);
    }

    public abstract AbstractProjectSourceFile copy();

    public final String getId()
    {
        return _id;
    }

    public abstract String getName();

    public abstract String getPath();

    public ProjectFileType getSourceFileType()
    {
        return _sourceFileType;
    }

    public abstract String getUrl();

    @Override
    public boolean isModified()
    {
        return _modified;
    }

    public boolean isSourceFileInvalid()
    {
        return _sourceFileInvalid;
    }

    public void setId( String id )
    {
        _id = id;
    }

    /**
     * Stores the flag without touching the modified state, so a change in invalidity alone leaves
     * isModified unchanged.
     */
    public void setSourceFileInvalid( boolean invalidSourceFile )
    {
        _sourceFileInvalid = invalidSourceFile;
    }

    /**
     * Protected, so the modified flag is raised only from subclasses and cleared from outside
     * through clearModified.
     */
    protected void setModified( boolean modified )
    {
        _modified = modified;
    }
}
