/*
 * Keeps the target of a message response, either a perspective or a dialog id, together with a UI
 * method name, inside a MessageResponseContext obtained through provideContext rather than in
 * fields of the element. The setters write into that context, and createState reads from it to
 * build a WuiStateImpl named "messageResponse". After the state has been read, postProcessReading
 * empties the context again. One call order is required: a perspective or a non-empty dialog id
 * must be set before createState runs, otherwise state creation throws.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.WuiMessageResponse;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;

/**
 * Message response element whose state names either a perspective or a dialog, plus a UI method to
 * run afterwards, and is cleared after each read.
 */
public class WuiMessageResponseImpl extends ComplexCacheableElement implements WuiMessageResponse {

  // element name
  private static final String ELEMENT_NAME = "messageResponse";

  // state keys
  private static final String STATE_AFFECTED_DIALOG_ID = "affectedDialogId";
  private static final String STATE_AFFECTED_PERSPECTIVE = "affectedPerspective";
  private static final String STATE_UI_METHOD_AFTER = "uiMethodAfter";

  /**
   * Holds the three response values for one element context; createNewElementContext creates it
   * and provideRealContext reads it back.
   */
  private class MessageResponseContext extends CacheableElementContext {

    private String _affectedDialogId;

    private WuiPerspective _affectedPerspective;

    private String _uiMethodAfter;

    public String getAffectedDialogId() {
      return _affectedDialogId;
    }

    public WuiPerspective getAffectedPerspective() {
      return _affectedPerspective;
    }

    public String getUiMethodAfter() {
      return _uiMethodAfter;
    }

    public void setAffectedDialogId(String affectedDialogId) {
      _affectedDialogId = affectedDialogId;
    }

    public void setAffectedPerspective(WuiPerspective affectedPerspective) {
      _affectedPerspective = affectedPerspective;
    }

    public void setUiMethodAfter(String uiMethodAfter) {
      _uiMethodAfter = uiMethodAfter;
    }
  }

  @Override
  public String getAffectedDialogId() {
    return provideRealContext().getAffectedDialogId();
  }

  @Override
  public WuiPerspective getAffectedPerspective() {
    return provideRealContext().getAffectedPerspective();
  }

  @Override
  public String getElementName() {
    return ELEMENT_NAME;
  }

  @Override
  public String getUiMethodAfter() {
    return provideRealContext().getUiMethodAfter();
  }

  @Override
  public void setAffectedDialog(InitDialogData initDialogData) {
    // Only the dialog id is taken from the InitDialogData, and a null argument throws here.
    provideRealContext().setAffectedDialogId(initDialogData.getDialogId());
  }

  @Override
  public void setAffectedPerspective(WuiPerspective perspective) {
    provideRealContext().setAffectedPerspective(perspective);
  }

  @Override
  public void setUiMethodAfter(String uiMethodAfter) {
    provideRealContext().setUiMethodAfter(uiMethodAfter);
  }

  /**
   * Gives typed access to the context. The MessageResponseContext type comes from the
   * createNewElementContext override below.
   */
  private MessageResponseContext provideRealContext() {
    return provideContext(MessageResponseContext.class);
  }

  @Override
  protected CacheableElementContext createNewElementContext() {
    return new MessageResponseContext();
  }

  @Override
  protected WuiStateImpl createState() {

    Map<String, Object> stateMap = new HashMap<>();

    WuiPerspective affectedPerspective =
        provideRealContext().getAffectedPerspective();

    String affectedDialogId = provideRealContext().getAffectedDialogId();

    // The perspective takes precedence. If a perspective P and dialog id "d1" are both set, the
    // map becomes {affectedPerspective: P, uiMethodAfter: ...} and "d1" is left out.
    if (affectedPerspective != null) {
      stateMap.put(STATE_AFFECTED_PERSPECTIVE, affectedPerspective);
    } else if (StringUtils.isNotEmpty(affectedDialogId)) {
      stateMap.put(STATE_AFFECTED_DIALOG_ID, affectedDialogId);
    } else {
      // Reached when the perspective is null and the dialog id is null or empty, so the state
      // cannot name any target.
      throw new NullPointerException();
    }

    // Always put, even when null, so the uiMethodAfter key is present in every state this method
    // builds.
    stateMap.put(STATE_UI_METHOD_AFTER,
        provideRealContext().getUiMethodAfter());
    return new WuiStateImpl(getElementName(), stateMap);
  }

  @Override
  protected boolean postProcessReading() {
    // Every set field is cleared in one call: perspective, dialog id and UI method. With all
    // three set a single read clears them and the next call returns false.
    boolean modified = false;
    if (provideRealContext().getAffectedPerspective() != null) {
      provideRealContext().setAffectedPerspective(null);
      modified = true;
    }
    if (StringUtils.isNotEmpty(provideRealContext()
        .getAffectedDialogId())) {
      provideRealContext().setAffectedDialogId(null);
      modified = true;
    }
    if (StringUtils.isNotEmpty(provideRealContext().getUiMethodAfter())) {
      provideRealContext().setUiMethodAfter(null);
      modified = true;
    }
    return modified;
  }
}
