/*
 * Binds the shared prepare-remote-TM behaviour to the cleanup card's parameter type and overrides
 * nothing else.
 */
package org.brarimex.editor.quicktools.tm.mvc.cleanup;

import org.brarimex.editor.quicktools.tm.mvc.AbstractPrepareRemoteTmController;

public class QtCleanupPrepareRemoteTmController extends AbstractPrepareRemoteTmController {

  @Override
  public Class<?> getParameterClass() {
    return QtCleanupPrepareRemoteTmParameter.class;
  }

}
