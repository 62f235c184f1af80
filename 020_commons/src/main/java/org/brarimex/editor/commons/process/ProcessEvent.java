package org.brarimex.editor.commons.process;

/**
 * Progress reported to a ProcessListener: the absolute percentage done and the current message.
 */
public class ProcessEvent {

    private final String _message;

    private final int _percentage;

    /**
     * Both values are kept as given, with no range check.
     */
    public ProcessEvent(int percentage, String message) {
        _percentage = percentage;
        _message = message;
    }

    public String getMessage() {
        return _message;
    }

    public int getPercentage() {
        return _percentage;
    }
}
