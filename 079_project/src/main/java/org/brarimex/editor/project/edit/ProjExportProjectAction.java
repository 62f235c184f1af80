/*
 * Runs a project export as a long-running action. checkParameter validates the request, then
 * longProcess either asks the user to confirm overwriting an existing export file or builds an
 * ExportProjectServiceConfig and hands it to the export service. When the confirmation is shown, a
 * pending item holding the same parameter and an OverwriteFilePreprocessor is registered, so the
 * user's answer can set the overwrite flag or stop further processing. The export service and the
 * resource validator are injected through add/remove methods into fields guarded by the instance
 * lock. Progress is split into sub-monitors for resource validation and for the export.
 */
package org.brarimex.editor.project.edit;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.exportimport.services.ExportProjectService;
import org.brarimex.editor.project.exportimport.services.ExportProjectServiceConfig;
import org.brarimex.editor.project.exportimport.services.ExportProjectServiceException;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.validation.ProjectResourceValidator;
import org.brarimex.editor.project.services.validation.ProjectResourceValidatorConfiguration;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;

public class ProjExportProjectAction extends AbstractProjectAction {

    /**
     * Turns the answer to the overwrite warning into a preprocessor response. The key indexes
     * match the button order built in openOverwriteFileDialog: YES is index 0 and NO is index 1.
     */
    protected static final class OverwriteFilePreprocessor implements
                                                          ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(
                Object parameter, DialogResponse dialogResponse)
                throws PendingException {
            ProjExportProjectActionParameter param = (ProjExportProjectActionParameter) parameter;
            ParameterPreprocessorResponse response = new ParameterPreprocessorResponse();
            // The message dialog is closed for both answers; an unrecognized key throws before any
            // response is returned.
            response.setCloseMessageDialog(true);
            switch (dialogResponse.getPressedKey()) {
            case 0 /* YES */:
                // YES marks the parameter itself, so a later longProcess call on it skips the
                // existence check and exports.
                param.setOverwriteFile(true);
                break;
            case 1 /* NO */:
                // NO sets the skip flag and leaves overwriteFile false.
                response.setSkipFuther(true);
                break;
            default:
                throw new PendingException(String.format(
                        "unsuported pressed key parameter: %s",
                        dialogResponse.getPressedKey()));
            }
            return response;
        }
    }

    /**
     * Localized warning text for the overwrite dialog, loaded once when the class initializes.
     */
    protected static final String OVERWRITE_FILE_VIEWABLE = Messages.getString("ProjExportProjectAction.3");

    /**
     * Set and cleared through addExportProjectService and removeExportProjectService; null until a
     * service is added, and read in longProcess.
     */
    private ExportProjectService _exportProjectService;

    /**
     * Same lifecycle as the export service; read by checkProjectResources.
     */
    private ProjectResourceValidator _projectResourceValidator;

    public ProjExportProjectAction() {
    }

    public Class<?> getParameterClass() {
        return ProjExportProjectActionParameter.class;
    }

    /**
     * Runs the resource validator on the project with every check category switched on: source
     * files, XLIFFs, reference files, TMs and glossaries. The monitor is the 15-unit share that
     * createConfig allocates.
     */
    private void checkProjectResources(ProcessMonitor monitor,
            MlProject mlProject) {
        ProjectResourceValidatorConfiguration conf = new ProjectResourceValidatorConfiguration();
        conf.setCheckSourceFiles(true);
        conf.setCheckXliffs(true);
        conf.setCheckReferenceFiles(true);
        conf.setCheckTms(true);
        conf.setCheckGlossaries(true);

        getProjectResourceValidator().checkProjectResources(
                mlProject,
                conf,
                monitor);
    }

    /**
     * Resolves the project and validates its resources, then copies the directory and prefix and
     * chooses export flags. Whole-project mode turns every content flag on and sets no language
     * map. Otherwise each requested language gets its own entry with a file-name suffix, and the
     * content flags follow the user's choices. The export itself gets an 80-unit share of the
     * monitor.
     */
    private ExportProjectServiceConfig createConfig(
            ProjExportProjectActionParameter param,
            ProcessMonitor monitor) {
        ExportProjectServiceConfig config = new ExportProjectServiceConfig();
        MlProject mlProject = getProjectManager().getMlProject(
                param.getMlProjectId());

        // Validation runs before the config is filled, so its progress is reported ahead of the
        // export's.
        checkProjectResources(monitor.getSubMonitor(15.0), mlProject);

        config.setMlProject(mlProject);
        config.setExportDirectory(new File(param.getLocation()));
        config.setFilePrefix(param.getFilePrefix());

        if (param.isExportWholeProject()) {
            config.setAsMlProject(true);
            config.setExportSourceFiles(true);
            config.setExportRefFiles(true);
            config.setExportXliff(true);
            config.setExportTm(true);
            config.setExportTmOptions(true);
            config.setExportPenalizer(true);
            config.setExportTranscheck(true);
            config.setExportGloss(true);
            config.setExportBlacklist(true);
        } else {
            config.setAsMlProject(false);
            // The source locale is only needed here, for suffixes under the SOURCE_AND_TARGET
            // scheme.
            Locale source = mlProject.getSourceLocale();

            // Sized to the number of requested languages; each target locale keys its own suffix
            // config.
            Map<Locale, ExportProjectServiceConfig.SingleLanguageConfig> localeMap = new HashMap<Locale, ExportProjectServiceConfig.SingleLanguageConfig>(
                    param.getLanguages().length);
            for (String l : param.getLanguages()) {
                Locale target = Locale.makeLocale(l);
                ExportProjectServiceConfig.SingleLanguageConfig langConf = new ExportProjectServiceConfig.SingleLanguageConfig();
                // With scheme TARGET the suffix is "_" plus the target locale string; with
                // SOURCE_AND_TARGET it is "_" plus source, then "_" plus target. checkParameter
                // has already range-checked the scheme index.
                langConf.setLanguagePrefix(createSuffix(
                        source,
                        target,
                        ExportProjectNamingScheme.values()[param.getFileNameScheme()]));
                localeMap.put(target, langConf);
            }
            config.setLanguageConfigMap(localeMap);

            config.setExportSourceFiles(param.isExportSource());
            config.setExportRefFiles(param.isExportRef());
            config.setExportXliff(param.isExportTxlf());
            config.setExportTm(param.isExportTm());
            // TM options are exported in both modes. The penalizer follows the TM flag, and
            // transcheck data is exported only with the whole project.
            config.setExportTmOptions(true);
            config.setExportPenalizer(param.isExportTm());
            config.setExportTranscheck(false);
            config.setExportGloss(param.isExportTerm());
            config.setExportBlacklist(param.isExportBlacklist());
        }

        config.setMonitor(monitor.getSubMonitor(80.0));

        return config;
    }

    /**
     * Maps a naming scheme to the suffix appended to the file prefix; any constant other than
     * TARGET and SOURCE_AND_TARGET throws ActionServiceException. createConfig and the existence
     * check both use it, so both compute the same names.
     */
    private String createSuffix(Locale source, Locale target,
            ExportProjectNamingScheme exportProjectNamingScheme) {
        String suffix;
        switch (exportProjectNamingScheme) {
        case TARGET:
            suffix = "_" + target.toString();
            break;
        case SOURCE_AND_TARGET:
            suffix = "_" + source.toString() + "_" + target.toString();
            break;
        default:
            throw new ActionServiceException(
                    "Unsupported ExportProjectNamingScheme: "
                            + exportProjectNamingScheme,
                    false);
        }
        return suffix;
    }

    /**
     * Reports whether a file this export would write already exists. In whole-project mode only
     * the bare prefix is checked. Otherwise each language's prefix plus suffix is checked, and the
     * first hit returns true. An empty languages array yields false.
     */
    private boolean exportFileLocationExists(ProjExportProjectActionParameter parameter) {
        String fileName = parameter.getFilePrefix();
        boolean exportFileLocationExists = false;
        if (!parameter.isExportWholeProject()) {
            Locale source = getProjectManager().getMlProject(
                    parameter.getMlProjectId()).getSourceLocale();
            for (String l : parameter.getLanguages()) {
                Locale target = Locale.makeLocale(l);
                String fullName = fileName
                        + createSuffix(
                                source,
                                target,
                                ExportProjectNamingScheme.values()[parameter.getFileNameScheme()]);

                exportFileLocationExists = exportFileLocationExists(
                        fullName,
                        parameter.getLocation());
                if (exportFileLocationExists) {
                    return exportFileLocationExists;
                }

            }
        } else {
            exportFileLocationExists = exportFileLocationExists(
                    fileName,
                    parameter.getLocation());
        }
        return exportFileLocationExists;
    }

    /**
     * Replaces forbidden characters in the name, appends ".glp" and tests for that file under the
     * export directory. For example, prefix "proj" with suffix "_x" checks "proj_x.glp" when no
     * characters need replacing.
     */
    private boolean exportFileLocationExists(String fileName, String exportDir) {
        String exportedFileName = ReplaceForbiddenCharsUtils.replaceForbiddenChars(fileName);
        String fileNameChecked = exportedFileName + ".glp";
        return new File(exportDir, fileNameChecked).exists();
    }

    /**
     * The synchronized accessors pair with the synchronized setters, so a service swapped from
     * another thread is seen consistently.
     */
    private synchronized ExportProjectService getExportProjectService() {
        return _exportProjectService;
    }

    private synchronized ProjectResourceValidator getProjectResourceValidator() {
        return _projectResourceValidator;
    }

    /**
     * Registers a pending item holding this command's id, the current parameter and an
     * OverwriteFilePreprocessor, then shows a warning bound to that pending id. The YES/NO button
     * order must stay in step with the key cases in the preprocessor.
     */
    private void openOverwriteFileDialog(ProgressActionData data) {
        String pendingId = getPendingPoolService().addPendingItem(
                new PendingItemHolder(
                        getCommandId(),
                        data.getActionParam(),
                        new OverwriteFilePreprocessor()));

        displayMessage(
                data,
                new WuiMessageDialogParam(
                        pendingId,
                        ExecutorCallType.ACTION,
                        WuiMessageDialogParam.DialogType.WARNING,
                        WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
                        OVERWRITE_FILE_VIEWABLE,
                        new String[] {
                                WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
                                WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }

    /**
     * Closes the export dialog named by the parameter's dialog id. It is only called after a
     * finished export, so the dialog stays open while the overwrite question is pending.
     */
    private void removeExportDialog(ProjExportProjectActionParameter parameter) {
        WuiDialog dialog = getWuiElementHolder().getElement(
                WuiDialog.class);
        String dialogId = parameter.getDialogId();
        atomicCloseDialog(dialog, dialogId);
    }

    private synchronized void setExportProjectService(
            ExportProjectService exportProject) {
        this._exportProjectService = exportProject;
    }

    private synchronized void setProjectResourceValidator(
            ProjectResourceValidator projectResourceValidator) {
        this._projectResourceValidator = projectResourceValidator;
    }

    /**
     * Stores the command id from the activation map, which openOverwriteFileDialog later puts into
     * the pending item, and checks it against "projExportProject".
     */
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
        validateCommandId("projExportProject", map);
    }

    protected void addExportProjectService(
            ExportProjectService service) {
        setExportProjectService(service);
    }

    protected void addProjectResourceValidator(
            ProjectResourceValidator service) {
        setProjectResourceValidator(service);
    }

    /**
     * Checks run in order and stop at the first failure: a non-empty location that is an existing
     * directory, a non-empty prefix, languages (partial export only), a non-empty project id, a
     * project found for that id, and a scheme index within the enum's range.
     */
    @Override
    protected void checkParameter(AbstractProjectActionParameter parameter)
            throws ActionServiceException {
        ProjExportProjectActionParameter param = (ProjExportProjectActionParameter) parameter;

        if (StringUtils.isEmpty(param.getLocation())) {
            throw new ActionServiceException(
                    Messages.getString("ProjExportProjectAction.0"),
                    true);
        }

        File test = new File(param.getLocation());
        if (!test.exists() || !test.isDirectory()) {
            throw new ActionServiceException(
                    Messages.getString("ProjExportProjectAction.1"),
                    true);
        }

        if (StringUtils.isEmpty(param.getFilePrefix())) {
            throw new ActionServiceException(
                    Messages.getString("ProjExportProjectAction.2"),
                    true);
        }

        // For a partial export the languages array must be non-null and non-empty, and its first
        // entry non-empty; later entries are not tested here.
        if (!param.isExportWholeProject()
                && (param.getLanguages() == null
                        || param.getLanguages().length == 0 || StringUtils.isEmpty(param.getLanguages()[0]))) {
            throw new ActionServiceException(
                    "At least one target language must be specified");
        }
        if (StringUtils.isEmpty(param.getMlProjectId())) {
            throw new ActionServiceException(
                    "MlProjectId must be specified",
                    false);
        }
        MlProject mlProject = getProjectManager().getMlProject(
                param.getMlProjectId());

        if (mlProject == null) {
            throw new ActionServiceException(
                    String.format(
                            "Bad mlProjectId \"%s\"",
                            param.getMlProjectId()),
                    false);
        }

        // Guards the values()[index] lookups in createConfig and exportFileLocationExists against
        // ArrayIndexOutOfBoundsException.
        if (param.getFileNameScheme() < 0
                || param.getFileNameScheme() >= ExportProjectNamingScheme.values().length) {
            throw new ActionServiceException(
                    "Bad fileNameScheme: " + param.getFileNameScheme(),
                    false);
        }
    }

    /**
     * Returns false; checkParameter itself rejects an empty or unknown project id.
     */
    @Override
    protected boolean isEnableMlProjectCheck() {
        return false;
    }

    /**
     * Either prompts or exports. Without the overwrite flag, an existing target file opens the
     * confirmation dialog and ends this call with no export. With the flag, or when no file
     * exists, the config is built, the export runs, and the monitor is finished before the export
     * dialog closes.
     */
    protected void longProcess(ProgressActionData data)
            throws ActionServiceException {
        notifyStart(data);
        ProcessMonitor monitor = createDefaultProcessMonitor(data);
        ProjExportProjectActionParameter parameter = (ProjExportProjectActionParameter) data.getActionParam();
        if (!parameter.isOverwriteFile() && exportFileLocationExists(parameter)) {
            openOverwriteFileDialog(data);
        } else {
            ExportProjectServiceConfig config = createConfig(parameter, monitor);
            try {
                getExportProjectService().export(config);
            } catch (ExportProjectServiceException e) {
                // Service failures are rethrown as ActionServiceException, which skips
                // monitor.finished and the dialog close.
                throw new ActionServiceException(e);
            }
            monitor.finished();
            removeExportDialog(parameter);
        }
    }

    /**
     * Clears the field only when the given service equals the current one, so removing an older
     * instance leaves a newer one in place. The argument must be non-null.
     */
    protected void removeExportProjectService(
            ExportProjectService service) {
        if (service.equals(getExportProjectService())) {
            setExportProjectService(null);
        }
    }

    /**
     * Same rule as removeExportProjectService, applied to the validator.
     */
    protected void removeProjectResourceValidator(
            ProjectResourceValidator service) {
        if (service.equals(getProjectResourceValidator())) {
            setProjectResourceValidator(null);
        }
    }
}
