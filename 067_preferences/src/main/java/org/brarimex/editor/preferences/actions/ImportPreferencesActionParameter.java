/*
 * Carries the import request from the client: the dialog to close, the source file path, and the
 * names of the preference blocks to take from that file.
 */
package org.brarimex.editor.preferences.actions;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class ImportPreferencesActionParameter
    extends AbstractProgressActionParameter {

  /**
   * Selected block names; checkParameter rejects null or empty, and longProcess passes the list to
   * updatePreferences.
   */
  private List<String> _blocksForImport;

  private String _dialogId;

  private String _importPrefPath;

  public List<String> getBlocksForImport() {
    return _blocksForImport;
  }

  public String getDialogId() {
    return _dialogId;
  }

  public String getImportPrefPath() {
    return _importPrefPath;
  }

  public void setBlocksForImport(List<String> blocksForImport) {
    this._blocksForImport = blocksForImport;
  }

  public void setDialogId(String dialogId) {
    _dialogId = dialogId;
  }

  public void setImportPrefPath(String importPrefPath) {
    _importPrefPath = importPrefPath;
  }
}
