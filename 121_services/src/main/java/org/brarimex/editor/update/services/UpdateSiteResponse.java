/*
 * Mutable result of an update site query, holding a success flag, a message and DuDataResponse
 * entries.
 */
package org.brarimex.editor.update.services;

public class UpdateSiteResponse {

    private DuDataResponse[] _availableDus;
    private String _message;
    private boolean _success;

    /**
     * Returns the stored array itself, so element changes made by the caller show here. It is null
     * until set.
     */
    public DuDataResponse[] getAvailableDus() {
        return _availableDus;
    }

    public String getMessage() {
        return _message;
    }

    public boolean isSuccess() {
        return _success;
    }

    public void setAvailableDus(DuDataResponse[] availableDus) {
        _availableDus = availableDus;
    }

    public void setMessage(String message) {
        _message = message;
    }

    public void setSuccess(boolean success) {
        _success = success;
    }

}
