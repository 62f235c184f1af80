package org.brarimex.editor.preview.sdl;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

/**
 * Parameter of the SDL preview action: the open document's id, and the token handed to remote
 * source lookups.
 */
public class SDLPreviewParameter extends AbstractProgressActionParameter {

    /**
     * Null until set; the action rejects a parameter without a doc id.
     */
    private String _docId;

    /**
     * Carried as given for remote source lookups.
     */
    private String _token;

    public String getDocId() {
        return _docId;
    }

    public String getToken() {
        return _token;
    }

    public void setDocId(String docId) {
        _docId = docId;
    }

    public void setToken(String token) {
        _token = token;
    }
}
