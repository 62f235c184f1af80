/*
 * Integer setting that parses the candidate string when the property is changeable and the string
 * is not null; otherwise it returns the non-null default.
 */
package org.brarimex.editor.mastersettings.model;

public class IntegerMasterSettingsProperty
    extends
    MasterSettingsProperty<Integer> {

  public IntegerMasterSettingsProperty(Integer value, boolean changeable) {
    super(value, changeable, MasterSettingPropertyType.INTEGER);
  }

  @Override
  public Integer getValue(String otherValue) {
    Integer result;
    try {
      result = isChangeable() && otherValue != null ? Integer.valueOf(
          otherValue) : getDefaultValue();
    } catch (Exception e) {
      result = getDefaultValue();
    }
    return result;
  }
}
