/*
 * Declares a terminology administration table element: an id, location, term name and type, total
 * term count, source and target locales, three fonts, a refresh flag, and two ordinal-plus-scope
 * pairs for the active term and the term to close, scoped by TerminologyAdminScope.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.foundation.locale.Locale;

public interface TermAdminTable extends WuiElement {

    void clearActiveTermData();

    Integer getActiveTermOrdinal();

    TerminologyAdminScope getActiveTermScope();

    String getId();

    FontDescriptor getMetadataFont();

    FontDescriptor getSourceFont();

    Locale getSourceLocale();

    FontDescriptor getTargetFont();

    Locale getTargetLocale();

    Integer getTermToCloseOrdinal();

    TerminologyAdminScope getTermToCloseScope();

    int getTotalTerms();

    String getUpdateActiveCellWithContent();

    boolean isRefreshNeeded();

    /**
     * Ordinal and scope are set together and read separately; clearActiveTermData takes no
     * arguments.
     */
    void setActiveTermData(Integer activeTermOrdinal, TerminologyAdminScope activeTermScope);

    void setFonts(FontDescriptor metadataFont, FontDescriptor sourceFont, FontDescriptor targetFont)
            throws WuiException;

    void setId(String id);

    void setLocation(String location);

    void setRefreshNeeded(boolean refreshNeeded);

    void setSourceLocale(Locale sourceLocale);

    void setTargetLocale(Locale targetLocale);

    void setTermName(String termName);

    /**
     * Besides ordinal and scope, takes the updated term value and term id, neither of which has a
     * getter here.
     */
    void setTermToCloseData(Integer termToCloseOrdinal, TerminologyAdminScope termToCloseScope,
            String updatedTermValue, Long termToCloseId);

    void setTermType(String termType);

    void setTotalTerms(int totalTerms);

    void setUpdateActiveCellWithContent(String updateActiveCellWithContent);

}
