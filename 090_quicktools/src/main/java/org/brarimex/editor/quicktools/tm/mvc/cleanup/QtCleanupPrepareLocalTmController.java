/*
 * Binds the shared prepare-local-TM behaviour to the cleanup card's parameter type and overrides
 * nothing else.
 */
package org.brarimex.editor.quicktools.tm.mvc.cleanup;

import org.brarimex.editor.quicktools.tm.mvc.AbstractPrepareLocalTmController;

public class QtCleanupPrepareLocalTmController extends AbstractPrepareLocalTmController {

  @Override
  public Class<?> getParameterClass() {
    return QtCleanupPrepareLocalTmParameter.class;
  }

}
