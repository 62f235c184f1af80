/*
 * Two attribute kinds, each carrying a display string fetched from Messages at class load.
 */
package org.brarimex.editor.wui.elements;

public enum CustomAttributeType {

    DOCUMENT(Messages.getString("CustomAttributeType.0")),

    PARAGRAPH(Messages.getString("CustomAttributeType.1")); //$NON-NLS-1$

    /**
     * Case-insensitive match against each display string in declaration order; returns the first
     * hit, or null when none matches, including for a null argument.
     */
    public static CustomAttributeType getAttributeType(String attributeValue) {
        CustomAttributeType customAttributeType = null;

        for (CustomAttributeType type : CustomAttributeType.values()) {
            if (type.getValue().equalsIgnoreCase(attributeValue)) {
                customAttributeType = type;
                break;
            }
        }

        return customAttributeType;
    }

    private String _value;

    private CustomAttributeType(String value) {
        setValue(value);
    }

    public String getValue() {
        return _value;
    }

    private void setValue(String value) {
        _value = value;
    }
}
