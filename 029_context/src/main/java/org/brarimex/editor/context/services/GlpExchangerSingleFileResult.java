/*
 * Mutable per-file upload outcome: accepted defaults to false, and filename and message stay null
 * until their setters run.
 */
package org.brarimex.editor.context.services;

public class GlpExchangerSingleFileResult {

    private boolean _accepted;
    private String _filename;
    private String _message;

    public String getFilename() {
        return _filename;
    }

    public String getMessage() {
        return _message;
    }

    public boolean isAccepted() {
        return _accepted;
    }

    public void setAccepted(boolean accepted) {
        _accepted = accepted;
    }

    public void setFilename(String filename) {
        _filename = filename;
    }

    public void setMessage(String message) {
        _message = message;
    }
}
