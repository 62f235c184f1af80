/*
 * Declares a sub-element that reads custom attributes by CustomAttributeType and sets them for a
 * type from a string-to-string map.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.wui.services.WuiSubElement;

public interface SingleCustomAttributeTable extends WuiSubElement {

    /**
     * Key name that implementations can use for context data.
     */
    String CONTEXT_DATA = "contextData";

    List<CustomAttribute> getCustomAttributes(CustomAttributeType type);

    public void setCustomAttributes(CustomAttributeType type,
        Map<String, String> contextMap);
}
