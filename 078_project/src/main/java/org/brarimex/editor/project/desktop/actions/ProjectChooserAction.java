/*
 * Decides how selected txlf files are opened and hands them to another command through the pending
 * pool. longProcess first opens each file uninitialized to compare source locales. If the locales
 * match, preferences still ask for a choice and no command is set yet, it shows a three-button
 * message dialog, and ProjectChooserPreprocessor writes the answer back into the same parameter.
 * When a command id is already set, or no dialog is needed, provideCommandId settles on
 * quickOpenTxlf or pcLoadDialog, and loadFilesInProject queues that command with the file paths
 * and runs it through the WuiExecutor. Mismatched locales always lead to pcLoadDialog.
 */
package org.brarimex.editor.project.desktop.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.ArrayUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.QuickOpenTxlfChoice;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.foundation.locale.Locale;

/**
 * This action is called when txlf documents are selected to be opened. If,
 * after analyzing them, we see that they have the same source locale AND
 * showQuickOpenTxlfChoices in preferences is true, project chooser dialog is
 * opened to ask user what action to perform next.
 *
 * <br>
 * <br>
 *
 * 1. If user clicks the cancel button, no further action is performed.
 *
 * <br>
 * <br>
 *
 * 2. If user clicks on the "open in new project" button, pcLoadDialog command
 * is executed.
 *
 * <br>
 * <br>
 *
 * 3. If user clicks on the "open in quick project" button, quickOpenTxlf
 * command id is executed.
 *
 * <br>
 * <br>
 *
 * If user checks check box, then quickOpenTxlfChoice is saved in preferences.
 */
public class ProjectChooserAction extends AbstractWuiAction {

    /**
     * Turns the dialog answer into a command id on the pending parameter. The close flag is set
     * before the switch, so every response it returns closes the message dialog, including a
     * cancel; any unknown key throws PendingException instead.
     */
    private static final class ProjectChooserPreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse) throws PendingException {

            ProjectChooserActionParameter param = (ProjectChooserActionParameter) parameter;
            ParameterPreprocessorResponse parameterPreprocessorResponse = new ParameterPreprocessorResponse();
            parameterPreprocessorResponse.setCloseMessageDialog(true);

            ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
            UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManager.getCurrentApplicationConfigurationItemHolder();
            GeneralPreferencesConfigurationItem genPrefItem = currentApplicationItemHolder.getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);

            // Key indexes 0, 1 and 2 follow the order of the button labels passed in
            // showQuickOpenDialog.
            switch (dialogResponse.getPressedKey()) {
            case 0: // standard open click
                param.setCommandIdToExecute("pcLoadDialog");
                if (dialogResponse.isCheckBoxChecked()) { // remember standard open choice
                    genPrefItem.setRememberedQuickOpenTxlfChoice(QuickOpenTxlfChoice.STANDARD);
                    // Once this flag is off, later runs skip the dialog and use the remembered
                    // choice in provideCommandIdByChoiceFromPref, because both longProcess and
                    // provideCommandId check the flag first.
                    genPrefItem.setShowQuickOpenTxlfChoices(false);
                    currentApplicationItemHolder.updateProjectConfigurationItem(genPrefItem);
                }
                break;
            case 1: // quick open click
                param.setCommandIdToExecute("quickOpenTxlf");
                if (dialogResponse.isCheckBoxChecked()) { // remember quick open choice
                    genPrefItem.setRememberedQuickOpenTxlfChoice(QuickOpenTxlfChoice.QUICK);
                    genPrefItem.setShowQuickOpenTxlfChoices(false);
                    currentApplicationItemHolder.updateProjectConfigurationItem(genPrefItem);
                }
                break;
            case 2: // cancel click
                // Cancel leaves commandIdToExecute unset and only asks the pending pool to go no
                // further.
                parameterPreprocessorResponse.setSkipFuther(true);
                break;
            default:
                throw new PendingException(String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
            }

            return parameterPreprocessorResponse;
        }
    }

    protected static final String CHECK_BOX_MESSAGE = Messages.getString("ProjectChooserAction.2");

    protected static final String DIALOG_MESSAGE = Messages.getString("ProjectChooserAction.1");

    protected static final String FILE_PATHS = "filePaths";

    protected static final String OPEN_IN_NEW_PROJECT = Messages.getString("ProjectChooserAction.3");

    protected static final String OPEN_IN_QUICK_PROJECT = Messages.getString("ProjectChooserAction.4");

    protected static final String TITLE = Messages.getString("ProjectChooserAction.0");

    private XliffFileOpenerService _xliffFileOpenerService;

    @Override
    public Class<?> getParameterClass() {
        return ProjectChooserActionParameter.class;
    }

    /**
     * Opens each file uninitialized just to read its source locale, and disposes it in finally
     * whether reading worked or not. The first readable file sets the reference locale, and the
     * first mismatch stops the loop. Files that throw are collected, and any collected error wins
     * over the match result. Example: with a.txlf in en, an unreadable b.txlf and c.txlf in de, b
     * is recorded, c breaks the loop, and the method throws rather than returning false. If the
     * first file fails, the next readable one becomes the reference.
     */
    private boolean checkSourceLocalesCompatibility(String[] filePaths) {
        List<String> errors = new ArrayList<String>();
        boolean sourceLocalesMatch = true;
        Locale sourceLocale = null;
        for (String filePath : filePaths) {
            Bilingment bilingment = null;
            try {
                bilingment = getXliffFileOpenerService().openUninitializedDocument(filePath);
                if (sourceLocale == null) {
                    sourceLocale = bilingment.getSourceLocale();
                } else if (!sourceLocale.equals(bilingment.getSourceLocale())) {
                    sourceLocalesMatch = false;
                    break;
                }
            } catch (RuntimeException e) {
                // Only RuntimeException is caught. The entry keeps just the file name, not the
                // full path, followed by the exception message.
                errors.add(FilenameUtils.getName(filePath) + ": " + e.getMessage());
            } finally {
                if (bilingment != null) {
                    bilingment.dispose(true);
                }
            }
        }

        if (!errors.isEmpty()) {
            // All collected errors go into one exception, joined with HTML line breaks.
            throw new ActionServiceException(StringUtils.join(errors, "<br/>"), true);
        }
        return sourceLocalesMatch;
    }

    private XliffFileOpenerService getXliffFileOpenerService() {
        return _xliffFileOpenerService;
    }

    /**
     * Queues the chosen command with the file paths under the FILE_PATHS key. A NullPreprocessor
     * is used because no dialog answer has to be applied, and the WuiExecutor then calls the
     * pending id as an action.
     */
    private void loadFilesInProject(ProjectChooserActionParameter param, String commandId) {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put(FILE_PATHS, param.getFilePaths());

        Object pendingParameter = getPendingPoolService().createActionParameter(commandId, dataMap);
        PendingItemHolder item = new PendingItemHolder(commandId, pendingParameter, new NullPreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(item);
        WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.ACTION);
        createState(executor);
    }

    /**
     * Precedence: a dialog choice counts only when choices are shown and the locales match;
     * otherwise, or when that choice is empty, the stored preference decides. Example: choices
     * shown, locales match, no command set, and a remembered choice that is neither QUICK nor
     * STANDARD gives null from both steps, so the method throws.
     */
    private String provideCommandId(ProjectChooserActionParameter param, GeneralPreferencesConfigurationItem genPrefItem, boolean sourceLocalesMatch) {
        String commandId = null;
        if (genPrefItem.isShowQuickOpenTxlfChoices() && sourceLocalesMatch) {
            commandId = provideCommandIdByChoiceFromDialog(param);
        }
        if (StringUtils.isEmpty(commandId)) {
            commandId = provideCommandIdByChoiceFromPref(genPrefItem, sourceLocalesMatch);
        }
        if (StringUtils.isEmpty(commandId)) {
            throw new ActionServiceException("CommandId is null or empty");
        }
        return commandId;
    }

    /**
     * Returns the parameter's commandIdToExecute unchanged in every case: each branch reassigns
     * the same value, so any non-empty id passes straight through.
     */
    private String provideCommandIdByChoiceFromDialog(ProjectChooserActionParameter param) {
        String commandId = param.getCommandIdToExecute();
        if (StringUtils.isNotEmpty(commandId)) {
            if (commandId.equals("quickOpenTxlf")) {
                commandId = "quickOpenTxlf";
            } else if (commandId.equals("pcLoadDialog")) {
                commandId = "pcLoadDialog";
            }
        }
        return commandId;
    }

    /**
     * QUICK is honoured only when the locales match; a mismatch yields pcLoadDialog whatever is
     * remembered.
     */
    private String provideCommandIdByChoiceFromPref(GeneralPreferencesConfigurationItem genPrefItem, boolean sourcesMatching) {
        String commandId = null;
        QuickOpenTxlfChoice quickOpenTxlfChoice = genPrefItem.getRememberedQuickOpenTxlfChoice();
        if (quickOpenTxlfChoice == QuickOpenTxlfChoice.QUICK && sourcesMatching) {
            commandId = "quickOpenTxlf";
        } else if (quickOpenTxlfChoice == QuickOpenTxlfChoice.STANDARD || !sourcesMatching) {
            commandId = "pcLoadDialog";
        }
        return commandId;
    }

    private void setXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
        _xliffFileOpenerService = xliffFileOpenerService;
    }

    /**
     * The pending item holds the current parameter object itself, so the preprocessor writes the
     * answer into the same instance that the next longProcess run reads.
     */
    private void showQuickOpenDialog(ProgressActionData data) {
        PendingItemHolder pendigItemHolder = new PendingItemHolder("projectChooser", data.getActionParam(), new ProjectChooserPreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(pendigItemHolder);
        WuiMessageDialogParam dialogParam = new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, null, TITLE, DIALOG_MESSAGE, true, CHECK_BOX_MESSAGE, false, false, 0, 2, new String[] { OPEN_IN_NEW_PROJECT, OPEN_IN_QUICK_PROJECT,
                WuiMessageDialogParam.CANCEL_BUTTON_VIEWABLE });
        displayMessage(data, dialogParam);
    }

    @Override
    protected void activate(Map<String, Object> map) {
        validateCommandId("projectChooser", map);
        saveCommandId(map);
    }

    protected void addXliffFileOpenerService(XliffFileOpenerService service) {
        setXliffFileOpenerService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        ProjectChooserActionParameter param = (ProjectChooserActionParameter) parameter;
        // ArrayUtils.isEmpty treats null and a zero-length array alike, so both raise this error.
        if (ArrayUtils.isEmpty(param.getFilePaths())) {
            throw new ActionServiceException("Parameter filePaths is null");
        }
    }

    protected ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        ProjectChooserActionParameter param = (ProjectChooserActionParameter) data.getActionParam();

        UpdatableConfigurationItemHolder updatableConfigurationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
        GeneralPreferencesConfigurationItem genPrefItem = updatableConfigurationItemHolder.getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);

        // The check runs on each call, so the files are read again even when a command id is
        // already chosen, and an unreadable file throws before any dialog or loading.
        boolean sourceLocalesMatch = checkSourceLocalesCompatibility(param.getFilePaths());

        // A non-empty commandIdToExecute, for example one set by the preprocessor, sends the flow
        // to the loading branch even when the other two conditions hold.
        if (sourceLocalesMatch && genPrefItem.isShowQuickOpenTxlfChoices() && StringUtils.isEmpty(param.getCommandIdToExecute())) {
            showQuickOpenDialog(data);
        } else {
            // Only the loading branch creates a process monitor and reports start and finish; the
            // dialog branch returns right after showing the dialog.
            ProcessMonitor processMonitor = createDefaultProcessMonitor(data);
            notifyStart(data);
            String commandId = provideCommandId(param, genPrefItem, sourceLocalesMatch);
            loadFilesInProject(param, commandId);
            processMonitor.finished();
        }
    }

    /**
     * The field is cleared only when the given service is the one currently held.
     */
    protected void removeXliffFileOpenerService(XliffFileOpenerService service) {
        if (service.equals(getXliffFileOpenerService())) {
            setXliffFileOpenerService(null);
        }
    }
}
