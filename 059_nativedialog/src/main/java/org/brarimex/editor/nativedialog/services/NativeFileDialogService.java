/*
 * Declares a port prompt returning an int and a config-driven dialog.
 */
package org.brarimex.editor.nativedialog.services;

public interface NativeFileDialogService {

  int changePortDialog(int defaultPort, String fieldMsg, String title);

  String[] open(NativeFileDialogConfig config);

}
