package org.brarimex.editor.bilingment.services;

import java.util.Collection;

import org.brarimex.editor.bilingment.model.Bilingment;

/**
 * The interface defines interaction with the Bilingment object.
 */
public interface BilingmentOperator
{
    /**
     * Merges list of documents into single document based on the specified merged document properties.
     * 
     * @param <T>
     *            the type of the document.
     * @param documents
     *            list of documents.
     * @param mergedDocumentProperties
     *            properties of the merged document.
     * @return the result of merging.
     */
    public <T> DocumentMergingResult mergeDocuments(Collection<T> documents,
            MergedDocumentProperties mergedDocumentProperties);

    /**
     * Unwraps the document to specified type.
     * 
     * @param document
     *            the document in Bilingment object.
     * @param documentType
     *            the type to unwrap to.
     * @return the document of specified type.
     */
    public <T> T unwrapDocument(Bilingment document, Class<T> documentType);

    /**
     * Wraps the document into bilingment object.
     * 
     * @param document
     *            the document.
     * @return the document of Bilingment object.
     */
    public <T> Bilingment wrapDocument(T document);
}
