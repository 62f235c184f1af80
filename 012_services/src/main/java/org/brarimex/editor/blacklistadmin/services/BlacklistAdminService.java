/*
 * Manages blacklists and their terms through a BlacklistConnector. getConnector opens one, most
 * other calls take it, and disconnect ends its use. createSearchFilter turns a search type and
 * query text into a BlacklistConcordanceQuery, which getTerms then reads page by page with a sort
 * column and order.
 */
package org.brarimex.editor.blacklistadmin.services;

import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklist.services.BlacklistImportType;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistTermImportPolicy;
import org.brarimex.editor.blacklist.services.importexport.BlacklistExportImportProcessResult;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.wui.elements.BlacklistAdminScope;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.blacklist.BlacklistConcordanceQuery;
import org.brarimex.tm3.api.blacklist.BlacklistField;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;

public interface BlacklistAdminService {

	/**
	 * Interface fields are implicitly public static final, so every user shares this one default
	 * sort field.
	 */
	BlacklistField DEFAULT_SORT_FIELD = BlacklistField.ID;

	void addBlacklist(BlacklistProjectConfigurationItem blacklist, BlacklistConnectionDescriptor descriptor);

	BlacklistTerm addTerm(BlacklistConnector connector, String forbiddenTerm, String suggestion);

	long countTerms(BlacklistConnector connector);

	LocalBlacklistConnectionDescriptor createLocalBlacklist(LocalBlacklistConnectionDescriptor blacklist);

	BlacklistConcordanceQuery createSearchFilter(BlacklistAdminSearchType type, String query);

	void disconnect(BlacklistConnector connector);

	BlacklistTerm editTerm(BlacklistConnector connector, String termId, BlacklistAdminScope editScope,
			String suggestion);

	BlacklistTerm findTermById(BlacklistConnector connector, String id);

	/**
	 * The connector returned here is the one passed to the term methods below.
	 */
	BlacklistConnector getConnector(String blacklistId, String blacklistUrl, String connectorId, Locale locale,
			ProcessMonitor processMonitor, boolean accessChecksNeeded);

	ServerInfo getServerInfo(BlacklistConnector connector);

	/**
	 * The limit and offset select one page. sortByColumnType is a BlacklistAdminColumnType, whose
	 * convert() gives the BlacklistField to sort by.
	 */
	Page<BlacklistTerm> getTerms(BlacklistConnector connector, int limit, int offset,
			BlacklistConcordanceQuery concordanceQuery, BlacklistTermsSortOrderType sortType,
			BlacklistAdminColumnType sortByColumnType) throws BlacklistAdminServiceException;

	/**
	 * Progress is reported to processMonitor, and the outcome comes back as a
	 * BlacklistExportImportProcessResult.
	 */
	BlacklistExportImportProcessResult importBlacklist(BlacklistConnector connector, String bundlePrefix,
			BlacklistImportType importType, BlacklistTermImportPolicy termsImporter, boolean overwrite,
			ProcessMonitor processMonitor);

	boolean removeTerm(BlacklistConnector connector, String id);
}
