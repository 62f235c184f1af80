/*
 * Records a content item with its integer position, plus tag-handling state that callers set
 * later. A new holder starts with refTagNeeded true, refTagId and rid null, and badTag false (the
 * Java default). Position and content item can be set only through the constructor, so only the
 * flags and ids change afterwards.
 */
package org.brarimex.editor.xliff.taghandler;

import org.brarimex.editor.xliff.services.TranslatableContentItem;

class TagHolder
{

    private boolean _badTag;

    private TranslatableContentItem _contentItem;

    private int _position;

    private String _refTagId;

    /**
     * Starts true in the constructor, so every holder counts as needing a reference tag until a
     * caller sets this to false.
     */
    private boolean _refTagNeeded;

    private String _rid;

    protected TagHolder(TranslatableContentItem content, int position)
    {
        setPosition(position);
        setContentItem(content);
        _refTagNeeded = true;
        _refTagId = null;
        _rid = null;
    }

    private void setContentItem(TranslatableContentItem contentItem)
    {
        _contentItem = contentItem;
    }

    private void setPosition(int position)
    {
        _position = position;
    }

    protected TranslatableContentItem getContentItem()
    {
        return _contentItem;
    }

    protected int getPosition()
    {
        return _position;
    }

    protected String getRefTagId()
    {
        return _refTagId;
    }

    protected String getRid()
    {
        return _rid;
    }

    protected boolean isBadTag()
    {
        return _badTag;
    }

    protected boolean isRefTagNeeded()
    {
        return _refTagNeeded;
    }

    protected void setBadTag(boolean badTag)
    {
        _badTag = badTag;
    }

    protected void setRefTagId(String refTagId)
    {
        _refTagId = refTagId;
    }

    protected void setRefTagNeeded(boolean refTagNeeded)
    {
        _refTagNeeded = refTagNeeded;
    }

    protected void setRid(String rid)
    {
        _rid = rid;
    }
}
