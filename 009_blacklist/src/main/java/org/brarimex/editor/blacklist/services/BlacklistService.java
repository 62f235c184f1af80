/*
 * Contract for managing blacklists: adding, updating and removing them in a
 * BlacklistProjectConfigurationItem, connecting and disconnecting, editing single terms, searching
 * a segment, and importing or exporting. Term and search methods locate the blacklist through an
 * ID together with the project configuration item. Connection and search results come wrapped in
 * BlacklistServiceResult, so errors can travel with a result instead of only as exceptions.
 * BlacklistServiceException is unchecked, because LocalBlacklistPathPreparator throws it without a
 * throws clause. The throws clauses here therefore inform callers but do not force them to catch
 * it.
 */
package org.brarimex.editor.blacklist.services;

import java.util.List;

import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.importexport.BlacklistExportImportProcessResult;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.brarimex.tm3.api.blacklist.SegmentBlacklistTermHit;

public interface BlacklistService {

    void addBlacklist(BlacklistProjectConfigurationItem configItem, BlacklistConnectionDescriptor descriptor);

    boolean addTerm(String blId,
            BlacklistProjectConfigurationItem blacklistProjectConfig,
            String source,
            String target);

    /**
     * The result carries Void, so only its error list and error flag tell the caller how
     * connecting went.
     */
    BlacklistServiceResult<Void> blacklistConnect(BlacklistProjectConfigurationItem configItem,
            ProcessMonitor processMonitor) throws BlacklistServiceException;

    /**
     * Returns the connected provider inside a BlacklistRepositoryHolder, the type that
     * isRemoteConnectionUsed and provideCachedRepository accept afterwards.
     */
    BlacklistServiceResult<BlacklistRepositoryHolder> blacklistConnect(List<BlacklistConnectionDescriptor> descriptors,
            ProcessMonitor processMonitor) throws BlacklistServiceException;

    BlacklistConnector createConnector(BlacklistConnectionDescriptor descriptor);

    HttpBlacklistConnectionDescriptor createHttpBlacklistDescriptor(String blacklistId,
            String formsUrl,
            Locale locale,
            boolean openBlacklist,
            boolean selected,
            boolean relativeUrl);

    LocalBlacklistConnectionDescriptor createLocalBlacklist(LocalBlacklistConnectionDescriptor descriptor);

    LocalBlacklistConnectionDescriptor createLocalBlacklistDescriptor(String blacklistId,
            String absolutePath,
            Locale locale,
            boolean openBlacklist,
            boolean selected);

    void disconnectAllBlacklists(BlacklistProjectConfigurationItem configItem) throws BlacklistServiceException;

    BlacklistExportImportProcessResult exportBlacklist(BlacklistConnector connector,
            String blacklistExportPath,
            BlacklistExportType blacklistExportType,
            ProcessMonitor processMonitor,
            boolean errorExport);

    BlacklistConnectorProcessor getBlacklistConnectorProcessor();

    /**
     * The import policy picks how imported terms meet existing ones; each
     * BlacklistTermImportPolicy constant carries the UpdateOption it stands for.
     */
    BlacklistExportImportProcessResult importBlacklist(BlacklistConnector connector,
            String blacklistImportPath,
            BlacklistImportType blacklistImportType,
            BlacklistTermImportPolicy blacklistImportPolicy,
            boolean immediateApplying,
            ProcessMonitor processMonitor,
            boolean errorImport,
            boolean individualUserBlacklist) throws BlacklistServiceException;

    boolean isBlacklistReconnectNeeded(BlacklistConnectionDescriptor oldDescriptor,
            BlacklistConnectionDescriptor newDescriptor);

    boolean isRemoteConnectionUsed(BlacklistRepositoryHolder repositoryHolder);

    BlacklistConnectionDescriptor openDescriptor(BlacklistConnectionDescriptor descriptor,
            boolean openBlacklist,
            ProcessMonitor processMonitor);

    /**
     * Turns a holder's provider into a CachedBlacklistRepositoriesProvider, whose subclasses add
     * clearCachedResults and setIncommingSegments to the plain provider operations.
     */
    CachedBlacklistRepositoriesProvider provideCachedRepository(BlacklistRepositoryHolder blConnection);

    void removeBlacklist(BlacklistProjectConfigurationItem configItem, String blacklistId);

    boolean removeTerm(String blId,
            BlacklistProjectConfigurationItem blacklistProjectConfig,
            String sourceText);

    BlacklistConnectionDescriptor replicateDescriptor(BlacklistConnectionDescriptor descriptor);

    /**
     * Hits come back inside BlacklistServiceResult, and this method declares no exception.
     */
    BlacklistServiceResult<List<SegmentBlacklistTermHit>> search(BlacklistProjectConfigurationItem blacklistProjectConfig,
            XliffSegment xliffSegment);

    BlacklistTerm update(String blId,
            BlacklistProjectConfigurationItem blacklistProjectConfig,
            String oldTerm,
            String type,
            String newTerm);

    void updateBlacklist(BlacklistProjectConfigurationItem configItem,
            String blacklistId,
            BlacklistConnectionDescriptor descriptor);

}
