package org.brarimex.editor.tm.services;

import java.util.List;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.tm.services.importexport.TmExportImportProcessResult;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.SubSegmentHit;
import org.brarimex.tm3.api.TmConcordanceQuery;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;

/**
 * This service stands for the communication with the TM provider.
 * 
 */
public interface TmService {

    /**
     * Adds a TM to the configuration item and attempts to connect to the TM.
     * TmConfigurationItem, expected to be PROJECT configuration item.
     * 
     * @param tmConfig
     *            configuration item
     * @param descriptor
     *            TM connection descriptor
     * @param tmOptions
     *            tm options, for example timeouts, if the TM is remote
     * @return result of the operation, with errors per TM if any occurred
     */
    TmServiceResult<Void> addTm(TmProjectConfigurationItem tmConfig, TmConnectionDescriptor descriptor,
            TmOptionsConfigurationItem tmOptions);

    /**
     * Connects to ALL TMs from TM configuration has been got by parameter
     * tmConfig.
     * 
     * @param tmConfig
     *            configuration item
     * @param monitor
     *            is used for monitoring and control of processes progress
     *            status
     * @throws TmServiceException
     */
    @Deprecated
    void connectToTms(TmProjectConfigurationItem tmConfig, ProcessMonitor monitor, TmOptionsConfigurationItem tmOptions)
            throws TmServiceException;

    /**
     * Copies TM content between local TM ids; skipMTs controls whether machine translation entries
     * are left out.
     */
    BatchProcessResult copyLocalTm(TmConnector sourceConnector, String sourceTmId, String targetTmId, boolean skipMTs,
            ProcessStatusListener processStatusListener, ProcessMonitor processMonitor,
            TmOptionsConfigurationItem options, TmConnectionDescriptor descriptor);

    TmConnector createConnector(TmConnectionDescriptor descriptor, TmOptionsConfigurationItem options)
            throws TmServiceException;

    /**
     * The boolean flags are positional, so callers must keep them in declaration order.
     */
    GlTmConnectionDescriptor createGlTmDescriptor(String name, String id, Locale sourceLocale, Locale targetLocale,
            boolean secondary, boolean isdefault, boolean useForSave, boolean useForExternalSearch,
            String subSegmentSearchMode, boolean isShared);

    HttpTmConnectionDescriptor createHttpTmDescriptor(String name, String id, Locale sourceLocale, Locale targetLocale,
            boolean secondary, boolean isdefault, boolean useForSave, String subSegmentSearchMode, boolean isShared);

    /**
     * Creates new local TM
     * 
     * @param descriptor
     *            new TM descriptor
     * @return descriptor of the created TM
     * @throws TmServiceException
     */
    TmConnectionDescriptor createLocalTm(LocalTmConnectionDescriptor descriptor) throws TmServiceException;

    /**
     * Unlike the GL and HTTP variants, this takes no sub-segment search mode or shared flag.
     */
    LocalTmConnectionDescriptor createLocalTmDescriptor(String name, String id, Locale sourceLocale,
            Locale targetLocale, boolean secondary, boolean isdefault, boolean useForSave);

    TmRepositoriesProvider createStandaloneProviderWithMtOnly(MtConfigurationItem mtConfig, Locale sourceLocale,
            Locale targetLocale) throws TmException;

    WfaTmConnectionDescriptor createWfaTmDescriptor(String name, String id, Locale sourceLocale, Locale targetLocale,
            boolean secondary, boolean isdefault, boolean useForSave);

    /**
     * Disconnects from all TMs.
     * 
     * @param tmConfig
     *            configuration item
     * @throws TmServiceException
     */
    void disconnectAllTms(TmProjectConfigurationItem tmConfig) throws TmServiceException;

    TmExportImportProcessResult export(TmConnector tmConnector, String tmId, ETmExportType exportType,
            ProcessMonitor processMonitor, TmOptionsConfigurationItem options, TmConnectionDescriptor descriptor,
            boolean openOaats) throws TmServiceException;

    BatchProcessResult exportSearch(TmConnector tmConnector, TmConcordanceQuery query, ETmExportType exportType,
            String sortCriteria, ProcessMonitor processMonitor);

    LocalTmSizeCalculator getLocalTmSizeCalculator();

    /**
     * Declared as Object, so callers have to cast the result to the type they expect.
     */
    Object getSupportedExportTypes();

    TmConnectorProcessor getTmConnectorProcessor();

    TmLocaleAcceptanceLevelDescriptor getTmLocaleAcceptanceLevelDescriptor();

    TmExportImportProcessResult importTUs(TmConnector tmConnector, String baseForOpen,
            ETmImportType currentImportType, ETuImportOption currentImportOption, boolean autoImportEntryIsSelected,
            ProcessMonitor processMonitor, TmOptionsConfigurationItem options, TmConnectionDescriptor descriptor)
            throws TmServiceException;

    /**
     * Still part of the interface, so every implementation must provide it.
     */
    @Deprecated
    boolean isTmReconnectNeeded(TmConnectionDescriptor oldDescriptor, TmConnectionDescriptor newDescriptor);

    /**
     * Connects the machine translation engines configured for the given project.
     */
    TmServiceResult<Void> mtConnect(MlProject mlProject, ProcessMonitor monitor) throws TmServiceException;

    /**
     * This method is called when you need to check is descriptor accessible and
     * fix up it if not and if need or ensure that descriptor is accessible
     * otherwise throw TmServiceException.
     * 
     * @param descriptor
     *            descriptor of which accessible must be checked
     * @param isReadOnlyMode
     *            is needed to handle current process monitor
     * @param monitor
     *            is used for monitoring and control of processes progress
     *            status
     * @return descriptor which was reopened or which is not necessary open
     * @throws TmServiceException
     */
    TmConnectionDescriptor openDescriptor(TmConnectionDescriptor descriptor, boolean isReadOnlyMode,
            ProcessMonitor monitor, TmOptionsConfigurationItem tmOptions) throws TmServiceException;

    /**
     * @param tmConfig
     *            TM config item
     * @param selectedTmId
     *            TM id
     * 
     * @return result of the removal
     */
    TmServiceResult<Void> removeTm(TmProjectConfigurationItem tmConfig, String selectedTmId);

    /**
     * Returns a descriptor built from the given one; whether it shares state with the original
     * depends on the implementation.
     */
    TmConnectionDescriptor replicateDescriptor(TmConnectionDescriptor descriptor);

    /**
     * Errors per TM are returned in the result rather than thrown; TmServiceException remains
     * possible for general failures.
     */
    TmServiceResult<List<XliffTmSegment>> search(TmSegmentConfiguration config, TmProjectConfigurationItem tmConfig,
            MlProject mlProject) throws TmServiceException;

    /**
     * Returns a plain list without a result wrapper, so per-TM errors are not reported to the
     * caller here.
     */
    List<XliffTmSegment> searchForMachineTranslationHits(XliffSegment segment, TmProjectConfigurationItem tmConfig,
            TmOptionsConfigurationItem options, PenalizerConfigurationItem penalizer);

    TmServiceResult<List<SubSegmentHit>> searchSubSegmentHits(XliffSegment segment, TmProjectConfigurationItem tmConfig,
            TmOptionsConfigurationItem options) throws TmServiceException;

    /**
     * Connects to TMs from TM configuration has been got by parameter
     * tmConfig. - it stores configuration data in to "connected" tm
     * configuration after connection. - it remove already connected
     * repositories.
     * 
     * @param tmConfig
     *            configuration item,
     * @param monitor
     *            is used for monitoring and control of processes progress
     *            status
     * @return result of the connection; errors, if any, are listed per TM in
     *         result.getTmErrors()
     * @throws TmServiceException
     */
    TmServiceResult<Void> tmConnect(TmProjectConfigurationItem tmConfig, ProcessMonitor monitor,
            TmOptionsConfigurationItem tmOptions) throws TmServiceException;

    /**
     * Runs a concordance query across the configured TMs and returns one page of hits.
     */
    Page<XliffTmSegment> tmLookup(TmProjectConfigurationItem tmConfig, TmConcordanceQuery query)
            throws TmServiceException;

    /**
     * The Boolean in the result states whether the update took place; TM errors travel in the
     * result.
     */
    TmServiceResult<Boolean> update(TmSegmentConfiguration config, TmProjectConfigurationItem tmConfig,
            TmOptionsConfigurationItem options) throws TmServiceException;

    /**
     * Updates TM in the configuration item
     */
    TmServiceResult<Void> updateTm(TmProjectConfigurationItem tmConfig, String oldTmConnectionId,
            TmConnectionDescriptor descriptor, TmOptionsConfigurationItem options);

}
