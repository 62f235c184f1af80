/*
 * Registry of open Bilingment documents by id. registerDocument returns a String, getDocument
 * returns the holder, and registering and unregistering may throw XliffRegistryException.
 */
package org.brarimex.editor.xliff.commons.services;

import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;

public interface XliffRegistryService {
    Bilingment getBilingment(String docId);

    String getDocId(String name);

    List<String> getDocIds();

    XliffDocumentHolderExtended getDocument(String docId) ;

    boolean isRegistered(String docId);

    String registerDocument(Bilingment bilingment) throws XliffRegistryException;

    void unregisterDocument(String docId) throws XliffRegistryException;

}
