/*
 * Registry of opened XLIFF documents; closeDoc and getDocId take an id hash, the others a document
 * id.
 */
package org.brarimex.editor.xliff.services;

import java.util.List;

public interface OpenedXliffRegistryService {

    void closeDoc(String docIdHash);

    String getDocId(String docIdHash);

    XliffDocumentHolder getDocumentHolder(String docId);

    List<String> getOpenedDocIds();

    boolean isOpened(String docId);

}
