/*
 * Binds the shared prepare-remote-TM behaviour to the analyze card's parameter type and overrides
 * nothing else.
 */
package org.brarimex.editor.quicktools.tm.mvc.analyze;

import org.brarimex.editor.quicktools.tm.mvc.AbstractPrepareRemoteTmController;

public class QtAnalyzePrepareRemoteTmController extends AbstractPrepareRemoteTmController {

  @Override
  public Class<?> getParameterClass() {
    return QtAnalyzePrepareRemoteTmParameter.class;
  }

}
