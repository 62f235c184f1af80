/*
 * Links a typed placeable to the tag holder it refers to. Both fields stay null until their
 * setters are called.
 */
package org.brarimex.editor.xliff.taghandler;

import org.brarimex.foundation3.placeables.TypedPlaceable;

class RefTagHolder
{

    private TypedPlaceable _placeable;

    private TagHolder _referented;

    protected RefTagHolder()
    {
    }

    protected TypedPlaceable getPlaceable()
    {
        return _placeable;
    }

    protected TagHolder getReferented()
    {
        return _referented;
    }

    protected void setPlaceable(TypedPlaceable placeable)
    {
        _placeable = placeable;
    }

    protected void setReferented(TagHolder referented)
    {
        _referented = referented;
    }
}
