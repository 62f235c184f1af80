/*
 * Connects a project to a remote TM of type http, gltm or wfa. checkParameter rejects incomplete
 * input, then longProcess asks the restrictions service for permission and either shows its error
 * or runs proceedConnect. proceedConnect builds a descriptor for the connection type, opens it,
 * checks its locales against the ML project, picks the BL project matching the TM's target locale
 * and validates the new entry. If the new TM is primary while another primary already exists, a
 * warning dialog is parked as a pending item. The dialog's answer goes through
 * ThereIsAllreadyPrimaryTmPreprocessor, which sets the overwrite flag or skips. Otherwise the TM
 * is added, saved, copied into the QT TM list, and the dialog is closed and the views refreshed.
 */
package org.brarimex.editor.tm.actions;

import java.util.Arrays;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.RemoteTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmPriorityProvider;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.WfaTmUrlHelper;
import org.brarimex.editor.tm.validation.TmValidator;
import org.brarimex.editor.tm.validation.TmValidatorException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.QtTmElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;

/**
 * Connect to remote Tm action.
 * 
 */
public class ConnectToRemoteTmAction extends AbstractTmOpenAction {

	/**
	 * Handles the answer to the primary-TM warning. The pressed key indexes the button array built
	 * in openThereIsAllreadyPrimaryTmWarning, where 0 is OK and 1 is Close.
	 */
	private static final class ThereIsAllreadyPrimaryTmPreprocessor implements ParameterPreprocessor {

		@Override
		public ParameterPreprocessorResponse processParameter(final Object parameter, final DialogResponse dialogResponse) throws PendingException {
			ConnectToRemoteTmActionParameter param = (ConnectToRemoteTmActionParameter) parameter;

			ParameterPreprocessorResponse parameterPreprocessorResponse = new ParameterPreprocessorResponse();
			parameterPreprocessorResponse.setCloseMessageDialog(true);
			// Key 0 sets overwritePrimaryTm so that the primary check in proceedConnect lets the
			// TM through. Key 1 asks to skip further processing. Any other key throws
			// PendingException; in both handled cases the message dialog is closed.
			switch (dialogResponse.getPressedKey()) {
			case 0:
				param.setOverwritePrimaryTm(true);
				break;
			case 1:
				parameterPreprocessorResponse.setSkipFuther(true);
				break;
			default:
				throw new PendingException(String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
			}

			return parameterPreprocessorResponse;
		}
	}

	private static final String CHANGE_PRIMARY_WARNING_VIEWABLE = Messages.getString("ConnectToRemoteTmAction.4"); //$NON-NLS-1$

	protected static final String BAD_CONNECTION_TYPE_PARAMETER = "bad connectionType parameter: %s"; //$NON-NLS-1$

	protected static final String MISSING_API_KEY_VIEWABLE = Messages.getString("ConnectToRemoteTmAction.3"); //$NON-NLS-1$

	protected static final String MISSING_CONNECTION_TYPE_VIEWABLE = Messages.getString("ConnectToRemoteTmAction.1"); //$NON-NLS-1$

	protected static final String MISSING_NAME_VIEWABLE = Messages.getString("ConnectToRemoteTmAction.2"); //$NON-NLS-1$

	protected static final String MISSING_URL_VIEWABLE = Messages.getString("ConnectToRemoteTmAction.0"); //$NON-NLS-1$
	protected static final String TM_CONFIGURATION_ITEM_IS_NULL = "TmConfiguration item is null"; //$NON-NLS-1$

	protected static final String UNKNOWN_REMOTE_TM_TYPE = "%s is unknown remote tm type"; //$NON-NLS-1$

	/**
	 * Checks the new TM against the configuration before it is added. The public constructor
	 * passes null, so a new TmValidator is used unless a subclass supplies one.
	 */
	private final TmValidator _tmValidator;

	/**
	 * Create new instance of ConnectToRemoteTmAction
	 */
	public ConnectToRemoteTmAction() {
		this(null);
	}

	/**
	 * Create new instance of ConnectToRemoteTmAction
	 * 
	 * @param tmValidator used tmValidator
	 */
	protected ConnectToRemoteTmAction(final TmValidator tmValidator) {
		super();
		_tmValidator = tmValidator == null ? new TmValidator() : tmValidator;
	}

	@Override
	public Class<?> getParameterClass() {
		return ConnectToRemoteTmActionParameter.class;
	}

	private void addTmToQtTm(final RemoteTmConnectionDescriptor qtTmDescriptor) {
		// The QT TM list lives in the application-level configuration holder, not in the project;
		// if it is absent, nothing is done.
		QtTmConfigurationItem qtTms = getProjectManagerService().getCurrentApplicationConfigurationItemHolder().getProjectConfigurationItem(QtTmConfigurationItem.class);
		if (qtTms != null) {
			// The descriptor returned by replicateDescriptor, not the project's descriptor, goes
			// into the QT list. A non-null result from addTmConnectionDescriptor leads to saving
			// and updating the QT TM element; a null result changes nothing.
			TmConnectionDescriptor qtTm = getTmService().replicateDescriptor(qtTmDescriptor);
			if (qtTms.addTmConnectionDescriptor(qtTm) != null) {
				getProjectManagerService().getCurrentApplicationConfigurationItemHolder().updateProjectConfigurationItem(qtTms);
				QtTmElement qtTmElement = getWuiElementHolder().getElement(QtTmElement.class);
				qtTmElement.setAddedTms(Arrays.asList(qtTm));
				createState(qtTmElement);
			}
		}
	}

	private void closeConnectDialog(final ConnectToRemoteTmActionParameter connectToRemoteTmActionParameter) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		String dialogId = connectToRemoteTmActionParameter.getDialogId();
		// The dialog id comes from the action parameter, so only the dialog that started this
		// action is closed.
		atomicCloseDialog(dialog, dialogId);
	}

	private void closeDialogAndRefreshWindow(final ConnectToRemoteTmActionParameter parameter) {
		closeConnectDialog(parameter);

		// The grid is flagged for a TM refresh before the editor re-prepares segments with TM
		// refresh on.
		refreshProjectTmPerspective();
		refreshEditor();
	}

	private void openThereIsAllreadyPrimaryTmWarning(final ConnectToRemoteTmActionParameter parameter, final ProgressActionData progressActionData) {
		// The pending item is keyed by the command id saved in activate and holds this same
		// parameter, so the warning's answer is applied to it through the preprocessor.
		PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), parameter, new ThereIsAllreadyPrimaryTmPreprocessor());
		String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
		// The button order, OK then Close, gives the key values 0 and 1 that the preprocessor
		// expects.
		WuiMessageDialogParam wuiMessageDialogParam = new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, WuiMessageDialogParam.DialogType.WARNING, WuiMessageDialogParam.WARNING_TITLE_VIEWABLE, CHANGE_PRIMARY_WARNING_VIEWABLE, new String[] { WuiMessageDialogParam.OK_BUTTON_VIEWABLE, WuiMessageDialogParam.CLOSE_BUTTON_VIEWABLE });

		displayMessage(progressActionData, wuiMessageDialogParam);
	}

	private void proceedConnect(final ProgressActionData progressActionData, final ConnectToRemoteTmActionParameter param) {
		try {
			ProjectManagerService projectManagerService = getProjectManagerService();

			// The ML project id is read only after checkMlProject, because that check may fill it
			// in from the opened project.
			checkMlProject(param, projectManagerService);
			String mlProjectId = param.getMlProjectId();

			// Progress starts before the descriptor is built. processMonitor.finished() is called
			// only on the path that adds the TM, not when the warning is shown.
			ProcessMonitor processMonitor = createDefaultProcessMonitor(progressActionData);
			notifyStart(progressActionData);

			String url = param.getUrl();
			String name = param.getName();
			// Both locales start as null; the TM's real locales are read from the opened
			// descriptor further down.
			Locale sourceLocale = null;
			Locale targetLocale = null;
			boolean readOnly = param.isReadOnly();
			boolean select = param.isSelected();

			// Convert the priority parameter to the primary flag.
			boolean primary = TmPriorityProvider.convertToBooleanValue(param.getPriority());

			// Obfuscated URL is not used here.
			boolean obfuscatedUrl = false;

			TmConnectionDescriptor tmConnectionDescriptor;

			String connectionType = param.getConnectionType();
			// http passes the cleanup password unchanged; gltm passes it only when
			// useCleanupPassword is set, otherwise null, and adds the encryption flag; wfa builds
			// its connection string from the URL and API key. Any other type throws
			// TmServiceException, which the outer catch turns into ActionServiceException.
			if ("http".equals(connectionType)) {
				String cleanupPassword = param.getCleanupPassword();
				tmConnectionDescriptor = getTmService().createHttpTmDescriptor(url, name, sourceLocale, targetLocale, readOnly, select, primary, cleanupPassword, obfuscatedUrl);
			} else if ("gltm".equals(connectionType)) {
				String cleanupPassword = param.isUseCleanupPassword() ? param.getCleanupPassword() : null;
				boolean encryptConnection = param.isEncryptConnection();
				tmConnectionDescriptor = getTmService().createGlTmDescriptor(url, name, sourceLocale, targetLocale, readOnly, select, primary, encryptConnection, cleanupPassword, obfuscatedUrl);
			} else if ("wfa".equals(connectionType)) {
				String urlMasked = param.getUrl();
				String key = param.getApiKey();

				// url is replaced by the combined connection string, and only that string reaches
				// the wfa descriptor.
				url = WfaTmUrlHelper.createConnectionString(urlMasked, key);
				tmConnectionDescriptor = getTmService().createWfaTmDescriptor(url, name, sourceLocale, targetLocale, readOnly, select, primary);
			} else {
				throw new TmServiceException(String.format(UNKNOWN_REMOTE_TM_TYPE, connectionType));
			}

			MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
			TmOptionsConfigurationItem tmOptionsConfigurationItem = mlProject.getProjectConfigurationItem(TmOptionsConfigurationItem.class);

			// The result is cast to RemoteTmConnectionDescriptor because every branch above builds
			// a remote descriptor; its URL and locales are used from here on.
			RemoteTmConnectionDescriptor rtcDescriptor = (RemoteTmConnectionDescriptor) getTmService().openDescriptor(tmConnectionDescriptor, true, processMonitor, tmOptionsConfigurationItem);

			// The source locale must match the project's source locale, and the target locale must
			// be one of the project's target locales, before any BL project is chosen.
			checkSourceLocales(mlProject.getSourceLocale(), rtcDescriptor.getSourceLocale());
			Locale tmTargetLocale = rtcDescriptor.getTargetLocale();
			checkTargetLocales(mlProject.getTargetLocales(), tmTargetLocale);

			// The BL project is picked by the matching supported locale that the checker returns,
			// not by the TM's own Locale object.
			Locale suggestedProjectLocale = new ProjectLocalesChecker().findMatchingLocaleInSupportedLocales(mlProject.getTargetLocales(), tmTargetLocale);
			BlProject currentBlProject = mlProject.getBlProject(suggestedProjectLocale);
			TmProjectConfigurationItem tmConfigurationItem = currentBlProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);

			if (tmConfigurationItem == null) {
				throw new ActionServiceException(TM_CONFIGURATION_ITEM_IS_NULL);
			}

			try {
				// Validator failures become ActionServiceException with the validator's localized
				// message, the original exception and the true flag.
				_tmValidator.checkAddingTm(tmConfigurationItem, rtcDescriptor.getUrl(), rtcDescriptor.getDescriptiveLocation(), name);
			} catch (TmValidatorException ex) {
				throw new ActionServiceException(ex.getLocalizedMessage(), ex, true);
			}

			boolean thereIsAlreadyPrimaryTm = tmConfigurationItem.isThereAlreadyPrimaryTm();

			// The warning is shown only when the new TM is primary, another primary exists and the
			// user has not yet confirmed. On that path nothing is added, and the dialog stays
			// open.
			if (rtcDescriptor.isPrimary() && thereIsAlreadyPrimaryTm && !param.isOverwritePrimaryTm()) {
				openThereIsAllreadyPrimaryTmWarning(param, progressActionData);
			} else {
				// The TM options are taken from the ML project that owns the chosen BL project.
				TmOptionsConfigurationItem tmOptions = currentBlProject.getMlProject().getProjectConfigurationItem(TmOptionsConfigurationItem.class);
				getTmService().addTm(tmConfigurationItem, rtcDescriptor, tmOptions);

				// The configuration is saved on the BL project after addTm has changed it, and the
				// QT list is updated only after that.
				currentBlProject.updateProjectConfigurationItem(tmConfigurationItem);

				addTmToQtTm(rtcDescriptor);

				processMonitor.finished();
				closeDialogAndRefreshWindow(param);
			}
		} catch (final TmServiceException exception) {
			// Only TmServiceException is caught here; an ActionServiceException thrown inside the
			// try passes through unchanged.
			throw new ActionServiceException(exception.getLocalizedMessage(), exception, true);
		}
	}

	private void refreshProjectTmPerspective() {
		ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
		projectGrid.setProjectTmRefreshNeeded(true);
		createState(projectGrid);
	}

	@Override
	protected void activate(final Map<String, Object> elements) {
		// The saved command id is what openThereIsAllreadyPrimaryTmWarning puts into the pending
		// item.
		saveCommandId(elements);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		// Checks run in order, and the first failure is thrown: empty type, type not accepted as
		// remote, empty URL, wfa without an API key, empty name. Example: type "wfa" with a URL
		// but an empty API key fails with the missing-API-key message before the name is checked.
		ConnectToRemoteTmActionParameter param = (ConnectToRemoteTmActionParameter) parameter;

		String connectionType = param.getConnectionType();
		if (StringUtils.isEmpty(connectionType)) {
			throw new ActionServiceException(MISSING_CONNECTION_TYPE_VIEWABLE, true);
		} else if (!new TmValidator().isValidRemote(connectionType)) {
			throw new ActionServiceException(String.format(BAD_CONNECTION_TYPE_PARAMETER, connectionType));
		} else if (StringUtils.isEmpty(param.getUrl())) {
			throw new ActionServiceException(MISSING_URL_VIEWABLE, true);
		} else {
			boolean isWfaTm = "wfa".equals(connectionType);
			if (isWfaTm && StringUtils.isEmpty(param.getApiKey())) {
				throw new ActionServiceException(MISSING_API_KEY_VIEWABLE, true);
			}
		}

		if (StringUtils.isEmpty(param.getName())) {
			throw new ActionServiceException(MISSING_NAME_VIEWABLE, true);
		}
	}

	@Override
	protected void longProcess(final ProgressActionData progressActionData) throws ActionServiceException {
		ConnectToRemoteTmActionParameter param = (ConnectToRemoteTmActionParameter) progressActionData.getActionParam();

		// When access is denied, the restrictions service puts its message in this holder. The
		// message is shown in an error dialog and no connection is attempted.
		ObjectHolder<String> errorMessage = new ObjectHolder<String>();
		boolean actionAllowed = getTmRestrictionsService().canWorkWithRemoteTm(errorMessage);
		if (actionAllowed) {
			proceedConnect(progressActionData, param);
		} else {
			displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR, WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage.getObject());
		}
	}

}
