/*
 * Links each sort column to a TmField constant. It also turns an integer sort id into a TmField by
 * that id's ordinal in TmField, not in this enum. For example, id 0 returns TmField.values()[0].
 * Negative ids, and ids equal to or above TmField's constant count, throw
 * IllegalArgumentException.
 */
package org.brarimex.editor.tmadmin.mvc;

import org.brarimex.tm3.api.TmField;

public enum SortField {
  CREATION_DATE(TmField.CREATION_DATE),
  CREATION_USER(TmField.CREATION_USER),
  ID(TmField.ID),
  MODIFICATION_DATE(TmField.MODIFICATION_DATE),
  MODIFICATION_USER(TmField.MODIFICATION_USER),
  NEXT_MD5_CHECKSUM(TmField.NEXT_MD5_CHECKSUM),
  PREVIOUS_MD5_CHECKSUM(TmField.PREVIOUS_MD5_CHECKSUM),
  SOURCE(TmField.SOURCE),
  TARGET(TmField.TARGET),
  WORKGROUP(TmField.WORKGROUP);

  public static TmField getTmFieldById(int idNumber) throws IndexOutOfBoundsException {
    if (idNumber < 0 || idNumber >= TmField.values().length) {
      throw new IllegalArgumentException("Invalid ordinal");
    }

    return TmField.values()[idNumber];
  }

  private final TmField _value;

  SortField(TmField tmField) {
    _value = tmField;
  }

  /**
   * Returns TmField's ordinal, so getTmFieldById on this value gives back the same TmField.
   */
  public int getOrderOrdinal() {
    return _value.ordinal();
  }

  public TmField getValue() {
    return _value;
  }
}
