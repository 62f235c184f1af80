/*
 * Offers blacklist administration: adding, editing, finding, removing, paging and importing terms,
 * and opening connectors. Most work is handed to the connector processor taken from the bound
 * BlacklistService. The three services it uses arrive through the protected add and remove
 * methods, and a remove call clears a field only when it gets the instance that is currently
 * bound. Term operations log a BlacklistServiceException and rethrow it wrapped in
 * BlacklistAdminServiceException. Opening a local connector can run one migration and then make
 * one more connect attempt with migration turned off.
 */
package org.brarimex.editor.blacklistadmin;

import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklist.services.BlacklistConnectorProcessor;
import org.brarimex.editor.blacklist.services.BlacklistImportType;
import org.brarimex.editor.blacklist.services.BlacklistMigratorService;
import org.brarimex.editor.blacklist.services.BlacklistMigratorServiceException;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklist.services.BlacklistTermImportPolicy;
import org.brarimex.editor.blacklist.services.importexport.BlacklistExportImportProcessResult;
import org.brarimex.editor.blacklistadmin.services.BlacklistAdminColumnType;
import org.brarimex.editor.blacklistadmin.services.BlacklistAdminSearchType;
import org.brarimex.editor.blacklistadmin.services.BlacklistAdminService;
import org.brarimex.editor.blacklistadmin.services.BlacklistAdminServiceException;
import org.brarimex.editor.blacklistadmin.services.BlacklistTermsSortOrderType;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.solr.SolrConfigurator;
import org.brarimex.editor.wui.elements.BlacklistAdminScope;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.blacklist.BlacklistConcordanceQuery;
import org.brarimex.tm3.api.blacklist.BlacklistField;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlacklistAdminServiceImpl implements BlacklistAdminService {

	private static final Logger LOG = LoggerFactory.getLogger(BlacklistAdminServiceImpl.class);

	/**
	 * Read and written only through synchronized accessors, so a service swapped in or cleared by
	 * add/remove is seen by other threads; it is null after a matching removeBlacklistService
	 * call.
	 */
	private BlacklistService _blacklistService;

	private BlacklistMigratorService _blacklistMigratorService;

	/**
	 * Unlike the two fields above, its accessors are not synchronized.
	 */
	private BrandingService _brandingService;

	public void addBlacklist(BlacklistProjectConfigurationItem projectConfiguration,
			BlacklistConnectionDescriptor blacklistInstance) {
		getBlacklistService().addBlacklist(projectConfiguration, blacklistInstance);
	}

	protected void addBlacklistMigratorService(BlacklistMigratorService blacklistMigratorService) {
		setBlacklistMigratorService(blacklistMigratorService);
	}

	protected void addBlacklistService(BlacklistService blacklistService) {
		setBlacklistService(blacklistService);
	}

	protected void addBrandingService(BrandingService service) {
		setBrandingService(service);
	}

	/**
	 * Builds a term from the text, a single suggestion and the connector's target locale, then
	 * appends it through the processor.
	 */
	@Override
	public BlacklistTerm addTerm(BlacklistConnector connector, String text, String suggestion) {

		// The suggestions array always has exactly one element, even when suggestion is null.
		String sug[] = new String[] { suggestion };

		ServerInfo serverInfo = getBlacklistConnectorProcessor().getServerInfo(connector);
		Locale locale = serverInfo.getTargetLocale();

		BlacklistTerm newTerm = new BlacklistTerm(text, sug, locale);
		boolean operationDone = false;
		try {
			operationDone = getBlacklistConnectorProcessor().addTerm(connector, newTerm, UpdateOption.APPEND);
		} catch (BlacklistServiceException e) {
			LOG.error(e.getMessage(), e);
			throw new BlacklistAdminServiceException(e);
		}

		// The caller gets the locally built term object when the processor reports success, and
		// null when it returns false.
		BlacklistTerm result = null;
		if (operationDone) {
			result = newTerm;
		}
		return result;
	}

	@Override
	public long countTerms(BlacklistConnector connector) {
		return getBlacklistConnectorProcessor().countTerms(connector);
	}

	public LocalBlacklistConnectionDescriptor createLocalBlacklist(
			LocalBlacklistConnectionDescriptor newBlacklistDescriptor) {
		return getBlacklistService().createLocalBlacklist(newBlacklistDescriptor);
	}

	/**
	 * Builds a concordance query whose keyword fields depend on filterType, e.g.
	 * SUGGESTION_AND_TARGET with "foo" sets both suggestion and text keywords to "foo".
	 */
	@Override
	public BlacklistConcordanceQuery createSearchFilter(BlacklistAdminSearchType filterType, String keyword) {

		BlacklistConcordanceQuery filter = new BlacklistConcordanceQuery();

		// When StringUtils.isNotEmpty rejects the keyword, the empty query is returned and
		// filterType is never examined.
		if (StringUtils.isNotEmpty(keyword)) {
			switch (filterType) {
			case SUGGESTION:
				filter.setSuggestionKeywords(keyword);
				break;
			case TARGET:
				filter.setTextKeywords(keyword);
				break;
			case SUGGESTION_AND_TARGET:
				filter.setSuggestionKeywords(keyword);
				filter.setTextKeywords(keyword);
				break;
			// Reached only by constants of BlacklistAdminSearchType not listed above.
			default:
				throw new BlacklistAdminServiceException(
						String.format("%s is unknown search filter", filterType.toString()));
			}
		}

		return filter;
	}

	@Override
	public void disconnect(BlacklistConnector connector) {
		getBlacklistConnectorProcessor().disconnect(connector);
	}

	/**
	 * Loads the term, changes one field according to the scope, clears its modification metadata,
	 * updates it by id and then reloads it.
	 */
	@Override
	public BlacklistTerm editTerm(BlacklistConnector connector, String termId, BlacklistAdminScope activeScope,
			String editedCellContent) {

		BlacklistTerm editedTerm = provideTerm(connector, termId);

		// provideTerm swallows lookup exceptions, so both an unknown id and a failed lookup end up
		// here.
		if (editedTerm == null) {
			throw new BlacklistAdminServiceException("Unable to find term with termId:" + termId);
		}

		switch (activeScope) {
		case FORBIDDEN:
			editedTerm.setText(editedCellContent);
			break;
		case SUGGESTED:
			// Replaces every existing suggestion with this single value.
			editedTerm.setSuggestions(new String[] { editedCellContent });
			break;
		// Any other scope leaves the content unchanged, but the update below still runs.
		default:
		}

		// Mutates the loaded object, so the update is sent with no modification user or date.
		removeModificationUserAndDate(editedTerm);

		boolean operationDone = false;
		try {
			operationDone = getBlacklistConnectorProcessor().updateTermById(connector, editedTerm);
		} catch (BlacklistServiceException e) {
			LOG.error(e.getMessage(), e);
			throw new BlacklistAdminServiceException(e);
		}

		BlacklistTerm termResult = null;
		// Reloads the term so the caller gets the stored state; the result is null if the update
		// returned false or the reload fails.
		if (operationDone) {
			termResult = provideTerm(connector, termId);
		}

		return termResult;
	}

	@Override
	public BlacklistTerm findTermById(BlacklistConnector connector, String termId) {
		BlacklistTerm blacklistTerm;
		try {
			blacklistTerm = getBlacklistConnectorProcessor().getTermById(connector, termId);
		} catch (BlacklistServiceException e) {
			LOG.error(e.getMessage(), e);
			throw new BlacklistAdminServiceException(e);
		}

		return blacklistTerm;
	}

	/**
	 * Resolved on every call, so it always follows the currently bound BlacklistService; it needs
	 * a bound service to work.
	 */
	private BlacklistConnectorProcessor getBlacklistConnectorProcessor() {
		return getBlacklistService().getBlacklistConnectorProcessor();

	}

	private synchronized BlacklistMigratorService getBlacklistMigratorService() {
		return _blacklistMigratorService;
	}

	private synchronized BlacklistService getBlacklistService() {
		return _blacklistService;
	}

	private BrandingService getBrandingService() {
		return _brandingService;
	}

	/**
	 * Only the type "local" (case-insensitive) is accepted; any other type raises
	 * IllegalArgumentException.
	 */
	@Override
	public BlacklistConnector getConnector(String name, String source, String type, Locale locale,
			ProcessMonitor processMonitor, boolean tryMigration) {

		BlacklistConnector connector = null;
		if ("local".equalsIgnoreCase(type)) {
			LocalBlacklistConnectionDescriptor descriptor = getBlacklistService().createLocalBlacklistDescriptor(name,
					source, locale, false, true);

			connector = getBlacklistService().createConnector(descriptor);

			try {
				getBlacklistService().getBlacklistConnectorProcessor().connect(connector, processMonitor);
			} catch (TmFatalVersionException ex) {
				// outdated blacklist format: migrate once, then reconnect without another migration attempt
				if (tryMigration) {
					migrateBlacklist(name, source, locale, processMonitor, descriptor.isReadOnly(),
							descriptor.isSelected());
					// The recursive call passes tryMigration=false, so at most one migration runs;
					// a second version failure is wrapped at the else branch.
					connector = getConnector(name, source, type, locale, processMonitor, false);
				} else {
					throw new BlacklistAdminServiceException(ex, false);
				}
			} catch (TmException e) {
				// Any other connect failure is wrapped without trying migration.
				throw new BlacklistAdminServiceException(e, false);
			}
		} else {
			throw new IllegalArgumentException(String.format("%s in unknown tmType", type));
		}

		return connector;
	}

	@Override
	public ServerInfo getServerInfo(BlacklistConnector activeConnector) {
		return getBlacklistConnectorProcessor().getServerInfo(activeConnector);
	}

	/**
	 * Turns the column type into a BlacklistField, sets paging on the query and browses terms
	 * through the processor.
	 */
	@Override
	public Page<BlacklistTerm> getTerms(BlacklistConnector connector, int pageNum, int pageSize,
			BlacklistConcordanceQuery searchFilter, BlacklistTermsSortOrderType sortOrderType,
			BlacklistAdminColumnType sortedColumnType) throws BlacklistAdminServiceException {

		try {
			// True exactly when ASC is requested; it is passed as the processor's reversed flag.
			boolean reversedOrder = BlacklistTermsSortOrderType.ASC == sortOrderType;

			BlacklistField fieldToSort = sortedColumnType.convert();

			BlacklistConcordanceQuery concordanceQuery = searchFilter;

			// A caller-supplied filter is modified in place, so a reused filter object keeps the
			// paging values set below.
			if (concordanceQuery == null) {
				concordanceQuery = new BlacklistConcordanceQuery();
			}

			concordanceQuery.setMaxResults(pageSize);
			// pageNum is passed through unchanged as the query offset.
			concordanceQuery.setOffset(pageNum);

			return getBlacklistConnectorProcessor().browseTerms(connector, fieldToSort,
					reversedOrder, concordanceQuery);

		} catch (BlacklistServiceException e) {
			LOG.error(e.getMessage(), e);
			throw new BlacklistAdminServiceException(e);
		}
	}

	/**
	 * Delegates to the service, with the service's two extra boolean arguments fixed at false.
	 */
	public BlacklistExportImportProcessResult importBlacklist(BlacklistConnector connector, String importSource,
			BlacklistImportType importType, BlacklistTermImportPolicy importPolicy, boolean overwriteExisting,
			ProcessMonitor processMonitor) {
		return getBlacklistService().importBlacklist(connector, importSource, importType, importPolicy,
				overwriteExisting, processMonitor, false, false);
	}

	/**
	 * Runs the migrator with the context class loader swapped, and restores the previous loader in
	 * finally, including when migration throws.
	 */
	private void migrateBlacklist(String filePath, String name, Locale locale, ProcessMonitor processMonitor,
			boolean readOnly, boolean selected) {
		ClassLoader oldCl = null;
		try {
			oldCl = Thread.currentThread().getContextClassLoader();
			// the migration runs with the Solr bundle's class loader as context class loader
			Thread.currentThread().setContextClassLoader(SolrConfigurator.class.getClassLoader());
			getBlacklistMigratorService().migrateBlacklist(getBlacklistConnectorProcessor(), filePath, name,
					processMonitor, locale, getBrandingService().getUserAgentInfo(), readOnly, selected);
		} catch (TmException | BlacklistMigratorServiceException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new BlacklistAdminServiceException(ex, false);
		} finally {
			// If the thread had no context class loader, nothing is restored here.
			if (oldCl != null) {
				Thread.currentThread().setContextClassLoader(oldCl);
			}
		}
	}

	/**
	 * Unlike findTermById, a lookup failure is logged and returns null instead of throwing.
	 */
	private BlacklistTerm provideTerm(BlacklistConnector connector, String termId) {
		BlacklistTerm termInitial = null;
		try {
			termInitial = getBlacklistConnectorProcessor().getTermById(connector, termId);
		} catch (BlacklistServiceException e) {
			LOG.error(e.getMessage(), e);
		}

		return termInitial;
	}

	/**
	 * A departing instance that is not the bound one leaves the current binding untouched.
	 */
	protected void removeBlacklistMigratorService(BlacklistMigratorService blacklistMigratorService) {
		if (blacklistMigratorService.equals(getBlacklistMigratorService())) {
			setBlacklistMigratorService(null);
		}
	}

	protected void removeBlacklistService(BlacklistService blacklistService) {
		if (blacklistService.equals(getBlacklistService())) {
			setBlacklistService(null);
		}
	}

	protected void removeBrandingService(BrandingService service) {
		if (service.equals(getBrandingService())) {
			setBrandingService(null);
		}
	}

	/**
	 * Mutates the given term rather than a copy.
	 */
	private void removeModificationUserAndDate(BlacklistTerm termInitial) {
		termInitial.setModificationUser(null);
		termInitial.setModificationDate(null);
	}

	/**
	 * Fetches the term by id and hands that object to the processor's removeTerm; the processor's
	 * boolean is returned as is.
	 */
	@Override
	public boolean removeTerm(BlacklistConnector connector, String termId) {
		BlacklistConnectorProcessor blacklistConnectorProcessor = getBlacklistConnectorProcessor();
		boolean operationDone = false;
		BlacklistTerm termToDelete = null;
		try {
			termToDelete = blacklistConnectorProcessor.getTermById(connector, termId);
			operationDone = blacklistConnectorProcessor.removeTerm(connector, termToDelete);
		} catch (BlacklistServiceException e) {
			LOG.error(e.getMessage(), e);
			throw new BlacklistAdminServiceException(e);
		}

		return operationDone;
	}

	/**
	 * Synchronized to pair with the synchronized getter.
	 */
	private synchronized void setBlacklistMigratorService(BlacklistMigratorService blacklistMigratorService) {
		_blacklistMigratorService = blacklistMigratorService;
	}

	private synchronized void setBlacklistService(BlacklistService blacklistService) {
		_blacklistService = blacklistService;
	}

	private void setBrandingService(BrandingService service) {
		_brandingService = service;
	}
}
