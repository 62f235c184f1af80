/*
 * Backs the blacklist admin table shown to the client and keeps all its values in a
 * BlacklistAdminTableContext fetched through provideContext. Setters write to that context and
 * invalidate the cached state. createState copies the context into a flat map, with locales
 * reduced to codes and fonts taken from a lazily made FontHolder. Lasting values such as the id,
 * the locales, the counts and the active term stay across reads. postProcessReading clears the
 * refresh flag, the pending cell content and the close request once a read has carried them.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.FontHolder;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.BlacklistAdminScope;
import org.brarimex.editor.wui.elements.BlacklistAdminTable;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.foundation.locale.Locale;

/**
 * Table of the blacklist admin view, the blacklist counterpart of TermAdminTableImpl. Every setter
 * invalidates the state; the refresh flag, the pending cell content and the term to close are sent
 * once and then cleared.
 */
public class BlacklistAdminTableImpl extends ComplexCacheableElement implements BlacklistAdminTable {

    /**
     * Per-element data. Term ordinals start at NO_TERM, so an unset term is sent as -1 rather than
     * null.
     */
    private static class BlacklistAdminTableContext extends CacheableElementContext {
        private Long _activeTermOrdinal = NO_TERM;
        private BlacklistAdminScope _activeTermScope;
        private String _blacklistName;
        private String _blacklistType;
        private FontHolder _fontHolder;
        private String _id;
        private String _location;
        /**
         * One-shot flag, cleared by postProcessReading whether or not it was actually sent as
         * true.
         */
        private boolean _refreshNeeded;
        private Locale _sourceLocale;
        private Locale _targetLocale;
        /**
         * One-shot close request, reset to NO_TERM and a null scope after each read.
         */
        private Long _termToCloseOrdinal = NO_TERM;
        private BlacklistAdminScope _termToCloseScope;
        private long _totalTerms;
        /**
         * One-shot content for the active cell; null means nothing to send.
         */
        private String _updateActiveCellWithContent;
    }

    /**
     * Marker for no term. postProcessReading compares with equals, so any Long of -1 counts as
     * unset.
     */
    private static final Long NO_TERM = Long.valueOf(-1);

    private static final String ACTIVE_TERM_ORDINAL = "activeTermOrdinal";
    private static final String ACTIVE_TERM_SCOPE = "activeTermScope";
    private static final String BLACKLIST_NAME = "blacklistName";
    private static final String BLACKLIST_TYPE = "blacklistType";
    private static final String CELL_CONTENT = "cellContent";
    private static final String ELEMENT_NAME = "blacklistAdminTable";
    private static final String FONT_DEFINITION = "fontDefinition";
    private static final String ID = "id";
    private static final String LOCATION = "location";
    private static final String READ_ONLY_CELL = "readOnlyCell";
    private static final String REFRESH_NEEDED = "refreshNeeded";
    private static final String SOURCE_LOCALE = "sourceLocale";
    private static final String TARGET_LOCALE = "targetLocale";
    private static final String TERM_TO_CLOSE_ORDINAL = "termToCloseOrdinal";
    private static final String TERM_TO_CLOSE_SCOPE = "termToCloseScope";
    private static final String TOTAL_TERMS = "totalTerms";

    @Override
    public Long getActiveTermOrdinal() {
        // Returns NO_TERM rather than null when no term is active.
        return provideRealContext()._activeTermOrdinal;
    }

    @Override
    public BlacklistAdminScope getActiveTermScope() {
        return provideRealContext()._activeTermScope;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getId() {
        return provideRealContext()._id;
    }

    /**
     * The fonts are kept in the order the callers pass them: 0 source, 1 target, 2 metadata.
     */
    @Override
    public FontDescriptor getMetadataFont() {
        return getFontHolderInternal().getFonts()[2];
    }

    @Override
    public FontDescriptor getSourceFont() {
        return getFontHolderInternal().getFonts()[0];
    }

    @Override
    public Locale getSourceLocale() {
        return provideRealContext()._sourceLocale;
    }

    @Override
    public FontDescriptor getTargetFont() {
        return getFontHolderInternal().getFonts()[1];
    }

    @Override
    public Locale getTargetLocale() {
        return provideRealContext()._targetLocale;
    }

    @Override
    public long getTotalTerms() {
        return provideRealContext()._totalTerms;
    }

    @Override
    public String getUpdateActiveCellWithContent() {
        return provideRealContext()._updateActiveCellWithContent;
    }

    @Override
    public boolean isRefreshNeeded() {
        return provideRealContext()._refreshNeeded;
    }

    /**
     * A null ordinal counts as no active term (-1).
     */
    @Override
    public void setActiveTerm(Long termOrdinal, BlacklistAdminScope scope) {
        // Ordinal and scope change together here, so a state built afterwards never pairs a new
        // ordinal with an old scope.
        invalidateState();
        BlacklistAdminTableContext context = provideRealContext();
        context._activeTermOrdinal = termOrdinal == null ? NO_TERM : termOrdinal;
        context._activeTermScope = scope;
    }

    @Override
    public void setBlacklistName(String blacklistName) {
        invalidateState();
        provideRealContext()._blacklistName = blacklistName;
    }

    @Override
    public void setBlacklistType(String blacklistType) {
        invalidateState();
        provideRealContext()._blacklistType = blacklistType;
    }

    @Override
    public void setFonts(FontDescriptor sourceFont, FontDescriptor targetFont, FontDescriptor metadataFont)
            throws WuiException {
        // The state is invalidated only when updateFonts returns true; a false result leaves the
        // cached state in place.
        if (getFontHolderInternal().updateFonts(new FontDescriptor[] { sourceFont, targetFont, metadataFont })) {
            invalidateState();
        }
    }

    @Override
    public void setId(String id) {
        invalidateState();
        provideRealContext()._id = id;
    }

    @Override
    public void setLocation(String location) {
        invalidateState();
        provideRealContext()._location = location;
    }

    @Override
    public void setRefreshNeeded(boolean refreshNeeded) {
        // Setting false also invalidates, so a withdrawn refresh request shows in the next state.
        invalidateState();
        provideRealContext()._refreshNeeded = refreshNeeded;
    }

    @Override
    public void setSourceLocale(Locale sourceLocale) {
        invalidateState();
        provideRealContext()._sourceLocale = sourceLocale;
    }

    @Override
    public void setTargetLocale(Locale targetLocale) {
        invalidateState();
        provideRealContext()._targetLocale = targetLocale;
    }

    /**
     * A close request not yet sent is replaced by the new one.
     */
    @Override
    public void setTermToClose(Long termOrdinal, BlacklistAdminScope scope) {
        invalidateState();
        BlacklistAdminTableContext context = provideRealContext();
        // Same null rule as setActiveTerm: setTermToClose(null, FORBIDDEN) sends ordinal -1 with
        // scope FORBIDDEN.
        context._termToCloseOrdinal = termOrdinal == null ? NO_TERM : termOrdinal;
        context._termToCloseScope = scope;
    }

    @Override
    public void setTotalTerms(long totalTerms) {
        invalidateState();
        provideRealContext()._totalTerms = totalTerms;
    }

    @Override
    public void setUpdateActiveCellWithContent(String content) {
        invalidateState();
        provideRealContext()._updateActiveCellWithContent = content;
    }

    private FontHolder getFontHolderInternal() {
        BlacklistAdminTableContext context = provideRealContext();
        if (context._fontHolder == null) {
            // Created on first use, so getters and createState never see a null holder. The three
            // names follow the font indices: source, target, other columns.
            context._fontHolder = new FontHolder(new String[] { "source", "target", "otherColumns" });
        }
        return context._fontHolder;
    }

    private BlacklistAdminTableContext provideRealContext() {
        return provideContext(BlacklistAdminTableContext.class);
    }

    private static String code(Locale locale) {
        // An unset locale is sent as null instead of failing; Locale.GERMAN becomes its code de.
        return locale == null ? null : locale.getCode();
    }

    @Override
    protected CacheableElementContext createNewElementContext() {
        return new BlacklistAdminTableContext();
    }

    /**
     * A refresh is never requested while no blacklist is open (empty id).
     */
    @Override
    protected WuiStateImpl createState() {
        BlacklistAdminTableContext context = provideRealContext();
        Map<String, Object> stateMap = new HashMap<String, Object>();

        // Because postProcessReading still clears the flag, a refresh requested before setId is
        // dropped rather than held back.
        stateMap.put(REFRESH_NEEDED, context._refreshNeeded && !StringUtils.isEmpty(context._id));
        stateMap.put(ACTIVE_TERM_ORDINAL, context._activeTermOrdinal);
        stateMap.put(ACTIVE_TERM_SCOPE, context._activeTermScope);
        // Derived on each build from the active scope, so it follows setActiveTerm without a field
        // of its own.
        stateMap.put(READ_ONLY_CELL, BlacklistAdminScope.isReadOnlyField(context._activeTermScope));
        stateMap.put(TERM_TO_CLOSE_ORDINAL, context._termToCloseOrdinal);
        stateMap.put(TERM_TO_CLOSE_SCOPE, context._termToCloseScope);
        // When nothing is pending, the key is absent rather than mapped to null; an empty string
        // is still sent.
        if (context._updateActiveCellWithContent != null) {
            stateMap.put(CELL_CONTENT, context._updateActiveCellWithContent);
        }
        stateMap.put(ID, context._id);
        stateMap.put(TOTAL_TERMS, context._totalTerms);
        stateMap.put(BLACKLIST_NAME, context._blacklistName);
        stateMap.put(BLACKLIST_TYPE, context._blacklistType);
        stateMap.put(LOCATION, context._location);
        stateMap.put(SOURCE_LOCALE, code(context._sourceLocale));
        stateMap.put(TARGET_LOCALE, code(context._targetLocale));
        // Font state comes from the holder, which is created here if setFonts was never called.
        stateMap.put(FONT_DEFINITION, getFontHolderInternal().getState());

        return new WuiStateImpl(getElementName(), stateMap);
    }

    /**
     * Clears the one-shot values after a read; true when any was present.
     */
    @Override
    protected boolean postProcessReading() {
        BlacklistAdminTableContext context = provideRealContext();
        boolean result = false;
        // Cleared even when createState sent false because no blacklist was open.
        if (context._refreshNeeded) {
            context._refreshNeeded = false;
            result = true;
        }
        if (context._updateActiveCellWithContent != null) {
            context._updateActiveCellWithContent = null;
            result = true;
        }
        // Either half of a close request counts, so a scope set with ordinal -1 is still cleared.
        // The active term is not touched here and is sent again on later reads.
        if (!NO_TERM.equals(context._termToCloseOrdinal) || context._termToCloseScope != null) {
            context._termToCloseOrdinal = NO_TERM;
            context._termToCloseScope = null;
            result = true;
        }
        // True tells the caller that the read consumed one-shot data; false when none of the three
        // was set.
        return result;
    }
}
