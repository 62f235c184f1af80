/*
 * Backs the tmAdminTable element. Every value it exposes lives in a TmAdminTableContext fetched
 * through provideRealContext, and each setter calls invalidateState, either always or only when
 * the value changes. createState reads the context into a key/value map, adds nested preference
 * settings and a font definition from a lazily created FontHolder, and wraps the map in a
 * WuiStateImpl. Some values act as one-shot signals: the refresh flag, the updated segment, the
 * segment to close, the RTL pair and the TU-editor reset flag. postProcessReading resets these, so
 * they reach a later createState only if they are set again. The tm fields, locales, CJK flags,
 * fonts and active segment persist.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.preferences.services.items.PlaceablesPlaceableRepresentationEnum;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.FontHolder;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.TmAdminTable;
import org.brarimex.editor.wui.elements.WuiSegmentData;
import org.brarimex.editor.wui.elements.perspective.TmSegmentScope;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmAdminTableImpl extends ComplexCacheableElement
                              implements TmAdminTable {

  /**
   * Per-context holder for everything this element exposes, created by createNewElementContext and
   * fetched through provideRealContext. The outer class keeps no values in fields of its own.
   * Boxed Long and Boolean fields use null for "not set", and createState and postProcessReading
   * test for null to decide what to emit or clear.
   */
  private class TmAdminTableContext extends CacheableElementContext {

    public void setTargetCJK(Boolean targetCJK) {
      this._targetCJK = targetCJK;
    }

    /**
     * Ordinal of the active segment. When null, no active-segment key is emitted, and when -1 or
     * below the ordinal is emitted without a scope.
     */
    private Long                              _activeSegmentOrdinal;
    private TmSegmentScope                    _activeSegmentScope;
    private boolean                           _deletePlaceableViaBackspace;
    private FontHolder                        _fontHolder;
    private String                            _location;
    private PlaceablesPlaceableRepresentationEnum _placeableRepresentation;
    private boolean                           _refreshNeeded;
    private boolean                           _resetTuEditorParams;
    /**
     * Ordinal and scope of a segment to close. Both are one-shot values that postProcessReading
     * resets to null.
     */
    private Long                              _segmentToCloseOrdinal;
    private TmSegmentScope                    _segmentToCloseScope;
    /**
     * Null means unset, and createState emits the source and target CJK pair only when this is
     * non-null. Unlike the RTL pair, it is not cleared after a read.
     */
    private Boolean                           _sourceCJK;
    private Locale                            _sourceLocale;
    /**
     * Null means no RTL keys are emitted. postProcessReading resets both RTL fields to null
     * whenever this was set.
     */
    private Boolean                           _sourceRtl;
    private Boolean                           _targetCJK;
    private Locale                            _targetLocale;
    private Boolean                           _targetRtl;
    private String                            _tmId;
    private String                            _tmName;
    private String                            _tmType;
    /**
     * Ordinal paired with _updatedSegmentData. It is emitted and cleared together with the data,
     * never on its own.
     */
    private String                            _updatedFilterOrdinal;
    private WuiSegmentData                    _updatedSegmentData;

    private Long getActiveSegmentOrdinal() {
      return this._activeSegmentOrdinal;
    }

    private TmSegmentScope getActiveSegmentScope() {
      return this._activeSegmentScope;
    }

    private FontHolder getFontHolder() {
      return this._fontHolder;
    }

    private String getLocation() {
      return this._location;
    }

    private PlaceablesPlaceableRepresentationEnum getPlaceableRepresentationInternal() {
      return this._placeableRepresentation;
    }

    private Long getSegmentToCloseOrdinal() {
      return this._segmentToCloseOrdinal;
    }

    private TmSegmentScope getSegmentToCloseScope() {
      return this._segmentToCloseScope;
    }

    private Boolean getSourceCJK() {
      return this._sourceCJK;
    }

    private Locale getSourceLocale() {
      return this._sourceLocale;
    }

    private Boolean getSourceRtl() {
      return this._sourceRtl;
    }

    private Boolean getTargetCJK() {
      return this._targetCJK;
    }

    private Locale getTargetLocale() {
      return this._targetLocale;
    }

    private Boolean getTargetRtl() {
      return this._targetRtl;
    }

    private String getTmId() {
      return this._tmId;
    }

    private String getTmName() {
      return this._tmName;
    }

    private String getTmType() {
      return this._tmType;
    }

    private String getUpdatedFilterOrdinal() {
      return this._updatedFilterOrdinal;
    }

    private WuiSegmentData getUpdatedSegmentData() {
      return this._updatedSegmentData;
    }

    private boolean isDeletePlaceableViaBackspace() {
      return this._deletePlaceableViaBackspace;
    }

    private boolean isRefreshNeeded() {
      return this._refreshNeeded;
    }

    private boolean isResetTuEditorParams() {
      return this._resetTuEditorParams;
    }

    private void setActiveSegmentOrdinal(Long activeSegmentOrdinal) {
      this._activeSegmentOrdinal = activeSegmentOrdinal;
    }

    private void setActiveSegmentScope(TmSegmentScope activeSegmentScope) {
      this._activeSegmentScope = activeSegmentScope;
    }

    private void setDeletePlaceableViaBackspace(boolean deletePlaceableViaBackspace) {
      this._deletePlaceableViaBackspace = deletePlaceableViaBackspace;
    }

    private void setFontHolder(FontHolder fontHolder) {
      this._fontHolder = fontHolder;
    }

    private void setLocation(String location) {
      this._location = location;
    }

    private void setPlaceableRepresentationInternal(PlaceablesPlaceableRepresentationEnum placeableRepresentation) {
      this._placeableRepresentation = placeableRepresentation;
    }

    private void setRefreshNeeded(boolean refreshNeeded) {
      this._refreshNeeded = refreshNeeded;
    }

    private void setResetTuEditorParams(boolean resetTuEditorParams) {
      this._resetTuEditorParams = resetTuEditorParams;
    }

    private void setSegmentToCloseOrdinal(Long segmentToCloseOrdinal) {
      this._segmentToCloseOrdinal = segmentToCloseOrdinal;
    }

    private void setSegmentToCloseScope(TmSegmentScope segmentToCloseScope) {
      this._segmentToCloseScope = segmentToCloseScope;
    }

    private void setSourceCJK(Boolean sourceCJK) {
      this._sourceCJK = sourceCJK;
    }

    private void setSourceLocale(Locale sourceLocale) {
      this._sourceLocale = sourceLocale;
    }

    private void setSourceRtl(Boolean sourceRtl) {
      this._sourceRtl = sourceRtl;
    }

    private void setTargetLocale(Locale targetLocale) {
      this._targetLocale = targetLocale;
    }

    private void setTargetRtl(Boolean targetRtl) {
      this._targetRtl = targetRtl;
    }

    private void setTmId(String tmId) {
      this._tmId = tmId;
    }

    private void setTmName(String tmName) {
      this._tmName = tmName;
    }

    private void setTmType(String tmType) {
      this._tmType = tmType;
    }

    private void setUpdatedFilterOrdinal(String updatedFilterOrdinal) {
      this._updatedFilterOrdinal = updatedFilterOrdinal;
    }

    private void setUpdatedSegmentData(WuiSegmentData updatedSegmentData) {
      this._updatedSegmentData = updatedSegmentData;
    }
  }

  private static final Logger LOG                                  = LoggerFactory.getLogger(TmAdminTableImpl.class);

  /**
   * Keys for the state map and the nested preference maps built by createState.
   */
  private static final String STATE_DELETE_PLACEABLE_VIA_BACKSPACE = "deletePlaceableViaBackspace";
  private static final String STATE_PLACEABLE_REPRESENTATION        = "placeableRepresentation";
  private static final String STATE_PLACEABLE_SETTINGS              = "placeableSettings";
  private static final String STATE_RTL_SOURCE                      = "rtlSource";
  private static final String STATE_RTL_TARGET                      = "rtlTarget";
  private static final String STATE_SETTINGS                        = "preferenceSettings";
  private static final String STATE_SOURCE_CJK                      = "sourceCJK";

  private static final String STATE_TARGET_CJK                      = "targetCJK";
  /**
   * Returned by getElementName and used as the name of the WuiStateImpl built by createState.
   */
  private static final String ELEMENT_NAME                          = "tmAdminTable";

  @Override
  public Long getActiveSegmentOrdinal() {
    return provideRealContext().getActiveSegmentOrdinal();
  }

  @Override
  public TmSegmentScope getActiveSegmentScope() {
    return provideRealContext().getActiveSegmentScope();
  }

  @Override
  public String getElementName() {
    return ELEMENT_NAME;
  }

  @Override
  public FontDescriptor getMetadataFont() {
    // Index 2 matches the third slot passed by setFonts and the otherColumns name given to the
    // FontHolder.
    return getFontHolderInternal().getFonts()[2];
  }

  @Override
  public PlaceablesPlaceableRepresentationEnum getPlaceableRepresentation() {
    return provideRealContext().getPlaceableRepresentationInternal();
  }

  @Override
  public FontDescriptor getSourceFont() {
    // Index 0 is the first slot of the setFonts array, named source in the FontHolder.
    return getFontHolderInternal().getFonts()[0];
  }

  @Override
  public Locale getSourceLocale() {
    return provideRealContext().getSourceLocale();
  }

  @Override
  public FontDescriptor getTargetFont() {
    // Index 1 is the second slot of the setFonts array, named target in the FontHolder.
    return getFontHolderInternal().getFonts()[1];
  }

  @Override
  public Locale getTargetLocale() {
    return provideRealContext().getTargetLocale();
  }

  @Override
  public String getTmId() {
    return provideRealContext().getTmId();
  }

  @Override
  public WuiSegmentData getUpdatedSegmentData() {
    return provideRealContext().getUpdatedSegmentData();
  }

  @Override
  public String getUpdatedSegmentOrdinal() {
    // Returns the ordinal stored with the updated segment data by setUpdatedSegment.
    return provideRealContext().getUpdatedFilterOrdinal();
  }

  @Override
  public boolean isRefreshNeeded() {
    return provideRealContext().isRefreshNeeded();
  }

  @Override
  public boolean isResetTuEditorParams() {
    return provideRealContext().isResetTuEditorParams();
  }

  @Override
  public Boolean isSourceCJK() {
    return provideRealContext().getSourceCJK();
  }

  @Override
  public Boolean isSourceRtl() {
    return provideRealContext().getSourceRtl();
  }

  @Override
  public Boolean isTargetCJK() {
    return provideRealContext().getTargetCJK();
  }

  @Override
  public Boolean isTargetRtl() {
    return provideRealContext().getTargetRtl();
  }

  @Override
  public void setActiveSegment(Long filterOrdinal,
      TmSegmentScope scope) {
    // This setter invalidates unconditionally, even when the value is unchanged, as do the other
    // setters without a comparison. The change-checked setters below do not.
    invalidateState();

    provideRealContext().setActiveSegmentOrdinal(filterOrdinal);
    provideRealContext().setActiveSegmentScope(scope);
  }

  @Override
  public void setCJK(Boolean sourceCJK, Boolean targetCJK) {
    // Objects.equals treats two nulls as equal, so passing nulls while nothing is set leaves the
    // state valid. A change in either flag rewrites both flags.
    if (!Objects.equals(isSourceCJK(), sourceCJK)
        || !Objects.equals(isTargetCJK(), targetCJK)) {
      provideRealContext().setSourceCJK(sourceCJK);
      provideRealContext().setTargetCJK(targetCJK);

      invalidateState();
    }
  }

  @Override
  public boolean setDeletePlaceableViaBackspace(boolean deletePlaceableViaBackspace) {
    // Returns true only when the flag actually changed, which tells callers whether the state was
    // invalidated.
    if (deletePlaceableViaBackspace != provideRealContext().isDeletePlaceableViaBackspace()) {
      invalidateState();

      provideRealContext().setDeletePlaceableViaBackspace(deletePlaceableViaBackspace);

      return true;
    }

    return false;
  }

  @Override
  public void setFonts(FontDescriptor sourceFont, FontDescriptor targetFont, FontDescriptor metadataFont) throws WuiException {
    // The array order fixes the getter indexes: source 0, target 1, metadata 2. State is
    // invalidated only when updateFonts returns true.
    if (getFontHolderInternal().updateFonts(new FontDescriptor[] { sourceFont, targetFont, metadataFont })) {
      invalidateState();
    }
  }

  @Override
  public void setLocation(String location) {
    invalidateState();

    provideRealContext().setLocation(location);
  }

  @Override
  public boolean setPlaceableRepresentation(PlaceablesPlaceableRepresentationEnum placeableRepresentation) {
    // Enum constants are compared by identity. The method returns true only on a change, including
    // a switch to or from null.
    if (placeableRepresentation != provideRealContext().getPlaceableRepresentationInternal()) {
      invalidateState();

      provideRealContext().setPlaceableRepresentationInternal(placeableRepresentation);

      return true;
    }

    return false;
  }

  @Override
  public void setRefreshNeeded(boolean refreshNeeded) {
    invalidateState();

    provideRealContext().setRefreshNeeded(refreshNeeded);
  }

  @Override
  public void setResetTuEditorParams(boolean resetTuEditorParams) {
    invalidateState();

    provideRealContext().setResetTuEditorParams(resetTuEditorParams);
  }

  @Override
  public void setRtl(Boolean sourceRtl, Boolean targetRtl) {
    // After postProcessReading has reset the RTL pair to null, calling this again with the same
    // non-null values counts as a change and emits them again.
    if (!Objects.equals(isSourceRtl(), sourceRtl)
        || !Objects.equals(isTargetRtl(), targetRtl)) {
      provideRealContext().setSourceRtl(sourceRtl);
      provideRealContext().setTargetRtl(targetRtl);

      invalidateState();
    }
  }

  @Override
  public void setSegmentToCloseOrdinal(Long segmentToCloseOrdinal) {
    invalidateState();

    provideRealContext().setSegmentToCloseOrdinal(segmentToCloseOrdinal);
  }

  @Override
  public void setSegmentToCloseScope(TmSegmentScope segmentToCloseScope) {
    invalidateState();

    provideRealContext().setSegmentToCloseScope(segmentToCloseScope);
  }

  @Override
  public void setSourceLocale(Locale sourceLocale) {
    invalidateState();

    provideRealContext().setSourceLocale(sourceLocale);
  }

  @Override
  public void setTargetLocale(Locale targetLocale) {
    invalidateState();

    provideRealContext().setTargetLocale(targetLocale);
  }

  @Override
  public void setTmId(String tmId) {
    invalidateState();

    provideRealContext().setTmId(tmId);
  }

  @Override
  public void setTmName(String tmName) {
    invalidateState();

    provideRealContext().setTmName(tmName);
  }

  @Override
  public void setTmType(String tmType) {
    invalidateState();

    provideRealContext().setTmType(tmType);
  }

  @Override
  public void setUpdatedSegment(String filterOrdinal,
      WuiSegmentData segmentData) {
    // Stores the ordinal and the data together, and createState emits the pair only when the data
    // is non-null.
    invalidateState();

    provideRealContext().setUpdatedFilterOrdinal(filterOrdinal);
    provideRealContext().setUpdatedSegmentData(segmentData);
  }

  /**
   * Creates the FontHolder on first access, with column names in the same order as the font array.
   * It is kept in the context so later calls share it.
   */
  private FontHolder getFontHolderInternal() {
    FontHolder fh = provideRealContext().getFontHolder();

    if (fh == null) {
      fh = new FontHolder(new String[] { "source", "target", "otherColumns" });

      provideRealContext().setFontHolder(fh);
    }

    return fh;
  }

  private TmAdminTableContext provideRealContext() {
    return provideContext(TmAdminTableContext.class);
  }

  @Override
  protected CacheableElementContext createNewElementContext() {
    return new TmAdminTableContext();
  }

  @Override
  protected WuiStateImpl createState() {
    Map<String, Object> stateMap = new HashMap<String, Object>();

    // No refresh is ever requested while the tm id is empty per StringUtils.isEmpty. Only the
    // emitted value is forced to false; the stored flag is untouched and is still cleared after
    // the read.
    boolean refreshNeeded = isRefreshNeeded();

    String tmId = getTmId();
    if (StringUtils.isEmpty(tmId)) {
      refreshNeeded = false;
    }

    stateMap.put("refreshNeeded", refreshNeeded);

    // Example: a null ordinal emits nothing. An ordinal of -1 emits only activeSegmentOrdinal. An
    // ordinal of 5 with a scope emits both keys. An ordinal of 5 without a scope logs an error and
    // emits the scope key with a null value.
    Long activeSegmentOrdinal = getActiveSegmentOrdinal();
    if (activeSegmentOrdinal != null) {
      stateMap.put("activeSegmentOrdinal", activeSegmentOrdinal);

      if (activeSegmentOrdinal > -1L) {
        if (getActiveSegmentScope() != null) {
          stateMap.put("activeSegmentScope", getActiveSegmentScope());
        }
        else {
          LOG.error("activeSegmentScope unknown");

          stateMap.put("activeSegmentScope", getActiveSegmentScope());
        }
      }
    }

    // The ordinal is read from the context only when data is present, so a lone ordinal is never
    // emitted.
    WuiSegmentData updatedSegmentData = getUpdatedSegmentData();
    if (updatedSegmentData != null) {
      stateMap.put("updatedSegmentOrdinal",
          provideRealContext().getUpdatedFilterOrdinal());

      stateMap.put("updatedSegmentData",
          updatedSegmentData.getTransformedSegment());
    }

    // When no segment is pending close, the key still carries -1, so segmentToClose is always
    // present in the map.
    if (provideRealContext().getSegmentToCloseOrdinal() != null) {
      stateMap.put("segmentToClose", provideRealContext().getSegmentToCloseOrdinal());
    }
    else {
      stateMap.put("segmentToClose", -1);
    }

    // The scope is emitted as its toString text, or as an explicit null entry.
    if (provideRealContext().getSegmentToCloseScope() != null) {
      stateMap.put("segmentToCloseScope", provideRealContext().getSegmentToCloseScope()
                                                              .toString());
    }
    else {
      stateMap.put("segmentToCloseScope", null);
    }

    // The source RTL value decides whether the pair is emitted, and the target value is written as
    // is, even when null. The CJK pair below follows the same rule.
    if (provideRealContext().getSourceRtl() != null) {
      stateMap.put(STATE_RTL_SOURCE, provideRealContext().getSourceRtl());
      stateMap.put(STATE_RTL_TARGET, provideRealContext().getTargetRtl());
    }

    if (provideRealContext().getSourceCJK() != null) {
      stateMap.put(STATE_SOURCE_CJK, provideRealContext().getSourceCJK());
      stateMap.put(STATE_TARGET_CJK, provideRealContext().getTargetCJK());
    }

    stateMap.put("tmId", getTmId());
    stateMap.put("tmName", provideRealContext().getTmName());
    stateMap.put("location", provideRealContext().getLocation());
    stateMap.put("tmType", provideRealContext().getTmType());
    // The target locale must be set before state is built, because its code is read without a null
    // check. The source locale is not emitted here.
    stateMap.put("targetLocale", provideRealContext().getTargetLocale()
                                                     .getCode());
    stateMap.put("resetTuEditorParams", provideRealContext().isResetTuEditorParams());

    stateMap.put("fontDefinition", getFontHolderInternal().getState());

    // Builds preferenceSettings as a nested map whose placeableSettings entry holds the
    // representation name, or null, plus the backspace flag.
    Map<String, Object> placeablesMap = new HashMap<String, Object>();

    if (provideRealContext().getPlaceableRepresentationInternal() != null) {
      placeablesMap.put(
          STATE_PLACEABLE_REPRESENTATION,
          provideRealContext().getPlaceableRepresentationInternal()
                              .getName());
    }
    else {
      placeablesMap.put(STATE_PLACEABLE_REPRESENTATION, null);
    }

    Map<String, Object> preferencesMap = new HashMap<String, Object>();
    preferencesMap.put(STATE_PLACEABLE_SETTINGS, placeablesMap);

    // This entry is added after placeablesMap was put into preferencesMap. The map is held by
    // reference, so the entry still appears in the result.
    placeablesMap.put(
        STATE_DELETE_PLACEABLE_VIA_BACKSPACE,
        provideRealContext().isDeletePlaceableViaBackspace());

    stateMap.put(STATE_SETTINGS, preferencesMap);

    return new WuiStateImpl(getElementName(), stateMap);
  }

  // Clears one-shot state values after they have been read; returns whether any were cleared.
  @Override
  protected boolean postProcessReading() {
    // Of these resets, only setRefreshNeeded goes through invalidateState; the others write to the
    // context directly. Locales, tm fields, CJK flags, fonts and the active segment are kept as
    // they are.
    boolean result = false;

    if (isRefreshNeeded()) {
      setRefreshNeeded(false);

      result = true;
    }

    // Clears the ordinal together with the data, so the two stay paired.
    if (getUpdatedSegmentData() != null) {
      provideRealContext().setUpdatedSegmentData(null);

      provideRealContext().setUpdatedFilterOrdinal(null);

      result = true;
    }

    if (provideRealContext().getSegmentToCloseOrdinal() != null) {
      provideRealContext().setSegmentToCloseOrdinal(null);

      result = true;
    }

    if (provideRealContext().getSegmentToCloseScope() != null) {
      provideRealContext().setSegmentToCloseScope(null);

      result = true;
    }

    // Clears the target RTL value together with the source, matching how createState emits the
    // pair only when the source is set.
    if (isSourceRtl() != null) {
      provideRealContext().setSourceRtl(null);
      provideRealContext().setTargetRtl(null);

      result = true;
    }

    if (isResetTuEditorParams()) {
      provideRealContext().setResetTuEditorParams(false);

      result = true;
    }

    return result;
  }
}
