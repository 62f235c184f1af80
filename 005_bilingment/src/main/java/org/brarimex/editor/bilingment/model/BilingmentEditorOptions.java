/*
 * Holds five boolean editor flags as a plain mutable bean, so every flag reads false until its
 * setter is called.
 */
package org.brarimex.editor.bilingment.model;

/**
 * Defines various editor options for a bilingment.
 */
public class BilingmentEditorOptions
{
    /**
     * The fields are private and written only through their setters, so every holder of one
     * instance sees the same changes.
     */
    private boolean _allowedMergingAcrossParagraph;
    private boolean _allowedSourceEditing;
    private boolean _allowedSplitMergeInParagraph;
    private boolean _formattingSupported;
    private boolean _mandatoryGradeAndScore;

    /**
     * Getters do no computation and cannot fail; a freshly constructed instance returns false from
     * all five.
     */
    public boolean isAllowedMergingAcrossParagraph()
    {
        return _allowedMergingAcrossParagraph;
    }

    public boolean isAllowedSourceEditing()
    {
        return _allowedSourceEditing;
    }

    public boolean isAllowedSplitMergeInParagraph()
    {
        return _allowedSplitMergeInParagraph;
    }

    public boolean isFormattingSupported()
    {
        return _formattingSupported;
    }

    public boolean isMandatoryGradeAndScore()
    {
        return _mandatoryGradeAndScore;
    }

    /**
     * Setters accept either value and only store it, so the order of setter calls does not matter.
     */
    public void setAllowedMergingAcrossParagraph(boolean allowedMergingAcrossParagraph)
    {
        _allowedMergingAcrossParagraph = allowedMergingAcrossParagraph;
    }

    public void setAllowedSourceEditing(boolean alowedSourceEditing)
    {
        _allowedSourceEditing = alowedSourceEditing;
    }

    public void setAllowedSplitMergeInParagraph(boolean allowedSplitMergeInParagraph)
    {
        _allowedSplitMergeInParagraph = allowedSplitMergeInParagraph;
    }

    public void setFormattingSupported(boolean formattingSupported)
    {
        _formattingSupported = formattingSupported;
    }

    public void setMandatoryGradeAndScore(boolean mandatoryGradeAndScore)
    {
        _mandatoryGradeAndScore = mandatoryGradeAndScore;
    }
}
