/*
 * Copies every TM of an Ml project into the application-level Qt TM configuration and shows the
 * newly added ones in the Qt TM element. internalHandle validates the parameters, looks up the
 * project and collects descriptors from each Bl project's TM configuration. Each descriptor is
 * replicated through the TM service, made writable, selected and not primary, and offered to the
 * QtTmConfigurationItem. The accepted descriptors are saved once and passed to the UI element, and
 * then the dialog is closed. If the project has no TMs, nothing is saved but the dialog still
 * closes. If none is accepted, a viewable error is thrown and the dialog stays open.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.QtTmElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtAddProjectTmController extends AbstractWuiController {
    private static final Logger LOG = LoggerFactory.getLogger(QtAddProjectTmController.class);

    /**
     * The message is loaded through Messages and thrown with the true flag when no replicated
     * descriptor is accepted.
     */
    protected static final String CANT_ADD_TMS_VIEWABLE = Messages.getString("QtAddProjectTmController.0");
    protected static final String DIALOG_ID = "dialogId";
    /**
     * A format template whose %s receives the project id that could not be found.
     */
    protected static final String INVALID_PROJECT_WITH_ID = "There is no mlProject with a specified mlProjectId (%s).";
    protected static final String PARAM_DIALOG_ID_EMPTY = "Parameter dialogId is null or empty.";
    protected static final String PARAM_ML_PROJECT_ID_EMPTY = "Parameter mlProjectid is null or empty.";
    protected static final String PROJECT_WITHOUT_TMS = "Project doesn't have tms.";

    private TmService _tmService;

    @Override
    public Class<?> getParameterClass() {
        return QtAddProjectTmParameter.class;
    }

    /**
     * The dialog id is checked before the project id, and the first empty value throws
     * ControllerServiceException.
     */
    private void checkParams(QtAddProjectTmParameter param) {
        String dialogId = param.getDialogId();

        if (StringUtils.isEmpty(dialogId)) {
            throw new ControllerServiceException(PARAM_DIALOG_ID_EMPTY);
        }

        String projectId = param.getMlProjectId();

        if (StringUtils.isEmpty(projectId)) {
            throw new ControllerServiceException(PARAM_ML_PROJECT_ID_EMPTY);
        }
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    /**
     * A null project yields an empty list. Otherwise descriptors are appended in getBlProjects
     * order and then in each item's order, with no removal of duplicates across Bl projects. An
     * empty result is only logged as a warning.
     */
    private List<TmConnectionDescriptor> provideProjectTms(MlProject mlProject) {
        List<TmConnectionDescriptor> tmList = new ArrayList<>();

        if (mlProject != null) {

            List<BlProject> blProjects = mlProject.getBlProjects();

            for (BlProject blProject : blProjects) {

                TmProjectConfigurationItem item = blProject
                        .getProjectConfigurationItem(
                                TmProjectConfigurationItem.class);
                Collection<TmConnectionDescriptor> blProjectTms =
                        item.getTmConnectionDescriptors();
                blProjectTms.forEach(tmList::add);

            }

        }

        if (tmList.isEmpty()) {
            LOG.warn(PROJECT_WITHOUT_TMS);
        }

        return tmList;
    }

    /**
     * The dialog is closed and a state is created only while it is open, so no state is produced
     * for a dialog that is already closed.
     */
    private void removeDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        // update element
        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);

            // create state
            createState(dialog);
        }
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    /**
     * Only the descriptors added by this request are set on the element, and then its state is
     * created.
     */
    private void updateQtTmsWuiElement(List<TmConnectionDescriptor> addedTms) {
        QtTmElement qtTmsElement =
                getWuiElementHolder().getElement(QtTmElement.class);

        qtTmsElement.setAddedTms(addedTms);

        createState(qtTmsElement);
    }

    /**
     * Stores the service used by replicateDescriptor calls in internalHandle.
     */
    protected void addTmService(TmService service) {
        setTmService(service);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        QtAddProjectTmParameter param = (QtAddProjectTmParameter) parameter;

        checkParams(param);

        String projectId = param.getMlProjectId();
        MlProject mlProject = getProjectManager().getMlProject(projectId);

        if (mlProject == null) {
            throw new ControllerServiceException(String.format(INVALID_PROJECT_WITH_ID, projectId));
        }

        List<TmConnectionDescriptor> tms = provideProjectTms(mlProject);

        // An empty list skips the configuration update and the UI refresh, but the dialog is still
        // closed below.
        if (!tms.isEmpty()) {
            UpdatableConfigurationItemHolder currentApplicationItemHolder =
                    getProjectManager()
                            .getCurrentApplicationConfigurationItemHolder();
            QtTmConfigurationItem qtTmItem =
                    currentApplicationItemHolder
                            .getProjectConfigurationItem(
                                    QtTmConfigurationItem.class);

            // Example: if the project yields 3 descriptors and addTmConnectionDescriptor returns
            // null for one of them, addedTms holds 2, and only those 2 are saved and shown.
            List<TmConnectionDescriptor> addedTms = new ArrayList<>();

            tms.forEach(descriptor -> {
                TmConnectionDescriptor replicatedDescriptor =
                        getTmService().replicateDescriptor(descriptor);

                replicatedDescriptor.setReadOnly(false);
                replicatedDescriptor.setSelected(true);
                replicatedDescriptor.setPrimary(false);

                // A non-null return from addTmConnectionDescriptor counts as accepted.
                if (qtTmItem.addTmConnectionDescriptor(
                        replicatedDescriptor) != null) {
                    addedTms.add(replicatedDescriptor);
                }
            });

            // Throwing here skips the save, the UI update and the dialog close.
            if (addedTms.isEmpty()) {
                throw new ControllerServiceException(CANT_ADD_TMS_VIEWABLE,
                        true);
            }

            // The configuration item is written back once, after all additions have been
            // attempted.
            currentApplicationItemHolder
                    .updateProjectConfigurationItem(qtTmItem);

            updateQtTmsWuiElement(addedTms);
        }

        // close dialog
        removeDialog(param.getDialogId());

        // The response model is empty; the client gets its changes through the created states.
        return new ModelAndView(new HashMap<>(), "simpleWuiView");
    }

    /**
     * The service is cleared only if the given service equals the one currently held.
     */
    protected void removeTmService(TmService service) {
        if (service.equals(getTmService())) {
            setTmService(null);
        }
    }

}
