/*
 * Keeps arbitrary named properties for window content in a HashMap created by the constructor.
 * Setting a name again replaces its value. getProperty returns null both for an unset name and for
 * a stored null.
 */
package org.brarimex.editor.browserwindow.services;

import java.util.HashMap;
import java.util.Map;

public class WindowContentMetadata {

    private Map<String, Object> _meatadaMap;

    public WindowContentMetadata() {
        setMeatadaMap(new HashMap<>());
    }

    public Object getProperty(String propertyName) {
        return getMeatadaMap().get(propertyName);
    }

    public void setProperty(String propertyName, Object propertyValue) {
        getMeatadaMap().put(propertyName, propertyValue);
    }

    private Map<String, Object> getMeatadaMap() {
        return _meatadaMap;
    }

    private void setMeatadaMap(Map<String, Object> meatadaMap) {
        _meatadaMap = meatadaMap;
    }
}
