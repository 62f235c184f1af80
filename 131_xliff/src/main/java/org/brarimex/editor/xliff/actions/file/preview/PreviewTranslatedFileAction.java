/*
 * Builds a preview of the translated output for the XLIFF document in the active editor tab, then
 * opens that preview with the operating system. longProcess looks up the document's descriptor in
 * its project and picks a source file path: the working source, the document's recorded source, or
 * the .txlf path with that extension cut off. It then creates a temp file and hands the source,
 * bilingment, filter settings and a sub-monitor to the saver service. Services arrive through the
 * add/remove methods and sit in fields that are read and written under the instance lock. Failures
 * are turned into ActionServiceException with localized messages.
 */
package org.brarimex.editor.xliff.actions.file.preview;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.os.services.NativeSupportException;
import org.brarimex.editor.os.services.NativeSupportService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.commons.translate.TranslatedFileNameCreator;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverConfiguration;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverErrorType;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverException;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverService;

public class PreviewTranslatedFileAction extends AbstractWuiAction {

    private static final String CREATING_PREVIEW_FILE_ERROR_VIEWABLE = Messages
            .getString("PreviewTranslatedFileAction.0"); //$NON-NLS-1$

    private static final String CREATING_PREVIEW_MONITOR_VIEWABLE = Messages
            .getString("PreviewTranslatedFileAction.3"); //$NON-NLS-1$

    private static final String CREATING_TRANSLATED_FILE_MONITOR_VIEWABLE = Messages
            .getString("PreviewTranslatedFileAction.2"); //$NON-NLS-1$

    private static final String ERROR_READING_TRANSLATED_FILE_VIEWABLE = Messages
            .getString("PreviewTranslatedFileAction.5"); //$NON-NLS-1$

    /**
     * Used as a String.format pattern, with the offending path as its only argument.
     */
    private static final String INVALID_SOURCE_FILE_VIEWABLE = Messages
            .getString("PreviewTranslatedFileAction.4"); //$NON-NLS-1$

    private static final String UNABLE_TO_PREVIEW_FILE_VIEWABLE = Messages
            .getString("PreviewTranslatedFileAction.1"); //$NON-NLS-1$

    /**
     * Passed to createTempFile together with the user temp dir, the prefix and the translated file
     * name.
     */
    protected static final String FILE_PREVIEW = "previewTranslatedFile"; //$NON-NLS-1$
    protected static final String FILE_PREVIEW_PREFIX = "preview_"; //$NON-NLS-1$
    protected static final String MORE_DETAILS_VIEWABLE = Messages
            .getString("PreviewTranslatedFileAction.6"); //$NON-NLS-1$

    /**
     * These service fields are set and cleared only through the add/remove methods and read
     * through synchronized getters, so a reader sees either a bound service or null.
     */
    private AppResourcesService _appResourcesService;
    private BilingmentSaverService _bilingmentSaverService;
    private BrandingService _branding;
    private NativeSupportService _nativeSupportService;
    /**
     * Not injected and final, so it is never null and needs no lock.
     */
    private final TranslatedFileNameCreator _translatedFileNameCreator = new TranslatedFileNameCreator();
    private XliffRegistryService _xliffRegistry;

    @Override
    public Class<?> getParameterClass() {
        return PreviewTranslatedFileActionParameter.class;
    }

    /**
     * Nothing to check: the action reads everything it needs from the active editor, not from the
     * parameter.
     */
    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {
    }

    @Override
    protected void longProcess(ProgressActionData data)
            throws ActionServiceException {
        ProcessMonitor processMonitor = createDefaultProcessMonitor(data);

        notifyStart(data);

        processMonitor.started(CREATING_PREVIEW_MONITOR_VIEWABLE);

        // The document to preview is whichever sub-editor is active in the XliffEditor element;
        // its doc id is the key for the registry lookup.
        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
        SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();
        String docId = singleXliffEditor.getDocId();

        XliffDocumentHolderExtended documentHolderExtended = getXliffRegistry().getDocument(docId);
        // Throws if the holder has no xliff id, has more than one, has no project, or if the
        // project lacks the xliff configuration item or the descriptor for that id.
        XliffDocumentDescriptor desc = provideXliffDocumentDescriptor(documentHolderExtended);

        // May be null or empty when neither the descriptor nor the document records a source path;
        // the .txlf fallback below handles that case.
        String sourceFilePath = providePlainBilingmentSourceLocation(desc, documentHolderExtended.getDocument());
        Bilingment document = documentHolderExtended.getDocument();
        // The translated name from the descriptor becomes the temp file's name, so the preview
        // keeps the extension the OS needs to choose an application.
        String targetFilename = getTranslatedFileNameCreator().create(desc);

        // Fallback: the source is assumed to sit next to the bilingual file, named without
        // ".txlf", e.g. "/work/report.docx.txlf" gives "/work/report.docx"; if ".txlf" occurs
        // nowhere in the path, the action fails with that path in the message.
        if (StringUtils.isEmpty(sourceFilePath)) {
            String txlfPath = document.getAbsoluteFilePath();

            String txlfExtension = ".txlf"; //$NON-NLS-1$

            int extensionIndex = txlfPath.lastIndexOf(txlfExtension);
            if (extensionIndex < 0) {
                throw new ActionServiceException(String.format(
                        INVALID_SOURCE_FILE_VIEWABLE, txlfPath), true);
            }
            sourceFilePath = txlfPath.substring(0, extensionIndex);
        }

        try {
            // The preview is written into a temp file under the user's temp dir, so the real
            // translated target is never overwritten.
            File tempPreviewFile = getAppResourcesService()
                    .getTempResourcesProvider().createTempFile(
                            provideTempUserDirName(), FILE_PREVIEW,
                            FILE_PREVIEW_PREFIX, targetFilename);

            BlProject blProject = documentHolderExtended.getBlProject();

            createTransatedFile(blProject, document,
                    sourceFilePath, tempPreviewFile, processMonitor);

            // Opens by absolute path with the platform's native support; a NativeSupportException
            // is reported as "unable to preview".
            getNativeSupportService().openDocument(
                    tempPreviewFile.getAbsolutePath());
        } catch (IOException e) {
            throw new ActionServiceException(CREATING_PREVIEW_FILE_ERROR_VIEWABLE, e, true);
        } catch (NativeSupportException e) {
            throw new ActionServiceException(
                    UNABLE_TO_PREVIEW_FILE_VIEWABLE, e, true);
        }

        processMonitor.finished();
    }

    /**
     * Fills a saver configuration and runs the saver with the context class loader swapped. Saver
     * errors become user-facing ActionServiceExceptions chosen by error type.
     */
    private void createTransatedFile(BlProject blProject, Bilingment document,
            String sourceLocation, File target,
            ProcessMonitor processMonitor) {

        Thread currentThread = Thread.currentThread();

        ClassLoader old = currentThread.getContextClassLoader();

        try {
            // Run the translation with this class's loader as the thread's
            // context class loader; the previous one is restored below.
            currentThread.setContextClassLoader(getClass().getClassLoader());

            File source = new File(sourceLocation);

            // A sub-monitor nests the saver's progress under the preview's own monitor.
            ProcessMonitor translationMonitor = processMonitor.getSubMonitor();

            translationMonitor.message(CREATING_TRANSLATED_FILE_MONITOR_VIEWABLE);

            FiltersProjectConfigurationItem filterItem = provideFilterItem(
                    blProject);
            BilingmentSaverConfiguration bilingmentSaverServiceConfig = new BilingmentSaverConfiguration();
            bilingmentSaverServiceConfig.setSourceFile(source);
            bilingmentSaverServiceConfig.setTargetFile(target);
            bilingmentSaverServiceConfig.setBilingment(document);
            bilingmentSaverServiceConfig.setFilterItem(filterItem);
            bilingmentSaverServiceConfig.setMonitor(translationMonitor);
            // Asks the saver not to pick a unique name, since the caller opens exactly the temp
            // path it passed in as target.
            bilingmentSaverServiceConfig.setCreateUniqueTargetFile(false);

            try {
                getBilingmentSaverService()
                        .saveTranslatedFile(bilingmentSaverServiceConfig);
            } catch (BilingmentSaverException e) {
                // A missing source reports its path. An alignment error appends the saver's
                // message after an HTML line break and attaches no cause. Any other type gets the
                // generic reading error with the cause attached.
                if (e.getType() == BilingmentSaverErrorType.SOURCE_FILE_MISSING) {
                    throw new ActionServiceException(String.format(
                            INVALID_SOURCE_FILE_VIEWABLE, sourceLocation), e,
                            true);
                } else if (e.getType() == BilingmentSaverErrorType.ALIGN_ERROR) {
                    throw new ActionServiceException(
                            ERROR_READING_TRANSLATED_FILE_VIEWABLE + "<br/>"
                                    + MORE_DETAILS_VIEWABLE + e.getMessage(),
                            true);
                } else {
                    throw new ActionServiceException(
                            ERROR_READING_TRANSLATED_FILE_VIEWABLE, e, true);
                }
            }
        } catch (ActionServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ActionServiceException(
                    "There was a problem while translating file.", e); //$NON-NLS-1$
        } finally {
            // Runs on success and on every exception, so the thread always gets its previous
            // loader back.
            currentThread.setContextClassLoader(old);
        }
    }

    /**
     * Synchronized to pair with the synchronized setters, so a service bound or unbound on another
     * thread is seen here.
     */
    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private synchronized BilingmentSaverService getBilingmentSaverService() {
        return _bilingmentSaverService;
    }

    private synchronized BrandingService getBranding() {
        return _branding;
    }

    private synchronized NativeSupportService getNativeSupportService() {
        return _nativeSupportService;
    }

    private TranslatedFileNameCreator getTranslatedFileNameCreator() {
        return _translatedFileNameCreator;
    }

    private synchronized XliffRegistryService getXliffRegistry() {
        return _xliffRegistry;
    }

    /**
     * Filter settings come from the project returned by getMlProject, while the xliff settings are
     * read from the BlProject itself.
     */
    private FiltersProjectConfigurationItem provideFilterItem(
            BlProject blProject) {
        return blProject.getMlProject().getProjectConfigurationItem(
                FiltersProjectConfigurationItem.class);
    }

    /**
     * A working source path is used only for non-standalone documents that have one; a standalone
     * document always uses the path stored in the bilingment, even if the descriptor has a working
     * path.
     */
    private String providePlainBilingmentSourceLocation(
            XliffDocumentDescriptor desc, Bilingment document)
                    throws ActionServiceException {
        String sourcePath;
        if (!desc.isStandaloneXliff() && desc.getWorkingSourcePath() != null) {
            sourcePath = desc.getWorkingSourcePath();
        } else {
            sourcePath = document.getSourceFilePath();
        }
        return sourcePath;
    }

    /**
     * Read from the global context on each call, not cached.
     */
    private String provideTempUserDirName() {
        return ContextHolder.getContext().getTempUserDir();
    }

    /**
     * Resolves the chain holder, single xliff id, project, xliff configuration item, descriptor,
     * and fails at the first missing link. An empty or null id list gives an
     * ActionServiceException, while more than one id gives an IllegalStateException, which
     * longProcess does not translate.
     */
    private XliffDocumentDescriptor provideXliffDocumentDescriptor(
            XliffDocumentHolderExtended documentHolderExtended) {
        List<String> xliffIds = documentHolderExtended.getXliffIds();

        if (xliffIds == null || xliffIds.isEmpty()) {
            throw new ActionServiceException(
                    "documentHolderExtended doesn't contain information about xliffId", //$NON-NLS-1$
                    false);
        }
        if (xliffIds.size() > 1) {
            throw new IllegalStateException("Expected plain Bilingment");
        }

        String xliffId = xliffIds.get(0);

        BlProject blProject = documentHolderExtended.getBlProject();

        if (blProject == null) {
            throw new ActionServiceException(
                    "documentHolderExtended doesn't contain information about blProject", //$NON-NLS-1$
                    false);
        }

        XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(
                        XliffFilesProjectConfigurationItem.class);

        if (xliffItem == null) {
            throw new ActionServiceException(
                    "blProject doesn't contain information about XliffFilesProjectConfigurationItem", //$NON-NLS-1$
                    false);
        }

        XliffDocumentDescriptor desc = xliffItem
                .getXliffDescriptorById(xliffId);

        if (desc == null) {
            throw new ActionServiceException(String.format(
                    "XliffFilesProjectConfigurationItem doesn't contain information about xliff desc for specified xliffId(%s)", //$NON-NLS-1$
                    xliffId), false);
        }
        return desc;
    }

    /**
     * Setters are private; outside code changes the services only through the add/remove methods
     * below.
     */
    private synchronized void setAppResourcesService(
            AppResourcesService appResourcesService) {
        this._appResourcesService = appResourcesService;
    }

    private synchronized void setBilingmentSaverService(
            BilingmentSaverService bilingmentSaverService) {
        this._bilingmentSaverService = bilingmentSaverService;
    }

    private synchronized void setBranding(BrandingService branding) {
        this._branding = branding;
    }

    private synchronized void setNativeSupportService(
            NativeSupportService nativeSupportService) {
        this._nativeSupportService = nativeSupportService;
    }

    private synchronized void setXliffRegistry(
            XliffRegistryService xliffRegistry) {
        this._xliffRegistry = xliffRegistry;
    }

    /**
     * Binding replaces any current service without comparing it to the old one.
     */
    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addBilingmentSaverService(BilingmentSaverService service) {
        setBilingmentSaverService(service);
    }

    protected void addBrandingService(BrandingService service) {
        setBranding(service);
    }

    protected void addNativeSupportService(NativeSupportService service) {
        setNativeSupportService(service);
    }

    protected void addXliffRegistryService(
            XliffRegistryService xliffRegistryService) {
        setXliffRegistry(xliffRegistryService);
    }

    /**
     * Clears the field only if the departing service is the one currently held, so unbinding an
     * old service after a newer one was bound keeps the newer one.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeBilingmentSaverService(
            BilingmentSaverService service) {
        if (service.equals(getBilingmentSaverService())) {
            setBilingmentSaverService(null);
        }
    }

    protected void removeBrandingService(BrandingService service) {
        if (service.equals(getBranding())) {
            setBranding(null);
        }
    }

    protected void removeNativeSupportService(NativeSupportService service) {
        if (service.equals(getNativeSupportService())) {
            setNativeSupportService(null);
        }
    }

    protected void removeXliffRegistryService(
            XliffRegistryService xliffRegistryService) {
        if (xliffRegistryService.equals(getXliffRegistry())) {
            setXliffRegistry(null);
        }
    }
}
