/*
 * Runs a glossary export as a long-running desktop action. activate rejects any command other than
 * the export command, and checkParameter validates the raw string parameter. longProcess then
 * resolves a connection descriptor, either from a project's per-language configuration or from the
 * quick-tools application configuration, and exports through the glossary service. On success it
 * closes the export dialog and shows how many terms were written. Service exceptions, and
 * exceptions recorded inside the export result, are logged and rethrown as ActionServiceException.
 */
package org.brarimex.editor.glossary.desktop.actions;

import java.io.File;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.actions.AbstractGlossaryAction;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.glossary.services.GlossaryExportType;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.importexport.GlossaryExportImportProcessResult;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportGlossaryAction extends AbstractGlossaryAction {
    private static final Logger LOG = LoggerFactory.getLogger(ExportGlossaryAction.class);

    /**
     * activate accepts only this command id; any other value aborts with an exception.
     */
    protected static final String COMMAND_ID = "exportGlossary";

    protected static final String EXPORT_ERROR_MESSAGE_VIEWABLE = Messages.getString("ExportGlossaryAction.5");

    protected static final String GLOSSARY_REPORT = Messages.getString("ExportGlossaryAction.0");

    protected static final String INVALID_BL_PROJECT_ID = "Invalid blProjectId (%s).";

    protected static final String INVALID_DIALOG_ID_VALUE = "Invalid dialogId value";

    protected static final String INVALID_EXPORT_PATH_VIEWABLE = Messages.getString("ExportGlossaryAction.2");

    protected static final String INVALID_EXPORT_TYPE_VIEWABLE = Messages.getString("ExportGlossaryAction.3");

    protected static final String INVALID_GLOSSARY_ID_VALUE = "Invalid glossaryId value";

    /**
     * Appended to the count with no separator, so 12 exported terms give 12 followed directly by
     * this text.
     */
    protected static final String NUMBER_OF_TERMS_EXPORTED = Messages.getString("ExportGlossaryAction.1");

    @Override
    protected void activate(Map<String, Object> args) {
        String commandId = (String) args.get("commandId");
        if (!commandId.equals(COMMAND_ID)) {
            throw new ActionServiceException("bad commandId"); //$NON-NLS-1$
        }
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        ExportGlossaryActionParameter param = (ExportGlossaryActionParameter) parameter;

        if (StringUtils.isEmpty(param.getGlossaryId())) {
            throw new ActionServiceException(INVALID_GLOSSARY_ID_VALUE, false);
        }

        if (StringUtils.isEmpty(param.getExportPath())) {
            throw new ActionServiceException(INVALID_EXPORT_PATH_VIEWABLE, true);
        }

        if (StringUtils.isEmpty(param.getExportType())) {
            throw new ActionServiceException(INVALID_EXPORT_TYPE_VIEWABLE, true);
        }

        // A bare file name such as terms.tbx has no parent, so getParentFile returns null and the
        // path is rejected. For out/terms.tbx the folder out must already exist, because nothing
        // here creates it.
        File parentPath = new File(param.getExportPath()).getParentFile();
        if (parentPath == null || !parentPath.exists()) {
            throw new ActionServiceException(INVALID_EXPORT_TYPE_VIEWABLE, true);
        }

        String blProjectId = param.getBlProjectId();
        // blProjectId must be a valid locale string, because longProcess converts it with
        // Locale.makeLocale to pick the target-language project.
        if (!Locale.checkLocale(blProjectId)) {
            throw new ActionServiceException(String.format(INVALID_BL_PROJECT_ID, blProjectId));
        }

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(INVALID_DIALOG_ID_VALUE);
        }
    }

    @Override
    public Class<?> getParameterClass() {
        return ExportGlossaryActionParameter.class;
    }

    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        ExportGlossaryActionParameter parameter = (ExportGlossaryActionParameter) data.getActionParam();
        try {
            notifyStart(data);
            ProcessMonitor monitor = createDefaultProcessMonitor(data);
            String mlProjectId = parameter.getMlProjectId();
            // The parameter's blProjectId is reused here as the language that selects the BL
            // project.
            Locale targetLanguage = Locale.makeLocale(parameter.getBlProjectId());
            String glossaryId = parameter.getGlossaryId();
            ResourceAncestorsEnum terminologyAncestor = ResourceAncestorsEnum.parse(
                    parameter.getTerminologyAncestorType());
            GlossaryConnectionDescriptor connectionDescriptor = provideGlossaryConnectionDescriptor(mlProjectId,
                    targetLanguage, glossaryId, terminologyAncestor);

            GlossaryConnector connector = getGlossaryService().createConnector(connectionDescriptor);
            // A null descriptor, for example when the project or language has no match, skips the
            // export, the dialog closing and the report without raising any error.
            if (connectionDescriptor != null) {
                // The export takes its locales from the descriptor, not from the parameter.
                Locale targetLocale = connectionDescriptor.getTargetLocale();
                Locale sourceLocale = connectionDescriptor.getSourceLocale();
                boolean reattemptConnection = true;
                GlossaryExportImportProcessResult processResult = getGlossaryService().exportGlossary(connector,
                        parameter.getExportPath(), GlossaryExportType.getType(parameter.getExportType()), sourceLocale,
                        targetLocale, monitor, reattemptConnection);

                // The service can report a failure inside the result instead of throwing. It is
                // logged with its stack trace and replaced by a generic user-facing message.
                Exception exportError = processResult.getException();
                if (exportError != null) {
                    LOG.error(exportError.getMessage(), exportError);
                    throw new ActionServiceException(EXPORT_ERROR_MESSAGE_VIEWABLE, true);
                }

                int exportedTerms = processResult.getProcessedItems();
                monitor.finished();

                // The dialog is closed and data flushed only after a successful export, so on any
                // error the export dialog stays open.
                removeExportDialog(parameter);
                flush(data);

                openReportDialog(exportedTerms, data);
            }
        } catch (GlossaryServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(e.getLocalizedMessage(), true);
        }
    }

    private void openReportDialog(int exportedTerms, ProgressActionData progressActionData) {
        displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.INFO, GLOSSARY_REPORT,
                exportedTerms + NUMBER_OF_TERMS_EXPORTED);
    }

    /**
     * Returns null when the ML project, or its BL project for the target language, is not found.
     * Otherwise the glossary id is looked up on the configuration item that matches the ancestor
     * type.
     */
    private GlossaryConnectionDescriptor provideGlossaryConnectionDescriptor(String mlProjectId, Locale targetLanguage,
                                                                      String glossaryId,
                                                                      ResourceAncestorsEnum terminologyAncestor) {
        GlossaryConnectionDescriptor descriptor = null;
        switch (terminologyAncestor) {
            case PROJECT:
                MlProject mlProject = provideProjectManager().getMlProject(mlProjectId);
                if (mlProject != null) {
                    BlProject blProject =
                            mlProject.getBlProject(targetLanguage);
                    if (blProject != null) {
                        GlossaryProjectConfigurationItem terminologyItem =
                                blProject.getProjectConfigurationItem(
                                        GlossaryProjectConfigurationItem.class);
                        descriptor = terminologyItem.getGlossaryConnectionDescriptorById(glossaryId);
                    }
                }
                break;
            // Quick-tools glossaries ignore mlProjectId and targetLanguage and are looked up in
            // the current application configuration.
            case QUICKTOOLS:
                UpdatableConfigurationItemHolder currentApplicationItemHolder =
                        provideProjectManager().getCurrentApplicationConfigurationItemHolder();
                QtGlossaryConfigurationItem qtTerminologyItem =
                        currentApplicationItemHolder.getProjectConfigurationItem(
                                QtGlossaryConfigurationItem.class);
                descriptor = qtTerminologyItem.getGlossaryConnectionDescriptorById(glossaryId);
                break;
            default:
                throw new IllegalArgumentException(String.format("Unsupported ResourceAncestorsEnum type for %s.",
                        terminologyAncestor));
        }
        return descriptor;
    }

    private void removeExportDialog(ExportGlossaryActionParameter parameter) {
        // Fetches the dialog element from the holder and closes the dialog whose id came from the
        // parameter.
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        String dialogId = parameter.getDialogId();
        atomicCloseDialog(dialog, dialogId);
    }
}
