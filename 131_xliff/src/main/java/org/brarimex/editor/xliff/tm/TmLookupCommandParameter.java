/*
 * Request parameters for the lookup-clearing command, adding a clearTable flag to the common XLIFF
 * controller parameters.
 */
package org.brarimex.editor.xliff.tm;

import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

public class TmLookupCommandParameter extends AbstractXliffControllerParameters {

  private boolean _clearTable;

  public boolean isClearTable() {
    return _clearTable;
  }

  public void setClearTable(final boolean clearTable) {
    _clearTable = clearTable;
  }
}
