/*
 * Creates a new local glossary folder from the create-local-glossary dialog and adds it to the
 * project creation dialog. checkParameter validates the parent directory, the name, the locales
 * and the dialog id. longProcess then either shows a warning about leaving the default glossary
 * location, registering AreYouSurePreprocessor as a pending item, or stores the path in the
 * application settings, builds the glossary through GlossaryService, registers it in
 * PcRegistryService and refreshes both dialogs. When the user confirms, the preprocessor sets the
 * parameter's proceed flag, which makes the warning condition in longProcess false. The three
 * services are bound and unbound through add/remove methods backed by synchronized accessors.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.glossary.imports.PcImportIntoNewGlossaryEventParam;
import org.brarimex.editor.project.desktop.creation.model.GlossaryDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcCreateLocalGlossaryAction extends AbstractWuiAction {
    /**
     * Handles the answer to the warning dialog raised by showWarning. It keeps no state, so
     * everything it changes goes through the parameter and the application settings.
     */
    private static final class AreYouSurePreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, final DialogResponse dialogResponse)
                throws PendingException {
            PcCreateLocalGlossaryParameter param = (PcCreateLocalGlossaryParameter) parameter;

            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            // Set before the key is inspected, so the message dialog is closed for every outcome
            // that returns a response.
            preprocessorResponse.setCloseMessageDialog(true);

            ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
            UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManagerService
                    .getCurrentApplicationConfigurationItemHolder();

            WarningsConfigurationItem warningsItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(WarningsConfigurationItem.class);

            // A checked box turns the warning off in the application settings before the key
            // switch runs. It is therefore saved even when the user answers No, and even when an
            // unsupported key then throws.
            if (dialogResponse.isCheckBoxChecked()) {
                warningsItem.setShowChangeDefaultLocationTmGlossaryBlocklistWarn(false);
                currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
            }

            // Key 0 confirms and marks the parameter to proceed. Key 1 stops further processing
            // and leaves proceed false. showWarning offers Yes then No in that order.
            switch (dialogResponse.getPressedKey()) {
                case 0:
                    param.setProceed(true);
                    break;
                case 1:
                    preprocessorResponse.setSkipFuther(true);
                    break;
                default:
                    throw new PendingException(String.format("unsuported pressed key parameter: %s",
                            dialogResponse.getPressedKey()));
            }

            return preprocessorResponse;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(PcCreateLocalGlossaryAction.class);

    /**
     * Localized texts are looked up from Messages by key. The literal strings among these
     * constants are plain messages, thrown without the extra true argument that the localized ones
     * carry.
     */
    protected static final String ADDING_GLOSSARY_MONITOR_VIEWABLE = Messages
            .getString("PcCreateLocalGlossaryAction.4");
    protected static final String CANT_LOAD_GLOSSARY_VIEWABLE = Messages.getString("PcCreateLocalGlossaryAction.3");
    /**
     * Message displayed when method parameter is null.
     */
    protected static final String DIALOG_ID_PARAMETER_NULL = "Parameter dialogId is null.";
    protected static final String DIRECTORY_EXISTS_VIEWABLE = Messages.getString("PcCreateLocalGlossaryAction.7");
    protected static final String GLOSSARY_ALREADY_ADDED_VIEWABLE = Messages.getString("PcCreateLocalGlossaryAction.5");
    protected static final String GLOSSARY_DEFAULT_DIR_CHANGE_VIEWABLE = Messages
            .getString("PcCreateLocalGlossaryAction.8");
    protected static final String GLOSSARY_NAME_MUST_SPECIFY_VIEWABLE = Messages
            .getString("PcCreateLocalGlossaryAction.2");
    protected static final String GLOSSARY_PATH_BAD_VIEWABLE = Messages.getString("PcCreateLocalGlossaryAction.0");
    /**
     * Message displayed when method parameter is null.
     */
    protected static final String GLOSSARY_PATH_PARAMETER_NULL = "Parameter glossaryPath is null.";
    protected static final String GLOSSARY_TYPE_BAD_VIEWABLE = Messages.getString("PcCreateLocalGlossaryAction.1");
    /**
     * Message displayed when method parameter has illegal value.
     */
    protected static final String INVALID_SOURCE_LOCALE = "Parameter sourceLocale is invalid";
    /**
     * Message displayed when method parameter has illegal value.
     */
    protected static final String INVALID_TARGET_LOCALE = "Parameter targetLocale is invalid";
    protected static final String NEW_GLOSSARY_BAD_DIRECTORY_PATH_VIEWABLE = Messages
            .getString("PcCreateLocalGlossaryAction.6");
    /**
     * Message displayed when method parameter is null.
     */
    protected static final String SOURCE_LOCALE_NULL = "Parameter sourceLocale is null";
    /**
     * Message displayed when method parameter is null.
     */
    protected static final String TARGET_LOCALE_NULL = "Parameter targetLocale is null";

    /**
     * Read and written only through synchronized accessors, so a bind or unbind and a running
     * action see a consistent reference.
     */
    private AppResourcesService _appResourcesService;
    private GlossaryService _glossaryService;

    private PcRegistryService _pcRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return PcCreateLocalGlossaryParameter.class;
    }

    @Override
    protected void activate(final Map<String, Object> map) {
        // Rejects activation unless the command id in the map is pcCreateLocalGlossary, and only
        // then stores it. showWarning later reuses the stored id for its pending item.
        validateCommandId("pcCreateLocalGlossary", map);

        saveCommandId(map);
    }

    protected void addAppResourcesService(final AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addGlossaryService(final GlossaryService service) {
        setGlossaryService(service);
    }

    protected void addPcRegistryService(final PcRegistryService service) {
        setPcRegistryService(service);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: glossary path non-empty, existing
     * and a directory; name non-empty; each locale non-null and accepted by Locale.checkLocale;
     * dialog id non-empty. The glossary path is the parent in which the new folder will be made,
     * not the folder itself.
     */
    @Override
    protected void checkParameter(final Object parameter) throws ActionServiceException {
        PcCreateLocalGlossaryParameter param = (PcCreateLocalGlossaryParameter) parameter;

        if (StringUtils.isEmpty(param.getGlossaryPath())) {
            throw new ActionServiceException(GLOSSARY_PATH_PARAMETER_NULL);
        }

        File file = new File(param.getGlossaryPath());

        if (!file.exists()) {
            throw new ActionServiceException(GLOSSARY_PATH_BAD_VIEWABLE, true);
        }

        if (!file.isDirectory()) {
            throw new ActionServiceException(GLOSSARY_TYPE_BAD_VIEWABLE, true);
        }

        if (StringUtils.isEmpty(param.getGlossaryName())) {
            throw new ActionServiceException(GLOSSARY_NAME_MUST_SPECIFY_VIEWABLE, true);
        }

        // Null is tested separately so checkLocale is never given null, and the two failures
        // report distinct messages.
        if (param.getSourceLocale() == null) {
            throw new ActionServiceException(SOURCE_LOCALE_NULL);
        }

        if (!Locale.checkLocale(param.getSourceLocale())) {
            throw new ActionServiceException(INVALID_SOURCE_LOCALE);
        }

        if (param.getTargetLocale() == null) {
            throw new ActionServiceException(TARGET_LOCALE_NULL);
        }

        if (!Locale.checkLocale(param.getTargetLocale())) {
            throw new ActionServiceException(INVALID_TARGET_LOCALE);
        }

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_PARAMETER_NULL);
        }
    }

    protected synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    /**
     * Runs either the warning branch or the creation branch, never both. Example: with proceed
     * false, the warning enabled and a chosen path of /work/gl while the default glossaries
     * directory is elsewhere, the warning is shown and nothing is created. After Yes sets proceed,
     * the condition is false and creation runs.
     */
    @Override
    protected void longProcess(final ProgressActionData progressActionData) throws ActionServiceException {
        PcCreateLocalGlossaryParameter param = (PcCreateLocalGlossaryParameter) progressActionData.getActionParam();
        String defaultGlossaryLocationPath = null;

        // If the default directory cannot be resolved, the path stays null. The equals test below
        // is then false, so the warning appears whenever proceed is false and warnings are on.
        try {
            defaultGlossaryLocationPath = getAppResourcesService().getGlossariesDir().getAbsolutePath();
        } catch (IOException e) {
            LOG.error(e.getMessage());
        }

        ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
        UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManagerService
                .getCurrentApplicationConfigurationItemHolder();

        WarningsConfigurationItem warningsItem = currentApplicationItemHolder
                .getProjectConfigurationItem(WarningsConfigurationItem.class);

        if (!param.isProceed() && warningsItem.isShowChangeDefaultLocationTmGlossaryBlocklistWarn()
                && !param.getGlossaryPath().equals(defaultGlossaryLocationPath)) {
            showWarning(progressActionData, param);
        } else {
            ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);

            // The chosen parent path is saved as the glossary path before creation starts, so it
            // stays saved even if creating the glossary fails below.
            projectPathsConfigurationItem.setGlossaryPath(param.getGlossaryPath());
            currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);

            ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

            notifyStart(progressActionData);

            monitor.message(ADDING_GLOSSARY_MONITOR_VIEWABLE);

            GlossaryConnectionDescriptor glossaryDesc = null;

            try {
                glossaryDesc = createGlossaryConnectionDescriptor(param, monitor);
            } catch (GlossaryServiceException e) {
                // Only GlossaryServiceException is rewrapped with a localized message.
                // ActionServiceException and ProcessCancelledException from the helper are
                // unchecked and pass through unchanged.
                throw new ActionServiceException(CANT_LOAD_GLOSSARY_VIEWABLE, e, true);
            }

            // The registry issues the id that the project creation dialog and the follow-up event
            // use for this glossary.
            String glossaryId = getPcRegistryService().addGlossaryTempData(glossaryDesc);

            // The create dialog, named by the parameter's dialog id, is closed before the project
            // creation dialog gets the new entry.
            closeCreateLocalGlossaryDialog(param.getDialogId());
            updatePcDialog(glossaryId, glossaryDesc);

            monitor.finished();

            // Passes the new glossary id to the sequencer as the event parameter for the next
            // step.
            progressActionData.getSequencerData().setEventParam(new PcImportIntoNewGlossaryEventParam(glossaryId));
        }
    }

    /**
     * Like the other two remove methods, clears the reference only when the given service equals
     * the one currently held. A different instance leaves the binding in place.
     */
    protected void removeAppResourcesService(final AppResourcesService service) {
        if (getAppResourcesService().equals(service)) {
            setAppResourcesService(null);
        }
    }

    protected void removeGlossaryService(final GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }

    protected void removePcRegistryService(final PcRegistryService service) {
        if (service.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }

    /**
     * Joins parent and folder name with FilePathUtils.path, then requires the result to be
     * absolute and not yet present, so an existing folder is never reused. The joined path is
     * returned as is.
     */
    private String checkAndPrepareNewLocalGlossaryPath(final String parentPath, final String folderName) {
        String folderPath = FilePathUtils.path(parentPath, folderName);
        File file = new File(folderPath);

        if (!file.isAbsolute()) {
            throw new ActionServiceException(NEW_GLOSSARY_BAD_DIRECTORY_PATH_VIEWABLE, true);
        }

        if (file.exists()) {
            throw new ActionServiceException(DIRECTORY_EXISTS_VIEWABLE, true);
        }

        return folderPath;
    }

    /**
     * Looks up the dialog element and closes the instance with the given id through
     * atomicCloseDialog.
     */
    private void closeCreateLocalGlossaryDialog(final String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Builds the descriptor from the parameter, rejects duplicates, then has GlossaryService
     * create the glossary. The new glossary is always marked selected, while read-only comes from
     * the parameter. The locale strings were already accepted by checkParameter before makeLocale
     * parses them.
     */
    private GlossaryConnectionDescriptor createGlossaryConnectionDescriptor(final PcCreateLocalGlossaryParameter param,
            final ProcessMonitor monitor) throws GlossaryServiceException {
        String glossaryPath = prepareGlossaryPath(param);
        String symbolicName = param.getGlossaryName();
        Locale sourceLocale = Locale.makeLocale(param.getSourceLocale());
        Locale targetLocale = Locale.makeLocale(param.getTargetLocale());
        boolean readOnly = param.isReadOnly();
        boolean selected = true;

        LocalGlossaryConnectionDescriptor localDescriptor = getGlossaryService().createLocalGlossaryDescriptor(
                glossaryPath, symbolicName, sourceLocale, targetLocale, readOnly, selected);
        // The duplicate check runs before the glossary is created on disk, so a rejected
        // duplicate leaves no folder behind.
        if (!isAppropriateToAddGlossary(localDescriptor, param.getAlreadyAddedGlossaryIds())) {
            throw new ActionServiceException(GLOSSARY_ALREADY_ADDED_VIEWABLE, true);
        }
        GlossaryConnectionDescriptor descriptor = getGlossaryService().createLocalGlossary(localDescriptor);

        // Abort is checked once, after createLocalGlossary returns, so a cancel requested during
        // creation surfaces here as ProcessCancelledException.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        return descriptor;
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    /**
     * Returns false at the first already-added glossary whose URL or symbolic name equals the new
     * one's, comparing with equals. Example: for ids [a, b] where b is named Legal and the new
     * glossary is also Legal, it returns false after two lookups. An empty list gives true.
     */
    private boolean isAppropriateToAddGlossary(final GlossaryConnectionDescriptor newGlossaryDesc,
            final List<String> glossaryIds) {
        boolean isGlossaryAddable = true;

        for (String id : glossaryIds) {
            GlossaryConnectionDescriptor addedGlossary = getPcRegistryService().getGlossaryDescriptor(id);

            if (addedGlossary.getUrl().equals(newGlossaryDesc.getUrl())
                    || addedGlossary.getSymbolicName().equals(newGlossaryDesc.getSymbolicName())) {
                isGlossaryAddable = false;
                break;
            }
        }

        return isGlossaryAddable;
    }

    /**
     * The folder name is the glossary name with forbidden characters replaced, so the folder name
     * and the symbolic name can differ.
     */
    private String prepareGlossaryPath(final PcCreateLocalGlossaryParameter param) {
        String glossaryFolderName = ReplaceForbiddenCharsUtils.replaceForbiddenChars(param.getGlossaryName());

        return checkAndPrepareNewLocalGlossaryPath(param.getGlossaryPath(), glossaryFolderName);
    }

    private synchronized void setAppResourcesService(final AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setGlossaryService(final GlossaryService glossaryService) {
        _glossaryService = glossaryService;
    }

    private synchronized void setPcRegistryService(final PcRegistryService pcRegistryService) {
        _pcRegistryService = pcRegistryService;
    }

    /**
     * Registers the parameter with a new AreYouSurePreprocessor under the saved command id, then
     * opens a Yes/No warning bound to the returned pending id. The user's answer is routed back
     * through that pending item.
     */
    private void showWarning(final ProgressActionData progressActionData,
            final PcCreateLocalGlossaryParameter param) {
        String pendingId = getPendingPoolService()
                .addPendingItem(new PendingItemHolder(getCommandId(), param, new AreYouSurePreprocessor()));

        displayMessage(progressActionData, new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
                WuiMessageDialogParam.DialogType.WARNING, WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
                GLOSSARY_DEFAULT_DIR_CHANGE_VIEWABLE, true, false, new String[] {
                        WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }

    /**
     * Sends the project creation dialog a one-entry update: a map from the (source, target) locale
     * pair to a single GlossaryDialogData marked valid, built by PcDialogDataBuilder. The target
     * dialog id comes from the PROJECT_CREATION init data, not from the parameter, whose id named
     * the create dialog just closed.
     */
    private void updatePcDialog(final String glossaryId, final GlossaryConnectionDescriptor glossaryDesc) {
        boolean isValid = true;

        AbstractMap.SimpleEntry<org.brarimex.foundation.locale.Locale, org.brarimex.foundation.locale.Locale> localePairDirection = new AbstractMap.SimpleEntry<>(
                glossaryDesc.getSourceLocale(), glossaryDesc.getTargetLocale());

        GlossaryDialogData glossaryData = new GlossaryDialogData(glossaryId, glossaryDesc, isValid);

        Map<AbstractMap.SimpleEntry<org.brarimex.foundation.locale.Locale, org.brarimex.foundation.locale.Locale>, List<GlossaryDialogData>> glossary = Collections
                .singletonMap(localePairDirection, Collections.singletonList(glossaryData));

        PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setGlossaries(glossary);
        Map<String, Object> updateDialogMap = pcDialogBuilder.build();

        InitDialogData initDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.PROJECT_CREATION);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);
        createState(dialog);
    }

}
