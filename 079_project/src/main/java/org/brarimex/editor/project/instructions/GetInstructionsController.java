/*
 * Serves a request to show the project's instructions in a dialog. It reads the instructions and
 * background instructions from the reference-file configuration of the opened multilingual
 * project. It then opens the dialog with the request's init data and pushes both texts to it as a
 * nested map. The dialog is updated directly, so the returned view carries an empty model.
 */
package org.brarimex.editor.project.instructions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class GetInstructionsController extends AbstractWuiController {

    private static final String BACKGROUND_INSTRUCTIONS = "backgroundInstructions";

    private static final String INSTRUCTIONS = "instructions";

    private static final String INSTRUCTIONS_VALUES = "instructionsValues";

    private static final String TEXT = "text";

    @Override
    public Class<?> getParameterClass() {
        return GetInstructionsParameter.class;
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        // The cast matches the class declared by getParameterClass.
        GetInstructionsParameter param = (GetInstructionsParameter) parameter;

        // A project must be open: mlProject and refItem are dereferenced without checks.
        ProjectManagerService pm = ContextHolder.getContext().getProjectManager();
        MlProject mlProject = pm.getOpenedMlProject();
        ReferenceFilesProjectConfigurationItem refItem = mlProject
                .getProjectConfigurationItem(ReferenceFilesProjectConfigurationItem.class);
        String instructions = refItem.getInstructions();
        String backgroundInstructions = refItem.getBackgroundInstructions();

        InitDialogData initDialogData = param.getInitDialogData();

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.openDialog(initDialogData);

        createState(dialog);

        Map<String, Object> mapInstructions = new HashMap<>();
        mapInstructions.put(TEXT, instructions);
        Map<String, Object> mapBackgroundInstructions = new HashMap<>();
        mapBackgroundInstructions.put(TEXT, backgroundInstructions);

        // Resulting shape: {instructionsValues: [{instructions: {text: ...},
        // backgroundInstructions: {text: ...}}]}, a one-element list whose entry holds each text
        // under the key "text".
        Map<String, Object> mapInstructionsValues = new HashMap<>();
        mapInstructionsValues.put(INSTRUCTIONS, mapInstructions);
        mapInstructionsValues.put(BACKGROUND_INSTRUCTIONS, mapBackgroundInstructions);

        List<Map<String, Object>> instructionsValues = new ArrayList<Map<String, Object>>();
        instructionsValues.add(mapInstructionsValues);

        Map<String, Object> dialogMap = new HashMap<>();
        dialogMap.put(INSTRUCTIONS_VALUES, instructionsValues);

        updateDialog(dialog, dialogMap, initDialogData);
        // createState is called a second time here, after updateDialog has filled in the values;
        // the first call ran right after opening, before any content was set.
        createState(dialog);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

}
