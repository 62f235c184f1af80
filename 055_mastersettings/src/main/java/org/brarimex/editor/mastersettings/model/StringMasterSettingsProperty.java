/*
 * String setting that serves both the STRING and GROUP kinds, chosen by a constructor flag; a
 * changeable property returns any non-null candidate as is.
 */
package org.brarimex.editor.mastersettings.model;

public class StringMasterSettingsProperty
    extends
    MasterSettingsProperty<String> {

  /**
   * This method is static so it can run inside the super call, before the instance exists.
   */
  private static MasterSettingPropertyType getMasterSettingPropertyType(
      final boolean isGroupType) {
    return isGroupType ? MasterSettingPropertyType.GROUP
        : MasterSettingPropertyType.STRING;
  }

  public StringMasterSettingsProperty(String value, boolean changeable) {
    this(value, changeable, false);
  }

  public StringMasterSettingsProperty(String value, boolean changeable,
      final boolean isGroupType) {
    super(value, changeable, getMasterSettingPropertyType(isGroupType));
  }

  @Override
  public String getValue(String otherVale) {
    // Only null falls back to the default; empty or blank strings are returned unchanged.
    return isChangeable() && otherVale != null ? otherVale : getDefaultValue();
  }

}
