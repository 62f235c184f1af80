/*
 * Base for perspective elements. It holds per-window settings (colors, icons, shortcuts, action
 * bar, branding, JS logging level and debug wait) plus native dialog content that builds up across
 * calls. Subclasses call populateCommonProperties and populateNativeDialogContent from
 * createState, then postProcessCommonProperties and postProcessNativeDialogContent from
 * postProcessReading, as BlacklistAdminPerspectiveImpl does. The configuration items are one-shot:
 * each is sent in the next state and then nulled, so an unchanged perspective later sends only its
 * name. The setters for configuration items, branding and dialog content call invalidateState,
 * while the two JS setters do not.
 */
package org.brarimex.editor.wui.elements.perspective.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.utils.LoggingLevel;
import org.brarimex.editor.preferences.services.items.ActionBarProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.ColorsConfigurationItem;
import org.brarimex.editor.preferences.services.items.IconsConfigurationItem;
import org.brarimex.editor.preferences.services.items.ShortcutKeysConfigurationItem;
import org.brarimex.editor.wui.commons.services.impl.SimpleCacheableElement;
import org.brarimex.editor.wui.data.handlers.ActionBarWuiDataHandler;
import org.brarimex.editor.wui.elements.impl.ActionBarHolder;
import org.brarimex.editor.wui.elements.impl.ColorsHolder;
import org.brarimex.editor.wui.elements.impl.IconSettingsHolder;
import org.brarimex.editor.wui.elements.impl.ShortcutsHolder;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;

public abstract class AbstractPerspective extends SimpleCacheableElement
    implements
      WuiPerspective {

  // element name
  private static final String ELEMENT_NAME = "perspective";

  // state keys
  private static final String STATE_ACTION_BAR = "actionBar";
  private static final String STATE_COLORS = "colors";
  private static final String STATE_ICONS = "icons";
  private static final String STATE_JS_DEBUG_WAIT_FOR_REQUEST = "ajaxTimeoutForDebug";
  private static final String STATE_JS_LOGGING_LEVEL = "jsLoggingLevel";
  private static final String STATE_NATIVE_DIALOG_CONTENT = "nativeDialogContent";
  private static final String STATE_SHORTCUTS = "shortcuts";
  private static final String STATE_UI_BRANDING = "uiBranding";
  protected static final String STATE_PERSPECTIVE_NAME = "perspectiveName";

  private ActionBarHolder _actionBar;
  private final ActionBarWuiDataHandler _actionBarWuiDataHandler;
  private ColorsHolder _colorsHolder;
  private IconSettingsHolder _iconSettingsHolder;
  /**
   * Starts at 0. postProcessCommonProperties resets it to -1 after each read.
   */
  private long _jsDebugWaitForRequestMiliseconds;

  /**
   * Null until set. After a read it becomes LoggingLevel.OFF as a string instead of null, so once
   * set it stays present in every later state.
   */
  private String _jsLoggingLevel;

  /**
   * Accumulates entries over repeated updatePerspectiveWithNativeDialogData calls until
   * postProcessNativeDialogContent swaps in an empty map.
   */
  private Map<String, Object> _nativeDialogContentHolder;

  private String _perspectiveName;

  private ShortcutsHolder _shortcutsHolder;

  private Map<String, String> _uiBranding;

  private final String _windowId;

  /**
   * Every holder and the dialog map are created here, so the populate and post-process helpers can
   * call them without null checks.
   */
  protected AbstractPerspective(String windowId, String perspectiveName) {
    super();
    _windowId = windowId;
    _perspectiveName = perspectiveName;
    _actionBarWuiDataHandler = new ActionBarWuiDataHandler();

    setShortcutsHolder(new ShortcutsHolder());
    setColorsHolder(new ColorsHolder());
    setIconSettingsHolder(new IconSettingsHolder());
    setNativeDialogContentHolder(new HashMap<String, Object>());

    setActionBarHolder(new ActionBarHolder());
  }

  @Override
  public ActionBarProjectConfigurationItem getActionBarConfigurationItem() {
    return getActionBarHolder().getActionBarItem();
  }

  public ActionBarHolder getActionBarHolder() {
    return _actionBar;
  }

  @Override
  public ColorsConfigurationItem getColorsConfigurationItem() {
    return getColorsHolder().getColorsItem();
  }

  @Override
  public String getElementName() {
    return ELEMENT_NAME;
  }

  @Override
  public IconsConfigurationItem getIconsConfigurationItem() {
    return getIconSettingsHolder().getIconsItem();
  }

  @Override
  public String getId() {
    // getId and getWindowId both return the window id given to the constructor.
    return getWindowIdInternal();
  }

  @Override
  public long getJsDebugWaitForRequestMiliseconds() {
    return _jsDebugWaitForRequestMiliseconds;
  }

  @Override
  public String getJsLoggingLevel() {
    return _jsLoggingLevel;
  }

  @Override
  public String getPerspectiveName() {
    return getPerspectiveNameInternal();
  }

  @Override
  public ShortcutKeysConfigurationItem getShortuctConfigurationItem() {
    return getShortcutsHolder().getShortcutsItem();
  }

  @Override
  public Map<String, String> getUiBranding() {
    return _uiBranding;
  }

  @Override
  public String getWindowId() {
    return getWindowIdInternal();
  }

  @Override
  public void setActionBar(ActionBarProjectConfigurationItem actionBarItem) {
    invalidateState();
    getActionBarHolder().setActionBarItem(actionBarItem);
  }

  @Override
  public void setBrandingData(Map<String, String> uiBranding) {
    invalidateState();
    setUiBranding(uiBranding);
  }

  @Override
  public void setColors(ColorsConfigurationItem colors) {
    invalidateState();
    getColorsHolder().setColorsItem(colors);
  }

  @Override
  public void setIcons(IconsConfigurationItem icons) {
    invalidateState();
    getIconSettingsHolder().setIconsItem(icons);
  }

  @Override
  public void setJsDebugWaitForRequestMiliseconds(
      long jsDebugWaitForRequestMiliseconds) {
    this._jsDebugWaitForRequestMiliseconds = jsDebugWaitForRequestMiliseconds;
  }

  @Override
  public void setJsLoggingLevel(String jsLoggingLevel) {
    this._jsLoggingLevel = jsLoggingLevel;
  }

  @Override
  public void setShortcuts(ShortcutKeysConfigurationItem shortcuts) {
    invalidateState();
    getShortcutsHolder().setShortcutsItem(shortcuts);
  }

  @Override
  public void updatePerspectiveWithNativeDialogData(
      Map<String, Object> nativeDialogContent) {
    invalidateState();
    // Merges into the existing content, and a key sent twice keeps the later value. A null map
    // throws from putAll.
    getNativeDialogContentHolder().putAll(nativeDialogContent);
  }

  private ActionBarWuiDataHandler getActionBarWuiDataHandler() {
    return _actionBarWuiDataHandler;
  }

  private ColorsHolder getColorsHolder() {
    return _colorsHolder;
  }

  private IconSettingsHolder getIconSettingsHolder() {
    return _iconSettingsHolder;
  }

  private Map<String, Object> getNativeDialogContentHolder() {
    return _nativeDialogContentHolder;
  }

  private ShortcutsHolder getShortcutsHolder() {
    return _shortcutsHolder;
  }

  private void setActionBarHolder(ActionBarHolder actionBar) {
    this._actionBar = actionBar;
  }

  private void setColorsHolder(ColorsHolder colorsHolder) {
    this._colorsHolder = colorsHolder;
  }

  private void setIconSettingsHolder(IconSettingsHolder iconSettingsHolder) {
    this._iconSettingsHolder = iconSettingsHolder;
  }

  private void setNativeDialogContentHolder(
      Map<String, Object> nativeDialogContent) {
    this._nativeDialogContentHolder = nativeDialogContent;
  }

  private void setShortcutsHolder(ShortcutsHolder shortcutsHolder) {
    this._shortcutsHolder = shortcutsHolder;
  }

  private void setUiBranding(Map<String, String> uiBranding) {
    this._uiBranding = uiBranding;
  }

  protected String getPerspectiveNameInternal() {
    return _perspectiveName;
  }

  protected String getWindowIdInternal() {
    return _windowId;
  }

  protected void populateCommonProperties(Map<String, Object> stateMap) {
    stateMap.put(STATE_PERSPECTIVE_NAME, getPerspectiveName());

    // put colors
    if (getColorsHolder().getColorsItem() != null) {
      // Colors are sent only while an item is set. After a read the item is null again and the key
      // disappears.
      stateMap.put(STATE_COLORS, getColorsHolder().getColorsItem().getColors());
    }

    // put icons
    if (getIconSettingsHolder().getIconsItem() != null) {
      stateMap.put(STATE_ICONS,
          getIconSettingsHolder().getTransformedIcons());
    }

    // put shortcuts
    Object transformedShortcuts =
        getShortcutsHolder().getTransformedShortcuts();
    // Shortcuts are tested by their transformed form, not by the raw item as the other settings
    // are.
    if (transformedShortcuts != null) {
      stateMap.put(STATE_SHORTCUTS, transformedShortcuts);
    }

    // put action bar
    ActionBarProjectConfigurationItem actionBarItem =
        getActionBarHolder().getActionBarItem();

    if (actionBarItem != null) {
      // The action bar is not sent as the raw item. ActionBarWuiDataHandler packs the active bar
      // first.
      stateMap.put(STATE_ACTION_BAR, getActionBarWuiDataHandler()
          .packActiveActionBar(actionBarItem));
    }

    // put branding info
    if (getUiBranding() != null) {
      stateMap.put(STATE_UI_BRANDING, getUiBranding());
    }

    if (getJsLoggingLevel() != null) {
      stateMap.put(STATE_JS_LOGGING_LEVEL, getJsLoggingLevel());
    }

    // The debug wait is sent whenever a logging level is set, whatever the wait's own value. After
    // the first read that value is -1.
    if (getJsLoggingLevel() != null) {
      stateMap.put(STATE_JS_DEBUG_WAIT_FOR_REQUEST,
          getJsDebugWaitForRequestMiliseconds());
    }
  }

  protected void populateNativeDialogContent(Map<String, Object> stateMap) {
    Map<String, Object> nativeDialogContentHolder =
        getNativeDialogContentHolder();

    if (!nativeDialogContentHolder.isEmpty()) {
      // The live map is placed in the state. postProcessNativeDialogContent then replaces the
      // field with a new map instead of clearing this one, so the state keeps its contents.
      stateMap.put(STATE_NATIVE_DIALOG_CONTENT, nativeDialogContentHolder);
    }
  }

  protected boolean postProcessCommonProperties() {
    boolean result = false;

    if (getColorsHolder().getColorsItem() != null) {
      getColorsHolder().setColorsItem(null);
      result = true;
    }

    if (getIconSettingsHolder().getIconsItem() != null) {
      getIconSettingsHolder().setIconsItem(null);
      result = true;
    }

    if (getShortcutsHolder().getShortcutsItem() != null) {
      getShortcutsHolder().setShortcutsItem(null);
      result = true;
    }

    if (getActionBarHolder().getActionBarItem() != null) {
      getActionBarHolder().setActionBarItem(null);
      result = true;
    }

    if (getUiBranding() != null) {
      setUiBranding(null);
      result = true;
    }

    // Resetting the logging level and the wait does not set result, so these two alone never make
    // a read count as modified.
    if (getJsLoggingLevel() != null) {
      setJsLoggingLevel(LoggingLevel.OFF.toString());
    }

    if (getJsDebugWaitForRequestMiliseconds() != -1) {
      setJsDebugWaitForRequestMiliseconds(-1);
    }

    return result;
  }

  protected boolean postProcessNativeDialogContent() {
    boolean result = false;
    if (!getNativeDialogContentHolder().isEmpty()) {
      // A fresh map is assigned instead of calling clear(), which would empty the map already
      // handed to the last state.
      setNativeDialogContentHolder(new HashMap<>());
      result = true;
    }
    return result;
  }

}
