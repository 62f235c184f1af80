/*
 * Manages the transcheckTab multi-element, creating a SingleTranscheckImpl for each requested id;
 * unlike the TM lookup table, the sub-element receives no parent reference.
 */
package org.brarimex.editor.wui.elements.impl;

import org.brarimex.editor.wui.commons.services.impl.AbstractWuiMultiElement;
import org.brarimex.editor.wui.elements.SingleTranscheck;
import org.brarimex.editor.wui.elements.TranscheckTable;

public class TranscheckTableImpl extends AbstractWuiMultiElement<SingleTranscheck>
                                 implements TranscheckTable {

  private static final String ELEMENT_NAME = "transcheckTab";

  @Override
  public String getElementName() {
    return ELEMENT_NAME;
  }

  @Override
  protected SingleTranscheck createSubElementInternal(String id) {
    return new SingleTranscheckImpl(id);
  }
}
