package org.brarimex.editor.preview.sdl.errors;

/**
 * One inner error of the SDL preview server's error body.
 */
public class SDLServerSingleError {

    /**
     * Zero, and the strings null, until filled from the error body.
     */
    private int _depth;

    private String _errorNumber;

    private String _message;

    public int getDepth() {
        return _depth;
    }

    public String getErrorNumber() {
        return _errorNumber;
    }

    public String getMessage() {
        return _message;
    }
}
