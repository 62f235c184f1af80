/*
 * Contract for a blacklist admin table element: it tracks the active term as an ordinal plus scope
 * pair, source and target locales, three fonts, the total term count, a refresh flag and content
 * to write into the active cell. setFonts is the only method that declares WuiException.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.foundation.locale.Locale;

public interface BlacklistAdminTable extends WuiElement {

    /**
     * Boxed Long, so the type allows null, unlike the primitive long total count.
     */
    public Long getActiveTermOrdinal();

    public BlacklistAdminScope getActiveTermScope();

    public String getId();

    public FontDescriptor getMetadataFont();

    public FontDescriptor getSourceFont();

    public Locale getSourceLocale();

    public FontDescriptor getTargetFont();

    public Locale getTargetLocale();

    public long getTotalTerms();

    public String getUpdateActiveCellWithContent();

    public boolean isRefreshNeeded();

    /**
     * A term is named by ordinal and scope together, the same pair that setTermToClose takes.
     */
    public void setActiveTerm(Long termOrdinal, BlacklistAdminScope scope);

    public void setBlacklistName(String blacklistName);

    public void setBlacklistType(String blacklistType);

    public void setFonts(
        FontDescriptor metadataFont,
        FontDescriptor sourceFont,
        FontDescriptor targetFont) throws WuiException;

    public void setId(String id);

    public void setLocation(String location);

    public void setRefreshNeeded(boolean refreshNeeded);

    public void setSourceLocale(Locale sourceLocale);

    public void setTargetLocale(Locale targetLocale);

    public void setTermToClose(Long termOrdinal, BlacklistAdminScope scope);

    public void setTotalTerms(long totalTerms);

    public void setUpdateActiveCellWithContent(String content);

}
