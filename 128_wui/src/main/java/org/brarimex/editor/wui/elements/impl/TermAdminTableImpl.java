/*
 * Holds the view state of a terminology admin table and turns it into a keyed state map for the
 * client. Each public setter calls invalidateState() and then writes into a TermAdminTableContext
 * fetched through provideRealContext(), and the getters read the same context back. createState()
 * copies the context into a map under the string-constant keys and wraps it in a WuiStateImpl
 * named termAdminTable. postProcessReading() then clears the one-shot values (refresh flag,
 * pending cell content, term to close), so each is sent only once, and reports whether it cleared
 * anything.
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
import org.brarimex.editor.wui.elements.TermAdminTable;
import org.brarimex.editor.wui.elements.TerminologyAdminScope;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ComplexCacheableElement supplies provideContext() and the createNewElementContext, createState
 * and postProcessReading hooks that are overridden at the end of this class.
 */
public class TermAdminTableImpl extends ComplexCacheableElement implements TermAdminTable {

    /**
     * Immutable record of the cell being edited: the term's ordinal and scope. The read-only flag
     * is computed once from the scope in the constructor, so later reads return the stored value.
     */
    private static class ActiveTermData {
        private final boolean _readOnlyCell;

        private final Integer _termIndexOrdinal;

        private final TerminologyAdminScope _termScope;

        private ActiveTermData(Integer termIndexOrdinal, TerminologyAdminScope termScope) {
            super();
            _termIndexOrdinal = termIndexOrdinal;
            _termScope = termScope;
            _readOnlyCell = TerminologyAdminScope.isReadOnlyField(_termScope);
        }

        private Integer getTermIndexOrdinal() {
            return _termIndexOrdinal;
        }

        private TerminologyAdminScope getTermScope() {
            return _termScope;
        }

        private boolean isReadOnlyCell() {
            return _readOnlyCell;
        }
    }

    /**
     * Stores every value the table sends. The constructor seeds both term slots with sentinels, so
     * getters and createState never find null there.
     */
    private static class TermAdminTableContext extends CacheableElementContext {
        private ActiveTermData _activeTermData;
        private FontHolder _fontHolder;
        private String _id;
        private String _location;
        private int _totalTerms;
        private Locale _targetLocale;
        private String _termName;
        private String _termType;
        private Locale _sourceLocale;

        /**
         * Pending term close. It is compared by reference to NO_TERM_TO_CLOSE to tell whether one
         * is waiting.
         */
        private TermToCloseData _termToCloseData;

        /**
         * One-shot flag that postProcessReading resets to false once it has been read.
         */
        private boolean _refreshNeeded;

        /**
         * Content to push into the active cell once. Null means none, and postProcessReading sets
         * it back to null after a read.
         */
        private String _updateActiveCellWithContent;

        public String getLocation() {
            return _location;
        }

        public Locale getTargetLocale() {
            return _targetLocale;
        }

        public String getTermName() {
            return _termName;
        }

        public String getTermType() {
            return _termType;
        }

        public String getUpdateActiveCellWithContent() {
            return _updateActiveCellWithContent;
        }

        public void setLocation(final String location) {
            _location = location;
        }

        public void setTargetLocale(Locale targetLocale) {
            _targetLocale = targetLocale;
        }

        public void setTermName(String termName) {
            _termName = termName;
        }

        public void setTermType(String termType) {
            _termType = termType;
        }

        public void setUpdateActiveCellWithContent(String updateActiveCellWithContent) {
            _updateActiveCellWithContent = updateActiveCellWithContent;
        }

        private TermAdminTableContext() {
            super();

            // With these sentinels, getActiveTermOrdinal and getTermToCloseOrdinal return -1 on a
            // fresh context without any null checks.
            setActiveTermData(NO_ACTIVE_TERM);
            setTermToCloseData(NO_TERM_TO_CLOSE);
        }

        private ActiveTermData getActiveTermData() {
            return _activeTermData;
        }

        private FontHolder getFontHolder() {
            return _fontHolder;
        }

        private String getId() {
            return _id;
        }

        private Locale getSourceLocale() {
            return _sourceLocale;
        }

        private TermToCloseData getTermToCloseData() {
            return _termToCloseData;
        }

        private int getTotalTerms() {
            return _totalTerms;
        }

        private boolean isRefreshNeeded() {
            return _refreshNeeded;
        }

        private void setActiveTermData(ActiveTermData activeTermData) {
            _activeTermData = activeTermData;
        }

        private void setFontHolder(FontHolder fontHolder) {
            _fontHolder = fontHolder;
        }

        private void setId(String id) {
            _id = id;
        }

        private void setRefreshNeeded(boolean refreshNeeded) {
            _refreshNeeded = refreshNeeded;
        }

        private void setSourceLocale(Locale sourceLocale) {
            _sourceLocale = sourceLocale;
        }

        private void setTermToCloseData(TermToCloseData termToCloseData) {
            _termToCloseData = termToCloseData;
        }

        private void setTotalTerms(int totalTerms) {
            _totalTerms = totalTerms;
        }
    }

    /**
     * Immutable description of a term whose editing is to be closed, with the user and time of its
     * last change. It does not override equals, so equals compares identity: only the
     * NO_TERM_TO_CLOSE instance itself counts as empty, and a new instance built from -1 and nulls
     * does not.
     */
    private static class TermToCloseData {
        private final Long _modificationDate;

        private final String _modificationUser;

        private final Integer _termIndexOrdinal;

        private final TerminologyAdminScope _termScope;

        public TermToCloseData(Integer termIndexOrdinal, TerminologyAdminScope termScope, String modificationUser,
                Long modificationDate) {
            super();
            _termIndexOrdinal = termIndexOrdinal;
            _termScope = termScope;
            _modificationUser = modificationUser;
            _modificationDate = modificationDate;
        }

        private Long getModificationDate() {
            return _modificationDate;
        }

        private String getModificationUser() {
            return _modificationUser;
        }

        private Integer getTermIndexOrdinal() {
            return _termIndexOrdinal;
        }

        private TerminologyAdminScope getTermScope() {
            return _termScope;
        }

    }

    private static final Logger LOG = LoggerFactory.getLogger(TermAdminTableImpl.class);

    /**
     * Shared sentinels with ordinal -1 and null scope, meaning no active term and no term to
     * close. createState sends -1 and null for them.
     */
    private static final ActiveTermData NO_ACTIVE_TERM = new ActiveTermData(Integer.valueOf(-1), null);
    private static final TermToCloseData NO_TERM_TO_CLOSE = new TermToCloseData(Integer.valueOf(-1), null, null, null);

    /**
     * Keys of the state map built by createState.
     */
    private static final String ACTIVE_TERM_ORDINAL = "activeTermOrdinal";
    private static final String ACTIVE_TERM_SCOPE = "activeTermScope";
    private static final String CELL_CONTENT = "cellContent";
    private static final String ELEMENT_NAME = "termAdminTable";
    private static final String ID = "id";
    private static final String LOCATION = "location";
    private static final String READ_ONLY_CELL = "readOnlyCell";
    private static final String REFRESH_NEEDED = "refreshNeeded";
    private static final String TARGET_LOCALE = "targetLocale";
    private static final String TERM_NAME = "termName";
    private static final String TERM_TO_CLOSE_ORDINAL = "termToCloseOrdinal";
    private static final String TERM_TO_CLOSE_SCOPE = "termToCloseScope";
    private static final String TERM_TYPE = "termType";
    private static final String TOTAL_TERMS = "totalTerms";
    private static final String UPDATED_TERM_MODIFICATION_DATE = "updatedTermModificationDate";

    private static final String UPDATED_TERM_MODIFICATION_USER = "updatedTermModificationUser";

    /**
     * Resets to the shared sentinel, so getActiveTermOrdinal then returns -1 and
     * getActiveTermScope returns null.
     */
    @Override
    public void clearActiveTermData() {
        invalidateState();
        provideRealContext().setActiveTermData(NO_ACTIVE_TERM);
    }

    @Override
    public Integer getActiveTermOrdinal() {
        ActiveTermData activeTermData = provideRealContext().getActiveTermData();
        return activeTermData.getTermIndexOrdinal();
    }

    @Override
    public TerminologyAdminScope getActiveTermScope() {
        ActiveTermData activeTermData = provideRealContext().getActiveTermData();
        return activeTermData.getTermScope();
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getId() {
        return provideRealContext().getId();
    }

    /**
     * Font slots follow the name order given in getFontHolderInternal: index 0 is source, 1 is
     * target and 2 is otherColumns.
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
        return provideRealContext().getSourceLocale();
    }

    @Override
    public FontDescriptor getTargetFont() {
        return getFontHolderInternal().getFonts()[1];
    }

    @Override
    public Locale getTargetLocale() {
        return provideRealContext().getTargetLocale();
    }

    /**
     * Returns -1 when no close is pending, which includes the time after postProcessReading has
     * consumed one.
     */
    @Override
    public Integer getTermToCloseOrdinal() {
        TermToCloseData termToCloseData = provideRealContext().getTermToCloseData();
        return termToCloseData.getTermIndexOrdinal();
    }

    @Override
    public TerminologyAdminScope getTermToCloseScope() {
        TermToCloseData termToCloseData = provideRealContext().getTermToCloseData();
        return termToCloseData.getTermScope();
    }

    @Override
    public int getTotalTerms() {
        return provideRealContext().getTotalTerms();
    }

    @Override
    public String getUpdateActiveCellWithContent() {
        return provideRealContext().getUpdateActiveCellWithContent();
    }

    @Override
    public boolean isRefreshNeeded() {
        return provideRealContext().isRefreshNeeded();
    }

    /**
     * A null ordinal is treated as a request to clear. A non-null ordinal with a null scope is
     * stored as given.
     */
    @Override
    public void setActiveTermData(Integer activeTermOrdinal, TerminologyAdminScope activeTermScope) {
        if (activeTermOrdinal == null) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Null value indexOrdinal argument passed. clearActiveTermData() will be called.");
            }

            clearActiveTermData();
        } else {
            invalidateState();

            ActiveTermData activeTermData = new ActiveTermData(activeTermOrdinal, activeTermScope);
            provideRealContext().setActiveTermData(activeTermData);
        }
    }

    @Override
    public void setFonts(FontDescriptor sourceFont, FontDescriptor targetFont, FontDescriptor metadataFont)
            throws WuiException {
        FontHolder fontHolder = getFontHolderInternal();
        // Invalidates only when updateFonts returns true; a false result leaves the state
        // untouched.
        if (fontHolder.updateFonts(new FontDescriptor[] { sourceFont, targetFont, metadataFont })) {
            invalidateState();
        }
    }

    @Override
    public void setId(String id) {
        invalidateState();
        provideRealContext().setId(id);
    }

    @Override
    public void setLocation(String location) {
        invalidateState();
        provideRealContext().setLocation(location);
    }

    @Override
    public void setRefreshNeeded(boolean refreshNeeded) {
        invalidateState();
        provideRealContext().setRefreshNeeded(refreshNeeded);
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
    public void setTermName(String termName) {
        invalidateState();
        provideRealContext().setTermName(termName);
    }

    /**
     * Replaces any pending term to close. If postProcessReading has not yet consumed the previous
     * one, a warning is logged and the previous one is dropped.
     */
    @Override
    public void setTermToCloseData(Integer termToCloseOrdinal, TerminologyAdminScope termToCloseScope,
            String modificationUser, Long modificationDate) {
        invalidateState();

        TermToCloseData termToCloseData = provideRealContext().getTermToCloseData();
        if (!termToCloseData.equals(NO_TERM_TO_CLOSE)) {
            LOG.warn("Previous closing term states not created yet! They will be overriden.");
        }

        termToCloseData = new TermToCloseData(termToCloseOrdinal, termToCloseScope, modificationUser, modificationDate);
        provideRealContext().setTermToCloseData(termToCloseData);
    }

    @Override
    public void setTermType(String termType) {
        invalidateState();
        provideRealContext().setTermType(termType);
    }

    @Override
    public void setTotalTerms(int totalTerms) {
        invalidateState();
        provideRealContext().setTotalTerms(totalTerms);
    }

    @Override
    public void setUpdateActiveCellWithContent(String content) {
        invalidateState();
        provideRealContext().setUpdateActiveCellWithContent(content);
    }

    /**
     * Creates the FontHolder lazily on first use and stores it in the context, so every font
     * getter, setFonts and createState share one holder. The three names fix the array order.
     */
    private FontHolder getFontHolderInternal() {
        TermAdminTableContext realContext = provideRealContext();
        FontHolder fontHolder = realContext.getFontHolder();
        if (fontHolder == null) {
            fontHolder = new FontHolder(new String[] { "source", "target", "otherColumns" });
            realContext.setFontHolder(fontHolder);
        }

        return fontHolder;
    }

    /**
     * Writes the active cell's ordinal, scope and read-only flag. With no active term these are
     * -1, null and the flag the sentinel computed.
     */
    private void populateActiveTermStates(Map<String, Object> stateMap) {
        ActiveTermData activeTermData = provideRealContext().getActiveTermData();

        stateMap.put(ACTIVE_TERM_ORDINAL, activeTermData.getTermIndexOrdinal());
        stateMap.put(ACTIVE_TERM_SCOPE, activeTermData.getTermScope());
        stateMap.put(READ_ONLY_CELL, activeTermData.isReadOnlyCell());
    }

    /**
     * Always writes the ordinal and the scope. The user and date keys appear only when they are
     * non-null, so the client has to handle their absence.
     */
    private void populateTermToCloseStates(Map<String, Object> stateMap) {
        TermToCloseData termToCloseData = provideRealContext().getTermToCloseData();

        stateMap.put(TERM_TO_CLOSE_ORDINAL, termToCloseData.getTermIndexOrdinal());
        stateMap.put(TERM_TO_CLOSE_SCOPE, termToCloseData.getTermScope());

        String modificationUser = termToCloseData.getModificationUser();
        if (modificationUser != null) {
            stateMap.put(UPDATED_TERM_MODIFICATION_USER, termToCloseData.getModificationUser());
        }

        Long modificationDate = termToCloseData.getModificationDate();
        if (modificationDate != null) {
            stateMap.put(UPDATED_TERM_MODIFICATION_DATE, modificationDate);
        }
    }

    /**
     * Fetches this element's context as the concrete type. Every accessor in the class goes
     * through it.
     */
    private TermAdminTableContext provideRealContext() {
        return provideContext(TermAdminTableContext.class);
    }

    /**
     * Hook the base class calls to create a context that already holds both sentinels.
     */
    @Override
    protected CacheableElementContext createNewElementContext() {
        return new TermAdminTableContext();
    }

    @Override
    protected WuiStateImpl createState() {
        Map<String, Object> stateMap = new HashMap<String, Object>();

        TermAdminTableContext realContext = provideRealContext();

        // Refresh is sent as false while StringUtils.isEmpty reports no terminology id, even if
        // the flag is set. The flag itself stays set and is cleared only by postProcessReading.
        boolean refreshNeeded = isRefreshNeeded();
        String terminologyId = getId();
        if (StringUtils.isEmpty(terminologyId)) {
            refreshNeeded = false;
        }
        stateMap.put(REFRESH_NEEDED, refreshNeeded);

        populateActiveTermStates(stateMap);
        populateTermToCloseStates(stateMap);

        // The cell content key is present only while content is pending.
        String cellContent = getUpdateActiveCellWithContent();
        if (cellContent != null) {
            stateMap.put(CELL_CONTENT, cellContent);
        }

        stateMap.put(ID, getId());
        stateMap.put(TOTAL_TERMS, getTotalTerms());

        stateMap.put(TERM_NAME, realContext.getTermName());
        stateMap.put(LOCATION, realContext.getLocation());
        stateMap.put(TERM_TYPE, realContext.getTermType());
        // getTargetLocale() is dereferenced unconditionally, so a target locale must be set before
        // state is built. Only its code is sent, and the source locale is not put in the map.
        stateMap.put(TARGET_LOCALE, realContext.getTargetLocale().getCode());

        FontHolder fontHolder = getFontHolderInternal();
        // Nested font state from the shared holder, under a literal key.
        stateMap.put("fontDefinition", fontHolder.getState());

        return new WuiStateImpl(getElementName(), stateMap);
    }

    /**
     * Runs after the state is read and clears each one-shot value. It returns true if any was
     * cleared: a pending refresh plus a term to close gives true with both reset, while a table
     * holding only ids and locales gives false.
     */
    @Override
    protected boolean postProcessReading() {
        TermAdminTableContext realContext = provideRealContext();

        boolean result = false;
        if (isRefreshNeeded()) {
            // Goes through the public setter, so this reset also calls invalidateState, unlike the
            // two direct context writes below.
            setRefreshNeeded(false);
            result = true;
        }

        String updateContent = getUpdateActiveCellWithContent();
        if (updateContent != null) {
            realContext.setUpdateActiveCellWithContent(null);
            result = true;
        }

        TermToCloseData termToCloseData = realContext.getTermToCloseData();
        // Identity comparison: any instance other than the sentinel counts as pending.
        if (!termToCloseData.equals(NO_TERM_TO_CLOSE)) {
            realContext.setTermToCloseData(NO_TERM_TO_CLOSE);
            result = true;
        }

        return result;
    }
}
