/*
 * Wraps one piece of segment content that is either plain text or a typed placeable, depending on
 * which constructor was used. isText and isTypedPlaceable each test whether their field is
 * non-null. If null is passed to either constructor, both tests return false.
 */
package org.brarimex.editor.xliff.taghandler;

import org.brarimex.foundation3.placeables.TypedPlaceable;

class TranslatableContentHolder
{

    private String _text;

    private TypedPlaceable _typedPlaceable;

    protected TranslatableContentHolder(String text)
    {
        _text = text;
    }

    protected TranslatableContentHolder(TypedPlaceable typedPlaceable)
    {
        _typedPlaceable = typedPlaceable;
    }

    protected String getText()
    {
        return _text;
    }

    protected TypedPlaceable getTypedPlaceable()
    {
        return _typedPlaceable;
    }

    protected boolean isText()
    {
        return _text != null;
    }

    protected boolean isTypedPlaceable()
    {
        return _typedPlaceable != null;
    }
}
