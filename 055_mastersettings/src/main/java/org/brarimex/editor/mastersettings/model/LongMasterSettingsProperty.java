/*
 * Long setting that parses the candidate string when the property is changeable and the string is
 * not null; otherwise it returns the non-null default.
 */
package org.brarimex.editor.mastersettings.model;

public class LongMasterSettingsProperty
    extends
    MasterSettingsProperty<Long> {

  public LongMasterSettingsProperty(Long value, boolean changeable) {
    super(value, changeable, MasterSettingPropertyType.LONG);
  }

  @Override
  public Long getValue(String otherValue) {
    Long result;
    try {
      result = isChangeable() && otherValue != null ? Long.valueOf(otherValue)
          : getDefaultValue();
    } catch (Exception e) {
      result = getDefaultValue();
    }
    return result;
  }
}
