/*
 * Blacklist admin perspective. Its state holds the common perspective properties, any native
 * dialog content, and a refreshNeeded flag. Each read resets the flag to false, so a refresh
 * request is delivered once. setRefreshNeeded does not invalidate the cached state.
 */
package org.brarimex.editor.wui.elements.perspective.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.perspective.BlacklistAdminPerspective;
import org.brarimex.editor.wui.services.WuiState;

public class BlacklistAdminPerspectiveImpl extends AbstractPerspective
    implements
      BlacklistAdminPerspective {

  // state keys
  private static final String STATE_REFRESH_NEEDED = "refreshNeeded";

  private boolean _refreshNeeded;

  public BlacklistAdminPerspectiveImpl(String windowId, String perspectiveName) {
    super(windowId, perspectiveName);
  }

  @Override
  public boolean isRefreshNeeded() {
    return _refreshNeeded;
  }

  @Override
  public void setRefreshNeeded(boolean refreshNeeded) {
    _refreshNeeded = refreshNeeded;
  }

  @Override
  protected WuiState createState() {
    Map<String, Object> stateMap = new HashMap<String, Object>();

    populateCommonProperties(stateMap);
    populateNativeDialogContent(stateMap);

    // Always present, and false when no refresh is pending.
    stateMap.put(STATE_REFRESH_NEEDED, isRefreshNeeded());

    return new WuiStateImpl(getElementName(), stateMap);
  }

  @Override
  protected boolean postProcessReading() {
    boolean result = false;

    // Using |= rather than a short-circuiting || makes every clearing step run even after result
    // is already true.
    result |= postProcessCommonProperties();
    result |= postProcessNativeDialogContent();

    if (isRefreshNeeded()) {
      setRefreshNeeded(false);
      result |= true;
    }

    return result;
  }

}
