/*
 * Bundles the outcome of a merge: the merged document or null, and a list of mergeability errors.
 */
package org.brarimex.editor.bilingment.services;

import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;

/**
 * Defines results of merging the documents.
 */
public class DocumentMergingResult
{
    private List<MergeabilityError> _errors;
    private Bilingment _mergedDocument;

    public DocumentMergingResult(Bilingment mergedDocument, List<MergeabilityError> errors)
    {
        _mergedDocument = mergedDocument;
        _errors = errors;
    }

    public List<MergeabilityError> getErrors()
    {
        return _errors;
    }

    public Bilingment getMergedDocument()
    {
        return _mergedDocument;
    }

    /**
     * Success depends only on a non-null merged document; the error list is not checked, so both
     * may be present.
     */
    public boolean isMerged()
    {
        return _mergedDocument != null;
    }
}
