/*
 * Base for reference-file descriptors. It keeps an id, a file type fixed at construction, and
 * modified and invalid flags, while subclasses supply the name, path, URL and copy. Changing the
 * invalid flag marks the descriptor modified, and clearModified resets it. Setting the id leaves
 * the modified flag alone.
 */
package org.brarimex.editor.project.services.configuration;

import org.brarimex.editor.project.services.ConfigurationItemDescriptor;

public abstract class AbstractProjectReferenceFile implements ConfigurationItemDescriptor
{
    private String           _id;

    private boolean          _modified;

    private boolean          _referenceFileInvalid;

    private final ProjectFileType _referenceFileType;

    protected AbstractProjectReferenceFile(ProjectFileType referenceFileType)
    {
        _referenceFileType = referenceFileType;
    }

    @Override
    public void clearModified()
    {
        setModified(false);
    }

    public abstract AbstractProjectReferenceFile copy();

    public final String getId()
    {
        return _id;
    }

    public abstract String getName();

    public abstract String getPath();

    public ProjectFileType getReferenceFileType()
    {
        return _referenceFileType;
    }

    public abstract String getUrl();

    @Override
    public boolean isModified()
    {
        return _modified;
    }

    public boolean isReferenceFileInvalid()
    {
        return _referenceFileInvalid;
    }

    public void setId( String id )
    {
        _id = id;
    }

    /**
     * Marks the descriptor modified only on a real change. For example, false then true sets
     * modified, but true then true again leaves the flag as it was, including after clearModified.
     */
    public void setReferenceFileInvalid( boolean invalidReferenceFile )
    {
        if ( invalidReferenceFile != _referenceFileInvalid )
        {
            _referenceFileInvalid = invalidReferenceFile;
            setModified( true );
        }
    }

    /**
     * Protected, so outside code can only clear the flag through clearModified, not set it.
     */
    protected void setModified( boolean modified )
    {
        _modified = modified;
    }
}
