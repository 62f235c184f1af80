/*
 * Dialog kinds; ConfigUtils sets an initial file name only for FILE_SAVE.
 */
package org.brarimex.editor.nativedialog.services;

public enum NativeFileDialogStyle {
  DIRECTORY_OPEN, FILE_OPEN, FILE_OPEN_MULTI, FILE_SAVE;
}
