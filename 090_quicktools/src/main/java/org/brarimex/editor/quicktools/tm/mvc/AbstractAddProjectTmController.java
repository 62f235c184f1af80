/*
 * Adds a multilingual project's translation memories to a grid and then closes the dialog that
 * asked for them. internalHandle checks the dialog and project ids, looks up the project through
 * the context's project manager, and asks the subclass for the project's TM descriptors. A
 * non-empty list goes to the subclass's grid exchanger, and whatever that grid accepts is passed
 * back to the subclass to refresh its element. The dialog is closed last, so a failure in any
 * earlier step leaves it open.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public abstract class AbstractAddProjectTmController extends AbstractWuiController {

	public static final String CANT_ADD_TMS_VIEWABLE = Messages.getString("AbstractAddProjectTmController.0"); //$NON-NLS-1$

	public static final String DIALOG_ID = "dialogId"; //$NON-NLS-1$

	public static final String DIALOG_ID_MUST_BE_SPECIFIED = "dialogId must be specified"; //$NON-NLS-1$

	public static final String ML_PROJECT_ID_MUST_BE_SPECIFIED = "mlProjectId must be specified"; //$NON-NLS-1$

	public static final String ML_PROJECT_IS_NULL = "There is no mlProject with a specified mlProjectId (%s)"; //$NON-NLS-1$

	/**
	 * Both ids must be non-null and non-empty, because StringUtils.isEmpty is true for either
	 * case; the dialog id is checked first, so a request missing both reports only the dialog id.
	 */
	private void checkParams(AbstractAddProjectTmParameter param) {
		String dialogId = param.getDialogId();
		if (StringUtils.isEmpty(dialogId)) {
			throw new ControllerServiceException(DIALOG_ID_MUST_BE_SPECIFIED);
		}

		String projectId = param.getMlProjectId();
		if (StringUtils.isEmpty(projectId)) {
			throw new ControllerServiceException(ML_PROJECT_ID_MUST_BE_SPECIFIED);
		}
	}

	/**
	 * Closes the dialog only if it is still open; recording the dialog's state through createState
	 * happens only after an actual close, so an already closed dialog is left untouched.
	 */
	private void removeDialog(String dialogId) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

		if (dialog.isDialogOpened(dialogId)) {
			dialog.closeDialog(dialogId);

			createState(dialog);
		}
	}

	/**
	 * A project id that passes checkParams but matches no project fails here before any grid is
	 * touched; an empty TM list skips the grid entirely but still closes the dialog.
	 */
	@Override
	protected ModelAndView internalHandle(Object parameter) {
		AbstractAddProjectTmParameter param = (AbstractAddProjectTmParameter) parameter;

		checkParams(param);

		ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();

		String projectId = param.getMlProjectId();
		MlProject mlProject = projectManager.getMlProject(projectId);

		if (mlProject == null) {
			throw new ControllerServiceException(String.format(ML_PROJECT_IS_NULL, projectId));
		}

		List<TmConnectionDescriptor> tms = provideProjectTms(mlProject);
		if (!tms.isEmpty()) {
			String projectName = mlProject.getProjectName();

			TmGridExchanger qtCard = provideTmGrid();
			Map<String, TmConnectionDescriptorHolder> addedTms = qtCard.addTms(tms, projectName);
			// A non-empty request that the grid accepts none of is an error, so updateWuiElement
			// never sees an empty map.
			if (addedTms.isEmpty()) {
				throw new ControllerServiceException(CANT_ADD_TMS_VIEWABLE, true);
			}

			updateWuiElement(addedTms);
		}

		removeDialog(param.getDialogId());

		// The model is empty because dialog changes are recorded through createState rather than
		// returned.
		return new ModelAndView(new HashMap<>(), "simpleWuiView");
	}

	/**
	 * Returns the TMs to add for the given project; internalHandle calls isEmpty on the result, so
	 * it must not be null.
	 */
	protected abstract List<TmConnectionDescriptor> provideProjectTms(MlProject mlProject);

	protected abstract TmGridExchanger provideTmGrid();

	/**
	 * Receives the grid's result keyed by string, only when at least one TM was added.
	 */
	protected abstract void updateWuiElement(Map<String, TmConnectionDescriptorHolder> addedTms);
}
