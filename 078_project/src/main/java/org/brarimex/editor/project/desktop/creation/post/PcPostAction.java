/*
 * Finishes the project-creation flow. checkParameter rejects a missing ml project id or dialog id.
 * longProcess then saves the user's "open after creation" choice into the application's
 * user-selections configuration and closes the creation dialog. When that choice is on, it
 * resolves the ml project to its project id and queues a "homeOpenProject" action through the
 * pending pool, which the WUI executor then runs. Because the setting is saved and the dialog
 * closed before the optional open, both happen whatever the open step later does.
 */
package org.brarimex.editor.project.desktop.creation.post;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;

public class PcPostAction extends AbstractWuiAction {
    /**
     * Messages for the IllegalArgumentException thrown by checkParameter; they are not
     * ActionServiceException messages.
     */
    protected static final String DIALOG_ID_NULL = "dialogId cant be null";

    protected static final String ML_PROJ_ID_NULL = "mlProjectId cant be null";

    @Override
    public Class<?> getParameterClass() {
        return PcPostParameter.class;
    }

    /**
     * Looks up the WUI dialog element and closes the dialog with the given id through the base
     * class's atomic close.
     */
    private void closeDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Queues another action instead of opening the project here. It builds that action's parameter
     * from a map whose only key is "mlProjectId", stores it in the pending pool with a
     * NullPreprocessor, and tells the executor to run the returned pending id as an ACTION.
     * longProcess passes in the project id it resolved from the MlProject.
     */
    private void openProject(String mlProjectId) {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("mlProjectId", mlProjectId);
        Object homeOpenParam = getPendingPoolService().createActionParameter("homeOpenProject",
                                                                             dataMap);
        String pendingId = getPendingPoolService().addPendingItem(
                                                                  new PendingItemHolder("homeOpenProject",
                                                                                        homeOpenParam,
                                                                                        new NullPreprocessor()));
        WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.ACTION);
        // Records the executor's state after execute has been called on it.
        createState(executor);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PcPostParameter param = (PcPostParameter) parameter;
        // StringUtils.isEmpty rejects both null and "". The project id is checked first, so when
        // both values are missing, only ML_PROJ_ID_NULL is reported.
        if (StringUtils.isEmpty(param.getMlProjectId())) {
            throw new IllegalArgumentException(ML_PROJ_ID_NULL);
        }
        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new IllegalArgumentException(DIALOG_ID_NULL);
        }
    }

    protected ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        PcPostParameter param = (PcPostParameter) data.getActionParam();

        UpdatableConfigurationItemHolder itemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();

        UserSelectionsConfigurationItem userSelectionsItem = itemHolder.getProjectConfigurationItem(UserSelectionsConfigurationItem.class);

        // The flag is written whether it is true or false, so the stored choice always matches the
        // last confirmation.
        userSelectionsItem.setOpenProjectAfterCreation(param.isOpenProjectEnabled());

        // Writes the changed item back to the holder; without this step the new setting is not
        // applied to the holder.
        itemHolder.updateProjectConfigurationItem(userSelectionsItem);

        // The dialog closes before the optional open, so it is closed even when opening is
        // disabled.
        closeDialog(param.getDialogId());
        if (param.isOpenProjectEnabled()) {
            // Turns the ml project id from the parameter into the project id that openProject
            // queues.
            MlProject mlProject = getProjectManager().getMlProject(param.getMlProjectId());
            openProject(mlProject.getProjectId());
        }
    }
}
