/*
 * Multi-element container published as "xliffEditor". Whenever the AbstractWuiMultiElement base
 * needs a sub-element for an id, createSubElementInternal builds a new SingleXliffEditorImpl
 * carrying that id.
 */
package org.brarimex.editor.wui.elements.impl;

import org.brarimex.editor.wui.commons.services.impl.AbstractWuiMultiElement;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.XliffEditor;

public class XliffEditorImpl extends
    AbstractWuiMultiElement<SingleXliffEditor> implements XliffEditor {

  private static final String ELEMENT_NAME = "xliffEditor";

  public XliffEditorImpl() {
    super();
  }

  @Override
  public String getElementName() {
    return ELEMENT_NAME;
  }

  @Override
  protected SingleXliffEditor createSubElementInternal(String id) {
    return new SingleXliffEditorImpl(id);
  }
}
