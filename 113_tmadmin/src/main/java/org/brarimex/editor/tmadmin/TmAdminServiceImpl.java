/*
 * Manages translation memories for an admin view. It connects to a TM, browses, counts, searches,
 * exports, edits and removes its segments, passing each call to the bound TmService's connector
 * processor; most paths log a TmServiceException and rethrow it as TmAdminServiceException. A
 * per-TM cache of TmMiscItem records which side of each unit (SOURCE, TARGET or BOTH) was edited,
 * and every access to that cache runs inside ClassLoaderReplacer with TmMiscItem's class loader.
 * Collaborating services arrive through the add/remove hooks. getConnector may migrate a TM once
 * after a version failure, then retry.
 */
package org.brarimex.editor.tmadmin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.services.ViewableException;
import org.brarimex.editor.commons.utils.ClassLoaderReplacer;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.solr.SolrConfigurator;
import org.brarimex.editor.tm.services.ETmExportType;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmSizeCalculator;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.editor.tm.services.TmConnectorProcessor;
import org.brarimex.editor.tm.services.TmLocaleAcceptanceLevelDescriptor;
import org.brarimex.editor.tm.services.TmMigratorService;
import org.brarimex.editor.tm.services.TmMigratorServiceException;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tmadmin.services.DateRange;
import org.brarimex.editor.tmadmin.services.EditStatusType;
import org.brarimex.editor.tmadmin.services.TmAdminSearchScope;
import org.brarimex.editor.tmadmin.services.TmAdminService;
import org.brarimex.editor.tmadmin.services.TmAdminServiceException;
import org.brarimex.editor.tmadmin.services.TmRegistryData;
import org.brarimex.editor.tmadmin.services.localcache.TmMiscItem;
import org.brarimex.editor.xliff.services.TranslatableContentScope;
import org.brarimex.editor.xliff.services.segment.SegmentUpdateParametar;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.DateFilter;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.QueryMatchLocation;
import org.brarimex.tm3.api.SearchFilter;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmConcordanceQuery;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.TmField;
import org.brarimex.tm3.api.XliffTmSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmAdminServiceImpl implements TmAdminService {

    /**
     * The three edit-status strings held in misc items. prepareMiscItem feeds
     * EditStatusType.toString() into provideEditStatus, which accepts only these values, so the
     * enum's string forms must equal them.
     */
    private static final String BOTH = "BOTH";

    private static final Logger LOG = LoggerFactory.getLogger(TmAdminServiceImpl.class);

    private static final String SOURCE = "SOURCE";

    private static final String TARGET = "TARGET";

    /**
     * Attribute key under which prepareMiscItem stores the TM id of a unit.
     */
    protected static final String ATTRIBUTE_REPO = "repo";

    protected static final String COMMITED = "commited";

    private BrandingService _brandingService;

    private SegmentUpdaterService _segmentUpdaterService;

    /**
     * Set once in the constructor and never null afterwards.
     */
    private final TmAdminCache _tmAdminCache;

    private TmMigratorService _tmMigratorService;

    private TmService _tmService;

    /**
     * Uses a fresh, unshared TmAdminCache.
     */
    public TmAdminServiceImpl() {
        this(null);
    }

    /**
     * Lets a subclass supply its own cache; null falls back to a new one.
     */
    protected TmAdminServiceImpl(final TmAdminCache tmAdminCache) {
        _tmAdminCache = tmAdminCache == null ? new TmAdminCache() : tmAdminCache;
    }

    /**
     * Counts every segment of the connected TM, with no query filter.
     */
    @Override
    public long countSegments(final TmConnector connector) {
        try {
            return getTmConnectorProcessor().countSegments(connector);
        } catch (final TmServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new TmAdminServiceException((ViewableException) e);
        }
    }

    @Override
    public void createTmAdminCache(final String tmAdminId) {
        // Cache creation runs under TmMiscItem's class loader, as every other cache access in this
        // class does.
        new ClassLoaderReplacer<Void>(TmMiscItem.class.getClassLoader()) {

            @Override
            public Void internallCall() {
                //create Tm Cache.
                getTmAdminCache().createTmAdminCache(tmAdminId);

                return null;
            }
        }.call();
    }

    /**
     * Builds a concordance query whose filter holds only the criteria actually given. exactMatch
     * turns on both exact and whole-word matching. Text is applied only when it is non-empty and
     * the scope is one of the three known values. For example, scope TARGET with text "cat"
     * searches targets for "cat", while a null scope with text leaves the query filter-only.
     */
    @Override
    public TmConcordanceQuery createTmConcordanceQuery(final TmAdminSearchScope scope, final String tuText,
            final String tuCreationUser, final String tuModificationUser, final DateRange tuCreationDateRange,
            final DateRange tuModificationDateRange, final boolean exactMatch, final boolean caseSensitive) {
        SearchFilter tmSearchFilter = new SearchFilter();
        if (StringUtils.isNotEmpty(tuCreationUser)) {
            tmSearchFilter.setCreationUser(tuCreationUser);
        }
        if (StringUtils.isNotEmpty(tuModificationUser)) {
            tmSearchFilter.setModificationUser(tuModificationUser);
        }

        // getDataFilter returns null only for a null range, so a range with both bounds empty
        // still sets an empty DateFilter here.
        DateFilter creationDateFilter = getDataFilter(tuCreationDateRange);
        if (creationDateFilter != null) {
            tmSearchFilter.setCreationDate(creationDateFilter);
        }

        DateFilter modificationDateRange = getDataFilter(tuModificationDateRange);
        if (modificationDateRange != null) {
            tmSearchFilter.setModificationDate(modificationDateRange);
        }

        final TmConcordanceQuery query = new TmConcordanceQuery();

        query.setExactMatch(exactMatch);
        query.setMatchWholeWords(exactMatch);
        query.setCaseSensitive(caseSensitive);
        query.setFilter(tmSearchFilter);

        if (StringUtils.isNotEmpty(tuText)) {
            if (scope == TmAdminSearchScope.TARGET) {
                query.setLocation(QueryMatchLocation.TARGET);
                query.setQuery(tuText);
            } else if (scope == TmAdminSearchScope.SOURCE) {
                query.setLocation(QueryMatchLocation.SOURCE);
                query.setQuery(tuText);
            } else if (scope == TmAdminSearchScope.SOURCE_AND_TARGET) {
                query.setLocation(QueryMatchLocation.SOURCE_AND_TARGET);
                query.setQuery(tuText);
            }
        }

        return query;
    }

    @Override
    public void disconnect(final TmConnector connector) {
        getTmConnectorProcessor().disconnect(connector);
    }

    /**
     * valueOf throws IllegalArgumentException for a name outside EditStatusType, before anything
     * is updated. The result is updateTU's, which is true or an exception.
     */
    @Override
    public boolean editTU(final XliffTmSegment segment, final TmConnector connector,
            final TranslatableContentBuilder.TranslatableContent content, final String editStatusString)
            throws TmAdminServiceException {
        boolean operationDone = false;
        EditStatusType editStatus = EditStatusType.valueOf(editStatusString);

        operationDone = updateTU(connector, segment, content, editStatus);

        return operationDone;
    }

    @Override
    public BatchProcessResult exportSearch(final TmConnector connector, final TmConcordanceQuery tmConcordanceQuery,
                                           final ETmExportType tmExportType, final String exportPath,
                                           final ProcessMonitor listener) {

        // Delegates straight to TmService without wrapping its exceptions.
        return getTmService().exportSearch(connector, tmConcordanceQuery, tmExportType, exportPath, listener);
    }

    @Override
    public XliffTmSegment findSegmentById(final TmConnector tmConnector, final String tuId) {
        try {
            return getTmConnectorProcessor().findSegmentById(tmConnector, tuId);
        } catch (final TmServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new TmAdminServiceException((ViewableException) e);
        }
    }

    /**
     * Creates a descriptor for the type "local", "http" or "gltm", with no locales, writable,
     * selected and not primary. It then builds a connector and connects it. The
     * LocalTmConnectionDescriptor is used only when a migration is needed.
     */
    @Override
    public TmConnector getConnector(final String tmLocation, final String tmName, final String tmTypeString,
                                    final ProcessMonitor processMonitor,
                                    final TmOptionsConfigurationItem tmOptionsItem,
                                    final LocalTmConnectionDescriptor descriptor,
                                    final boolean reattemptConnection) {
        final Locale sourceLocale = null;
        final Locale targetLocale = null;
        final boolean readOnly = false;
        final boolean selected = true;
        final boolean primary = false;
        final TmConnectionDescriptor tmDescriptor;
        if ("local".equals(tmTypeString)) {
            tmDescriptor = getTmService().createLocalTmDescriptor(tmLocation, tmName, sourceLocale, targetLocale, readOnly, selected, primary);
        } else if ("http".equals(tmTypeString)) {
            final boolean useObfuscatedUrl = false;
            final String cleanupPassword = null;
            tmDescriptor = getTmService().createHttpTmDescriptor(tmLocation, tmName, sourceLocale, targetLocale, readOnly,
                                                                 selected, primary, cleanupPassword, useObfuscatedUrl);
        } else if ("gltm".equals(tmTypeString)) {
            final String cleanupPassword = null;
            final boolean useObfuscatedUrl = false;
            // GL TM descriptors are always created with an encrypted connection.
            final boolean encryptConnection = true;
            tmDescriptor = getTmService().createGlTmDescriptor(tmLocation, tmName, sourceLocale, targetLocale, readOnly,
                                                               selected, primary, encryptConnection, cleanupPassword,
                                                               useObfuscatedUrl);
        } else {
            // Any other type string, including null, is rejected before a connector is built.
            throw new IllegalArgumentException(String.format("%s in unknown tmType", tmTypeString));
        }

        TmConnector connector = getTmService().createConnector(tmDescriptor, tmOptionsItem);

        try {
            getTmConnectorProcessor().connect(connector, processMonitor);
        } catch (TmFatalVersionException ex) {
            if (!reattemptConnection) {
                LOG.error(ex.getMessage(), ex);
                throw new TmAdminServiceException(ex);
            }

            migrateTm(processMonitor, tmOptionsItem, descriptor);
            // The connector from the retry replaces the one whose connection failed.
            connector = getConnector(tmLocation, tmName, tmTypeString, processMonitor, tmOptionsItem, descriptor, false);
        } catch (final TmException e) {
            LOG.error(e.getMessage(), e);
            throw new TmAdminServiceException(e);
        }

        return connector;
    }

    /**
     * Returns a map from unit ID to edit status for this page's segments that have cached items.
     * Each segment is looked up by its getTmId(), and segments without an item are absent from the
     * map.
     */
    @Override
    public Map<String, String> getEditStatusesForPage(final String tmConnectorId, final Page<XliffTmSegment> page) {

        return new ClassLoaderReplacer<Map<String, String>>(TmMiscItem.class.getClassLoader()) {

            @Override
            public Map<String, String> internallCall() {
                List<XliffTmSegment> tmSegments = page.getResults();
                if (tmSegments == null) {
                    // A page with no results yields an empty map rather than null.
                    return new HashMap<String, String>(0);
                }

                List<TmMiscItem> tempAttributes = getMiscItems(tmConnectorId, tmSegments);

                return convert(tempAttributes);
            }
        }.call();

    }

    @Override
    public LocalTmSizeCalculator getLocalTmSizeCalculator() {
        return getTmService().getLocalTmSizeCalculator();
    }

    @Override
    public ServerInfo getServerInfo(final TmConnector connector) {
        return getTmConnectorProcessor().getServerInfo(connector);
    }

    /**
     * A null sort field falls back to the interface's DEFAULT_SORT_FIELD. The page comes from the
     * registry's stored query, which provideTmConcordanceQuery reuses and mutates.
     */
    @Override
    public Page<XliffTmSegment> getTmSegments(final TmRegistryData tmRegistryData, final int offset, final int length,
                                              final boolean ascending, TmField sortFieldId)
            throws TmAdminServiceException {
        try {
            final TmConnector tmConnector = tmRegistryData.getTmConnector();
            if (sortFieldId == null) {
                sortFieldId = DEFAULT_SORT_FIELD;
            }

            // The registry's stored query object keeps this page's offset and max results
            // afterwards, so updateShownSegments counts with the same object.
            final TmConcordanceQuery tmConcordanceQuery = provideTmConcordanceQuery(tmRegistryData, offset, length);

            return getTmConnectorProcessor().browseSegments(tmConnector, sortFieldId,
                                                                                       ascending, tmConcordanceQuery);
        } catch (final TmServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new TmAdminServiceException((ViewableException) e);
        }
    }

    /**
     * Builds a new item, not a modified copy, carrying repo, ID and a merged edit status. A
     * previous item must hold a String editStatus or this throws. Example: previous SOURCE plus
     * new TARGET gives BOTH.
     */
    @Override
    public TmMiscItem prepareMiscItem(final TmMiscItem previousItem, final String tmId, final String tuId,
            final EditStatusType editStatus) {
        final TmMiscItem item = new TmMiscItem();
        item.addAttribute(ATTRIBUTE_REPO, tmId);
        item.addAttribute("ID", tuId);

        String alreadyAddedEditStatus = null;
        if (previousItem != null) {
            Object editStatusObj = previousItem.getAttribute("editStatus");
            if (!(editStatusObj instanceof String)) {
                throw new TmAdminServiceException("attribute editStatus in MiscItem isn't instance of String");
            }
            alreadyAddedEditStatus = editStatusObj.toString();
        }

        String futureEditStatus = provideEditStatus(alreadyAddedEditStatus, editStatus.toString());

        item.addAttribute("editStatus", futureEditStatus);

        return item;
    }

    /**
     * Merges a stored status with a new one. Without a stored status, the new value must be
     * SOURCE, TARGET or BOTH, or this throws. With a stored status, the new value is not
     * validated: a differing value gives BOTH and an equal value keeps it. So stored BOTH with new
     * SOURCE stays BOTH.
     */
    public String provideEditStatus(final String alreadyAddedEditStatus, final String currentEditStatus) {
        String futureEditStatus = null;

        if (alreadyAddedEditStatus == null) {
            // none edit status exists
            if (SOURCE.equals(currentEditStatus)) {
                futureEditStatus = SOURCE;
            } else if (TARGET.equals(currentEditStatus)) {
                futureEditStatus = TARGET;
            } else if (BOTH.equals(currentEditStatus)) {
                futureEditStatus = BOTH;
            } else {
                throw new TmAdminServiceException(String.format("Unknown editStatus: %s", currentEditStatus));
            }

        } else {
            if (!alreadyAddedEditStatus.equals(currentEditStatus)) {
                // added edit status exists, but with different type
                futureEditStatus = BOTH;
            } else {
                futureEditStatus = alreadyAddedEditStatus;
            }
        }

        return futureEditStatus;
    }

    /**
     * Returns whatever the cache holds for this connector and unit, read under the cache class
     * loader.
     */
    @Override
    public TmMiscItem provideStoredMiscItem(final String tmConnectorId, final String tuId) {
        return new ClassLoaderReplacer<TmMiscItem>(TmMiscItem.class.getClassLoader()) {

            @Override
            public TmMiscItem internallCall() {
                return getMiscItemInternal(tmConnectorId, tuId);
            }
        }.call();
    }

    @Override
    public void removeTmAdminCache(final String id) {
        new ClassLoaderReplacer<Void>(TmMiscItem.class.getClassLoader()) {

            @Override
            public Void internallCall() {
                //remove Tm Cache.
                getTmAdminCache().removeTmAdminCache(id);

                return null;
            }
        }.call();
    }

    /**
     * Runs in a fixed order: delete from the TM, drop the cache item, then recount the shown
     * segments. The cache item is dropped even when the processor returns false. A
     * TmServiceException skips both later steps, and a failure inside updateShownSegments
     * propagates without being caught here.
     */
    @Override
    public boolean removeTu(final XliffTmSegment segment, final TmConnector tmConnector,
                            final TmRegistryData tmRegistryData, final String tuId,
                            final String tmId) throws TmAdminServiceException {
        return new ClassLoaderReplacer<Boolean>(TmMiscItem.class.getClassLoader()) {

            @Override
            public Boolean internallCall() {
                boolean operationDone = false;
                try {
                    // delete from TM, delete from tmAdminCache, update TmRegistryData
                    operationDone = getTmConnectorProcessor().removeSegmentById(tmConnector, segment);
                    getTmAdminCache().removeTuItem(tmId, tuId);
                    updateShownSegments(tmRegistryData);
                } catch (final TmServiceException e) {
                    LOG.error(e.getMessage(), e);
                    throw new TmAdminServiceException((ViewableException) e);
                }

                return operationDone;
            }
        }.call();
    }

    public void setBrandingService(final BrandingService brandingService) {
        _brandingService = brandingService;
    }

    /**
     * Returns the cache's own result for adding the item.
     */
    @Override
    public boolean storeMiscItem(final String tmConnectorId, final String tuId, final TmMiscItem tuItem) {
        return new ClassLoaderReplacer<Boolean>(TmMiscItem.class.getClassLoader()) {

            @Override
            public Boolean internallCall() {
                return getTmAdminCache().addTuItem(tmConnectorId, tuId, tuItem);
            }
        }.call();
    }

    /**
     * Recounts with the registry's current query and stores the result as the shown unit count. A
     * null registry is rejected up front.
     */
    @Override
    public void updateShownSegments(final TmRegistryData tmRegistryData) {
        if (tmRegistryData == null) {
            throw new TmAdminServiceException("Null parameter tmRegistryData");
        }

        final TmConcordanceQuery tmConcordanceQuery = tmRegistryData.getTmConcordanceQuery();
        final TmConnector tmConnector = tmRegistryData.getTmConnector();
        final long totalSegments;
        try {
            totalSegments = getTmConnectorProcessor().countSegments(tmConnector, tmConcordanceQuery);
        } catch (final TmServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new TmAdminServiceException((ViewableException) e);
        }
        tmRegistryData.setShownTuCount(totalSegments);
    }

    /**
     * Folds items into one status per unit ID through provideEditStatus. Several items for the
     * same ID merge, so SOURCE then TARGET for unit "7" becomes BOTH. A non-String ID or
     * editStatus throws.
     */
    private Map<String, String> convert(final List<TmMiscItem> tempAttributes) {
        Map<String, String> itemsMap = new HashMap<String, String>();
        for (TmMiscItem item : tempAttributes) {
            Object tuIdObj = item.getAttribute("ID");
            if (!(tuIdObj instanceof String)) {
                throw new TmAdminServiceException("attribute ID in MiscItem isn't instance of String");
            }
            String tuId = tuIdObj.toString();

            String alreadyAddedEditStatus = itemsMap.get(tuId);
            Object editStatusObj = item.getAttribute("editStatus");
            if (!(editStatusObj instanceof String)) {
                throw new TmAdminServiceException("attribute editStatus in MiscItem isn't instance of String");
            }
            String currentEditStatus = editStatusObj.toString();

            String futureEditStatus = provideEditStatus(alreadyAddedEditStatus, currentEditStatus);

            itemsMap.put(tuId, futureEditStatus);
        }

        return itemsMap;
    }

    private BrandingService getBrandingService() {
        return _brandingService;
    }

    /**
     * Range bounds are epoch milliseconds as decimal strings, so "1500" becomes new Date(1500L). A
     * non-numeric bound throws NumberFormatException from Long.parseLong, and empty bounds are
     * left unset.
     */
    private DateFilter getDataFilter(final DateRange dateRange) {
        DateFilter dateFilter = null;
        if (dateRange != null) {
            dateFilter = new DateFilter();

            String fromDate = dateRange.getFromDate();
            if (StringUtils.isNotEmpty(fromDate)) {
                dateFilter.setStartDate(new Date(Long.parseLong(fromDate)));
            }

            String toDate = dateRange.getToDate();
            if (StringUtils.isNotEmpty(toDate)) {
                dateFilter.setEndDate(new Date(Long.parseLong(toDate)));
            }
        }
        return dateFilter;
    }

    private TmMiscItem getMiscItemInternal(final String tmConnectorId, final String tmId) throws TmAdminServiceException {
        return getTmAdminCache().getTuItem(tmConnectorId, tmId);
    }

    /**
     * Keeps page order and skips segments with no cached item. The list is presized to the page
     * size.
     */
    private List<TmMiscItem> getMiscItems(final String tmConnectorId, final List<XliffTmSegment> tmSegments) {
        final List<TmMiscItem> tempAttributes = new ArrayList<TmMiscItem>(tmSegments.size());
        for (final XliffTmSegment tmSegment : tmSegments) {
            final TmMiscItem item = getMiscItemInternal(tmConnectorId, tmSegment.getTmId());
            if (item != null) {
                tempAttributes.add(item);
            }
        }
        return tempAttributes;
    }

    private TmAdminCache getTmAdminCache() {
        return _tmAdminCache;
    }

    /**
     * Resolved from the current TmService on every call, so it follows the service bound at that
     * moment.
     */
    private TmConnectorProcessor getTmConnectorProcessor() {
        return getTmService().getTmConnectorProcessor();
    }

    /**
     * The synchronized getters pair with the synchronized setters, so a service swapped by the
     * add/remove hooks is seen by other threads.
     */
    private synchronized TmMigratorService getTmMigratorService() {
        return _tmMigratorService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    /**
     * Migrates the TM using the processor, a fresh locale-acceptance descriptor and the branding
     * user-agent info. While it runs, the thread's context class loader is SolrConfigurator's, and
     * the finally block restores the previous loader even when migration throws. Both TmException
     * and TmMigratorServiceException are logged and rethrown as TmAdminServiceException.
     */
    private void migrateTm(final ProcessMonitor processMonitor, final TmOptionsConfigurationItem tmOptionsItem,
                           final LocalTmConnectionDescriptor descriptor) {
        ClassLoader oldCl = null;
        try {
            oldCl = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(SolrConfigurator.class.getClassLoader());

            getTmMigratorService().migrateTm(getTmConnectorProcessor(), new TmLocaleAcceptanceLevelDescriptor(),
                                             descriptor, processMonitor, getBrandingService().getUserAgentInfo(),
                                             tmOptionsItem);
        } catch (TmException | TmMigratorServiceException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new TmAdminServiceException(ex);
        } finally {
            if (oldCl != null) {
                Thread.currentThread().setContextClassLoader(oldCl);
            }
        }
    }

    /**
     * A missing stored query is replaced by a new one that is not written back to the registry.
     * Otherwise the stored object itself receives the paging values.
     */
    private TmConcordanceQuery provideTmConcordanceQuery(final TmRegistryData tmRegistryData, final int offset,
            final int length) {
        TmConcordanceQuery tmConcordanceQuery = tmRegistryData.getTmConcordanceQuery();
        if (tmConcordanceQuery == null) {
            tmConcordanceQuery = new TmConcordanceQuery();
        }

        tmConcordanceQuery.setOffset(offset);
        tmConcordanceQuery.setMaxResults(length);
        return tmConcordanceQuery;
    }

    /**
     * Clears the modification user and date so the segment written back by updateTU carries
     * neither.
     */
    private void removeModificationUserDate(final XliffTmSegment segment) {
        //remove any modification user/date
        segment.setModificationUser(null);
        segment.setModificationDate(null);
    }

    private synchronized void setTmMigratorService(final TmMigratorService tmMigratorService) {
        _tmMigratorService = tmMigratorService;
    }

    private synchronized void setTmService(final TmService tmService) {
        _tmService = tmService;
    }

    /**
     * Applies the same content to the source, the target or both, depending on status. One
     * parameter object is reused: for BOTH, its scope is switched from SOURCE to TARGET between
     * the two updater calls. Segment diffs are turned off. The segment is then written back by ID,
     * and success always returns true.
     */
    private boolean updateTU(final TmConnector connector,
                             final XliffTmSegment segment,
                             final TranslatableContentBuilder.TranslatableContent content,
                             final EditStatusType editStatus) {
        final SegmentUpdateParametar parameter = new SegmentUpdateParametar(segment);
        parameter.setUpdateSegmentDiff(false);

        final boolean commited = true;

        if (EditStatusType.BOTH == editStatus || EditStatusType.SOURCE == editStatus) {
            parameter.setContent(content);
            parameter.setContentScope(TranslatableContentScope.SOURCE);

            getSegmentUpdaterService().updateTmSegmentContent(parameter);
        }

        if (EditStatusType.BOTH == editStatus || EditStatusType.TARGET == editStatus) {
            parameter.setContent(content);
            parameter.setContentScope(TranslatableContentScope.TARGET);

            getSegmentUpdaterService().updateTmSegmentContent(parameter);
        }

        removeModificationUserDate(segment);

        try {
            getTmConnectorProcessor().updateSegmentById(connector, segment);
            return commited;
        } catch (final TmServiceException e) {
            LOG.error(e.getMessage(), e);
            // Rethrows with only the message and the flag, not the original exception.
            throw new TmAdminServiceException(e.getMessage(), true);
        }
    }

    /**
     * The add hooks bind the collaborating services through their setters.
     */
    protected void addBrandingService(final BrandingService service) {
        setBrandingService(service);
    }

    protected void addSegmentUpdaterService(final SegmentUpdaterService service) {
        setSegmentUpdaterService(service);
    }

    protected void addTmMigratorService(final TmMigratorService tmMigratorService) {
        setTmMigratorService(tmMigratorService);
    }

    protected void addTmService(final TmService tmService) {
        setTmService(tmService);
    }

    protected synchronized SegmentUpdaterService getSegmentUpdaterService() {
        return _segmentUpdaterService;
    }

    /**
     * The remove hooks clear a binding only when the given service equals the bound one, so
     * removing a stale instance leaves a newer binding in place.
     */
    protected void removeBrandingService(final BrandingService service) {
        if (service.equals(getBrandingService())) {
            setBrandingService(null);
        }
    }

    protected void removeSegmentUpdaterService(final SegmentUpdaterService service) {
        if (service.equals(getSegmentUpdaterService())) {
            setSegmentUpdaterService(null);
        }
    }

    protected void removeTmMigratorService(final TmMigratorService tmMigratorService) {
        if (tmMigratorService.equals(getTmMigratorService())) {
            setTmMigratorService(null);
        }
    }

    protected void removeTmService(final TmService tmService) {
        if (tmService.equals(getTmService())) {
            setTmService(null);
        }
    }

    protected synchronized void setSegmentUpdaterService(final SegmentUpdaterService segmentUpdaterService) {
        _segmentUpdaterService = segmentUpdaterService;
    }
}
