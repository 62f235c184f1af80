/*
 * Mutable holder that pairs a command id with a parameter object and the ParameterPreprocessor to
 * apply to it; PendingPoolService stores and returns these holders by pending id. The constructor
 * keeps all three arguments as given, with no null checks, and any field can be replaced later
 * through its setter.
 */
package org.brarimex.editor.actions.services.pending;

public class PendingItemHolder {

    private String                _commandId;
    private Object                _parameter;
    /**
     * Nothing here rejects null, so callers must check it before use.
     */
    private ParameterPreprocessor _preprocessor;

    public PendingItemHolder(String commandId, Object parameter, ParameterPreprocessor preprocessor) {
        _commandId = commandId;
        _parameter = parameter;
        _preprocessor = preprocessor;
    }

    public String getCommandId() {
        return _commandId;
    }

    public Object getParameter() {
        return _parameter;
    }

    public ParameterPreprocessor getPreprocessor() {
        return _preprocessor;
    }

    public void setCommandId(String commandId) {
        this._commandId = commandId;
    }

    public void setParameter(Object parameter) {
        this._parameter = parameter;
    }

    public void setPreprocessor(ParameterPreprocessor preprocessor) {
        this._preprocessor = preprocessor;
    }

}
