package org.brarimex.editor.xliff.actions.findreplace;

/**
 * Parameter state for a find/replace command that may first need a document tab activated and then
 * be re-issued with the same parameter object.
 */
public class AbstractPartialFRActionParameter extends AbstractFRActionParameter {
  /**
   * It's true if the actual active document is the source one
   */

  private boolean _appropriateTabActivated;

  /**
   * Current document id
   */
  private String _docId;

  /**
   * Initial document id
   */
  private String _initalDocId;

  /**
   * If it's true then the processing was restarted once
   */
  private boolean _restarted;

  /**
   * If it's true then the tab should be activated to continue the processing
   */
  private boolean _tabShouldBeActivated;

  /**
   * Document the command targets; the sequencer asks the client to activate this tab.
   */
  public String getDocId() {
    return _docId;
  }

  public String getInitalDocId() {
    return _initalDocId;
  }

  public boolean isAppropriateTabActivated() {
    return _appropriateTabActivated;
  }

  public boolean isRestarted() {
    return _restarted;
  }

  public boolean isTabShouldBeActivated() {
    return _tabShouldBeActivated;
  }

  /**
   * Set together with clearing the tab-activation flag before the command is re-dispatched.
   */
  public void setAppropriateTabActivated(boolean appropriateTabActivated) {
    this._appropriateTabActivated = appropriateTabActivated;
  }

  public void setDocId(String docId) {
    this._docId = docId;
  }

  public void setInitalDocId(String initalDocId) {
    this._initalDocId = initalDocId;
  }

  public void setRestarted(boolean restarted) {
    this._restarted = restarted;
  }

  public void setTabShouldBeActivated(boolean tabShouldBeActivated) {
    this._tabShouldBeActivated = tabShouldBeActivated;
  }

}
