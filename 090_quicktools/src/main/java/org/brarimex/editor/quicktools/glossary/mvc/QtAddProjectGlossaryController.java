/*
 * Copies the glossary connections of every bl project in a chosen ml project into the
 * application-wide quick-tools glossary configuration, and then closes the dialog that asked for
 * them. internalHandle checks both ids and resolves the ml project through the project manager. It
 * gathers descriptors with provideProjectGlossaries and replicates each one through the injected
 * glossary service before offering it to the quick-tools configuration item. Descriptors the item
 * accepts are saved and handed to the quick-tools glossary element, and the dialog is removed.
 */
package org.brarimex.editor.quicktools.glossary.mvc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.QtGlossaryElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Managing of adding glossaries in quick tools.
 */
public class QtAddProjectGlossaryController extends AbstractWuiController {
	private static final Logger LOG = LoggerFactory.getLogger(QtAddProjectGlossaryController.class);

	/**
	 * Error thrown with the extra true flag when the project has glossaries but the configuration
	 * item accepts none of them.
	 */
	protected static final String ALREADY_ADDED_VIEWABLE = Messages.getString("QtAddProjectGlossaryController.0");
	protected static final String INVALID_PROJECT_WITH_ID = "There is no mlProject with a specified mlProjectId.";
	protected static final String PARAM_DIALOG_ID_EMPTY = "Parameter dialogId is null or empty.";
	protected static final String PARAM_ML_PROJECT_ID_EMPTY = "Parameter mlProjectid is null or empty.";
	protected static final String PROJECT_WITHOUT_GLOSSARIES = "Project doesn't have glossaries.";

	/**
	 * Set and cleared only through the synchronized accessors. It must be present once a project
	 * with glossaries reaches the replication step in internalHandle.
	 */
	private GlossaryService _glossaryService;

	@Override
	public Class<?> getParameterClass() {
		return QtAddProjectGlossaryParameter.class;
	}

	/**
	 * Add glossary service.
	 * 
	 * @param service
	 *            the glossary service
	 */
	protected void addGlossaryService(final GlossaryService service) {
		// Goes through the synchronized setter, so threads that read the field through the
		// synchronized getter see the new value.
		setGlossaryService(service);
	}

	@Override
	protected ModelAndView internalHandle(final Object parameter) {
		QtAddProjectGlossaryParameter param = (QtAddProjectGlossaryParameter) parameter;

		// Runs first, so an empty dialog or project id fails with its own message before the
		// project manager is asked.
		checkParams(param);

		ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();

		String projectId = param.getMlProjectId();
		MlProject mlProject = projectManager.getMlProject(projectId);

		// An id that passed checkParams but names no ml project ends the request here, and the
		// dialog stays open.
		if (mlProject == null) {
			throw new ControllerServiceException(INVALID_PROJECT_WITH_ID);
		}

		List<GlossaryConnectionDescriptor> glossaries = provideProjectGlossaries(mlProject);

		// When no bl project has glossaries, nothing is written and the flow skips straight to
		// closing the dialog with an empty view.
		if (!glossaries.isEmpty()) {
			UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
			QtGlossaryConfigurationItem qtGlossaryItem = currentApplicationItemHolder.getProjectConfigurationItem(QtGlossaryConfigurationItem.class);

			List<GlossaryConnectionDescriptor> addedGlossaries = new ArrayList<GlossaryConnectionDescriptor>();
			glossaries.forEach((descriptor) -> {
				// The flags below are set on the descriptor returned by replicateDescriptor, not
				// on the bl project's descriptor.
				GlossaryConnectionDescriptor replicatedDescriptor = getGlossaryService().replicateDescriptor(descriptor);
				// Added copies are writable
				replicatedDescriptor.setReadOnly(false);
				replicatedDescriptor.setSelected(true); // new glossaries selected
														// by default

				if (qtGlossaryItem.addGlossaryConnectionDescriptor(replicatedDescriptor) != null) {
					// Reached only when addGlossaryConnectionDescriptor returns non-null. Validity
					// is copied from the source descriptor, and only these descriptors are passed
					// on to the UI element.
					replicatedDescriptor.setValid(descriptor.isValid());
					addedGlossaries.add(replicatedDescriptor);
				}
			});

			// For example, if three glossaries all come back null, the item is never updated, the
			// UI element is not touched and the dialog is left open.
			if (addedGlossaries.isEmpty()) {
				throw new ControllerServiceException(ALREADY_ADDED_VIEWABLE, true);
			}

			// The configuration is saved before the UI element is told, so the element only
			// reports descriptors that have been stored.
			currentApplicationItemHolder.updateProjectConfigurationItem(qtGlossaryItem);
			updateQtGlossariesWuiElement(addedGlossaries);
		}

		// Reached only on paths that threw nothing.
		removeDialog(param.getDialogId());

		return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
	}

	/**
	 * Remove glossary service.
	 * 
	 * @param service
	 *            the glossary service
	 */
	protected void removeGlossaryService(final GlossaryService service) {
		// Clears the field only when the departing service is the one held, so removing another
		// instance keeps the current one.
		if (service.equals(getGlossaryService())) {
			setGlossaryService(null);
		}
	}

	private void checkParams(QtAddProjectGlossaryParameter param) {
		String dialogId = param.getDialogId();
		if (StringUtils.isEmpty(dialogId)) {
			throw new ControllerServiceException(PARAM_DIALOG_ID_EMPTY);
		}

		String projectId = param.getMlProjectId();
		if (StringUtils.isEmpty(projectId)) {
			throw new ControllerServiceException(PARAM_ML_PROJECT_ID_EMPTY);
		}
	}

	private synchronized GlossaryService getGlossaryService() {
		return this._glossaryService;
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Concatenates the descriptors of all bl projects in their listed order without removing
	 * duplicates. A null project gives an empty list, and an empty result is only logged.
	 */
	private List<GlossaryConnectionDescriptor> provideProjectGlossaries(MlProject mlProject) {
		List<GlossaryConnectionDescriptor> glossaryList = new ArrayList<GlossaryConnectionDescriptor>();

		if (mlProject != null) {
			List<BlProject> blProjects = mlProject.getBlProjects();

			for (BlProject blProject : blProjects) {
				GlossaryProjectConfigurationItem item = blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

				Collection<GlossaryConnectionDescriptor> blProjectGlossaries = item.getGlossaryConnectionDescriptors();
				blProjectGlossaries.forEach(glossaryList::add);
			}
		}

		if (glossaryList.isEmpty()) {
			LOG.warn(PROJECT_WITHOUT_GLOSSARIES);
		}

		return glossaryList;
	}

	/**
	 * Closes the dialog and records its state only if it is still open, so an already closed id is
	 * ignored.
	 */
	private void removeDialog(String dialogId) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

		if (dialog.isDialogOpened(dialogId)) {
			dialog.closeDialog(dialogId);
			createState(dialog);
		}
	}

	private synchronized void setGlossaryService(final GlossaryService glossaryService) {
		this._glossaryService = glossaryService;
	}

	private void updateQtGlossariesWuiElement(List<GlossaryConnectionDescriptor> addedGlossaries) {
		QtGlossaryElement qtGlossariesElement = getWuiElementHolder().getElement(QtGlossaryElement.class);
		qtGlossariesElement.setAddedGlossaries(addedGlossaries);

		// Called after the added list is set, so the recorded state includes it.
		createState(qtGlossariesElement);
	}
}
