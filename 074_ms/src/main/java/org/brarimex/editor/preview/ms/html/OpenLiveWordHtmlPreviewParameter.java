package org.brarimex.editor.preview.ms.html;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

/**
 * Input for the live Word preview action: which open document, which of its subdocuments, and the
 * token used to resolve a remote source file.
 */
public class OpenLiveWordHtmlPreviewParameter extends AbstractProgressActionParameter {

    private String _docId;

    private int _documentOrdinal;

    private String _token;

    /**
   * Gets the document ID.
   *
   * @return {@code String}
   */
    public String getDocId() {
        return _docId;
    }

    /**
   * Gets the document ordinal for which Live Preview will be generated.
   *
   * @return {@code int}
   */
    public int getDocumentOrdinal() {
        // Zero-based subdocument index; it is ignored when the document has no subdocuments.
        return _documentOrdinal;
    }

    /**
   * Gets the token.
   *
   * @return {@code String}
   */
    public String getToken() {
        // Passed on to the restrictive resources service when the remote source path is resolved.
        return _token;
    }

    /**
   * Sets the document ID.
   *
   * @param docId {@code String} to set
   */
    public void setDocId(String docId) {
        _docId = docId;
    }

    /**
   * Sets the document ordinal for which Live Preview will be generated.
   *
   * @param indexOrdinal {@code int} to set
   */
    public void setDocumentOrdinal(int indexOrdinal) {
        _documentOrdinal = indexOrdinal;
    }

    /**
   * Sets the token.
   *
   * @param token {@code String} to set
   */
    public void setToken(String token) {
        _token = token;
    }

}
