/*
 * Base for typed settings that pair a non-null default with a changeable flag and a kind.
 * Subclasses implement getValue to turn a candidate string into a value, falling back to
 * getDefaultValue when the property is not changeable or the string is unusable.
 */
package org.brarimex.editor.mastersettings.model;

public abstract class MasterSettingsProperty<T> {
  private final boolean                 _changeable;

  private final T                       _defaultValue;

  private final MasterSettingPropertyType _type;

  protected MasterSettingsProperty(final T value, final boolean changeable,
      final MasterSettingPropertyType type) {
    // Rejecting a null default means the fallback path in each subclass never yields null.
    if (value == null) {
      throw new IllegalArgumentException("Default value of MasterSettingsProperty can't be null!");
    }

    _defaultValue = value;
    _changeable = changeable;
    _type = type;
  }

  public MasterSettingPropertyType getType() {
    return _type;
  }

  public abstract T getValue(String otherVale);

  protected T getDefaultValue() {
    return _defaultValue;
  }

  protected boolean isChangeable() {
    return _changeable;
  }
}
