/*
 * Carries the list of file IDs used by advanced actions, on top of the progress-action parameter
 * it extends.
 */
package org.brarimex.editor.quicktools.action;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class AbstractAdvancedActionParameter extends AbstractProgressActionParameter {

  /**
   * Grid file IDs; the lock action rejects a null or empty list.
   */
  private List<String> _fileIds;

  /**
   * @return the fileIds
   */
  public List<String> getFileIds() {
    return _fileIds;
  }

  /**
   * @param fileIds the fileIds to set
   */
  public void setFileIds(List<String> fileIds) {
    this._fileIds = fileIds;
  }

}
