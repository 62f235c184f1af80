/*
 * Holds the outcome of one send call: user-facing error messages, the feedback id taken from the
 * server reply, and a success flag.
 */
package org.brarimex.editor.help.amando.communicator;

import java.util.ArrayList;
import java.util.List;

public class AmandoResponseParameter {

    private List<String> _collectedErrors = new ArrayList<>();

    private String _feedbackId;

    /**
     * Starts true, so a call that sends nothing, such as an attachment upload with an empty file
     * list, counts as success; the communicator only ever sets it to false.
     */
    private boolean _submitSucceeded = true;

    public List<String> getCollectedErrors() {
        return _collectedErrors;
    }

    public String getFeedbackId() {
        return _feedbackId;
    }

    public boolean isSubmitSucceeded() {
        return _submitSucceeded;
    }

    public void setCollectedErrors(List<String> collectedErrors) {
        _collectedErrors = collectedErrors;
    }

    public void setFeedbackId(String feedbackId) {
        _feedbackId = feedbackId;
    }

    public void setSubmitSucceeded(boolean submitSucceeded) {
        _submitSucceeded = submitSucceeded;
    }
}
