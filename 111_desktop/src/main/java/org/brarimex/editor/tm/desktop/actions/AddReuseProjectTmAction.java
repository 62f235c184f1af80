/*
 * Reuses the translation memories of another multilingual project in the project that is currently
 * open. longProcess resolves the chosen project and requires its source locale to match the open
 * one. It keeps the chosen project's bilingual projects whose targets match the requested locales,
 * and it rejects the request when no chosen TM is missing. addTmsToProject then walks each kept
 * project's descriptors and finds the open project's bilingual projects with a matching target. It
 * hands each pair to addExistingDescriptorsToProject, which replicates the descriptor, applies
 * restrictions and registers it in the project and quick-tools configuration. The first error
 * stops the walk and is shown to the user, and the dialog is closed either way.
 */
package org.brarimex.editor.tm.desktop.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectChecker;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.actions.AbstractTmAction;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmServiceResult;
import org.brarimex.editor.webserver.services.ActionService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.QtTmElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddReuseProjectTmAction extends AbstractTmAction implements ActionService {

    /**
     * Label passed to monitor.started when the add phase begins in longProcess.
     */
    private static final String ADDING_TMS_VIEWABLE = Messages.getString("AddReuseProjectTmAction.0"); //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(AddReuseProjectTmAction.class);

    protected static final String ALREADY_ADDED_TM_IDS_PARAMETER_NULL = "Parameter alreadyAddedTmIds is null."; //$NON-NLS-1$

    protected static final String DILAOG_ID_PARAMETER_NULL = "Parameter dialogId is null."; //$NON-NLS-1$

    protected static final String ML_PROJECT_ID_PARAMETER_NULL = "Parameter mlProjectId is null."; //$NON-NLS-1$

    /**
     * Formatted with the requested id by provideMlProject when the project manager has no such
     * project.
     */
    protected static final String ML_PROJECT_IS_NULL = "There is no mlProject with a specified mlProjectId (%s)"; //$NON-NLS-1$

    protected static final String NO_PROJECT_TM = "Project doesn't have TMs."; //$NON-NLS-1$

    protected static final String NON_MATCHING_SOURCE_LOCALE = "tmSourceLocale doesn't match with projectSourceLocale."; //$NON-NLS-1$

    protected static final String NON_MATCHING_TARGET_LOCALES = "tmTargetLocale doesn't match with projectTargetLocale."; //$NON-NLS-1$

    /**
     * Formatted by checkParameter with the first locale string that Locale.checkLocale refuses.
     */
    protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid."; //$NON-NLS-1$

    protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty."; //$NON-NLS-1$

    /**
     * Thrown by checkChoosenTms when no chosen TM is missing from the open project.
     */
    protected static final String TMS_ALREADY_ADDED_VIEWABLE = Messages.getString("AddReuseProjectTmAction.1"); //$NON-NLS-1$

    /**
     * Formatted with the replica's descriptive location when addTm reports an error.
     */
    protected static final String TM_NOT_ADDED = "TM %s could not be added to the project."; //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return AddReuseProjectTmParameter.class;
    }

    /**
     * Adds one TM to one bilingual project. The URL is checked first, so a TM already there is
     * skipped and an empty string comes back. A symbolic name clash gets a generated suffix
     * instead of a rejection. An empty result means success or a skip; non-empty text is the
     * restriction or add error to show the user.
     */
    private String addExistingDescriptorsToProject(TmConnectionDescriptor descriptor, BlProject blProjectByTargetLocale,
            ProcessMonitor monitor) {
        String errorMessage = StringUtils.EMPTY_STRING;
        // The TM list comes from the bilingual project, but the options item comes from its parent
        // multilingual project; both are passed to the restriction check and to addTm.
        TmProjectConfigurationItem tmProjectItem = blProjectByTargetLocale
                .getProjectConfigurationItem(TmProjectConfigurationItem.class);
        TmOptionsConfigurationItem tmOptionsItem = blProjectByTargetLocale.getMlProject()
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
        // A descriptor whose URL is already registered skips every step below and leaves
        // errorMessage empty, so addTmsToProject treats it like a successful add and moves on.
        if (!tmProjectItem.containsTmWithUrl(descriptor.getUrl(), StringUtils.EMPTY_STRING)) {
            TmConnectionDescriptor replicatedDescriptor = getTmService().replicateDescriptor(descriptor);
            // A null replica is skipped as well, again returning an empty message.
            if (replicatedDescriptor != null) {
                if (tmProjectItem.containsTmWithSimbolicName(replicatedDescriptor.getSymbolicName(),
                        StringUtils.EMPTY_STRING)) {
                    String tmName = generateUniqueTmName(tmProjectItem, replicatedDescriptor.getSymbolicName());
                    replicatedDescriptor.setSymbolicName(tmName);
                }
                // Restrictions are judged before addTm, so a TM that the restrictions refuse is
                // never added and its message goes straight back to the caller.
                errorMessage = updateTmData(descriptor, replicatedDescriptor, tmProjectItem, tmOptionsItem, monitor);
                if (StringUtils.isEmpty(errorMessage)) {
                    // A failed addTm is sent back as an error, and the configuration and
                    // quick-tools updates are skipped.
                    TmServiceResult<Void> result = getTmService().addTm(tmProjectItem, replicatedDescriptor,
                            tmOptionsItem);
                    if (result.isErrorOccurred()) {
                        errorMessage = String.format(TM_NOT_ADDED, replicatedDescriptor.getDescriptiveLocation());
                    } else {
                        LOG.info("Reused tm location: {}", replicatedDescriptor.getDescriptiveLocation());
                        // The bilingual project's configuration item is written back only after a
                        // successful add, and the quick-tools entry is updated after it.
                        blProjectByTargetLocale.updateProjectConfigurationItem(tmProjectItem);
                        updateQtTm(replicatedDescriptor);
                    }
                }
            }
        }
        return errorMessage;
    }

    /**
     * Returns the message from the last addExistingDescriptorsToProject call. This is empty when
     * every pair was added or skipped; otherwise it is the first error, after which all three
     * loops stop. Progress is nested: the monitor yields one sub-monitor per supported project,
     * each of those one per descriptor, and each of those one per matching bilingual project,
     * taken in iteration order.
     */
    private String addTmsToProject(MlProject mlProject, List<BlProject> supportedBlProjects, ProcessMonitor monitor,
            ProjectLocalesChecker projectLocalesChecker) {
        // 1. Iterate all provided supported blProjects.
        String errorMessage = StringUtils.EMPTY_STRING;
        // Set on the first error. A break leaves only the innermost loop, so each outer loop tests
        // this flag and breaks in turn.
        boolean terminateAddingTms = false;
        Iterator<ProcessMonitor> supportedBlProjectsMonitors = monitor
                .createLinearSubMonitorsIterator(supportedBlProjects.size());
        for (BlProject supportedBlProject : supportedBlProjects) {
            ProcessMonitor supportedBlProjectsMonitor = supportedBlProjectsMonitors.next();
            // 2. Find all connection descriptors for each blProject.
            TmProjectConfigurationItem tmItem = supportedBlProject
                    .getProjectConfigurationItem(TmProjectConfigurationItem.class);
            Collection<TmConnectionDescriptor> connectionDescriptors = tmItem.getTmConnectionDescriptors();
            Iterator<ProcessMonitor> tmConnectionDescriptorMonitors = supportedBlProjectsMonitor
                    .createLinearSubMonitorsIterator(connectionDescriptors.size());
            for (TmConnectionDescriptor descriptor : connectionDescriptors) {
                ProcessMonitor tmConnectionDescriptorMonitor = tmConnectionDescriptorMonitors.next();
                // 3. Find all matching blProjects for each connection descriptor.
                List<BlProject> matchingBlProjects = getMatchingBlProjects(mlProject, descriptor.getTargetLocale(),
                        projectLocalesChecker);
                Iterator<ProcessMonitor> matchingBlProjectsMonitors = tmConnectionDescriptorMonitor
                        .createLinearSubMonitorsIterator(matchingBlProjects.size());
                for (BlProject matchingBlProject : matchingBlProjects) {
                    ProcessMonitor matchingBlProjectsMonitor = matchingBlProjectsMonitors.next();
                    // 4. Add descriptor to current opened mlProject.
                    errorMessage = addExistingDescriptorsToProject(descriptor, matchingBlProject,
                            matchingBlProjectsMonitor);
                    // Each innermost sub-monitor is finished before the error test, so it is
                    // closed even on the pair that stops the walk.
                    matchingBlProjectsMonitor.finished();
                    if (StringUtils.isNotEmpty(errorMessage)) {
                        terminateAddingTms = true;
                        break;
                    }
                }
                if (terminateAddingTms) {
                    break;
                }
            }
            if (terminateAddingTms) {
                break;
            }
        }
        return errorMessage;
    }

    /**
     * Throws TMS_ALREADY_ADDED_VIEWABLE unless at least one descriptor is absent, by URL, from the
     * open bilingual project chosen for its target locale. Descriptors whose target finds no
     * bilingual project in the open project never count as absent. So if the supported projects
     * hold two descriptors whose targets the open project lacks, or hold no descriptors at all,
     * the request is rejected as already added. Here one project is picked per target, while
     * addTmsToProject may use several.
     */
    private void checkChoosenTms(MlProject openedMlProject, List<BlProject> supportedBlProjects,
            ProjectLocalesChecker projectLocalesChecker) {
        boolean allTmsAlreadyAdded = true;
        for (BlProject blProject : supportedBlProjects) {
            TmProjectConfigurationItem tmItem = blProject
                    .getProjectConfigurationItem(TmProjectConfigurationItem.class);
            Collection<TmConnectionDescriptor> connectionDescriptors = tmItem.getTmConnectionDescriptors();
            for (TmConnectionDescriptor descriptor : connectionDescriptors) {
                Locale matchedTargetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(
                        openedMlProject.getTargetLocales(), descriptor.getTargetLocale());
                BlProject blProjectByTargetLocale = openedMlProject.getBlProject(matchedTargetLocale);
                if (blProjectByTargetLocale != null) {
                    TmProjectConfigurationItem tmProjectItem = blProjectByTargetLocale
                            .getProjectConfigurationItem(TmProjectConfigurationItem.class);
                    if (!tmProjectItem.containsTmWithUrl(descriptor.getUrl(), StringUtils.EMPTY_STRING)) {
                        allTmsAlreadyAdded = false;
                        // This leaves only the descriptor loop; the outer loop keeps running, but
                        // nothing sets the flag back to true.
                        break;
                    }
                }
            }
        }
        if (allTmsAlreadyAdded) {
            throw new ActionServiceException(TMS_ALREADY_ADDED_VIEWABLE, true);
        }
    }

    /**
     * Appends successive ids from a UniqueIdGenerator to the base name and stops at the first
     * candidate that the project item reports as not in use as a symbolic name.
     */
    private String generateUniqueTmName(TmProjectConfigurationItem tmProjectItem, String tmName) {
        String uniqueName;
        UniqueIdGenerator uniqueIdGenerator = new UniqueIdGenerator();
        do {
            uniqueName = tmName + uniqueIdGenerator.getNextId();
        } while (tmProjectItem.containsTmWithSimbolicName(uniqueName, StringUtils.EMPTY_STRING));
        return uniqueName;
    }

    /**
     * Collects every bilingual project of the given multilingual project whose target language
     * passes singlePairLocalesMatchCheck against the descriptor's target, in getBlProjects order.
     */
    private List<BlProject> getMatchingBlProjects(MlProject mlProject, Locale targetLocale,
            ProjectLocalesChecker projectLocalesChecker) {
        List<BlProject> matchingBlProjects = new ArrayList<>();
        for (BlProject blProject : mlProject.getBlProjects()) {
            if (projectLocalesChecker.singlePairLocalesMatchCheck(blProject.getTargetLanguage(), targetLocale)) {
                matchingBlProjects.add(blProject);
            }
        }
        return matchingBlProjects;
    }

    private MlProject getOpenedMlProject() {
        ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
        return projectManager.getOpenedMlProject();
    }

    /**
     * Throws ML_PROJECT_IS_NULL when the project manager knows no project with this id, so later
     * steps never see a null chosen project.
     */
    private MlProject provideMlProject(String projectId) {
        ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
        MlProject mlProject = projectManager.getMlProject(projectId);
        if (mlProject == null) {
            throw new ActionServiceException(String.format(ML_PROJECT_IS_NULL, projectId));
        }
        return mlProject;
    }

    /**
     * Mirrors an added TM into the application-level quick-tools configuration, using a further
     * replica rather than the descriptor added to the project. Only a non-null return from
     * addTmConnectionDescriptor leads to saving the item and pushing the new TM to the QtTmElement
     * state; a null return leaves both unchanged.
     */
    private void updateQtTm(TmConnectionDescriptor tm) {
        QtTmConfigurationItem qtTmItem = getProjectManagerService()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtTmConfigurationItem.class);
        QtTmElement qtTmElement = getWuiElementHolder().getElement(QtTmElement.class);

        TmConnectionDescriptor qtTm = getTmService().replicateDescriptor(tm);
        if (qtTmItem.addTmConnectionDescriptor(qtTm) != null) {
            getProjectManagerService()
                    .getCurrentApplicationConfigurationItemHolder()
                    .updateProjectConfigurationItem(qtTmItem);
            qtTmElement.setAddedTms(Arrays.asList(qtTm));
            createState(qtTmElement);
        }
    }

    /**
     * Asks the restrictions service whether the original descriptor may be selected, letting it
     * write a reason into the holder, and returns whatever the holder then contains. Example: if
     * the project already has a primary TM, canBePrimary is false and the replica is made
     * non-primary even when the source TM was primary. canBePrimary is read before addTm, so it
     * reflects the project before this TM joins.
     */
    private String updateTmData(TmConnectionDescriptor descriptor, TmConnectionDescriptor replicatedDescriptor,
            TmProjectConfigurationItem tmProjectItem, TmOptionsConfigurationItem tmOptionsItem, ProcessMonitor monitor) {
        ObjectHolder<String> errorMessageHolder = new ObjectHolder<>();
        boolean canBePrimary = !tmProjectItem.isThereAlreadyPrimaryTm();

        boolean selectTm = getTmRestrictionsService().canSelectTm(descriptor, tmProjectItem,
                getTmService().getLocalTmSizeCalculator(), errorMessageHolder, monitor, tmOptionsItem);

        // Keep the user's selected/primary flags only where the restrictions allow them
        replicatedDescriptor.setSelected(selectTm && replicatedDescriptor.isSelected());
        replicatedDescriptor.setPrimary(canBePrimary && replicatedDescriptor.isPrimary());

        return errorMessageHolder.getObject();
    }

    /**
     * Flags the project grid for a TM refresh and pushes its state before closing the dialog.
     * longProcess calls this after both the error path and the success path.
     */
    private void wuiProcessing(String dialogId) {
        ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectTmRefreshNeeded(true);
        createState(projectGrid);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Rejects, with the first failure found, a missing dialog id, a missing multilingual project
     * id, a null or empty locale list, or any locale string that Locale.checkLocale refuses.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        AddReuseProjectTmParameter param = (AddReuseProjectTmParameter) parameter;
        if (param.getDialogId() == null) {
            throw new ActionServiceException(DILAOG_ID_PARAMETER_NULL);
        }

        if (param.getMlProjectId() == null) {
            throw new ActionServiceException(ML_PROJECT_ID_PARAMETER_NULL);
        }

        if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
            throw new ActionServiceException(PROJECT_TARGET_LOCALES_NULL);
        }

        for (String locale : param.getProjectTargetLocales()) {
            if (!Locale.checkLocale(locale)) {
                String message = String.format(PROJECT_TARGET_LOCALES_INVALID, locale);
                throw new ActionServiceException(message);
            }
        }
    }

    /**
     * Every check (project lookup, source locale, target locales, already-added test) runs before
     * notifyStart, so those failures throw before progress starts. After the add phase, an error
     * is shown in a dialog and the monitor is not finished; success finishes it.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        AddReuseProjectTmParameter param = (AddReuseProjectTmParameter) progressActionData.getActionParam();
        // 1. Check and provide selected mlProject
        String mlProjectId = param.getMlProjectId();
        MlProject choosenMlProject = provideMlProject(mlProjectId);
        // 2. Provide opened mlProject
        MlProject openedMlProject = getOpenedMlProject();
        // 3. Check matching langpairs between opened and selected mlProjects
        ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();
        if (!projectLocalesChecker.singlePairLocalesMatchCheck(openedMlProject.getSourceLocale(),
                choosenMlProject.getSourceLocale())) {
            throw new ActionServiceException(NON_MATCHING_SOURCE_LOCALE);
        }
        List<Locale> projectTargetLocales = new ArrayList<>();
        // checkParameter has already passed every code through Locale.checkLocale, so makeLocale
        // receives only accepted codes.
        param.getProjectTargetLocales().forEach(localeCode -> projectTargetLocales.add(Locale.makeLocale(localeCode)));
        List<BlProject> supportedBlProjects = new ProjectChecker()
                .provideBlProjectsWithSupportedLocales(choosenMlProject, projectTargetLocales);
        // The list is empty when none of the chosen project's bilingual projects supports a
        // requested target locale.
        if (supportedBlProjects.isEmpty()) {
            throw new ActionServiceException(NON_MATCHING_TARGET_LOCALES);
        }
        // 4. If all chosen TMs are already added to current project, show dialog about it.
        checkChoosenTms(openedMlProject, supportedBlProjects, projectLocalesChecker);
        // 5. Add selected TMs if they are not added yet.
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);
        monitor.started(ADDING_TMS_VIEWABLE);
        String errorMessage = addTmsToProject(openedMlProject, supportedBlProjects, monitor, projectLocalesChecker);
        if (StringUtils.isNotEmpty(errorMessage)) {
            displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage);
        } else {
            monitor.finished();
        }
        // 6. Close dialog.
        wuiProcessing(param.getDialogId());
    }

}
