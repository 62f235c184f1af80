/*
 * Turns a drop of files that all have a txlf extension into a queued editor action chosen by the
 * current perspective. The home view opens a project type chooser with the file paths, while the
 * project and editor views ask to add the files as sources to the given project and open them only
 * in the editor view. Each action is stored as a pending item and run by the WuiExecutor under its
 * returned id, after which the context records state from that executor.
 */
package org.brarimex.editor.draganddrop;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;

public class DragAndDropTxlfWorker extends AbstractDragAndDropWorker {

    @Override
    protected boolean execute(WuiContext context, WuiPerspective perspective, String[] fileIds, String mlProjectId, String perspectiveId) {
        boolean result;
        // The cases match the names accepted by isPerspectiveSupported; any other name returns
        // false and runs no action.
        switch (perspective.getPerspectiveName()) {
            case "homeview":
                openProjectTypeChooser(context, fileIds);
                result = true;
                break;
            case "projectview":
                boolean openFiles = false;
                requestFileAdding(context, fileIds, mlProjectId, openFiles);
                result = true;
                break;
            case "editorview":
                openFiles = true;
                requestFileAdding(context, fileIds, mlProjectId, openFiles);
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    @Override
    protected boolean isPerspectiveSupported(WuiPerspective perspective) {
        String perspectiveName = perspective.getPerspectiveName();
        return ("homeview".equals(perspectiveName) || "projectview".equals(perspectiveName) || "editorview".equals(perspectiveName));
    }

    @Override
    protected boolean isFileSupported(String[] fileIds) {
        // getExtension takes the text after the last dot, so "a.TXLF" passes but "a.txlf.bak"
        // fails; an empty array passes because allMatch is true for an empty stream.
        return Arrays.stream(fileIds).allMatch(fileId -> FilenameUtils.getExtension(fileId).equalsIgnoreCase("txlf"));
    }

    private void requestFileAdding(WuiContext context, String[] fileIds, String mlProjectId,
                                   boolean openFiles) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(ParameterClassFields.FILE_PATHS, fileIds);
        parameters.put(ParameterClassFields.ADD_DIRECTORY, false);
        parameters.put(ParameterClassFields.ML_PROJECT_ID, mlProjectId);
        parameters.put(ParameterClassFields.OPEN_FILES, openFiles);

        // The map keys come from ParameterClassFields.
        executeAction(context, "addSourceFiles", parameters);
    }

    private void openProjectTypeChooser(WuiContext context, String[] fileIds) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(ParameterClassFields.FILE_PATHS, fileIds);
        executeAction(context, "projectChooser", parameters);
    }

    private void executeAction(WuiContext context, String action, Map<String, Object> parameters) {
        PendingPoolService pendingPoolService = context.getPendingPoolService();
        Object parameter = pendingPoolService.createActionParameter(action, parameters);
        PendingItemHolder pendingHolder = new PendingItemHolder(action, parameter, new NullPreprocessor());
        // The item must be added before execute, because the executor is given only the returned
        // pid.
        String pid = pendingPoolService.addPendingItem(pendingHolder);

        WuiExecutor executor = context.getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pid, ExecutorCallType.ACTION);

        // State is created only after the executor has been called.
        context.createState(executor);
    }
}
