package org.brarimex.editor.preview.sdl.errors;

import java.util.List;

/**
 * The JSON error body the SDL preview server answers with when it cannot make a preview: a
 * top-level message and the inner errors behind it.
 */
public class SDLServerErrors {

    /**
     * There are only getters; both fields stay null until filled from the error body.
     */
    private List<SDLServerSingleError> _innerErrors;

    private String _message;

    public List<SDLServerSingleError> getInnerErrors() {
        return _innerErrors;
    }

    public String getMessage() {
        return _message;
    }
}
