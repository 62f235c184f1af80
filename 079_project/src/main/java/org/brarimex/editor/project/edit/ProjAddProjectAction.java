/*
 * Runs the add-project action: it takes the MlProject path from the parameter or, on desktop only,
 * from a native directory dialog, loads the project through the project manager and, when the
 * project has more than one target locale, asks the restrictions service whether that is allowed.
 * It then replicates every TM, glossary and blacklist descriptor of each BlProject into the
 * application's Qt configuration items and hands the newly added replicas to the matching UI
 * elements. Finally it refreshes the home grid with all known projects. The five services are
 * attached and detached through the add and remove methods and are kept in synchronized fields.
 */
package org.brarimex.editor.project.edit;

import java.io.File;
import java.util.ArrayList;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.manager.services.ProjectManagerServiceException;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectRestrictionsService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.HomeGrid;
import org.brarimex.editor.wui.elements.QtBlacklistElement;
import org.brarimex.editor.wui.elements.QtGlossaryElement;
import org.brarimex.editor.wui.elements.QtTmElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All of the action's work happens in longProcess; the add/remove pairs let service instances be
 * attached and detached while the action exists.
 */
public class ProjAddProjectAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(ProjAddProjectAction.class);

    /**
     * Both messages are looked up once, when the class loads, and longProcess joins them into the
     * error text used when the project manager fails.
     */
    protected static final String MORE_DETAILS_VIEWABLE = Messages.getString("ProjAddProjectAction.0"); //$NON-NLS-1$

    protected static final String THERE_WAS_A_PROBLEM_WHILE_ADDING_THE_PROJECT_VIEWABLE = Messages.getString("ProjAddProjectAction.1"); //$NON-NLS-1$

    /**
     * These service references are read and written only through synchronized accessors, so a
     * service set or cleared on one thread is seen by the thread running longProcess; each stays
     * null until its add method is called.
     */
    private BlacklistService _blacklistService;

    private GlossaryService _glossaryService;

    private NativeFileDialogService _nativeFileDialog;

    private ProjectRestrictionsService _projectRestrictionsService;

    private TmService _tmService;

    /**
     * Names the class that longProcess casts the action parameter to; a parameter of any other
     * type would make that cast throw ClassCastException.
     */
    public Class<?> getParameterClass() {
        return ProjAddProjectActionParameter.class;
    }

    private synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    private synchronized NativeFileDialogService getNativeFileDialog() {
        return _nativeFileDialog;
    }

    /**
     * Opens a directory picker that starts at the stored previous project directory. On a usable
     * selection it records the parent of the chosen directory as the project directory preference
     * and returns the chosen path; picking /work/projA, for example, stores /work and returns
     * /work/projA.
     */
    private String getPathUsingDialog() {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);

        ProjectManagerService projectManager = getProjectManager();
        // The holder is fetched once and reused, so the item read here is the same instance that
        // is written back after a selection.
        UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManager
                .getCurrentApplicationConfigurationItemHolder();
        ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);

        // Using the pref value
        ConfigUtils.setInitialDir(config, projectPathsConfigurationItem.getPreviousProjectDirPath());

        String[] result = getNativeFileDialog().open(config);
        // Only the first entry of the result is used; a null array, an empty array or an empty
        // first entry all fall through to cancellation.
        if (result != null && result.length != 0 && !StringUtils.isEmpty(result[0])) {
            String selectedPath = result[0];

            String projectParentDirPath = new File(selectedPath).getParent();

            // Updating the current selection
            projectPathsConfigurationItem.setProjectDirPath(projectParentDirPath);

            // Updating the pref value
            currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);

            return selectedPath;
        }

        // Cancellation is signalled by exception, so longProcess stops before notifyStart and
        // reports no progress.
        throw new ProcessCancelledException();
    }

    /**
     * Looked up from the global context on every call instead of being injected like the other
     * services.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized ProjectRestrictionsService getProjectRestrictionsService() {
        return _projectRestrictionsService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    /**
     * Reloads the home grid with every MlProject the manager holds, whatever its validity, and
     * then records the grid's state through createState.
     */
    private void prepareHomeElement() {
        HomeGrid homeGrid = getWuiElementHolder().getElement(HomeGrid.class);
        homeGrid.updateGrid(getProjectManager().getMlProjects(MlProjectsValidity.ALL));
        createState(homeGrid);
    }

    private synchronized void setBlacklistService(BlacklistService blacklistService) {
        _blacklistService = blacklistService;
    }

    private synchronized void setGlossaryService(GlossaryService glossaryService) {
        _glossaryService = glossaryService;
    }

    private synchronized void setNativeFileDialog(NativeFileDialogService nativeFileDialog) {
        _nativeFileDialog = nativeFileDialog;
    }

    private synchronized void setProjectRestrictionsService(ProjectRestrictionsService projectRestrictionsService) {
        _projectRestrictionsService = projectRestrictionsService;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    /**
     * Copies each blacklist descriptor of the BlProject into the Qt blacklist item as a replica
     * built by the blacklist service. The item is changed in place, so several BlProjects
     * accumulate into the same item; only replicas whose add call returned non-null are returned.
     */
    private ArrayList<BlacklistConnectionDescriptor> updateQtBlacklistItem(BlProject blProject,
            QtBlacklistConfigurationItem qtBlacklistItem) {
        ArrayList<BlacklistConnectionDescriptor> addedBlacklists = new ArrayList<BlacklistConnectionDescriptor>();

        BlacklistProjectConfigurationItem blacklistItem = blProject
                .getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);
        for (BlacklistConnectionDescriptor blacklist : blacklistItem.getBlacklistConnectionDescriptors()) {
            BlacklistConnectionDescriptor qtBlacklist = getBlacklistService().replicateDescriptor(blacklist);

            // A null return keeps this replica out of the returned list, but the loop still goes
            // on with the next descriptor.
            if (qtBlacklistItem.addBlacklistConnectionDescriptor(qtBlacklist) != null) {
                addedBlacklists.add(qtBlacklist);
            }
        }
        
        return addedBlacklists;
    }

    /**
     * Each element receives its list before createState is called on it, so the recorded state
     * already includes the added resources; a list is empty when nothing new was added.
     */
    private void updateQtElementsWithAddedResources(ArrayList<TmConnectionDescriptor> addedTms,
            ArrayList<GlossaryConnectionDescriptor> addedGlossaries, ArrayList<BlacklistConnectionDescriptor> addedBlacklist) {
        QtTmElement qtTmElement = getWuiElementHolder().getElement(QtTmElement.class);
        QtGlossaryElement qtGlossaryElement = getWuiElementHolder().getElement(QtGlossaryElement.class);
        QtBlacklistElement qtBlacklistElement = getWuiElementHolder().getElement(QtBlacklistElement.class);
        
        qtTmElement.setAddedTms(addedTms);
        qtBlacklistElement.setAddedBlacklists(addedBlacklist);
        qtGlossaryElement.setAddedGlossaries(addedGlossaries);

        createState(qtTmElement);
        createState(qtBlacklistElement);
        createState(qtGlossaryElement);
    }

    /**
     * Same pattern as the blacklist variant, except that each added replica also takes over the
     * validity flag of its source descriptor.
     */
    private ArrayList<GlossaryConnectionDescriptor> updateQtGlossaryItem(BlProject blProject,
            QtGlossaryConfigurationItem qtGlossaryItem) {
        ArrayList<GlossaryConnectionDescriptor> addedGlossaries = new ArrayList<GlossaryConnectionDescriptor>();

        GlossaryProjectConfigurationItem glossaryItem = blProject
                .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
        for (GlossaryConnectionDescriptor descriptor : glossaryItem.getGlossaryConnectionDescriptors()) {
            GlossaryConnectionDescriptor qtGlossary = getGlossaryService().replicateDescriptor(descriptor);

            if (qtGlossaryItem.addGlossaryConnectionDescriptor(qtGlossary) != null) {
                // Validity is copied only for replicas reported as added; the others keep whatever
                // the service gave them.
                qtGlossary.setValid(descriptor.isValid());
                addedGlossaries.add(qtGlossary);
            }
        }
        return addedGlossaries;
    }

    /**
     * Fetches the three Qt items once and passes the same instances into every per-BlProject
     * update, so resources from all BlProjects merge into them; the combined added lists then go
     * to the UI in one step. With two BlProjects that each contribute one new TM, addedTms ends
     * with two entries.
     */
    private void updateQtItemsWithProjectResources(MlProject mlProject) {
        QtTmConfigurationItem qtTmItem = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtTmConfigurationItem.class);

        QtGlossaryConfigurationItem qtGlossaryItem = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtGlossaryConfigurationItem.class);

        QtBlacklistConfigurationItem qtBlacklistItem = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtBlacklistConfigurationItem.class);

        // To Store added resources
        ArrayList<TmConnectionDescriptor> addedTms = new ArrayList<TmConnectionDescriptor>();
        ArrayList<GlossaryConnectionDescriptor> addedGlossaries = new ArrayList<GlossaryConnectionDescriptor>();
        ArrayList<BlacklistConnectionDescriptor> addedBlacklist = new ArrayList<BlacklistConnectionDescriptor>();

        for (BlProject blProject : mlProject.getBlProjects()) {
            addedTms.addAll(updateQtTmItem(blProject, qtTmItem));
            addedGlossaries.addAll(updateQtGlossaryItem(blProject, qtGlossaryItem));
            addedBlacklist.addAll(updateQtBlacklistItem(blProject, qtBlacklistItem));
        }

        updateQtElementsWithAddedResources(addedTms, addedGlossaries, addedBlacklist);
    }

    /**
     * Replicates each TM descriptor of the BlProject through the TM service and adds it to the Qt
     * TM item; only replicas whose add call returns non-null are returned.
     */
    private ArrayList<TmConnectionDescriptor> updateQtTmItem(BlProject blProject, QtTmConfigurationItem qtTmItem) {
        ArrayList<TmConnectionDescriptor> addedTms = new ArrayList<TmConnectionDescriptor>();
        TmProjectConfigurationItem tmItem = blProject
                .getProjectConfigurationItem(TmProjectConfigurationItem.class);
        for (TmConnectionDescriptor tm : tmItem.getTmConnectionDescriptors()) {
            TmConnectionDescriptor qtTm = getTmService().replicateDescriptor(tm);
            if (qtTmItem.addTmConnectionDescriptor(qtTm) != null) {
                addedTms.add(qtTm);
            }
        }

        return addedTms;
    }

    /**
     * Each add method replaces the held service, and each remove method clears it only when the
     * given instance equals the one held, so detaching an older instance leaves a newer one in
     * place.
     */
    protected void addBlacklistService(BlacklistService service) {
        setBlacklistService(service);
    }

    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    protected void addNativeFileDialogService(NativeFileDialogService service) {
        setNativeFileDialog(service);
    }

    protected void addProjectRestrictionsService(ProjectRestrictionsService service) {
        setProjectRestrictionsService(service);
    }

    protected void addTmService(TmService service) {
        setTmService(service);
    }

    protected void checkParameter(Object parameter) throws ActionServiceException {
    }

    /**
     * Resolves the path, loads the project, checks the locale restriction, copies resources into
     * the Qt items and refreshes the home grid, in that order.
     */
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        // The cast relies on the action parameter being of the class named by getParameterClass.
        ProjAddProjectActionParameter param = (ProjAddProjectActionParameter) data.getActionParam();

        String projectPath = param.getMlProjectPath();

        // An empty path is an error off the desktop; on the desktop the dialog either supplies a
        // path or throws ProcessCancelledException.
        if (StringUtils.isEmpty(projectPath)) {
            if (!ContextHolder.getContext().isDesktop()) {
                throw new ActionServiceException("MlProject path must be specified", false);
            } else {
                projectPath = getPathUsingDialog();
            }
        }

        // Progress starts only once a path is known, so a missing path or a cancelled dialog never
        // reports a start.
        notifyStart(data);

        ProcessMonitor monitor = createDefaultProcessMonitor(data);

        try {
            ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
            MlProject mlProject = projectManager.loadMlProject(projectPath);
            ObjectHolder<String> errorMessage = new ObjectHolder<String>();

            // The restriction check runs only for projects with more than one target locale. A
            // refusal uses the message the restrictions service placed in the holder, and this
            // exception is not caught below, so it reaches the caller unchanged.
            if (mlProject.getTargetLocales().size() > 1) {
                if (!getProjectRestrictionsService().canCreateMultiLanguageProject(errorMessage)) {
                    throw new ActionServiceException(errorMessage.getObject(), true);
                }
            }
            // Runs only after the restriction check has passed, so a refused project adds nothing
            // to the Qt items.
            updateQtItemsWithProjectResources(mlProject);

            // The monitor is marked finished before the home grid refresh, and neither step runs
            // if loading or the check throws.
            monitor.finished();

            prepareHomeElement();

        } catch (ProjectManagerServiceException e) {
            LOG.error(e.getMessage(), e);

            String errorMessage = THERE_WAS_A_PROBLEM_WHILE_ADDING_THE_PROJECT_VIEWABLE + "<br/>" //$NON-NLS-1$
                    + MORE_DETAILS_VIEWABLE + e.getMessage();

            throw new ActionServiceException(errorMessage, true);
        }
    }

    protected void removeBlacklistService(BlacklistService service) {
        if (service.equals(getBlacklistService())) {
            setBlacklistService(null);
        }
    }

    protected void removeGlossaryService(GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }

    protected void removeNativeFileDialogService(NativeFileDialogService service) {
        if (service.equals(getNativeFileDialog())) {
            setNativeFileDialog(null);
        }
    }

    protected void removeProjectRestrictionsService(ProjectRestrictionsService service) {
        if (service.equals(getProjectRestrictionsService())) {
            setProjectRestrictionsService(null);
        }
    }

    protected void removeTmService(TmService service) {
        // Unlike the other remove methods, this one compares from the held service after checking
        // it for null, so it does nothing when no TM service is held.
        if (getTmService() != null && getTmService().equals(service)) {
            setTmService(null);
        }
    }
}
