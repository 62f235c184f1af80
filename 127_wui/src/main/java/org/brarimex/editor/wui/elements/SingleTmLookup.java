/*
 * Declares one translation memory lookup view inside TmLookupTable. It keeps two copies of the
 * same kinds of state, Stored and Shown: segments, the XLIFF segment, the concordance flag and
 * three fonts each have a Stored and a Shown getter. showSegments and showSearchSegments take a
 * segment list plus a concordance flag, and both font setters declare WuiException. Locales, a
 * search string, an editor layout item and a TM project item are also set here.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.wui.services.WuiSubElement;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.XliffTmSegment;

public interface SingleTmLookup extends WuiSubElement {

    EditorLayoutConfigurationItem getEditorItem();

    String getSearchString();

    FontDescriptor getShownMetadataFont();

    List<XliffTmSegment> getShownSegments();

    FontDescriptor getShownSourceFont();

    FontDescriptor getShownTargetFont();

    XliffSegment getShownXliffSegment();

    Locale getSourceLocale();

    FontDescriptor getStoredMetadataFont();

    List<XliffTmSegment> getStoredSegments();

    FontDescriptor getStoredSourceFont();

    FontDescriptor getStoredTargetFont();

    XliffSegment getStoredXliffSegment();

    Locale getTargetLocale();

    boolean isRefreshNeeded();

    boolean isShowBusyIndicator();

    boolean isShownConcordanceSearch();

    boolean isStoredConcordanceSearch();

    void setEditorItem(EditorLayoutConfigurationItem editorItem);

    void setRefreshNeeded();

    void setSearchString(String searchString);

    void setShowBusyIndicator(boolean showBusyIndicator);

    /**
     * setShownFonts and setStoredFonts share the metadata, source, target argument order.
     */
    void setShownFonts(FontDescriptor metadataFont, FontDescriptor sourceFont, FontDescriptor targetFont)
            throws WuiException;

    void setSourceLocale(Locale sourceLocale);

    void setStoredFonts(FontDescriptor metadataFont, FontDescriptor sourceFont, FontDescriptor targetFont)
            throws WuiException;

    void setTargetLocale(Locale targetLocale);

    void setTmItem(TmProjectConfigurationItem tmItem);

    /**
     * Unlike showSegments, takes no XliffSegment, only the search results and the concordance
     * flag.
     */
    void showSearchSegments(List<XliffTmSegment> searchSegments, boolean searchConcordance);

    void showSegments(List<XliffTmSegment> segments, XliffSegment xliffSegment, boolean storeConcordance);
}
