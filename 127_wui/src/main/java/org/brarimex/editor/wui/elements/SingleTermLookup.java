/*
 * Declares one term lookup view inside TermLookupPane: term hits and search term hits, each set
 * together with a map of terminology names, plus source and target locales, three fonts and
 * refresh and busy-indicator flags. The setters that take fonts or hit lists declare WuiException,
 * so callers must handle a rejected update.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.glossary.services.TermSuggestions;
import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.wui.services.WuiSubElement;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.glossary.Term;

public interface SingleTermLookup extends WuiSubElement {

    FontDescriptor getMetadataFont();

    List<Term> getSearchTermHits();

    Map<String, String> getSearchTerminologyNameMap();

    FontDescriptor getSourceFont();

    Locale getSourceLocale();

    FontDescriptor getTargetFont();

    Locale getTargetLocale();

    List<TermSuggestions> getTermHits();

    Map<String, String> getTerminologyNameMap();

    boolean isRefreshNeeded();

    boolean isShowBusyIndicator();

    /**
     * All three fonts arrive in one call, in metadata, source, target order.
     */
    void setFonts(FontDescriptor metadataFont, FontDescriptor sourceFont, FontDescriptor targetFont) throws WuiException;

    void setRefreshNeeded();

    void setSearchTermHits(List<Term> searchTermHits, Map<String, String> searchTerminologyNameMap)
            throws WuiException;

    void setShowBusyIndicator(boolean showBusyIndicator);

    void setSourceLocale(Locale sourceLocale);

    void setTargetLocale(Locale targetLocale);

    /**
     * The hit list and its name map are set together but read back separately through getTermHits
     * and getTerminologyNameMap.
     */
    void setTermHits(List<TermSuggestions> termHits, Map<String, String> terminologyNameMap) throws WuiException;
}
