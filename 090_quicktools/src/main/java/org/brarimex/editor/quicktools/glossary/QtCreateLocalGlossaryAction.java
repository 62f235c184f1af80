/*
 * Creates a new local glossary file from dialog input and registers it in the Quick Tools glossary
 * configuration. If the chosen directory differs from the application's glossaries directory, it
 * first warns the user. longProcess either shows that warning as a pending Yes/No dialog or does
 * the work. The answer is handled by AreYouSurePreprocessor, which sets the proceed flag on the
 * stored parameter so that the resumed run skips the warning. activate must have saved the command
 * id before a warning can be registered, and the AppResourcesService and GlossaryService must be
 * bound.
 */
package org.brarimex.editor.quicktools.glossary;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.LocalGlossaryPathPreparator;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.QtGlossaryElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtCreateLocalGlossaryAction extends AbstractWuiAction {

	/**
	 * Handles the reply to the warning dialog. Ticking the checkbox turns the warning off in the
	 * persisted warnings configuration, whichever button was pressed, and both accepted keys ask
	 * for the message dialog to close.
	 */
	private static final class AreYouSurePreprocessor implements ParameterPreprocessor {
		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
				throws PendingException {
			QtCreateLocalGlossaryParameter param = (QtCreateLocalGlossaryParameter) parameter;
			ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
			preprocessorResponse.setCloseMessageDialog(true);

			ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
			UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManagerService
					.getCurrentApplicationConfigurationItemHolder();

			WarningsConfigurationItem warningsItem = currentApplicationItemHolder
					.getProjectConfigurationItem(WarningsConfigurationItem.class);

			if (dialogResponse.isCheckBoxChecked()) {
				warningsItem.setShowChangeDefaultLocationTmGlossaryBlocklistWarn(false);
				currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
			}

			// 0 is the "yes" button, 1 the "no" button
			switch (dialogResponse.getPressedKey()) {
			// Yes sets proceed on the same parameter object stored with the pending item, so the
			// next longProcess bypasses the warning and creates the glossary.
			case 0: {
				param.setProceed(true);
				break;
			}
			case 1: {
				// No leaves proceed false and marks the response to skip further processing.
				preprocessorResponse.setSkipFuther(true);
				break;
			}
			// Any key other than the two buttons is reported as a PendingException.
			default:
				throw new PendingException(
						String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey())); //$NON-NLS-1$
			}

			return preprocessorResponse;
		}
	}

	private static final Logger LOG = LoggerFactory.getLogger(QtCreateLocalGlossaryAction.class);

	protected static final String CANT_CREATE_LOCAL_GLOSSARY_VIEWABLE = Messages
			.getString("QtCreateLocalGlossaryAction.2"); //$NON-NLS-1$

	protected static final String GLOSSARY_DEFAULT_DIR_CHANGE_VIEWABLE = Messages
			.getString("QtCreateLocalGlossaryAction.3"); //$NON-NLS-1$

	protected static final String GLOSSARY_NAME_NOT_SPECIFIED_VIEWABLE = Messages
			.getString("QtCreateLocalGlossaryAction.0"); //$NON-NLS-1$

	protected static final String GLOSSARY_PATH_NOT_SPECIFIED_VIEWABLE = Messages
			.getString("QtCreateLocalGlossaryAction.1"); //$NON-NLS-1$

	protected static final String PARAM_DIALOG_ID_EMPTY = "Parameter dialogId is null or empty."; //$NON-NLS-1$

	protected static final String PARAM_SOURCE_LOCALE_EMPTY = "Parameter sourceLocale is null or empty."; //$NON-NLS-1$

	protected static final String PARAM_TARGET_LOCALE_EMPTY = "Parameter targetLocale is null or empty."; //$NON-NLS-1$

	private AppResourcesService _appResourcesService;

	private GlossaryService _glossaryService;

	@Override
	public Class<?> getParameterClass() {
		return QtCreateLocalGlossaryParameter.class;
	}

	/**
	 * Builds a writable, selected local descriptor from the parsed locales and the prepared path,
	 * then asks the service to create the glossary and returns the descriptor that
	 * createLocalGlossary yields. A service failure becomes the user-facing CANT_CREATE message.
	 */
	private GlossaryConnectionDescriptor createDescriptor(String glossaryPath,
			QtCreateLocalGlossaryParameter param) {
		String glossaryName = param.getGlossaryName();
		Locale sourceLocale = Locale.makeLocale(param.getSourceLocale());
		Locale targetLocale = Locale.makeLocale(param.getTargetLocale());
		boolean readOnly = false;
		boolean selected = true;

		LocalGlossaryConnectionDescriptor localDescriptor = getGlossaryService().createLocalGlossaryDescriptor(
				glossaryPath, glossaryName, sourceLocale, targetLocale, readOnly, selected);

		try {
			return getGlossaryService()
					.createLocalGlossary(localDescriptor);
		} catch (GlossaryServiceException e) {
			throw new ActionServiceException(CANT_CREATE_LOCAL_GLOSSARY_VIEWABLE, e, true);
		}
	}

	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private synchronized GlossaryService getGlossaryService() {
		return _glossaryService;
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	private void removeDialog(String dialogId) {

		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

		atomicCloseDialog(dialog, dialogId);
	}

	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	private synchronized void setGlossaryService(GlossaryService glossaryService) {
		_glossaryService = glossaryService;
	}

	/**
	 * Registers the parameter and preprocessor under a new pending id tied to this action's
	 * command id, then shows a warning dialog carrying that id, so the user's reply is routed back
	 * to AreYouSurePreprocessor. The button order Yes, No yields the keys 0 and 1 that it expects.
	 */
	private void showWarning(ProgressActionData progressActionData, QtCreateLocalGlossaryParameter param) {
		String pendingId = getPendingPoolService()
				.addPendingItem(
						new PendingItemHolder(getCommandId(), param, new AreYouSurePreprocessor()));
		displayMessage(progressActionData,
				new WuiMessageDialogParam(pendingId,
						ExecutorCallType.ACTION,
						WuiMessageDialogParam.DialogType.WARNING,
						WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
						GLOSSARY_DEFAULT_DIR_CHANGE_VIEWABLE,
						true,
						false,
						new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
								WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
	}

	/**
	 * Sends only the new descriptor, as a one-element list, to the glossary element and calls
	 * createState on it.
	 */
	private void updateQtGlossariesWuiElement(GlossaryConnectionDescriptor descriptor) {
		QtGlossaryElement qtGlossariesElement = getWuiElementHolder().getElement(QtGlossaryElement.class);
		qtGlossariesElement.setAddedGlossaries(Collections.singletonList(descriptor));

		createState(qtGlossariesElement);
	}

	/**
	 * Checks that the map carries the "qtCreateLocalGlossary" command id and saves it; showWarning
	 * later reads it through getCommandId.
	 */
	@Override
	protected void activate(Map<String, Object> map) {
		validateCommandId("qtCreateLocalGlossary", map); //$NON-NLS-1$
		saveCommandId(map);
	}

	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void addGlossaryService(GlossaryService service) {
		setGlossaryService(service);
	}

	/**
	 * The first failure wins, checked in this order: dialog id, source locale, target locale, then
	 * name and path. Only the name and path errors carry the user-facing flag. Unlike the remote
	 * action, both locales are mandatory here.
	 */
	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		QtCreateLocalGlossaryParameter param = (QtCreateLocalGlossaryParameter) parameter;

		if (StringUtils.isEmpty(param.getDialogId())) {
			throw new ActionServiceException(PARAM_DIALOG_ID_EMPTY);
		}

		if (StringUtils.isEmpty(param.getSourceLocale())) {
			throw new ActionServiceException(PARAM_SOURCE_LOCALE_EMPTY);
		}

		if (StringUtils.isEmpty(param.getTargetLocale())) {
			throw new ActionServiceException(PARAM_TARGET_LOCALE_EMPTY);
		}

		if (StringUtils.isEmpty(param.getGlossaryName())) {
			throw new ActionServiceException(GLOSSARY_NAME_NOT_SPECIFIED_VIEWABLE, true);
		}

		if (StringUtils.isEmpty(param.getGlossaryPath())) {
			throw new ActionServiceException(GLOSSARY_PATH_NOT_SPECIFIED_VIEWABLE, true);
		}
	}

	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		QtCreateLocalGlossaryParameter param = (QtCreateLocalGlossaryParameter) progressActionData
				.getActionParam();

		// If the glossaries directory cannot be resolved, the error is only logged and this stays
		// null. equals(null) is false, so every path then counts as non-default and triggers the
		// warning while the warning is enabled.
		String defaultGlossaryLocationPath = null;
		try {
			defaultGlossaryLocationPath = getAppResourcesService().getGlossariesDir()
					.getAbsolutePath();
		} catch (IOException e) {
			LOG.error(e.getMessage());
		}

		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();

		WarningsConfigurationItem warningsItem = currentApplicationItemHolder
				.getProjectConfigurationItem(WarningsConfigurationItem.class);

		// The warning appears only when all three hold: not yet confirmed, warning enabled, and a
		// path that differs from the default. With default "/data/glossaries", choosing
		// "/data/glossaries" creates at once, while "/work/gl" shows the warning first. The
		// comparison is exact string equality, so a trailing separator counts as different.
		if (!param.isProceed()
				&& warningsItem.isShowChangeDefaultLocationTmGlossaryBlocklistWarn()
				&& !param.getGlossaryPath().equals(defaultGlossaryLocationPath)) {

			showWarning(progressActionData, param);

		} else {
			// The chosen directory is written to the project paths configuration before creation,
			// so it is saved even if creation then fails.
			ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
					.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
			projectPathsConfigurationItem.setGlossaryPath(param.getGlossaryPath());
			currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);

			// Combines the chosen directory and the glossary name into the file path handed to
			// createDescriptor.
			String glossaryPath = new LocalGlossaryPathPreparator().checkAndPrepareNewLocalGlossaryPath(
					param.getGlossaryPath(), param.getGlossaryName());
			try {
				GlossaryConnectionDescriptor descriptor = createDescriptor(glossaryPath, param);

				QtGlossaryConfigurationItem qtGlossaryItem = currentApplicationItemHolder
						.getProjectConfigurationItem(QtGlossaryConfigurationItem.class);
				// A null id means the configuration already holds this glossary. Then nothing is
				// persisted and no UI update or event is produced, yet the dialog is still closed
				// below.
				String glossaryId = qtGlossaryItem.addGlossaryConnectionDescriptor(descriptor);

				if (glossaryId != null) {
					currentApplicationItemHolder.updateProjectConfigurationItem(qtGlossaryItem);

					updateQtGlossariesWuiElement(descriptor);

					// The new glossary id is handed to the sequencer as the event parameter,
					// wrapped in QtImportIntoNewGlossaryEventParam.
					progressActionData.getSequencerData()
							.setEventParam(new QtImportIntoNewGlossaryEventParam(glossaryId));
				}

				removeDialog(param.getDialogId());

			} catch (GlossaryServiceException e) {
				LOG.error(e.getMessage(), e);
				throw new ActionServiceException(CANT_CREATE_LOCAL_GLOSSARY_VIEWABLE, e, true);
			}
		}
	}

	/**
	 * Unbinding hooks clear a field only when it holds a service equal to the given one.
	 */
	protected void removeAppResourcesService(AppResourcesService service) {
		if (getAppResourcesService().equals(service)) {
			setAppResourcesService(null);
		}
	}

	protected void removeGlossaryService(GlossaryService service) {
		if (service.equals(getGlossaryService())) {
			setGlossaryService(null);
		}
	}
}
