/*
 * Mutable name and value pair tagged with a CustomAttributeType; sorting uses only the type.
 */
package org.brarimex.editor.wui.elements;

public class CustomAttribute implements Comparable<CustomAttribute> {

    private String _name;

    private CustomAttributeType _type;

    private String _value;

    public CustomAttribute(
        String name,
        String value,
        CustomAttributeType customAttributeType) {
        _name = name;
        _value = value;
        _type = customAttributeType;
    }

    /**
     * Follows the enum's declaration order, so DOCUMENT sorts before PARAGRAPH; name and value are
     * ignored, so same-type attributes compare as 0, and a null type throws NullPointerException.
     */
    @Override
    public int compareTo(CustomAttribute o) {
        return getCustomAttributeType().compareTo(o.getCustomAttributeType());
    }

    public CustomAttributeType getCustomAttributeType() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }

    public void setCustomAttributeType(
        CustomAttributeType customAttributeType) {
        _type = customAttributeType;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setValue(String value) {
        _value = value;
    }

}
