/*
 * Three cards, each mapped by getValue to a fixed lowercase string, for example CLEANUP to
 * "cleanup".
 */
package org.brarimex.editor.wui.elements.perspective;

public enum QtCardEnum {

    ANALYZE("analyze"),
    CLEANUP("cleanup"),
    PSEUDOTRANSLATE("pseudotranslate");

    private String _value;

    private QtCardEnum(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }

}
