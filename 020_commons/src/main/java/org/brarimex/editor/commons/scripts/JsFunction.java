/*
 * Carries the name of a script function together with the named arguments to pass to it. Both
 * values are set once through the constructor and only read afterwards.
 */
package org.brarimex.editor.commons.scripts;

import java.util.Map;

public class JsFunction {

    private String _functionName;

    /**
     * The caller's map is stored by reference, so changes the caller makes to it later show
     * through getParameters.
     */
    private Map<String, Object> _parameters;

    public JsFunction(String functionName, Map<String, Object> parameters) {
        setFunctionName(functionName);
        setParameters(parameters);
    }

    public String getFunctionName() {
        return _functionName;
    }

    public Map<String, Object> getParameters() {
        return _parameters;
    }

    private void setFunctionName(String functionName) {
        _functionName = functionName;
    }

    private void setParameters(Map<String, Object> parameters) {
        _parameters = parameters;
    }
}
