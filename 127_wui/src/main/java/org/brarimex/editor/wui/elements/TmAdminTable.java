/*
 * Declares a translation memory administration table element: TM id, name and type, location,
 * locales with right-to-left and CJK flags, three fonts, placeable representation, refresh and
 * reset flags, the active segment as a Long ordinal with a TmSegmentScope, the segment to close,
 * and one updated segment with its ordinal.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.preferences.services.items.PlaceablesPlaceableRepresentationEnum;
import org.brarimex.editor.wui.elements.perspective.TmSegmentScope;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.foundation.locale.Locale;

public interface TmAdminTable extends WuiElement {

    Long getActiveSegmentOrdinal();

    TmSegmentScope getActiveSegmentScope();

    FontDescriptor getMetadataFont();

    PlaceablesPlaceableRepresentationEnum getPlaceableRepresentation();

    FontDescriptor getSourceFont();

    Locale getSourceLocale();

    FontDescriptor getTargetFont();

    Locale getTargetLocale();

    String getTmId();

    WuiSegmentData getUpdatedSegmentData();

    String getUpdatedSegmentOrdinal();

    boolean isRefreshNeeded();

    boolean isResetTuEditorParams();

    /**
     * The CJK and right-to-left getters return boxed Boolean, so they may be null, and setCJK and
     * setRtl set source and target together.
     */
    Boolean isSourceCJK();

    Boolean isSourceRtl();

    Boolean isTargetCJK();

    Boolean isTargetRtl();

    /**
     * The ordinal is a Long here, but the updated segment ordinal is a String.
     */
    void setActiveSegment(Long activeSegment, TmSegmentScope type);

    void setCJK(Boolean sourceCJK, Boolean targetCJK);

    /**
     * This and setPlaceableRepresentation are the only setters here that return boolean.
     */
    boolean setDeletePlaceableViaBackspace(boolean deletePlaceableViaBackspace);

    void setFonts(FontDescriptor metadataFont, FontDescriptor sourceFont, FontDescriptor targetFont)
            throws WuiException;

    void setLocation(String location);

    boolean setPlaceableRepresentation(PlaceablesPlaceableRepresentationEnum placeableRepresentation);

    void setRefreshNeeded(boolean refreshNeeded);

    void setResetTuEditorParams(boolean resetTuEditorParams);

    void setRtl(Boolean sourceRtl, Boolean targetRtl);

    void setSegmentToCloseOrdinal(Long segmentToCloseOrdinal);

    void setSegmentToCloseScope(TmSegmentScope segmentToCloseScope);

    void setSourceLocale(Locale sourceLocale);

    void setTargetLocale(Locale targetLocale);

    void setTmId(String tmId);

    void setTmName(String tmName);

    void setTmType(String tmType);

    void setUpdatedSegment(String segmentOrdinal, WuiSegmentData segmentData);

}
