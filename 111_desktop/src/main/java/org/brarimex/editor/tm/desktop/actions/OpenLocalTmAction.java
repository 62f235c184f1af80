/*
 * Adds one or more existing local TMs to the ML project named in the parameter. longProcess takes
 * the given paths; when none is non-empty, it asks for a directory through the native dialog and
 * remembers that directory's parent. For each path it reads the TM header for locales and name,
 * opens a descriptor and checks its locales against the project. It then validates the TM and adds
 * it to the matching BL project and to the QtTm list. Per-path service errors are collected so the
 * other paths still run, and only the first is shown at the end.
 */
package org.brarimex.editor.tm.desktop.actions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.actions.AbstractTmOpenAction;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmPathPreparator;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.validation.TmValidator;
import org.brarimex.editor.tm.validation.TmValidatorException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.QtTmElement;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.model.SolrServerHeader;
import org.brarimex.tm3.solr.CoresRepositoryManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens local TMs from the given paths, or from a directory chosen in a file
 * dialog when no path is given, and adds them to the project
 */
public class OpenLocalTmAction extends AbstractTmOpenAction {

    private static final Logger LOG = LoggerFactory
            .getLogger(OpenLocalTmAction.class);
    /**
     * Used both as the directory dialog's title and as the progress message.
     */
    private static final String OPENING_TM_VIEWABLE = Messages
            .getString("OpenLocalTmAction.1"); //$NON-NLS-1$

    /**
     * Both service references are bound and unbound through the add and remove methods below, and
     * are accessed only through the synchronized getters and setters.
     */
    private AppResourcesService _appResourcesService;
    private NativeFileDialogService _nativeFileDialogService = null;

    private final TmValidator _tmValidator;

    public OpenLocalTmAction() {
        this(null);
    }

    protected OpenLocalTmAction(final TmValidator tmValidator) {
        _tmValidator = tmValidator == null ? new TmValidator() : tmValidator;
    }

    @Override
    public Class<?> getParameterClass() {
        return OpenLocalTmActionParameter.class;
    }

    /**
     * Copies the descriptor through replicateDescriptor and adds the copy to the application-wide
     * QtTm item. When addTmConnectionDescriptor returns null, nothing is stored and the QtTm
     * element is not told about the TM.
     */
    private void addTmToQtTm(final TmConnectionDescriptor tm) {
        final QtTmConfigurationItem qtTmItem = getProjectManagerService()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtTmConfigurationItem.class);
        final TmConnectionDescriptor qtTm = getTmService()
                .replicateDescriptor(tm);
        if (qtTmItem.addTmConnectionDescriptor(qtTm) != null) {
            getProjectManagerService()
                    .getCurrentApplicationConfigurationItemHolder()
                    .updateProjectConfigurationItem(qtTmItem);
            final QtTmElement qtTmElement = getWuiElementHolder()
                    .getElement(QtTmElement.class);
            qtTmElement.setAddedTms(Arrays.asList(qtTm));
            createState(qtTmElement);
        }
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private synchronized NativeFileDialogService getNativeFileDialogService() {
        return _nativeFileDialogService;
    }

    /**
     * Reaches the project manager through the global context holder rather than through
     * getProjectManagerService.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        final UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        return currentApplicationItemHolder
                .getProjectConfigurationItem(
                        ProjectPathsConfigurationItem.class);
    }

    /**
     * Opens a directory chooser at the last stored TM directory, or at the app's memories
     * directory when none is stored. If the memories directory cannot be obtained, the error is
     * logged and the dialog opens with the empty location. A non-empty first result is returned
     * and its parent is saved. Anything else, such as a cancelled dialog, throws
     * ProcessCancelledException.
     */
    private String getTmPathNameUsingDialog() throws ActionServiceException {
        NativeFileDialogConfig config = new NativeFileDialogConfig();

        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
        config.setTitle(OPENING_TM_VIEWABLE);
        String location = getProjectPathsConfigurationItem().getTmDirPath();
        if (StringUtils.isEmpty(location)) {
            try {
                location = getAppResourcesService().getMemoriesDir()
                        .getAbsolutePath();
            } catch (IOException e) {
                LOG.error(e.getMessage());
            }
        }
        ConfigUtils.setInitialDir(config, location);
        String[] result = getNativeFileDialogService().open(config);
        String path = null;
        if ((result != null) && (result.length > 0)
                && StringUtils.isNotEmpty(result[0])) {
            path = result[0];
            storeSelectedPath(path);
        } else {
            throw new ProcessCancelledException();
        }
        return path;
    }

    /**
     * Returns true when any element is non-empty; a null array, or one holding only empty entries,
     * gives false. Example: {"", "tmA"} gives true, while {""} gives false and sends longProcess
     * to the dialog. Every element is visited even after a match.
     */
    private boolean isThereAtLeastOneNonEmptyPath(final String[] tmPaths) {
        boolean atLeastOne = false;
        if (tmPaths != null) {
            for (final String path : tmPaths) {
                if (StringUtils.isNotEmpty(path)) {
                    atLeastOne = true;
                }
            }
        }
        return atLeastOne;
    }

    private synchronized void setAppResourcesService(
            AppResourcesService appResourcesService) {
        this._appResourcesService = appResourcesService;
    }

    private synchronized void setNativeFileDialogService(
            NativeFileDialogService nativeFileDialogService) {

        this._nativeFileDialogService = nativeFileDialogService;
    }

    /**
     * Stores the parent of the chosen TM directory so the next dialog starts beside it. Example:
     * choosing /work/tms/legal stores /work/tms.
     */
    private void storeSelectedPath(String path) {
        final UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        final ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(
                        ProjectPathsConfigurationItem.class);
        final String tmParentDirPath = new File(path).getParent();
        projectPathsConfigurationItem.setTmDirPath(tmParentDirPath);
        currentApplicationItemHolder
                .updateProjectConfigurationItem(projectPathsConfigurationItem);
    }

    /**
     * Binds the resources service that supplies the default dialog directory.
     */
    protected void addAppResourcesService(
            AppResourcesService appResourcesService) {
        setAppResourcesService(appResourcesService);
    }

    protected void addNativeFileDialogService(
            NativeFileDialogService nativeFileDialogService) {
        setNativeFileDialogService(nativeFileDialogService);
    }

    /**
     * Outside the desktop context at least one non-empty path must be given. On desktop an empty
     * or null list passes, and longProcess falls back to the dialog.
     */
    @Override
    protected void checkParameter(final Object parameter)
            throws ActionServiceException {
        final OpenLocalTmActionParameter param = (OpenLocalTmActionParameter) parameter;

        if (!ContextHolder.getContext().isDesktop()) {
            if (!isThereAtLeastOneNonEmptyPath(param.getTmPath())) {
                throw new ActionServiceException(Messages
                        .getString("OpenLocalTmAction.0"), //$NON-NLS-1$
                        true);
            }
        }
    }

    @Override
    protected void longProcess(final ProgressActionData data)
            throws ActionServiceException {
        OpenLocalTmActionParameter param = (OpenLocalTmActionParameter) data
                .getActionParam();
        final String[] tmPaths = param.getTmPath();

        List<String> allTmPaths = new ArrayList<String>();

        List<TmServiceException> exceptionsList = new ArrayList<TmServiceException>();

        // Given paths are used as they are, empty entries included; the loop skips the empty ones.
        // The dialog is shown only when no path is usable, and cancelling it ends the action
        // before notifyStart.
        if (isThereAtLeastOneNonEmptyPath(tmPaths)) {
            allTmPaths = Arrays.asList(tmPaths);
        } else {
            final String dialogPath = getTmPathNameUsingDialog();
            allTmPaths.add(dialogPath);
        }

        notifyStart(data);

        final ProcessMonitor monitor = createDefaultProcessMonitor(data);
        monitor.message(OPENING_TM_VIEWABLE);
        // One progress unit per list entry; each processed path completes one unit in the finally
        // block, whether it succeeded or failed.
        monitor.setRemainingUnits(allTmPaths.size());

        boolean tmAdded = false;
        // Both helpers are created once and reused for every path.
        final LocalTmPathPreparator pathPreparator = new LocalTmPathPreparator();
        final ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();
        for (String tmPath : allTmPaths) {
            if (StringUtils.isNotEmpty(tmPath)) {
                try {
                    // The path is checked and prepared before anything else. If this throws a
                    // TmServiceException, the path is recorded as failed and the loop moves on.
                    tmPath = pathPreparator.checkAndPrepareExistingLocalTmPath(
                            tmPath);
                    final ProjectManagerService projectManagerService = getProjectManagerService();
                    // The ML project is checked and fetched again for each path.
                    checkMlProject(param, projectManagerService);
                    final String mlProjectId = param.getMlProjectId();
                    final MlProject mlProject = projectManagerService
                            .getMlProject(mlProjectId);

                    Locale targetLocale = null;
                    Locale sourceLocale = null;
                    String symbolicName = null;
                    final CoresRepositoryManager manager = new CoresRepositoryManager();
                    // A header that cannot be read is recorded as an error but does not stop this
                    // path; the descriptor is then built with null locales and a null name.
                    try {
                        SolrServerHeader header = manager
                                .loadSolrHeader(tmPath);
                        targetLocale = header.getTarget();
                        sourceLocale = header.getSource();
                        symbolicName = header.getConnectionName();
                    } catch (TmException e) {
                        exceptionsList
                                .add(new TmServiceException(e.getMessage()));
                    }

                    // New TMs start writable, selected and not primary; the primary and selected
                    // values may be changed further down.
                    boolean readOnly = false;
                    boolean selected = true;
                    boolean primary = false;

                    LocalTmConnectionDescriptor localDescriptor = getTmService()
                            .createLocalTmDescriptor(tmPath, symbolicName,
                                    sourceLocale, targetLocale, readOnly,
                                    selected, primary);

                    TmOptionsConfigurationItem tmOptionsItem = mlProject
                            .getProjectConfigurationItem(
                                    TmOptionsConfigurationItem.class);

                    // Opened with the reconnect flag set, before the locale checks, so those
                    // checks use the locales the opened descriptor reports.
                    final TmConnectionDescriptor descriptor = getTmService()
                            .openDescriptor(localDescriptor, true, monitor,
                                    tmOptionsItem);

                    // After these checks the TM's target locale is mapped onto one of the
                    // project's target locales, which picks the BL project that receives the TM.
                    checkSourceLocales(mlProject.getSourceLocale(),
                            descriptor.getSourceLocale());
                    final Locale tmTargetLocale = descriptor.getTargetLocale();
                    List<Locale> mlProjectTargetLocales = mlProject
                            .getTargetLocales();
                    checkTargetLocales(mlProjectTargetLocales, tmTargetLocale);

                    Locale suggestedProjectLocale = projectLocalesChecker
                            .findMatchingLocaleInSupportedLocales(
                                    mlProjectTargetLocales, tmTargetLocale);

                    final BlProject currentBlProject = mlProject
                            .getBlProject(suggestedProjectLocale);
                    final TmProjectConfigurationItem tmConfigurationItem = currentBlProject
                            .getProjectConfigurationItem(
                                    TmProjectConfigurationItem.class);
                    // Validates the TM against the BL project's existing TMs by URL, descriptive
                    // location and symbolic name. A failure is rethrown as ActionServiceException
                    // with the true flag.
                    try {
                        _tmValidator.checkAddingTm(tmConfigurationItem,
                                descriptor.getUrl(),
                                descriptor.getDescriptiveLocation(),
                                descriptor.getSymbolicName());
                    } catch (TmValidatorException e) {
                        throw new ActionServiceException(e.getMessage(), e,
                                true);
                    }
                    // Primary is settled before the restriction check and the add.
                    setPrimaryIfTmIsFirstAdded(tmConfigurationItem, descriptor);
                    final ObjectHolder<String> errorMessage = new ObjectHolder<>();
                    // A restriction refusal does not reject the TM: it is added deselected and the
                    // error message is dropped. ModifyLocalTmAction instead shows the message and
                    // saves nothing.
                    if (!getTmRestrictionsService().canSelectTm(descriptor,
                            tmConfigurationItem,
                            getTmService().getLocalTmSizeCalculator(),
                            errorMessage, monitor, tmOptionsItem)) {
                        descriptor.setSelected(false);
                    }
                    // The descriptor is added to the BL project's item, which is then stored, and
                    // a copy goes to the QtTm list; tmAdded marks that a refresh is needed.
                    getTmService().addTm(tmConfigurationItem, descriptor, tmOptionsItem);
                    currentBlProject.updateProjectConfigurationItem(
                            tmConfigurationItem);
                    addTmToQtTm(descriptor);
                    tmAdded = true;
                } catch (TmServiceException ex) {
                    exceptionsList.add(ex);
                } finally {
                    monitor.doneUnits(1);
                }
            }
        }
        monitor.finished();
        // Only the first collected error is shown, even when several paths failed. Example: with
        // three paths where the second and third fail, only the second path's message appears, and
        // the first path's TM still triggers the refresh below.
        if (!exceptionsList.isEmpty()) {
            TmServiceException tmServiceException = exceptionsList.get(0);
            displaySimpleMessage(data,
                    WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                    tmServiceException.getLocalizedMessage());
        }
        // The grid and editor refresh only when at least one TM was added.
        if (tmAdded) {
            final ProjectGrid projectGrid = getWuiElementHolder()
                    .getElement(ProjectGrid.class);
            projectGrid.setProjectTmRefreshNeeded(true);
            createState(projectGrid);
            refreshEditor();
        }
    }

    /**
     * Clears the reference only when it equals the instance being unbound.
     */
    protected void removeAppResourcesService(
            AppResourcesService appResourcesService) {
        if (getAppResourcesService().equals(appResourcesService)) {
            setAppResourcesService(null);
        }
    }

    /**
     * Clears the dialog service only when one is set and it equals the instance being unbound.
     */
    protected void removeNativeFileDialogService(
            NativeFileDialogService nativeFileDialogService) {
        if (getNativeFileDialogService() != null) {
            if (getNativeFileDialogService().equals(nativeFileDialogService)) {
                setNativeFileDialogService(null);
            }
        }
    }
}
