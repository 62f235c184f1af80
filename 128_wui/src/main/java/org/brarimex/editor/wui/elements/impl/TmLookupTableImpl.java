/*
 * Manages the tmLookupTable multi-element, creating a SingleTmLookupImpl for each id with this
 * table as its parent. It also holds a single TmTableViewService reference, which
 * addTmTableViewService sets and removeTmTableViewService clears. Synchronized accessors guard
 * that field.
 */
package org.brarimex.editor.wui.elements.impl;

import org.brarimex.editor.tm.services.matches.TmTableViewService;
import org.brarimex.editor.wui.commons.services.impl.AbstractWuiMultiElement;
import org.brarimex.editor.wui.elements.SingleTmLookup;
import org.brarimex.editor.wui.elements.TmLookupTable;

public class TmLookupTableImpl extends AbstractWuiMultiElement<SingleTmLookup>
                               implements TmLookupTable {

  private static final String ELEMENT_NAME = "tmLookupTable";

  private TmTableViewService  _tmTableViewService;

  @Override
  public String getElementName() {
    return ELEMENT_NAME;
  }

  private synchronized void setTmTableViewService(TmTableViewService tmTableViewService) {
    this._tmTableViewService = tmTableViewService;
  }

  protected void addTmTableViewService(TmTableViewService service) {
    setTmTableViewService(service);
  }

  @Override
  protected SingleTmLookup createSubElementInternal(String id) {
    return new SingleTmLookupImpl(id, this);
  }

  protected synchronized TmTableViewService getTmTableViewService() {
    return this._tmTableViewService;
  }

  protected void removeTmTableViewService(TmTableViewService service) {
    // Removing a service other than the one held is ignored, so only the current binding can be
    // cleared.
    if (service.equals(getTmTableViewService())) {
      setTmTableViewService(null);
    }
  }

}
