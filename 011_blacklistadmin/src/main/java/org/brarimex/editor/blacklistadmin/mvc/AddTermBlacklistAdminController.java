/*
 * Handles the add-term request. It checks the blacklist id, gets the connector from the registry
 * and asks the admin service to add the forbidden and suggested content. It then recounts the
 * terms and updates the admin table: the active term is set in FORBIDDEN scope, the total is
 * stored and a refresh is flagged. The entry dialog is closed and each changed WUI element is
 * recorded through createState. Both services are injected and removed through synchronized
 * accessors, so a handler thread sees the latest reference.
 */
package org.brarimex.editor.blacklistadmin.mvc;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklistadmin.services.BlacklistAdminService;
import org.brarimex.editor.blacklistadmin.services.BlacklistAdminServiceException;
import org.brarimex.editor.blacklistadmin.services.BlacklistConnectorRegistryService;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.BlacklistAdminScope;
import org.brarimex.editor.wui.elements.BlacklistAdminTable;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller responsible for adding a new forbidden term entry
 */
public class AddTermBlacklistAdminController extends AbstractWuiController {

	private static final Logger LOG = LoggerFactory.getLogger(AddTermBlacklistAdminController.class);

	/**
	 * Localized message used when addTerm returns null. It is thrown with the flag set to true.
	 */
	protected static final String TERM_NOT_COMMITED_VIEWABLE = Messages.getString("AddTermBlacklistAdminController.0"); //$NON-NLS-1$

	private BlacklistAdminService _blacklistAdminService;
	private BlacklistConnectorRegistryService _blacklistConnectorRegistryService;

	public Class<?> getParameterClass() {
		return AddTermBlacklistAdminParam.class;
	}

	private void checkParam(Object parameter) {
		AddTermBlacklistAdminParam param = (AddTermBlacklistAdminParam) parameter;
		if (StringUtils.isEmpty(param.getBlacklistId())) {
			throw new ControllerServiceException("blacklistId should be specified"); //$NON-NLS-1$
		}
	}

	/**
	 * Synchronized with the setters, so a service swapped in or out on another thread is seen
	 * here.
	 */
	private synchronized BlacklistAdminService getBlacklistAdminService() {
		return _blacklistAdminService;
	}

	private synchronized BlacklistConnectorRegistryService getBlacklistConnectorRegistryService() {
		return _blacklistConnectorRegistryService;
	}

	/**
	 * On a service failure the error is logged and 0 is returned. The request then completes after
	 * the term has already been added, instead of failing.
	 */
	private long getTermCount(BlacklistConnector connector) {
		long termCount = 0;
		try {
			termCount = getBlacklistAdminService().countTerms(connector);
		} catch (BlacklistAdminServiceException e) {
			LOG.error(e.getMessage(), e);
		}
		return termCount;
	}

	/**
	 * Closes the dialog with the id given in the parameter, if it is open
	 *
	 * @param parameter the controller parameter holding the dialog id
	 */
	private void removeDialog(AddTermBlacklistAdminParam parameter) {
		// The WuiDialog element is taken from the holder. State is recorded only when the dialog
		// was actually open and has been closed.
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		String dialogId = parameter.getDialogId();
		if (dialog.isDialogOpened(dialogId)) {
			dialog.closeDialog(dialogId);
			createState(dialog);
		}
	}

	private synchronized void setBlacklistAdminService(BlacklistAdminService service) {
		_blacklistAdminService = service;
	}

	private synchronized void setBlacklistConnectorRegistryService(
			BlacklistConnectorRegistryService blacklistConnectorRegistryService) {
		_blacklistConnectorRegistryService = blacklistConnectorRegistryService;
	}

	protected void addBlacklistAdminService(BlacklistAdminService service) {
		setBlacklistAdminService(service);
	}

	protected void addBlacklistConnectorRegistryService(
			BlacklistConnectorRegistryService service) {
		setBlacklistConnectorRegistryService(service);
	}

	protected ModelAndView internalHandle(Object parameter) {

		checkParam(parameter);
		AddTermBlacklistAdminParam param = (AddTermBlacklistAdminParam) parameter;
		String blacklistId = param.getBlacklistId();

		BlacklistConnector connector = getBlacklistConnectorRegistryService()
				.getConnector(blacklistId);

		BlacklistTerm term = getBlacklistAdminService()
				.addTerm(connector, param.getForbiddenContent(), param.getSuggestedContent());

		// A null result means the term was not committed. The exception is thrown before the
		// dialog is closed, so the dialog stays open.
		if (term == null) {
			throw new ControllerServiceException(TERM_NOT_COMMITED_VIEWABLE, true);
		}

		// Counted after the add, so the total includes the new term. For example, 41 terms before
		// the add gives 42.
		long termCount = getTermCount(connector);

		BlacklistAdminTable blacklistAdminTable = getWuiElementHolder().getElement(BlacklistAdminTable.class);

		// The new total is used as the active-term position, which is 42 in the example above.
		blacklistAdminTable.setActiveTerm(termCount, BlacklistAdminScope.FORBIDDEN);

		// Closing the dialog comes between the table updates but before the table's state is
		// recorded.
		removeDialog(param);

		blacklistAdminTable.setTotalTerms(termCount);
		blacklistAdminTable.setRefreshNeeded(true);

		createState(blacklistAdminTable);

		// The model is empty; the UI changes travel through the states recorded above.
		Map<String, Object> map = new HashMap<>();
		return new ModelAndView(map, "simpleWuiView"); //$NON-NLS-1$
	}

	/**
	 * Clears the field only when the departing service equals the one currently held.
	 */
	protected void removeBlacklistAdminService(BlacklistAdminService service) {
		if (service.equals(getBlacklistAdminService())) {
			setBlacklistAdminService(null);
		}
	}

	protected void removeBlacklistConnectorRegistryService(
			BlacklistConnectorRegistryService service) {
		if (service.equals(getBlacklistConnectorRegistryService())) {
			setBlacklistConnectorRegistryService(null);
		}
	}

}
