/*
 * Two update groups, major and minor, each holding the lowercase string passed to its constructor.
 */
package org.brarimex.editor.update.services;

public enum GridUpdateGroup {

    MAJOR("major"),
    MINOR("minor");

    private String _value;

    private GridUpdateGroup(String gridGroup) {
        setValue(gridGroup);
    }

    public String getValue() {
        return _value;
    }

    private void setValue(String value) {
        _value = value;
    }
}
