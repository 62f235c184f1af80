/*
 * Produces a PDF preview of the source file behind an opened plain bilingual document and hands it
 * to the web UI as a download id. Services arrive through add methods and leave through remove
 * methods, stored via synchronized accessors; activate stores the command id used by later
 * resource lookups. longProcess, after checkParameter, resolves the document holder, finds the
 * source file locally or remotely via the token, has the datatype's filter service render into a
 * temp file, and registers that file so its id lands on the PdfPreviewElement. Rendering failures
 * delete the temp file and become one ActionServiceException.
 */
package org.brarimex.editor.preview.pdf;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.io.FileUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.services.BilingmentOperator;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.download.services.SafeFileReferencesKeeperService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.RestrictiveResourcesService;
import org.brarimex.editor.project.services.RestrictiveServiceResult;
import org.brarimex.editor.statistics.services.GlpContentRemoteFileStatisticItem;
import org.brarimex.editor.statistics.services.StatisticGlpContentFileType;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.webserver.services.FileHolder;
import org.brarimex.editor.wui.elements.PdfPreviewElement;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.notification.XliffNotificationMonitor;
import org.brarimex.filters3.filtermanager.FilterManagerServiceOSGi;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.FilterServiceException;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.notification.XliffNotificationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfficePdfPreviewAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(OfficePdfPreviewAction.class);

    /**
     * Subdirectory, under the current user's temp directory, in which each preview file is
     * created; PREFIX_PREVIEW and SUFFIX_PREVIEW shape the file name itself.
     */
    protected static final String DIR_PREVIEW = "office_pdf_preview"; //$NON-NLS-1$

    /**
     * Resolved once when the class loads; it becomes the message of the exception longProcess
     * throws when rendering fails.
     */
    protected static final String ERROR_CREATING_PREVIEW_VIEWABLE = Messages.getString("OfficePdfPreviewAction.1"); //$NON-NLS-1$

    protected static final String PREFIX_PREVIEW = "pdf_preview"; //$NON-NLS-1$

    protected static final String SUFFIX_PREVIEW = ".pdf"; //$NON-NLS-1$

    /**
     * Each service reference is null until its add method runs and again after the matching remove
     * method; reads and writes go through the synchronized accessors so the bind callbacks and
     * longProcess see the latest reference.
     */
    private AppResourcesService _appResourcesService;
    private BilingmentOperator _bilingmentOperator;
    private FilterManagerServiceOSGi<FilterService> _filterManagerServiceOSGi;
    private OpenedXliffRegistryService _openedXliffRegistryService;
    private RestrictiveResourcesService _restrictiveResourcesService;
    private SafeFileReferencesKeeperService _safeFileRefKeeperService;

    /**
     * checkParameter and longProcess both cast the incoming parameter to this type, so it must
     * stay in step with them.
     */
    public Class<?> getParameterClass() {
        return OfficePdfPreviewParameter.class;
    }

    /**
     * Records the remotely resolved source file as a SOURCE statistics item stamped with the
     * current time and user context; a null path records nothing, and File.length gives 0 for a
     * file that does not exist.
     */
    private void addFileToStatistics(String remoteFilePath) {
        long time = System.currentTimeMillis();
        UserContext context = ContextHolder.getContext();
        String username = context.getUsername();
        String userContextId = context.getUserContextId();
        StatisticGlpContentFileType fileType = StatisticGlpContentFileType.SOURCE;

        if (remoteFilePath != null) {
            File sourceFile = new File(remoteFilePath);
            String name = sourceFile.getName();
            long fileSize = sourceFile.length();
            GlpContentRemoteFileStatisticItem item = new GlpContentRemoteFileStatisticItem(userContextId, username, time,
                    name, fileSize, fileType);
            getStatisticsProcessor().addStatisticData(item);
        }
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private synchronized BilingmentOperator getBilingmentOperator() {
        return _bilingmentOperator;
    }

    private synchronized FilterManagerServiceOSGi<FilterService> getFilterManagerServiceOSGi() {
        return _filterManagerServiceOSGi;
    }

    private synchronized OpenedXliffRegistryService getOpenedXliffRegistryService() {
        return _openedXliffRegistryService;
    }

    private synchronized RestrictiveResourcesService getRestrictiveResourcesService() {
        return _restrictiveResourcesService;
    }

    private synchronized SafeFileReferencesKeeperService getSafeFileReferencesKeeperService() {
        return _safeFileRefKeeperService;
    }

    /**
     * The working source path wins; only when it is empty is the remote resource checked, and only
     * when that reports available is a path fetched with the token. Example: empty working path,
     * resource available, lookup error: provideRemoteSourcePath returns null, so the empty check
     * below throws.
     */
    private File getSourceFile(XliffDocumentDescriptor xliffDocumentDescription, String token) {
        String sourceFilePath = xliffDocumentDescription.getWorkingSourcePath();
        // The && short-circuits, so no remote availability query happens when a working path is
        // set.
        if (StringUtils.isEmpty(sourceFilePath) && remoteSourceFileExists(xliffDocumentDescription)) {
            sourceFilePath = provideRemoteSourcePath(xliffDocumentDescription.getSourceId(), token);
        }
        if (StringUtils.isEmpty(sourceFilePath)) {
            throw new ActionServiceException("No source file path definied");
        }

        File sourceFile = new File(sourceFilePath);
        // Both local and remote paths must point at an existing file before any rendering work
        // starts.
        if (!sourceFile.exists()) {
            throw new ActionServiceException("Source path does not exist");
        }

        return sourceFile;
    }

    /**
     * A lookup error is only logged and yields null, leaving getSourceFile to reject the empty
     * path; the command id from activate is passed along with the token.
     */
    private String provideRemoteSourcePath(String sourceId, String token) {
        String remoteSourcePath = null;
        boolean checkAccessibility = true;

        RestrictiveServiceResult<String> result = getRestrictiveResourcesService().getResourcePathById(sourceId,
                checkAccessibility, token, getCommandId());

        if (result.isErrorOccured()) {
            LOG.error(result.getError());
        } else {
            remoteSourcePath = result.getResult();
        }

        // Statistics are recorded only when a processor is present and a non-empty remote path
        // came back.
        if ((getStatisticsProcessor() != null) && StringUtils.isNotEmpty(remoteSourcePath)) {
            addFileToStatistics(remoteSourcePath);
        }

        return remoteSourcePath;
    }

    /**
     * Preview temp files are grouped under the directory of the user running the request.
     */
    private String provideTempUserDirName() {
        return ContextHolder.getContext().getTempUserDir();
    }

    /**
     * Unlike provideRemoteSourcePath, an error from the service here is thrown at once instead of
     * logged.
     */
    private boolean remoteSourceFileExists(XliffDocumentDescriptor xliffDocumentDescription) {
        boolean checkAccessibility = true;

        RestrictiveServiceResult<Boolean> result = getRestrictiveResourcesService()
                .isResourceAvailable(xliffDocumentDescription.getSourceId(), checkAccessibility, getCommandId());

        if (result.isErrorOccured()) {
            throw new ActionServiceException(result.getError());
        }
        return result.getResult();
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setBilingmentOperator(BilingmentOperator bilingmentOperator) {
        _bilingmentOperator = bilingmentOperator;
    }

    private synchronized void setFilterManagerServiceOSGi(
            FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
        _filterManagerServiceOSGi = filterManagerServiceOSGi;
    }

    private synchronized void setOpenedXliffRegistryService(OpenedXliffRegistryService openedXliffRegistiryService) {
        _openedXliffRegistryService = openedXliffRegistiryService;
    }

    private synchronized void setRestrictiveResourcesService(
            RestrictiveResourcesService restrictiveResourcesService) {
        _restrictiveResourcesService = restrictiveResourcesService;
    }

    private synchronized void setSafeFileReferencesKeeperService(
            SafeFileReferencesKeeperService safeFileRefKeeperService) {
        _safeFileRefKeeperService = safeFileRefKeeperService;
    }

    /**
     * The command id is validated against "officePdfPreview" before it is saved; getCommandId in
     * the resource lookups depends on this having run.
     */
    protected void activate(Map<String, Object> map) {
        validateCommandId("officePdfPreview", map); //$NON-NLS-1$
        saveCommandId(map);
    }

    /**
     * Each add method simply replaces the current reference, so a newly bound service of the same
     * type takes over.
     */
    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addBilingmentOperator(BilingmentOperator service) {
        setBilingmentOperator(service);
    }

    protected void addFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
        setFilterManagerServiceOSGi(filterManagerServiceOSGi);
    }

    protected void addOpenedXliffRegistryService(OpenedXliffRegistryService service) {
        setOpenedXliffRegistryService(service);
    }

    protected void addRestrictiveResourcesService(RestrictiveResourcesService service) {
        setRestrictiveResourcesService(service);
    }

    protected void addSafeFileReferencesKeeperService(SafeFileReferencesKeeperService service) {
        setSafeFileReferencesKeeperService(service);
    }

    /**
     * Only docId is checked here; the token may be null or empty and only matters if the source
     * must be found remotely.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
        OfficePdfPreviewParameter param = (OfficePdfPreviewParameter) parameter;

        if (StringUtils.isEmpty(param.getDocId())) {
            throw new ActionServiceException("Null docId"); //$NON-NLS-1$
        }
    }

    protected ActionExecutorType getActionExecutorType() {
        return ActionExecutorType.QUEUED;
    }

    /**
     * Steps run in a fixed order: document lookup, single-document check, source file, filter
     * service, then rendering; each can stop the action before a temp file exists.
     */
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        OfficePdfPreviewParameter parameter = (OfficePdfPreviewParameter) progressActionData.getActionParam();

        String docId = parameter.getDocId();

        XliffDocumentHolder xliffHolder = getOpenedXliffRegistryService().getDocumentHolder(docId);

        if (xliffHolder == null) {
            // An unknown docId means no opened document is registered for it.
            throw new ActionServiceException("Invalid docId: " + docId); //$NON-NLS-1$
        }

        Bilingment document = xliffHolder.getDocument();

        // Documents with subdocuments fail with IllegalStateException rather than
        // ActionServiceException, so they bypass the action-level error message.
        if (document.containsSubdocuments()) {
            throw new IllegalStateException("Only plain bilingual documents are supported"); //$NON-NLS-1$
        }

        ProcessMonitor monitor = progressActionData.getMonitor();

        BlProject blProject = xliffHolder.getBlProject();

        XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

        // Only the first XLIFF id is used, matching the single-document check above; an empty list
        // would throw IndexOutOfBoundsException.
        String xliffId = xliffHolder.getXliffIds().get(0);
        XliffDocumentDescriptor xliffDocumentDescription = xliffItem.getXliffDescriptorById(xliffId);

        // The source file is resolved before the filter service is consulted, so a missing source
        // fails even for datatypes without preview support.
        File sourceFile = getSourceFile(xliffDocumentDescription, parameter.getToken());

        FilterService filterService = getFilterManagerServiceOSGi().getContentDetectorByDatatype(
                document.getDatatype());

        // Datatypes without preview support end the action quietly, with no temp file and no
        // change to the preview element.
        if (!filterService.supportsPdfPreview()) {
            return;
        }

        // Wraps the progress monitor with a localized message so the renderer's notifications
        // reach the request's progress.
        XliffNotificationMonitor notificationListener = new XliffNotificationMonitor(monitor,
                Messages.getString("OfficePdfPreviewAction.8")); //$NON-NLS-1$

        File previewFile = null;
        try {

            // Created before any rendering so the catch block can delete it; previewFile stays
            // null if creation itself fails.
            previewFile = getAppResourcesService().getTempResourcesProvider().createTempFile(provideTempUserDirName(),
                    DIR_PREVIEW, PREFIX_PREVIEW, SUFFIX_PREVIEW);

            XliffDocument xliffDocument = getBilingmentOperator().unwrapDocument(document, XliffDocument.class);

            // Cancellation is checked before and after the render; ProcessCancelledException is
            // not among the caught types, so it leaves the method unchanged.
            if (monitor.isAborted()) {
                throw new ProcessCancelledException();
            }

            // The hidden-segment flag is forced on only for rendering and set back in finally to
            // the value read from the bilingual document, even when createPdfPreview throws.
            boolean xliffDocumentUseHiddenSegments = document.useHiddenSegments();
            try {
                xliffDocument.setUseHiddenSegments(true);
                // Renders into previewFile with an empty configuration, reporting progress through
                // the notification monitor.
                filterService.createPdfPreview(sourceFile, xliffDocument, previewFile, new BaseConfiguration(),
                        notificationListener);
            } finally {
                xliffDocument.setUseHiddenSegments(xliffDocumentUseHiddenSegments);
            }

            if (monitor.isAborted()) {
                throw new ProcessCancelledException();
            }

            FileHolder fileHolder = new FileHolder(previewFile, true);

            // The returned download id, not the file path, is what the web UI receives through the
            // preview element.
            String downloadId = getSafeFileReferencesKeeperService().registerFileHolder(fileHolder);

            PdfPreviewElement previewElement = getWuiElementHolder().getElement(PdfPreviewElement.class);

            previewElement.setPdfFilePreviewId(downloadId);

            // The element state is created only after the id is set, so a failed render never
            // updates the element.
            createState(previewElement);

        } catch (XliffNotificationException | FilterServiceException | IOException e) {
            // Any of the three caught failures is logged, the partly written file is removed, and
            // one ActionServiceException with the shared message is thrown.
            LOG.error(e.getMessage(), e);

            if (previewFile != null) {
                try {
                    // A failed delete is only logged, so the exception thrown next is still the
                    // one the caller sees.
                    FileUtils.forceDelete(previewFile);
                } catch (IOException e1) {
                    LOG.error(e1.getMessage(), e1);
                }
            }

            throw new ActionServiceException(ERROR_CREATING_PREVIEW_VIEWABLE, true);

        }
    }

    /**
     * Each remove method clears the field only when the leaving service equals the current one, so
     * a late remove of an older instance keeps a newer binding in place.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeBilingmentOperator(BilingmentOperator service) {
        if (service.equals(getBilingmentOperator())) {
            setBilingmentOperator(null);
        }
    }

    protected void removeFilterManagerServiceOSGi(FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
        if (filterManagerServiceOSGi.equals(getFilterManagerServiceOSGi())) {
            setFilterManagerServiceOSGi(null);
        }
    }

    protected void removeOpenedXliffRegistryService(OpenedXliffRegistryService service) {
        if (service.equals(getOpenedXliffRegistryService())) {
            setOpenedXliffRegistryService(null);
        }
    }

    protected void removeRestrictiveResourcesService(RestrictiveResourcesService service) {
        if (service.equals(getRestrictiveResourcesService())) {
            setRestrictiveResourcesService(null);
        }
    }

    protected void removeSafeFileReferencesKeeperService(SafeFileReferencesKeeperService service) {
        if (service.equals(getSafeFileReferencesKeeperService())) {
            setSafeFileReferencesKeeperService(null);
        }
    }
}
