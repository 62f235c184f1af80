/*
 * Bundles the names of script functions with a separate name for a process-started callback and
 * one for a process-finished callback. All three are fixed at construction and only read back.
 */
package org.brarimex.editor.commons.scripts;

public class JsFunctionGroup {

    private final String _jsProcessFinishedFunction;

    private final String _jsProcessStartedFunction;

    private final String[] _jsWuiFunctions;

    /**
     * The arguments come in the order list, finished, started, while the fields are assigned list,
     * started, finished. Match callers to the parameter order, not the assignment order.
     */
    public JsFunctionGroup(String[] jsWuiFunctions, String jsProcessFinishedFunction, String jsProcessStartedFunction) {
        _jsWuiFunctions = jsWuiFunctions;
        _jsProcessStartedFunction = jsProcessStartedFunction;
        _jsProcessFinishedFunction = jsProcessFinishedFunction;
    }

    public String getJsProcessFinishedFunction() {
        return _jsProcessFinishedFunction;
    }

    public String getJsProcessStartedFunction() {
        return _jsProcessStartedFunction;
    }

    /**
     * Returns the array held internally, so edits by the caller change this group.
     */
    public String[] getJsWuiFunctions() {
        return _jsWuiFunctions;
    }
}
