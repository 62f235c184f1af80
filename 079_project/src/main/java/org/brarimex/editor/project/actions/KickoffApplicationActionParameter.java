/*
 * Holds four boolean flags for the application kickoff action on top of the inherited progress
 * parameter; each stays false until its setter is called.
 */
package org.brarimex.editor.project.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class KickoffApplicationActionParameter extends AbstractProgressActionParameter {
  
  private boolean _applicationUpdateRequested;
  private boolean _skipApplicationUpdate;
  private boolean _skipLicenceCheck;
  private boolean _skipProjectCheck;
  
  public boolean isApplicationUpdateRequested() {
    return _applicationUpdateRequested;
  }

  public boolean isSkipApplicationUpdate() {
    return _skipApplicationUpdate;
  }
  
  public boolean isSkipLicenceCheck() {
    return _skipLicenceCheck;
  }
  
  public boolean isSkipProjectCheck() {
    return _skipProjectCheck;
  }

  public void setApplicationUpdateRequested(final boolean applicationUpdateRequested) {
    this._applicationUpdateRequested = applicationUpdateRequested;
  }

  public void setSkipApplicationUpdate(final boolean skipApplicationUpdate) {
    this._skipApplicationUpdate = skipApplicationUpdate;
  }

  /**
   * Stores into the same flag that isSkipLicenceCheck returns; the setter and getter names differ
   * by the Job suffix.
   */
  public void setSkipLicenceCheckJob(final boolean skipLicenceCheckJob) {
    this._skipLicenceCheck = skipLicenceCheckJob;
  }

  /**
   * Read back through isSkipProjectCheck.
   */
  public void setSkipProjectCheckJob(final boolean skipProjectCheckJob) {
    this._skipProjectCheck = skipProjectCheckJob;
  }
}
