/*
 * Copies glossary connections from a chosen MlProject into the opened MlProject as a long-running
 * action. longProcess validates the request, requires both projects' source locales to match,
 * keeps the chosen project's BlProjects for the requested target locales, and aborts when nothing
 * new would be copied. For each descriptor of those BlProjects, a replica goes into every opened
 * BlProject with a matching target locale that lacks the URL, and another replica goes into the
 * quick-tools glossary configuration. The first restriction error stops the copying, and the
 * project grid refresh and dialog close follow either way.
 */
package org.brarimex.editor.glossary.desktop.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRestrictionsService;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectChecker;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.webserver.services.ActionService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.QtGlossaryElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddReuseProjectGlossaryAction extends AbstractWuiAction implements ActionService {

	private static final Logger LOG = LoggerFactory.getLogger(AddReuseProjectGlossaryAction.class);

	protected static final String ADDING_GLOSSARIES_VIEWABLE = Messages.getString("AddReuseProjectGlossaryAction.0"); //$NON-NLS-1$

	protected static final String DILAOG_ID_PARAMETER_NULL = "Parameter dialogId is null."; //$NON-NLS-1$

	protected static final String GLOSSARIES_ALREADY_ADDED_VIEWABLE = Messages.getString("AddReuseProjectGlossaryAction.1"); //$NON-NLS-1$

	protected static final String ML_PROJECT_ID_PARAMETER_NULL = "Parameter mlProjectId is null."; //$NON-NLS-1$

	protected static final String ML_PROJECT_IS_NULL = "There is no mlProject with a specified mlProjectId (%s)"; //$NON-NLS-1$

	protected static final String NON_MATCHING_SOURCE_LOCALE = "glossarySourceLocale doesn't match with projectSourceLocale."; //$NON-NLS-1$

	protected static final String NON_MATCHING_TARGET_LOCALES = "glossaryTargetLocale doesn't match with projectTargetLocale."; //$NON-NLS-1$

	protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid."; //$NON-NLS-1$

	protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty."; //$NON-NLS-1$

	private GlossaryRestrictionsService _glossaryRestrictionsService;

	private GlossaryService _glossaryService;

	/**
	 * Returns an empty string when the URL is already configured or replication returns null, and
	 * otherwise the restriction error text. On a symbolic-name clash the replica gets a generated
	 * unique name. The configuration item is only written back after the restriction check returns
	 * no error.
	 */
	private String addExistingDescriptorsToProject(GlossaryConnectionDescriptor descriptor, BlProject blProject) {
		String errorMessage = "";
		GlossaryProjectConfigurationItem glossaryItem = blProject
				.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

		if (!glossaryItem.containsGlossaryWithUrl(descriptor.getUrl(), "")) {
			GlossaryConnectionDescriptor replicatedDescriptor = getGlossaryService().replicateDescriptor(descriptor);

			if (replicatedDescriptor != null) {
				if (glossaryItem.containsGlossaryWithSimbolicName(replicatedDescriptor.getSymbolicName(), "")) {
					String glossaryName = generateUniqueGlossaryName(glossaryItem,
							replicatedDescriptor.getSymbolicName());

					replicatedDescriptor.setSymbolicName(glossaryName);
				}

				errorMessage = updateGlossarySelection(descriptor, replicatedDescriptor, glossaryItem);

				if (StringUtils.isEmpty(errorMessage)) {
					getGlossaryService().addGlossary(glossaryItem, replicatedDescriptor);

					blProject.updateProjectConfigurationItem(glossaryItem);
					// The replica takes the source's validity before updateQtGlossary replicates
					// it again, so the quick-tools copy carries the same flag.
					replicatedDescriptor.setValid(descriptor.isValid());
					updateQtGlossary(replicatedDescriptor);
				}
			}
		}

		return errorMessage;
	}

	/**
	 * Returns the first non-empty error, or an empty string when everything was added. The monitor
	 * counts one unit per source BlProject.
	 */
	private String addGlossariesToProject(MlProject mlProject, List<BlProject> projects, ProcessMonitor monitor,
			ProjectLocalesChecker projectLocalesChecker) {
		String errorMessage = "";
		boolean terminateAddingGlossaries = false;
		monitor.setRemainingUnits(projects.size());

		for (BlProject project : projects) {
			GlossaryProjectConfigurationItem glossaryItem = project
					.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
			Collection<GlossaryConnectionDescriptor> descriptors = glossaryItem.getGlossaryConnectionDescriptors();

			for (GlossaryConnectionDescriptor descriptor : descriptors) {
				List<BlProject> matchingBlProject = getMatchingBlProjects(mlProject, descriptor.getTargetLocale(),
						projectLocalesChecker);

				for (BlProject blProject : matchingBlProject) {
					errorMessage = addExistingDescriptorsToProject(descriptor, blProject);

					// An error aborts the whole run, and descriptors added before it stay added.
					// The flag carries the break out through the two outer loops, since break
					// alone leaves only the innermost one.
					if (StringUtils.isNotEmpty(errorMessage)) {
						terminateAddingGlossaries = true;
						break;
					}
					LOG.info("Reused glossary: {}", descriptor.getDescriptiveLocation()); //$NON-NLS-1$
				}

				if (terminateAddingGlossaries) {
					break;
				}
			}

			// This is counted before the abort check, so the project where an error occurred still
			// completes its unit.
			monitor.doneUnits(1);

			if (terminateAddingGlossaries) {
				break;
			}
		}

		return errorMessage;
	}

	/**
	 * Throws GLOSSARIES_ALREADY_ADDED_VIEWABLE unless at least one descriptor maps to an opened
	 * BlProject lacking its URL. With no descriptors, or none mapping to an opened target locale,
	 * the flag stays true and it throws. Mapping here uses findMatchingLocaleInSupportedLocales,
	 * while copying uses singlePairLocalesMatchCheck per BlProject.
	 */
	private void checkChoosenGlossaries(MlProject mlProject, List<BlProject> projects,
			ProjectLocalesChecker projectLocalesChecker) {
		boolean allGlossariesAlreadyAdded = true;

		for (BlProject project : projects) {
			GlossaryProjectConfigurationItem glossaryItem = project
					.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
			Collection<GlossaryConnectionDescriptor> values = glossaryItem.getGlossaryConnectionDescriptors();

			for (GlossaryConnectionDescriptor descriptor : values) {
				Locale matchedTargetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(
						mlProject.getTargetLocales(), descriptor.getTargetLocale());
				BlProject blProject = mlProject.getBlProject(matchedTargetLocale);

				if (blProject != null) {
					GlossaryProjectConfigurationItem glossaryItemToFillBack = blProject
							.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

					if (!glossaryItemToFillBack.containsGlossaryWithUrl(descriptor.getUrl(), "")) {
						allGlossariesAlreadyAdded = false;
						// Only the inner loop ends, but the flag can never return to true, so the
						// outcome is already fixed.
						break;
					}
				}
			}
		}

		if (allGlossariesAlreadyAdded) {
			throw new ActionServiceException(GLOSSARIES_ALREADY_ADDED_VIEWABLE, true);
		}
	}

	/**
	 * Appends generator ids to the name until no configured glossary uses the result. The loop
	 * ends only when a free name is found.
	 */
	private String generateUniqueGlossaryName(GlossaryProjectConfigurationItem glossaryItem, String glossaryName) {
		UniqueIdGenerator uniqueIdGenerator = new UniqueIdGenerator();
		String uniqueName;

		do {
			uniqueName = glossaryName + uniqueIdGenerator.getNextId();
		} while (glossaryItem.containsGlossaryWithSimbolicName(uniqueName, ""));

		return uniqueName;
	}

	private GlossaryRestrictionsService getGlossaryRestrictionsService() {
		return _glossaryRestrictionsService;
	}

	/**
	 * The glossary service reference is read and written under the instance lock, unlike the
	 * restrictions service.
	 */
	private synchronized GlossaryService getGlossaryService() {
		return _glossaryService;
	}

	/**
	 * The result can be empty, in which case the descriptor is simply not copied anywhere.
	 */
	private List<BlProject> getMatchingBlProjects(MlProject mlProject, Locale targetLocale,
			ProjectLocalesChecker projectLocalesChecker) {
		List<BlProject> blProjectsWithMatchingLocales = new ArrayList<>();

		for (BlProject blProject : mlProject.getBlProjects()) {
			if (projectLocalesChecker.singlePairLocalesMatchCheck(blProject.getTargetLanguage(), targetLocale)) {
				blProjectsWithMatchingLocales.add(blProject);
			}
		}

		return blProjectsWithMatchingLocales;
	}

	private MlProject getOpenedMlProject() {
		ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
		return projectManager.getOpenedMlProject();
	}

	/**
	 * Throws with the id in the message instead of returning null.
	 */
	private MlProject provideMlProject(String mlProjectId) {
		ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
		MlProject mlProject = projectManager.getMlProject(mlProjectId);

		if (mlProject == null) {
			throw new ActionServiceException(String.format(ML_PROJECT_IS_NULL, mlProjectId));
		}

		return mlProject;
	}

	private void setGlossaryRestrictionsService(GlossaryRestrictionsService glossaryRestrictionsService) {
		_glossaryRestrictionsService = glossaryRestrictionsService;
	}

	private synchronized void setGlossaryService(GlossaryService glossaryService) {
		_glossaryService = glossaryService;
	}

	/**
	 * The replica stays selected only if it already was and canSelectGlossary allows it. The
	 * returned text is whatever the restrictions service put in the holder, and callers treat any
	 * non-empty text as a failure.
	 */
	private String updateGlossarySelection(GlossaryConnectionDescriptor descriptor,
			GlossaryConnectionDescriptor replicatedDescriptor, GlossaryProjectConfigurationItem glossaryProjectItem) {
		ObjectHolder<String> errorMessageHolder = new ObjectHolder<String>();

		boolean selectGlossary = getGlossaryRestrictionsService().canSelectGlossary(descriptor, glossaryProjectItem,
				errorMessageHolder);
		replicatedDescriptor.setSelected(replicatedDescriptor.isSelected() && selectGlossary);

		return errorMessageHolder.getObject();
	}

	/**
	 * Targets the application-wide configuration item, not a project one. The WUI element is
	 * updated and its state created only when the add returns non-null.
	 */
	private void updateQtGlossary(GlossaryConnectionDescriptor replicatedDescriptor) {
		QtGlossaryConfigurationItem qtGlossaryConfiguration = ContextHolder.getContext()
				.getProjectManager().getCurrentApplicationConfigurationItemHolder()
				.getProjectConfigurationItem(QtGlossaryConfigurationItem.class);

		QtGlossaryElement qtGlossaryElement = getWuiElementHolder()
				.getElement(QtGlossaryElement.class);
		GlossaryConnectionDescriptor newQtGlossary = getGlossaryService().replicateDescriptor(replicatedDescriptor);

		if (qtGlossaryConfiguration.addGlossaryConnectionDescriptor(newQtGlossary) != null) {
			qtGlossaryElement.setAddedGlossaries(Arrays.asList(newQtGlossary));
			createState(qtGlossaryElement);
		}
	}

	/**
	 * Runs after both success and error, so the grid reloads glossaries and the dialog closes in
	 * either case.
	 */
	private void wuiProcessing(String dialogId) {
		ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
		projectGrid.setProjectGlossaryRefreshNeeded(true);

		createState(projectGrid);

		WuiDialog wuiDialog = getWuiElementHolder().getElement(WuiDialog.class);
		atomicCloseDialog(wuiDialog, dialogId);

	}

	protected void addGlossaryRestrictionsService(GlossaryRestrictionsService glossaryRestrictionsService) {
		setGlossaryRestrictionsService(glossaryRestrictionsService);
	}

	protected void addGlossaryService(GlossaryService glossaryService) {
		setGlossaryService(glossaryService);
	}

	/**
	 * Checks run in order: dialog id, MlProject id, a non-empty locale list, then each locale
	 * string through Locale.checkLocale. The first failure throws.
	 */
	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		AddReuseProjectGlossaryParameter addReuseProjectParam = (AddReuseProjectGlossaryParameter) parameter;

		if (addReuseProjectParam.getDialogId() == null) {
			throw new ActionServiceException(DILAOG_ID_PARAMETER_NULL);
		}

		if (addReuseProjectParam.getMlProjectId() == null) {
			throw new ActionServiceException(ML_PROJECT_ID_PARAMETER_NULL);
		}

		if (CollectionUtils.isEmpty(addReuseProjectParam.getProjectTargetLocales())) {
			throw new ActionServiceException(PROJECT_TARGET_LOCALES_NULL);
		}

		for (String locale : addReuseProjectParam.getProjectTargetLocales()) {
			if (!Locale.checkLocale(locale)) {
				String message = String.format(PROJECT_TARGET_LOCALES_INVALID, locale);
				throw new ActionServiceException(message);
			}
		}
	}

	@Override
	public Class<?> getParameterClass() {
		return AddReuseProjectGlossaryParameter.class;
	}

	@Override
	protected void longProcess(ProgressActionData actionData) throws ActionServiceException {
		AddReuseProjectGlossaryParameter param = (AddReuseProjectGlossaryParameter) actionData.getActionParam();
		String mlProjectId = param.getMlProjectId();
		MlProject choosenMlProject = provideMlProject(mlProjectId);
		MlProject openedMlProject = getOpenedMlProject();

		ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

		// A source locale mismatch stops the action before any target locale is looked at.
		if (!projectLocalesChecker.singlePairLocalesMatchCheck(openedMlProject.getSourceLocale(),
				choosenMlProject.getSourceLocale())) {
			throw new ActionServiceException(NON_MATCHING_SOURCE_LOCALE);
		}

		List<Locale> projectTargetLocales = new ArrayList<Locale>();
		// The strings were validated in checkParameter, so every one converts.
		param.getProjectTargetLocales().forEach(locale -> projectTargetLocales.add(Locale.makeLocale(locale)));
		List<BlProject> blProjectsWithSupportedLocales = new ProjectChecker()
				.provideBlProjectsWithSupportedLocales(choosenMlProject, projectTargetLocales);

		if (blProjectsWithSupportedLocales.isEmpty()) {
			throw new ActionServiceException(NON_MATCHING_TARGET_LOCALES);
		}

		// This runs before the monitor starts, so an "already added" result is reported without
		// any progress being shown.
		checkChoosenGlossaries(openedMlProject, blProjectsWithSupportedLocales, projectLocalesChecker);

		ProcessMonitor monitor = createDefaultProcessMonitor(actionData);

		notifyStart(actionData);
		monitor.started(ADDING_GLOSSARIES_VIEWABLE);

		String errorMessage = addGlossariesToProject(openedMlProject, blProjectsWithSupportedLocales, monitor,
				projectLocalesChecker);

		// On error the message dialog is shown and monitor.finished is skipped.
		if (StringUtils.isNotEmpty(errorMessage)) {
			displaySimpleMessage(actionData, WuiMessageDialogParam.DialogType.ERROR,
					WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage);
		} else {
			monitor.finished();
		}

		wuiProcessing(param.getDialogId());
	}

	/**
	 * Clears only when the given instance equals the current one, so removing a different instance
	 * keeps the current reference.
	 */
	protected void removeGlossaryRestrictionsService(GlossaryRestrictionsService glossaryRestrictionsService) {
		if (glossaryRestrictionsService.equals(getGlossaryRestrictionsService())) {
			setGlossaryRestrictionsService(null);
		}
	}

	/**
	 * The same equality rule applies here as for the restrictions service.
	 */
	protected void removeGlossaryService(GlossaryService glossaryService) {
		if (glossaryService.equals(getGlossaryService())) {
			setGlossaryService(null);
		}
	}
}
