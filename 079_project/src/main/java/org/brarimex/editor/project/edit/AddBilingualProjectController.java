/*
 * Handles the addBilingualProject command. If the dialog for adding bilingual projects to a
 * project under modification is open, the controller closes it. It then returns an empty simple
 * view and passes the parameter's add-new-locales flag to the sequencer as a
 * ProjModifyProjectEventParam. The parameter reaches postInternalHandle as an
 * AddBilingualProjectParameter because that is the class getParameterClass reports.
 */
package org.brarimex.editor.project.edit;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.actions.services.ExecutionFlow;
import org.brarimex.editor.actions.services.SequencerData;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class AddBilingualProjectController extends AbstractWuiController {

	@Override
	public Class<?> getParameterClass() {
		return AddBilingualProjectParameter.class;
	}

	/**
	 * The dialog id comes from the init-dialog data for the add-bilingual-projects dialog. The
	 * dialog is closed and its state recorded only when it is open, so a call with the dialog
	 * already closed changes nothing.
	 */
	private void closeModifyProjectAddBlProjectsDialog() {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		InitDialogData messageDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.MODIFY_PROJECT_ADD_BLPROJECTS);
		String messageDialogId = messageDialogData.getDialogId();
		if (dialog.isDialogOpened(messageDialogId)) {
			dialog.closeDialog(messageDialogId);
			createState(dialog);
		}
	}

	@Override
	protected void activate(Map<String, Object> ctx) {
		// Checks the service properties against the addBilingualProject command id before saving
		// that id.
		validateCommandId("addBilingualProject", ctx); //$NON-NLS-1$
		saveCommandId(ctx);
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {
		closeModifyProjectAddBlProjectsDialog();
		// The model is a new empty map, so the simpleWuiView result carries no data of its own.
		return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
	}

	@Override
	protected void postInternalHandle(AbstractWuiControllerParameter param, ExecutionFlow flow,
									  SequencerData sequencerData) {
		// The cast depends on getParameterClass returning AddBilingualProjectParameter; any other
		// parameter type would fail here with ClassCastException.
		AddBilingualProjectParameter addBilingualProjectParameter = (AddBilingualProjectParameter) param;
		sequencerData.setEventParam(new ProjModifyProjectEventParam(addBilingualProjectParameter.isAddNewLocales()));
	}

}
