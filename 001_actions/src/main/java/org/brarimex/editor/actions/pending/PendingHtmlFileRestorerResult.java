package org.brarimex.editor.actions.pending;

import java.io.InputStream;

import org.brarimex.editor.webserver.services.HtmlControllerResult;

/**
 * Html result that remembers the commandId of the controller that created it,
 * so that completion can be passed back to that controller.
 */
public class PendingHtmlFileRestorerResult extends HtmlControllerResult {
  /**
   * Set by PendingHtmlFileRestorer.load after the controller returns. It stays null for results
   * created elsewhere.
   */
  String _commandId;

  public PendingHtmlFileRestorerResult(InputStream htmlStream) {
    super(htmlStream);
  }

  protected String getCommandId() {
    return _commandId;
  }

  protected void setCommandId(String commandId) {
    _commandId = commandId;
  }
}
