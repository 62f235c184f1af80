/*
 * Carries the outcome of tag handling in one of two shapes, chosen by the constructor. One shape
 * holds two integer lists and leaves the content null. The other holds the built content and a
 * flag, and leaves both lists null.
 */
package org.brarimex.editor.xliff.taghandler;

import java.util.List;

import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;

public class TagHandlerResult
{

    private TranslatableContent _createdContent;

    private boolean _fixedTagErrors;

    private List<Integer> _noClosingPair;

    private List<Integer> _noRefTag;

    /**
     * Failure shape: the created content stays null and isFixedTagErrors reports false.
     */
    public TagHandlerResult(List<Integer> noClosingPair, List<Integer> noRefTag)
    {
        _noClosingPair = noClosingPair;
        _noRefTag = noRefTag;
        _fixedTagErrors = false;
    }

    /**
     * Success shape: getNoClosingPair and getNoRefTag return null, so callers must check which
     * shape they got before reading the lists.
     */
    public TagHandlerResult(TranslatableContent createdContent, boolean fixedTagErrors)
    {
        _createdContent = createdContent;
        _fixedTagErrors = fixedTagErrors;
    }

    public TranslatableContent getCreatedContent()
    {
        return _createdContent;
    }

    public List<Integer> getNoClosingPair()
    {
        return _noClosingPair;
    }

    public List<Integer> getNoRefTag()
    {
        return _noRefTag;
    }

    public boolean isFixedTagErrors()
    {
        return _fixedTagErrors;
    }
}
