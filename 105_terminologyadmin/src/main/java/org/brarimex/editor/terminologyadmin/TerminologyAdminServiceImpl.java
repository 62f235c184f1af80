/*
 * Implements terminology administration on top of a glossary service. It opens local glossary
 * connectors; adds, edits, looks up, removes, counts and pages through terms; and builds
 * concordance queries from search inputs. Each operation takes the connector processor from the
 * currently bound glossary service, so that service must be bound before any call. Checked
 * glossary and TM exceptions are logged and rethrown as TerminologyAdminServiceException. Opening
 * a connector to a glossary in an outdated format triggers one migration, with the thread context
 * class loader swapped for its duration, followed by a single further connect.
 */
package org.brarimex.editor.terminologyadmin;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.services.ViewableException;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.glossary.services.GlossaryConnectorProcessor;
import org.brarimex.editor.glossary.services.GlossaryMigratorService;
import org.brarimex.editor.glossary.services.GlossaryMigratorServiceException;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.solr.SolrConfigurator;
import org.brarimex.editor.terminologyadmin.services.DateRange;
import org.brarimex.editor.terminologyadmin.services.TerminologyAdminColumnType;
import org.brarimex.editor.terminologyadmin.services.TerminologyAdminService;
import org.brarimex.editor.terminologyadmin.services.TerminologyAdminServiceException;
import org.brarimex.editor.terminologyadmin.services.TermsSortOrderType;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.wui.elements.TerminologyAdminScope;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.DateFilter;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.QueryMatchLocation;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.glossary.GlossaryConcordanceQuery;
import org.brarimex.tm3.api.glossary.GlossaryField;
import org.brarimex.tm3.api.glossary.GlossarySearchFilter;
import org.brarimex.tm3.api.glossary.Term;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminologyAdminServiceImpl implements TerminologyAdminService {

    private static final Logger LOG = LoggerFactory.getLogger(TerminologyAdminServiceImpl.class);

    /**
     * Compared case-insensitively with the main search filter to pick where the query text must
     * match; any other filter value means source and target both.
     */
    private final static String SOURCE = "source";

    private final static String TARGET = "target";

    /**
     * Supplies the user agent info passed to glossary migration; set and cleared through
     * addBrandingService and removeBrandingService.
     */
    private BrandingService _brandingService;

    /**
     * Used only by migrateGlossary, so it must be bound before an outdated glossary is opened with
     * reattemptConnection set.
     */
    private GlossaryMigratorService _glossaryMigratorService;

    /**
     * Source of the connector processor used by nearly every method; read and written only through
     * synchronized accessors.
     */
    private GlossaryService _glossaryService;

    /**
     * Builds a term in the connector's source and target locales, with the description as its only
     * metadata, and appends it. Returns that same term object when the processor reports it was
     * added, otherwise null. A TmServiceException is passed on as a ViewableException inside a
     * TerminologyAdminServiceException.
     */
    @Override
    public Term addTerm(GlossaryConnector connector, String sourceText,
            String targetText,
            String description) throws TerminologyAdminServiceException {
        // Locales are taken from the connector's server info rather than from the caller, so the
        // new term always matches the glossary's language pair.
        ServerInfo serverInfo = getGlossaryConnectorProcessor().getServerInfo(connector);
        Map<GlossaryField, String> metadata = new HashMap<GlossaryField, String>();
        metadata.put(GlossaryField.DESCRIPTION, description);
        Term term = new Term(sourceText, serverInfo.getSourceLocale(),
                targetText, serverInfo.getTargetLocale());
        term.setMetadata(metadata);

        Term addedTerm = null;

        try {
            boolean termAdded = getGlossaryConnectorProcessor().addTerm(connector, term,
                                                                        UpdateOption.APPEND);

            // When the processor declines the term, addedTerm stays null, so callers see null
            // rather than an exception.
            if (termAdded) {
                addedTerm = term;
            }
        } catch (TmServiceException e) {

            LOG.error(e.getMessage(), e);
            throw new TerminologyAdminServiceException((ViewableException) e);
        }

        return addedTerm;
    }

    @Override
    public long countTerms(GlossaryConnector connector) {
        return getGlossaryConnectorProcessor().countTerms(connector);
    }

    /**
     * Builds a concordance query. The text query and its match location are set only when termText
     * is non-empty, and only then is mainSearchFilter read, so it must not be null in that case.
     * The filter object is always attached, even when no user or date criterion is set. Example:
     * mainSearchFilter "Target" with termText "car" gives query "car" matching TARGET; "all" or
     * any other value matches SOURCE_AND_TARGET.
     */
    @Override
    public GlossaryConcordanceQuery
            createSearchFilter(String mainSearchFilter, String termText,
                               String termCreationUser,
                               String termModificationUser,
                               DateRange termCreationDateRange,
                               DateRange termModificationDateRange) {

        GlossaryConcordanceQuery query = new GlossaryConcordanceQuery();

        if (StringUtils.isNotEmpty(termText)) {

            query.setQuery(termText);

            if (mainSearchFilter.equalsIgnoreCase(SOURCE)) {
                query.setLocation(QueryMatchLocation.SOURCE);
            } else if (mainSearchFilter.equalsIgnoreCase(TARGET)) {
                query.setLocation(QueryMatchLocation.TARGET);
            } else {
                query.setLocation(QueryMatchLocation.SOURCE_AND_TARGET);
            }
        }

        GlossarySearchFilter glossarySearchFilter = new GlossarySearchFilter();

        // Empty or null user names add no criterion, so they never narrow the search.
        if (StringUtils.isNotEmpty(termCreationUser)) {
            glossarySearchFilter.setCreationUser(termCreationUser);
        }
        if (StringUtils.isNotEmpty(termModificationUser)) {
            glossarySearchFilter.setModificationUser(termModificationUser);
        }

        // A null date range yields no date filter, but a range with both ends empty still yields
        // an empty DateFilter, which is then attached.
        DateFilter creationDateFilter = getDataFilter(termCreationDateRange);
        if (creationDateFilter != null) {
            glossarySearchFilter.setCreationDate(creationDateFilter);
        }
        DateFilter modificationDateRange = getDataFilter(termModificationDateRange);
        if (modificationDateRange != null) {
            glossarySearchFilter.setModificationDate(modificationDateRange);
        }
        query.setFilter(glossarySearchFilter);

        return query;
    }

    @Override
    public void disconnect(GlossaryConnector connector) {
        getGlossaryConnectorProcessor().disconnect(connector);
    }

    /**
     * Loads the term, applies editedText to the field chosen by activeScope, and writes it back
     * only when the text differs from the stored value. Returns the term as read again after a
     * successful update, or null when nothing changed or the processor reports no update.
     */
    @Override
    public Term editTerm(GlossaryConnector connector,
            String termId,
            TerminologyAdminScope activeScope,
            String editedText) throws TerminologyAdminServiceException {

        // provideTerm turns a lookup failure into null, so both a missing term and a failed lookup
        // end in the exception below.
        Term term = provideTerm(connector, termId);

        if (term == null) {
            throw new TerminologyAdminServiceException("Unable to find term with termId:" + termId);
        }

        boolean termContentChanged = isTermContentChanged(term,
                                                          activeScope,
                                                          editedText);

        Term editedTerm = null;

        if (termContentChanged) {

            // Besides setting the edited field, this clears the term's modification user and date
            // before it is sent.
            populateTermToUpdate(term, activeScope, editedText);

            boolean termUpdated;
            try {

                termUpdated = getGlossaryConnectorProcessor().updateTermById(connector,
                                                                             term);
            } catch (GlossaryServiceException e) {

                LOG.error(e.getMessage(), e);
                throw new TerminologyAdminServiceException((ViewableException) e);
            }

            if (termUpdated) {

                // The term is read again instead of returning the locally modified object; if that
                // read fails, null is returned even though the update succeeded.
                editedTerm = provideTerm(connector, termId);
            }
        }

        return editedTerm;
    }

    /**
     * Unlike provideTerm, a lookup failure here is rethrown wrapped instead of being turned into
     * null.
     */
    @Override
    public Term findTermById(GlossaryConnector connector, String termId) {
        try {
            return getGlossaryConnectorProcessor().getTermById(connector, termId);
        } catch (GlossaryServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new TerminologyAdminServiceException((ViewableException) e);
        }
    }

    /**
     * Only the "local" type is supported; any other value raises IllegalArgumentException. The
     * descriptor is created writable and selected. On TmFatalVersionException with
     * reattemptConnection true, the glossary is migrated and this method calls itself once with
     * reattemptConnection false, so a second version failure is rethrown instead of looping.
     * Example: an outdated glossary opened with true leads to migrate, then connect; if the
     * glossary is still outdated, the exception is wrapped and thrown.
     */
    @Override
    public GlossaryConnector getConnector(String terminologyLocation,
            String terminologyName,
            String terminologyTypeString, Locale sourceLocale, Locale targetLocale, ProcessMonitor processMonitor,
            boolean reattemptConnection) {

        GlossaryConnector connector;
        boolean readOnly = false;
        boolean selected = true;

        if ("local".equals(terminologyTypeString)) {

            LocalGlossaryConnectionDescriptor descriptor = getGlossaryService().createLocalGlossaryDescriptor(terminologyLocation, terminologyName, sourceLocale, targetLocale, readOnly, selected);

            connector = getGlossaryService().createConnector((GlossaryConnectionDescriptor) descriptor);

            try {
                getGlossaryConnectorProcessor().connect(connector, processMonitor);
            } catch (TmFatalVersionException exception) {
                if (reattemptConnection) {

                    // outdated glossary format: migrate it, then connect once more without retrying
                    migrateGlossary(terminologyLocation, terminologyName, sourceLocale, targetLocale, processMonitor);

                    connector = getConnector(terminologyLocation, terminologyName, terminologyTypeString, sourceLocale, targetLocale, processMonitor, false);

                } else {
                    LOG.error(exception.getMessage(), exception);
                    throw new TerminologyAdminServiceException(exception);
                }

            } catch (TmException exception) {
                // Any other TM error is logged, and connect is tried exactly once more on the same
                // connector; a second failure propagates wrapped.
                LOG.error(exception.getMessage(), exception);
                try {
                    getGlossaryConnectorProcessor().connect(connector, processMonitor);
                } catch (TmException e) {
                    LOG.error(e.getMessage(), e);
                    throw new TerminologyAdminServiceException(e);
                }
            }
        } else {
            throw new IllegalArgumentException(String.format("%s in unknown glossaryType", terminologyTypeString));
        }

        return connector;
    }

    @Override
    public ServerInfo getServerInfo(GlossaryConnector connector) {
        return getGlossaryConnectorProcessor().getServerInfo(connector);
    }

    @Override
    public Page<Term>
            getTerms(GlossaryConnector connector, int offset, int length,
                     GlossaryConcordanceQuery query,
                     TermsSortOrderType sortOrder,
                     TerminologyAdminColumnType sortByColumn) throws TerminologyAdminServiceException {
        // Any sort order other than DESC, null included, sorts ascending; sortByColumn must be
        // non-null because convert is called on it.
        boolean ascending = (sortOrder != TermsSortOrderType.DESC);
        GlossaryField sortFieldId = sortByColumn.convert();

        // A null query becomes an empty query that browses all terms. A query passed in is
        // modified in place, so its offset and max results keep these paging values after the
        // call. Example: offset 50 and length 25 ask for the third page of 25 terms.
        if (query == null) {
            query = new GlossaryConcordanceQuery();
        }

        query.setOffset(offset);
        query.setMaxResults(length);

        try {
            return getGlossaryConnectorProcessor().browseTerms(connector,
                                                                          sortFieldId,
                                                                          ascending,
                                                                          query);
        } catch (GlossaryServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new TerminologyAdminServiceException((ViewableException) e);
        }
    }

    /**
     * Loads the term by id and hands that object to removeTerm, returning the processor's boolean
     * as is. Failures raised as TmServiceException in either step are wrapped in
     * TerminologyAdminServiceException.
     */
    @Override
    public boolean removeTerm(GlossaryConnector connector, String termId) {

        try {
            Term term = getGlossaryConnectorProcessor().getTermById(connector,
                                                                    termId);

            return getGlossaryConnectorProcessor().removeTerm(connector,
                                                                             term);
        } catch (TmServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new TerminologyAdminServiceException((ViewableException) e);
        }
    }

    /**
     * Each add method simply replaces the currently held service with the one given.
     */
    protected void addBrandingService(BrandingService service) {

        setBrandingService(service);
    }

    protected void addGlossaryMigratorService(GlossaryMigratorService service) {

        setGlossaryMigratorService(service);
    }

    protected void addGlossaryService(GlossaryService glossaryService) {
        setGlossaryService(glossaryService);
    }

    private void clearModificationUserAndDate(Term term) {
        term.setModificationUser(null);
        term.setModificationDate(null);
    }

    private BrandingService getBrandingService() {
        return _brandingService;
    }

    /**
     * Range ends are strings of epoch milliseconds, and an empty end is left unset, leaving that
     * side of the range open. Example: fromDate "86400000" becomes a start date one day after
     * 1970-01-01 UTC, with no end date if toDate is empty. A non-numeric string throws
     * NumberFormatException.
     */
    private DateFilter getDataFilter(DateRange dateRange) {
        DateFilter dateFilter = null;
        if (dateRange != null) {

            dateFilter = new DateFilter();
            String fromDate = dateRange.getFromDate();
            if (StringUtils.isNotEmpty(fromDate)) {
                dateFilter.setStartDate(new Date(
                        Long.parseLong(fromDate)));
            }

            String toDate = dateRange.getToDate();
            if (StringUtils.isNotEmpty(toDate)) {
                dateFilter.setEndDate(new Date(
                        Long.parseLong(toDate)));
            }

        }
        return dateFilter;
    }

    /**
     * Requires a bound glossary service; the processor is looked up anew on every call rather than
     * cached.
     */
    private GlossaryConnectorProcessor getGlossaryConnectorProcessor() {
        return getGlossaryService().getGlossaryConnectorProcessor();
    }

    private synchronized GlossaryMigratorService getGlossaryMigratorService() {
        return _glossaryMigratorService;
    }

    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    /**
     * Compares editedText with the field selected by activeScope using equals, so any difference,
     * including case or whitespace, counts as a change. Example: stored source "Car" and
     * editedText "car" under SOURCE returns true. A missing description compared with a non-null
     * editedText also returns true. A scope outside the three handled values is logged and
     * reported as unchanged, so editTerm skips the update. editedText must not be null.
     */
    private boolean isTermContentChanged(Term term, TerminologyAdminScope activeScope, String editedText) {

        boolean termContetnChanged = false;

        switch (activeScope) {
            case SOURCE:
                if (!editedText.equals(term.getSource())) {
                    termContetnChanged = true;
                }
                break;
            case TARGET:
                if (!editedText.equals(term.getTarget())) {
                    termContetnChanged = true;
                }
                break;
            case DESCRIPTION:
                Map<GlossaryField, String> metadata = term.getMetadata();
                if (!editedText.equals(metadata.get(GlossaryField.DESCRIPTION))) {
                    termContetnChanged = true;
                }
                break;
            default:
                if (LOG.isWarnEnabled()) {
                    LOG.warn(String.format("Undefined terminology admin scope for value : %s",
                                           activeScope));
                }
                break;
        }

        return termContetnChanged;
    }

    /**
     * Runs the migration with the thread context class loader set to the loader of
     * SolrConfigurator. The previous loader is restored in finally, whether the migration succeeds
     * or fails. Migration errors are logged and rethrown wrapped with their message.
     */
    private void migrateGlossary(String terminologyLocation, String terminologyName, Locale sourceLocale, Locale targetLocale, ProcessMonitor processMonitor) {
        ClassLoader oldCl = null;
        try {
            // The previous loader is captured inside the try block, and the finally block restores
            // it only when it is non-null.
            oldCl = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(SolrConfigurator.class.getClassLoader());

            getGlossaryMigratorService().migrateGlossaries(getGlossaryConnectorProcessor(), terminologyLocation, terminologyName, processMonitor, sourceLocale, targetLocale,
                                                           getBrandingService().getUserAgentInfo());
        } catch (TmException | GlossaryMigratorServiceException e) {

            LOG.error(e.getMessage(), e);

            throw new TerminologyAdminServiceException(e.getMessage(), e);
        } finally {
            if (oldCl != null) {
                Thread.currentThread().setContextClassLoader(oldCl);
            }
        }
    }

    /**
     * Writes editedText into the selected field. The description is put into the term's existing
     * metadata map, so that map must be mutable. Modification user and date are cleared for every
     * scope, an unhandled one included.
     */
    private void populateTermToUpdate(Term term,
            TerminologyAdminScope activeScope, String editedText) {
        switch (activeScope) {
            case SOURCE:
                term.setSource(editedText);
                break;
            case TARGET:
                term.setTarget(editedText);
                break;
            case DESCRIPTION:
                Map<GlossaryField, String> metadata = term.getMetadata();
                metadata.put(GlossaryField.DESCRIPTION, editedText);
                break;
            default:
                if (LOG.isWarnEnabled()) {
                    LOG.warn(String.format("Undefined terminology admin scope for value : %s",
                                           activeScope));
                }
                break;
        }

        clearModificationUserAndDate(term);
    }

    /**
     * Returns whatever getTermById yields, or null when it throws GlossaryServiceException, which
     * is only logged.
     */
    private Term provideTerm(GlossaryConnector connector, String termId) {
        Term term = null;
        try {
            term = getGlossaryConnectorProcessor().getTermById(connector,
                                                               termId);
        } catch (GlossaryServiceException e) {
            LOG.error(e.getMessage(), e);
        }
        return term;
    }

    private void setBrandingService(BrandingService service) {

        _brandingService = service;
    }

    private synchronized void
            setGlossaryMigratorService(GlossaryMigratorService service) {

        _glossaryMigratorService = service;
    }

    private synchronized void setGlossaryService(GlossaryService glossaryService) {
        _glossaryService = glossaryService;
    }

    /**
     * Each remove method clears a field only when the given service equals the one held, so
     * removing a stale instance leaves the current binding in place. The argument must be
     * non-null.
     */
    protected void removeBrandingService(BrandingService service) {

        if (service.equals(getBrandingService())) {

            setBrandingService(null);
        }
    }

    protected void removeGlossaryMigratorService(GlossaryMigratorService glossaryMigratorService) {

        if (glossaryMigratorService.equals(getGlossaryMigratorService())) {

            setGlossaryMigratorService(null);
        }
    }

    protected void removeGlossaryService(GlossaryService glossaryService) {
        if (glossaryService.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }
}
