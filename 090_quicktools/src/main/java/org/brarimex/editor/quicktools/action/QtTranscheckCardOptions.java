/*
 * Wraps one Gson JsonElement of transcheck options, stored and returned as given without parsing.
 */
package org.brarimex.editor.quicktools.action;

import com.google.gson.JsonElement;

public class QtTranscheckCardOptions {

    private JsonElement _transcheckOptions;

    public JsonElement getTranscheckOptions() {
        return _transcheckOptions;
    }

    public void setTranscheckOptions(JsonElement transcheckOptions) {
        _transcheckOptions = transcheckOptions;
    }
}
