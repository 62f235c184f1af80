/*
 * Holds two lists of reference-tag holders, one for opening tags and one for closing tags, each
 * created empty with capacity 1. The setters are private and only the constructor calls them, so
 * callers fill the lists that the getters return and the lists are never replaced.
 */
package org.brarimex.editor.xliff.taghandler;

import java.util.ArrayList;
import java.util.List;

final class PairedTags
{
    private List<RefTagHolder> _closing;
    private List<RefTagHolder> _opening;

    protected PairedTags()
    {
        setOpening(new ArrayList<>(1));
        setClosing(new ArrayList<>(1));
    }

    private void setClosing(List<RefTagHolder> closing)
    {
        _closing = closing;
    }

    private void setOpening(List<RefTagHolder> opening)
    {
        _opening = opening;
    }

    protected List<RefTagHolder> getClosing()
    {
        return _closing;
    }

    protected List<RefTagHolder> getOpening()
    {
        return _opening;
    }
}
