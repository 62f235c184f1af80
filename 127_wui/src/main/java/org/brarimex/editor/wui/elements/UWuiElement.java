/*
 * Holds one value of type T and marks the UWuiGroup given at construction as modified whenever
 * setValue changes that value, so several elements can report changes through one group.
 */
package org.brarimex.editor.wui.elements;

public class UWuiElement<T> {

    private T _value;

    private final UWuiGroup _wuiUGroup;

    public UWuiElement(final UWuiGroup wuiUGroup) {
        _wuiUGroup = wuiUGroup;
    }

    public T getValue() {
        return _value;
    }

    public UWuiGroup getWuiUGroup() {
        return _wuiUGroup;
    }

    public void setValue(final T value) {
        // Null over null, or an equal value, leaves the group alone. "a" replaced by "b" flags the
        // group. This method never clears the flag.
        if ((_value == null && value != null) || (_value != null && !_value.equals(value))) {
            _value = value;
            getWuiUGroup().setModified(true);
        }

    }
}
