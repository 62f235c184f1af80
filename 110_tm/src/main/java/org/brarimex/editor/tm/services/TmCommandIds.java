/*
 * String identifiers for three TM commands; the empty private constructor blocks instantiation
 * from outside the class.
 */
package org.brarimex.editor.tm.services;

public class TmCommandIds {

  public static final String CREATE_LOCAL_TM = "createLocalTm";
  public static final String IMPORT_TM = "importTm";
  public static final String LOAD_LOCAL_TM_DIALOG_DATA = "loadLocalTmDialogData";

  private TmCommandIds() {
  }

}
