/*
 * Binds the shared prepare-local-TM behaviour to the analyze card's parameter type and overrides
 * nothing else.
 */
package org.brarimex.editor.quicktools.tm.mvc.analyze;

import org.brarimex.editor.quicktools.tm.mvc.AbstractPrepareLocalTmController;

public class QtAnalyzePrepareLocalTmController extends AbstractPrepareLocalTmController {

  @Override
  public Class<?> getParameterClass() {
    return QtAnalyzePrepareLocalTmParameter.class;
  }

}
