/*
 * Shows the welcome dialog when the parameter reports no projects, or starts project creation
 * instead. On the welcome path, internalHandle registers a pending item that holds this same
 * parameter object and a WelcomePreprocessor, then opens and fills a message dialog. When the user
 * answers, the preprocessor sets openProjectCreationDialog on that shared object for key 0. A
 * later handling of the parameter, with noProjects still true, then goes to
 * openProjectCreationDialog. The UI state is recorded with createState after each dialog or
 * executor change.
 */
package org.brarimex.editor.project.desktop.welcome;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WelcomeDialogController extends AbstractWuiController {

	private static final class WelcomePreprocessor implements ParameterPreprocessor {

		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse) throws PendingException {
			// The cast holds for the items registered in openWelcomeDialog, which always carry a
			// WelcomeDialogParameter.
			WelcomeDialogParameter welcomeParameter = (WelcomeDialogParameter) parameter;

			ParameterPreprocessorResponse response = new ParameterPreprocessorResponse();

			// The message dialog is closed for every pressed key, including the unsupported one
			// that throws below.
			response.setCloseMessageDialog(true);

			// When the checkbox was ticked, showWelcome=false is written to the application
			// warnings configuration before the key is checked. It therefore persists even when an
			// unsupported key then throws.
			if (dialogResponse.isCheckBoxChecked()) {
				ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();

				UpdatableConfigurationItemHolder itemHolder = projectManager.getCurrentApplicationConfigurationItemHolder();

				WarningsConfigurationItem item = itemHolder.getProjectConfigurationItem(WarningsConfigurationItem.class);

				item.setShowWelcome(false);

				itemHolder.updateProjectConfigurationItem(item);
			}

			// Keys 0 and 1 follow the order of the YES and NO labels passed in openWelcomeDialog;
			// any other index raises PendingException.
			switch (dialogResponse.getPressedKey()) {
			case 0:
				welcomeParameter.setOpenProjectCreationDialog(true);
				break;
			case 1:
				response.setSkipFuther(true);
				break;
			default:
				throw new PendingException(String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
			}

			return response;
		}
	}

	private static final Logger LOG = LoggerFactory.getLogger(WelcomeDialogController.class);

	protected static final String WELCOME_DIALOG_MESSAGE_VIEWABLE = //
	Messages.getString("WelcomeDialogController.2");

	protected static final String WELCOME_DIALOG_TITLE_WITH_EXCLAMATION_MARK_VIEWABLE = //
	Messages.getString("WelcomeDialogController.0");

	protected static final String WELCOME_TITLE_VIEWABLE = //
	Messages.getString("WelcomeDialogController.1");

	@Override
	public Class<?> getParameterClass() {
		return WelcomeDialogParameter.class;
	}

	/**
	 * Closes the message dialog if it is still open, then queues the pcLoadDialog action with an
	 * empty parameter map and runs it through the executor.
	 */
	private void openProjectCreationDialog() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("openning project creation");
		}
		InitDialogData dialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.MESSAGE);

		WuiDialog wuiDialog = getWuiElementHolder().getElement(WuiDialog.class);
		WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);

		if (wuiDialog.isDialogOpened(dialogData.getDialogId())) {
			wuiDialog.closeDialog(dialogData.getDialogId());

			createState(wuiDialog);
		}

		String pendingId = "pcLoadDialog";

		Object actionParameter = getPendingPoolService().createActionParameter(pendingId, Collections.<String, Object> emptyMap());

		PendingItemHolder item = new PendingItemHolder(pendingId, actionParameter, new NullPreprocessor());

		// The executor runs the id returned by the pool, not the literal pcLoadDialog.
		String id = getPendingPoolService().addPendingItem(item);

		executor.execute(id, ExecutorCallType.ACTION);

		createState(executor);
	}

	/**
	 * Registers the pending answer handler, then opens the dialog and fills it with the welcome
	 * title, message and YES/NO buttons.
	 */
	private void openWelcomeDialog(WelcomeDialogParameter controllerParameter) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("openning welcome dialog");
		}
		InitDialogData dialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.MESSAGE);
		// The retitled copy supplies the dialog id for both the open check and the content update.
		InitDialogData modifiedData = dialogData.updateTitle(WELCOME_DIALOG_TITLE_WITH_EXCLAMATION_MARK_VIEWABLE);

		WuiDialog wuiDialog = getWuiElementHolder().getElement(WuiDialog.class);

		boolean isOpened = wuiDialog.isDialogOpened(modifiedData.getDialogId());

		// On the desktop an already open dialog is left alone, so no second item or dialog is
		// created. Elsewhere the dialog is opened every time.
		if (!isOpened || !ContextHolder.getContext().isDesktop()) {
			PendingItemHolder pendingItem = new PendingItemHolder("loadWelcomeDialog", controllerParameter, new WelcomePreprocessor());

			String pendingId = getPendingPoolService().addPendingItem(pendingItem);

			// The dialog is opened before its content is set, because updateMessageDialog targets
			// it by id.
			wuiDialog.openDialog(modifiedData);

			createState(wuiDialog);

			WuiMessageDialogParam dialogParam = new WuiMessageDialogParam(pendingId, //
			        ExecutorCallType.CONTROLLER, //
			        WuiMessageDialogParam.DialogType.INFO, //
			        WELCOME_TITLE_VIEWABLE, //
			        WELCOME_DIALOG_MESSAGE_VIEWABLE, //
			        true, //
			        false, //
			        new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE, //
			                WuiMessageDialogParam.NO_BUTTON_VIEWABLE });

			wuiDialog.updateMessageDialog(modifiedData.getDialogId(), dialogParam);

			createState(wuiDialog);
		}
	}

	@Override
	protected void activate(Map<String, Object> properties) {
		// Binds this controller to the loadWelcomeDialog command, the same id used for its pending
		// items.
		validateCommandId("loadWelcomeDialog", properties);
	}

	@Override
	protected ModelAndView internalHandle(Object controllerParameter) {
		WelcomeDialogParameter parameter = (WelcomeDialogParameter) controllerParameter;

		// When projects exist nothing is opened, but the empty simpleWuiView model is still
		// returned.
		boolean noProjects = parameter.isNoProjects();
		if (noProjects) {
			boolean openPC = parameter.isOpenProjectCreationDialog();
			if (openPC) {
				openProjectCreationDialog();
			} else {
				openWelcomeDialog(parameter);
			}
		}

		return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
	}
}
