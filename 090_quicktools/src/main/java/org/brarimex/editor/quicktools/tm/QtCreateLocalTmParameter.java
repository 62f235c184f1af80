/*
 * Holds the create-local-TM dialog's inputs: dialog id, source and target locale codes, TM name
 * and TM folder. It also holds a proceed flag that longProcess checks before showing the location
 * warning.
 */
package org.brarimex.editor.quicktools.tm;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtCreateLocalTmParameter extends AbstractProgressActionParameter {
  private String _dialogId;

  /**
   * This is false by default and set only by the warning's preprocessor on "yes". Once true,
   * longProcess no longer shows the warning for this parameter.
   */
  private boolean _proceed;

  private String _sourceLocale;

  private String _targetLocale;

  private String _tmName;

  private String _tmPath;

  public String getDialogId() {
    return _dialogId;
  }

  public String getSourceLocale() {
    return _sourceLocale;
  }

  public String getTargetLocale() {
    return _targetLocale;
  }

  public String getTmName() {
    return _tmName;
  }

  public String getTmPath() {
    return _tmPath;
  }

  public boolean isProceed() {
    return _proceed;
  }

  public void setDialogId(String dialogId) {
    _dialogId = dialogId;
  }

  public void setProceed(boolean proceed) {
    _proceed = proceed;
  }

  public void setSourceLocale(String sourceLocale) {
    _sourceLocale = sourceLocale;
  }

  public void setTargetLocale(String targetLocale) {
    _targetLocale = targetLocale;
  }

  public void setTmName(String tmName) {
    _tmName = tmName;
  }

  public void setTmPath(String tmPath) {
    _tmPath = tmPath;
  }
}
