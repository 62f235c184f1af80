/*
 * Converts JS function objects into the script strings sent under the "functions" key of view
 * replies; it has only static members and refuses instantiation.
 */
package org.brarimex.editor.actions.commons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brarimex.editor.commons.scripts.JsFunction;
import org.brarimex.editor.commons.utils.ScriptUtils;

public class ActionMvcCommon {

    public static final String FUNCTIONS = "functions";;

    private ActionMvcCommon() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Keeps the collection's iteration order and builds one script per function from its name and
     * parameters; an empty collection yields an empty list.
     */
    public static List<String> convert(Collection<JsFunction> jsFunctions) {
        List<String> convertedFunctions = new ArrayList<String>(jsFunctions.size());
        for (JsFunction f : jsFunctions) {
            convertedFunctions.add(ScriptUtils.createWuiWebVersionScript(f.getFunctionName(), f.getParameters()));
        }
        return convertedFunctions;
    }

}
