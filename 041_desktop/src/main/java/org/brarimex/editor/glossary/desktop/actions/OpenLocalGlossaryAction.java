/*
 * Opens one or more local glossary directories and adds each to a bilingual project's glossary
 * configuration and to the quick-tools glossary list. longProcess takes the paths from the action
 * parameter. When none of them is non-empty, it asks for a directory through a native dialog whose
 * starting folder comes from application preferences. Each path is prepared, its header is read
 * for a name and locales, and it is opened through the glossary service, passed to
 * checkLocalesMatch and added. A GlossaryServiceException is collected per path so later paths
 * still load. The two service fields are set and cleared through the add/remove methods and read
 * through synchronized accessors.
 */
package org.brarimex.editor.glossary.desktop.actions;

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
import org.brarimex.editor.glossary.actions.AbstractGlossaryAction;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.LocalGlossaryPathPreparator;
import org.brarimex.editor.glossary.validation.GlossaryValidator;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.QtGlossaryElement;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.model.SolrServerHeader;
import org.brarimex.tm3.solr.CoresRepositoryManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenLocalGlossaryAction extends AbstractGlossaryAction {

    private static final Logger LOG = LoggerFactory.getLogger(OpenLocalGlossaryAction.class);

    /**
     * Supplies the default glossaries directory when no glossary folder is saved in preferences.
     */
    private AppResourcesService _appResourcesService;

    /**
     * Shows the directory chooser used when the parameter has no usable path; it is null again
     * after a matching removeNativeFileDialogService.
     */
    private NativeFileDialogService _nativeFileDialogService;

    @Override
    public Class<?> getParameterClass() {
        return OpenLocalGlossaryActionParameter.class;
    }

    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addNativeFileDialogService(NativeFileDialogService service) {
        setNativeFileDialogService(service);
    }

    /**
     * Outside the desktop context the parameter must carry at least one non-empty path. On the
     * desktop a null or all-empty array passes, and longProcess then asks for a directory through
     * the dialog.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
        OpenLocalGlossaryActionParameter param = (OpenLocalGlossaryActionParameter) parameter;

        if (!ContextHolder.getContext().isDesktop() && !isThereAtLeastOneNonEmptyPath(param.getGlossaryPath())) {
            throw new ActionServiceException(Messages.getString("OpenLocalGlossaryAction.0"), true);
        }
    }

    protected void longProcess(final ProgressActionData data) throws ActionServiceException {
        final OpenLocalGlossaryActionParameter param = (OpenLocalGlossaryActionParameter) data.getActionParam();
        final String[] glossaryPaths = param.getGlossaryPath();

        final List<GlossaryServiceException> glossaryExceptionCollector = new ArrayList<>();
        List<String> allGlossaryPaths = new ArrayList<>();
        // The given array is used as it is, empty entries included, and the loop skips those
        // entries; for example {"", "/g1"} sets two remaining units and opens one glossary.
        if (isThereAtLeastOneNonEmptyPath(glossaryPaths)) {
            allGlossaryPaths = Arrays.asList(glossaryPaths);
        } else {
            // If the dialog is cancelled, ProcessCancelledException leaves longProcess here,
            // before notifyStart and before any glossary is touched.
            String dialogPath = getGlossaryPathUsingDialog();
            allGlossaryPaths.add(dialogPath);
        }

        ProcessMonitor monitor = createDefaultProcessMonitor(data);

        notifyStart(data);
        // One unit per list entry, counted before empty entries are filtered out.
        monitor.setRemainingUnits(allGlossaryPaths.size());

        LocalGlossaryPathPreparator localGlossaryPathPreparator = new LocalGlossaryPathPreparator();
        ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

        for (String glossaryPath : allGlossaryPaths) {
            if (StringUtils.isNotEmpty(glossaryPath)) {
                // This runs outside the per-path try below, so only failures raised inside that
                // try are collected while the loop continues.
                glossaryPath = localGlossaryPathPreparator.checkAndPrepareExistingLocalGlossaryPath(glossaryPath);
            } else {
                continue;
            }

            try {
                checkMlProject(param);

                MlProject mlProject = provideProjectManager().getMlProject(param.getMlProjectId());

                // New local glossaries start writable and selected; the restriction check further
                // down may unselect them.
                boolean readonly = false;
                boolean selected = true;
                String symbolicName = null;
                Locale sourceLocale = null;
                Locale targetLocale = null;

                // A header that cannot be read is only logged. The name and locales then stay null
                // and the descriptor is still created and opened with them.
                try {
                    CoresRepositoryManager manager = new CoresRepositoryManager();
                    SolrServerHeader header = manager.loadSolrHeader(glossaryPath);
                    symbolicName = header.getConnectionName();
                    sourceLocale = header.getSource();
                    targetLocale = header.getTarget();
                } catch (TmException e) {
                    LOG.error(e.getMessage(), e);
                }

                LocalGlossaryConnectionDescriptor localDescriptor = getGlossaryService().createLocalGlossaryDescriptor(
                        glossaryPath, symbolicName, sourceLocale, targetLocale, readonly, selected);

                GlossaryConnectionDescriptor descriptor = getGlossaryService().openDescriptor(localDescriptor,
                        true, monitor);

                // Locales are taken from the opened descriptor, not from the header values read
                // above.
                Locale tmTargetLocale = descriptor.getTargetLocale();
                Locale mlSourceLocale = mlProject.getSourceLocale();
                List<Locale> mlTargetLocales = mlProject.getTargetLocales();
                Locale glossarySourceLocale = descriptor.getSourceLocale();

                checkLocalesMatch(mlSourceLocale, mlTargetLocales, glossarySourceLocale, tmTargetLocale);

                // The glossary's target locale selects which target-language bilingual project of
                // the multilingual project gets the glossary. Both the restriction check and the
                // add work on that project's glossary configuration item.
                final Locale suggestedProjectLocale = projectLocalesChecker
                        .findMatchingLocaleInSupportedLocales(mlProject.getTargetLocales(), tmTargetLocale);
                final BlProject currentBlProject = mlProject.getBlProject(suggestedProjectLocale);
                final GlossaryProjectConfigurationItem glossaryConfigurationItem = currentBlProject
                        .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

                // The holder is filled by the restriction check but is not read here. A refusal
                // only unselects the glossary, which is still added.
                ObjectHolder<String> glossaryRestrictionErrorMessage = new ObjectHolder<String>();
                if (!getGlossaryRestrictionsService().canSelectGlossary(descriptor, glossaryConfigurationItem,
                        glossaryRestrictionErrorMessage)) {
                    descriptor.setSelected(false);
                }

                // The project add comes first, so an exception from it skips the quick-tools add
                // for this path.
                addGlossary(descriptor, currentBlProject, glossaryConfigurationItem);
                addGlossaryToQtGlossary(descriptor);
            } catch (GlossaryServiceException e) {
                LOG.error(e.getMessage(), e);

                glossaryExceptionCollector.add(e);
            }

            monitor.doneUnits(1);
        }

        monitor.finished();

        // Only the first collected error is shown. If any path failed, wuiProcessing is skipped,
        // even when other glossaries were added.
        if (!glossaryExceptionCollector.isEmpty()) {
            GlossaryServiceException e = glossaryExceptionCollector.get(0);

            displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, e.getLocalizedMessage());
        } else {
            wuiProcessing();
        }
    }

    /**
     * Clears the field only when the given service is the one currently held, so removing a
     * different instance leaves it in place.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (getAppResourcesService().equals(service)) {
            setAppResourcesService(null);
        }
    }

    /**
     * Same rule as for the resources service, and a null field is tolerated before the comparison.
     */
    protected void removeNativeFileDialogService(NativeFileDialogService service) {
        if ((getNativeFileDialogService() != null) && getNativeFileDialogService().equals(service)) {
            setNativeFileDialogService(null);
        }
    }

    /**
     * The validator sees the configuration item before the glossary is added to it. Writing the
     * item back to the bilingual project afterwards makes the project hold the updated item.
     */
    private void addGlossary(GlossaryConnectionDescriptor descriptor, BlProject currentBlProject,
            GlossaryProjectConfigurationItem glossaryConfigurationItem) {
        GlossaryValidator glossaryValidator = new GlossaryValidator();
        glossaryValidator.checkAddingGlossary(glossaryConfigurationItem, descriptor.getUrl(), descriptor
                .getDescriptiveLocation(), descriptor.getSymbolicName());

        getGlossaryService().addGlossary(glossaryConfigurationItem, descriptor);

        currentBlProject.updateProjectConfigurationItem(glossaryConfigurationItem);
    }

    /**
     * Stores a replicated descriptor in the application-wide quick-tools configuration item. The
     * UI element is updated only when addGlossaryConnectionDescriptor returns non-null.
     */
    private void addGlossaryToQtGlossary(GlossaryConnectionDescriptor descriptor) {
        final QtGlossaryConfigurationItem qtGlossaryItem = ContextHolder.getContext()
                .getProjectManager().getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtGlossaryConfigurationItem.class);

        final GlossaryConnectionDescriptor qtGlossary = getGlossaryService().replicateDescriptor(descriptor);

        if (qtGlossaryItem.addGlossaryConnectionDescriptor(qtGlossary) != null) {
            // The replica takes its validity from the opened descriptor.
            qtGlossary.setValid(descriptor.isValid());

            final QtGlossaryElement qtGlossaryElement = getWuiElementHolder().getElement(QtGlossaryElement.class);
            qtGlossaryElement.setAddedGlossaries(Arrays.asList(new GlossaryConnectionDescriptor[] { qtGlossary }));
            createState(qtGlossaryElement);
        }
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    /**
     * The dialog starts in the glossary folder saved in application preferences, or in the
     * application's glossaries directory when none is saved. If that lookup throws IOException,
     * only the message is logged and the location stays empty. After a choice, the chosen
     * directory's parent is saved as the new glossary folder; for example, choosing
     * /data/gloss/medical stores /data/gloss.
     */
    private String getGlossaryPathUsingDialog() throws ActionServiceException {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
        config.setTitle(Messages.getString("OpenLocalGlossaryAction.1"));

        UpdatableConfigurationItemHolder currentApplicationItemHolder = provideProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);

        String location = projectPathsConfigurationItem.getGlossaryPath();
        if (StringUtils.isEmpty(location)) {
            try {
                location = getAppResourcesService().getGlossariesDir().getAbsolutePath();
            } catch (IOException e) {
                LOG.error(e.getMessage());
            }
        }
        ConfigUtils.setInitialDir(config, location);

        String[] result = getNativeFileDialogService().open(config);
        String path = null;
        // Only the first returned entry is used. A null result, an empty array or an empty first
        // entry all count as cancellation.
        if (result != null && (result.length > 0) && StringUtils.isNotEmpty(result[0])) {
            path = result[0];
        } else {
            throw new ProcessCancelledException();
        }

        String glossaryParentDirPath = new File(path).getParent();
        projectPathsConfigurationItem.setGlossaryPath(glossaryParentDirPath);

        currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);

        return path;
    }

    private synchronized NativeFileDialogService getNativeFileDialogService() {
        return _nativeFileDialogService;
    }

    /**
     * True when the array is non-null and any entry is non-empty; for example {"", "a"} gives
     * true, and null or {} gives false. The loop keeps scanning after the first hit.
     */
    private boolean isThereAtLeastOneNonEmptyPath(String[] glossPaths) {
        boolean atLeastOne = false;
        if (glossPaths != null) {
            for (String path : glossPaths) {
                if (StringUtils.isNotEmpty(path)) {
                    atLeastOne = true;
                }
            }
        }
        return atLeastOne;
    }

    /**
     * The setters and getters share the instance lock, so a service changed on another thread is
     * visible to the thread running the action.
     */
    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
        _nativeFileDialogService = nativeFileDialogService;
    }

    /**
     * Marks the project grid for a glossary refresh, records its state through createState, then
     * refreshes the editor.
     */
    private void wuiProcessing() {
        ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectGlossaryRefreshNeeded(true);

        createState(projectGrid);

        refreshEditor();
    }

}
