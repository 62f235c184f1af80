/*
 * Boolean setting in which a candidate string overrides the default only when the property is
 * changeable and the string spells true or false.
 */
package org.brarimex.editor.mastersettings.model;

public class BooleanMasterSettingsProperty
    extends
    MasterSettingsProperty<Boolean> {

  public BooleanMasterSettingsProperty(Boolean value, boolean changeable) {
    super(value, changeable, MasterSettingPropertyType.BOOLEAN);
  }

  @Override
  public Boolean getValue(String otherValue) {
    // Case is ignored, so TRUE gives true, while yes, 1 or null fall back to the default.
    return isChangeable() && (Boolean.TRUE.toString().equalsIgnoreCase(otherValue)
        || Boolean.FALSE.toString().equalsIgnoreCase(otherValue)) ? Boolean.valueOf(
            otherValue) : getDefaultValue();
  }
}
