package org.brarimex.editor.blacklistadmin.mvc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklistadmin.services.BlacklistAdminService;
import org.brarimex.editor.blacklistadmin.services.BlacklistAdminServiceException;
import org.brarimex.editor.blacklistadmin.services.BlacklistConnectorRegistryService;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.BlacklistAdminScope;
import org.brarimex.editor.wui.elements.BlacklistAdminTable;
import org.brarimex.editor.wui.elements.ErrorElement;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;

public class UpdateBlacklistAdminController extends AbstractWuiController {

	private BlacklistAdminService _blacklistAdminService;

	private BlacklistConnectorRegistryService _blacklistConnectorRegistryService;

	public Class<?> getParameterClass() {
		return UpdateBlacklistAdminParam.class;
	}

	/**
	 * Method for checking necessary parameters before starting real business
	 * logic.
	 * 
	 * @param parameter
	 *            - parameter object which contain all necessary fields.
	 */
	private void checkParam(Object parameter) {
		UpdateBlacklistAdminParam param = (UpdateBlacklistAdminParam) parameter;
		if (param.getBlacklistId() == null) {
			throw new ControllerServiceException("terminologyId should be specified");
		}
	}

	/**
	 * Synchronized accessor to get {@link BlacklistAdminService} implementation.
	 */
	private synchronized BlacklistAdminService getBlacklistAdminService() {
		return _blacklistAdminService;
	}

	/**
	 * Synchronized accessor to get {@link BlacklistConnectorRegistryService}.
	 */
	private synchronized BlacklistConnectorRegistryService getBlacklistConnectorRegistryService() {
		return _blacklistConnectorRegistryService;
	}

	/**
	 * Helper method to detect, if update is attempted with empty term content.
	 * 
	 * @param editedCellContent
	 *            - entry cell content can be <b>null</b>.
	 */
	private boolean isEmptyContentUpdateAttempt(String editedCellContent) {
		boolean emptyCellUpdateMode = false;

		// Whitespace-only content counts as empty.
		if (editedCellContent == null || StringUtils.isEmpty(editedCellContent.trim())) {
			emptyCellUpdateMode = true;
		}

		return emptyCellUpdateMode;
	}

	private boolean isThereActiveTerm(Long activeTermOrdinal) {
		return activeTermOrdinal != null && activeTermOrdinal.longValue() != -1L;
	}

	/**
	 * Helper method for detection, if active term and table cell are appropriate
	 * for data updating.
	 * 
	 * @param activeTermOrdinal
	 *            - ordinal of current active term.
	 * @param activeScope
	 *            - current column scope.
	 */
	private boolean isThereUpdateableActiveTerm(Long activeTermOrdinal, BlacklistAdminScope activeScope) {
		// -1 and null both mean that no term is active.
		boolean isThereActiveTerm = activeTermOrdinal != null
				&& activeTermOrdinal.longValue() != -1L;

		// Read-only columns never reach editTerm, even when a term is active.
		boolean readOnlyColumn = BlacklistAdminScope.isReadOnlyField(activeScope);

		return isThereActiveTerm && !readOnlyColumn;
	}

	/**
	 * Launching EmptyUpdate dialog which handles an attempt to update with empty
	 * content. The parameter is stored as a pending item, so the call can be
	 * repeated after the dialog is confirmed.
	 * 
	 * @param parameter
	 *            - current source parameter of this controller.
	 * @param preUpdateNonEmptyContent
	 *            - visible Blacklist term content before the update with empty
	 *            content.
	 */
	private void openEmptyContentWarning(UpdateBlacklistAdminParam parameter, String preUpdateNonEmptyContent) {
		// Resetting navigation to 0 means the repeated call after the dialog does not replay the
		// client's original navigation; it uses whatever BlacklistTermNavigation index 0 is.
		parameter.setNavigation(0);
		// The empty edit is swapped for the content shown before the edit. On the repeated call
		// the content is no longer empty, so editTerm writes the old value back and the active
		// cell is refilled with it.
		parameter.setEditedCellContent(preUpdateNonEmptyContent);

		// The pending item keeps this parameter and the preprocessor together, so a dialog
		// confirmation can run this controller again with the changed parameter.
		String pendingId = getPendingPoolService()
				.addPendingItem(new PendingItemHolder(getCommandId(), parameter, new EmptyUpdatePreprocessor()));

		displayMessage(new WuiMessageDialogParam(pendingId, ExecutorCallType.CONTROLLER,
				WuiMessageDialogParam.DialogType.WARNING, WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
				Messages.getString("UpdateBlacklistAdminController.1"), new String[] { WuiMessageDialogParam.CLOSE_BUTTON_VIEWABLE }));
	}

	/**
	 * Pre update methods (called before data update).
	 * 
	 * @param parameter
	 *            - origin {@link UpdateBlacklistAdminParam}.
	 * @param scope
	 *            - indicator of a currently active scope
	 * @param connector
	 *            - Blacklist connector instance related to current origin
	 *            parameter blacklistId.
	 */
	private String populatePreUpdateNonEmptyContent(UpdateBlacklistAdminParam parameter, BlacklistAdminScope scope,
			BlacklistConnector connector) {
		String content = null;
		BlacklistTerm term = null;
		
		try {
			term = getBlacklistAdminService().findTermById(connector, parameter.getTermId());
		} catch (BlacklistAdminServiceException e) {
			throw new ControllerServiceException(e);
		}

		if (term == null) {
			throw new ControllerServiceException("Unable to find term with specified termId");
		}

		switch (scope) {
			case FORBIDDEN:
				content = term.getText();
				break;
	
			case SUGGESTED:
				// Only the first suggestion is treated as the visible content of the SUGGESTED
				// cell.
				content = term.getSuggestions()[0];
				break;
	
			// Other scopes return null, so the dialog would restore null content.
			default:
				break;
		}

		return content;
	}

	/**
	 * Moves the active term marker to the next cell, wrapping to the first term
	 * after the last one.
	 * 
	 * @param currentFilterOrdinal
	 *            - ordinal of the currently active term.
	 * @param adminTable
	 *            - {@link BlacklistAdminTable} which processes the data.
	 * @param scope
	 *            - currently active scope.
	 * @param termCount
	 *            - term count is necessary for boundary check.
	 */
	private void processNext(Long currentFilterOrdinal, BlacklistAdminTable adminTable, BlacklistAdminScope scope, long termCount) {
		// With no active term, NEXT starts at the first term in the FORBIDDEN column.
		if (!isThereActiveTerm(currentFilterOrdinal)) {
			adminTable.setActiveTerm(1L, BlacklistAdminScope.FORBIDDEN);

			return;
		}

		int ordinal = scope.getOrderOrdinal();

		// From SUGGESTED or any later column, the marker moves to the next row. After the last row
		// it wraps to row 1. For example, with termCount 5, ordinal 5 becomes 1 and ordinal 3
		// becomes 4.
		if (ordinal >= BlacklistAdminScope.SUGGESTED.getOrderOrdinal()) {
			long nextFilterOrdinal = 1;
			if (currentFilterOrdinal < termCount) {
				nextFilterOrdinal = currentFilterOrdinal + 1;
			}

			adminTable.setActiveTerm(nextFilterOrdinal, BlacklistAdminScope.FORBIDDEN);
		} else {
			// Otherwise the marker stays on the same row and moves one column to the right in
			// sortedValues order.
			adminTable.setActiveTerm(currentFilterOrdinal, BlacklistAdminScope.sortedValues()[ordinal + 1]);
		}
	}

	/**
	 * Moves the active term marker to the previous cell, wrapping to the last
	 * term before the first one.
	 * 
	 * @param currentFilterOrdinal
	 *            - ordinal of the currently active term.
	 * @param adminTable
	 *            - {@link BlacklistAdminTable} which processes the data.
	 * @param scope
	 *            - currently active scope.
	 * @param termCount
	 *            - term count is necessary for boundary check.
	 */
	private void processPrevious(Long currentFilterOrdinal, BlacklistAdminTable adminTable, BlacklistAdminScope scope, long termCount) {
		// With no active term, PREVIOUS starts at the last term in the SUGGESTED column.
		if (!isThereActiveTerm(currentFilterOrdinal)) {
			adminTable.setActiveTerm(termCount, BlacklistAdminScope.SUGGESTED);

			return;
		}

		int scopeOrdinal = scope.getOrderOrdinal();

		// From FORBIDDEN or INDEX, the marker moves to SUGGESTED of the previous row. From row 1
		// it wraps to termCount. For example, with termCount 5, ordinal 1 becomes 5.
		if (scopeOrdinal == BlacklistAdminScope.FORBIDDEN.getOrderOrdinal()
				|| scopeOrdinal == BlacklistAdminScope.INDEX.getOrderOrdinal()) {
			long previousFilterOrdinal = 0;
			if (currentFilterOrdinal > 1) {
				previousFilterOrdinal = currentFilterOrdinal - 1;
			} else {
				previousFilterOrdinal = termCount;
			}

			adminTable.setActiveTerm(previousFilterOrdinal, BlacklistAdminScope.SUGGESTED);
		} else {
			int previousScopeOrdinal = scopeOrdinal - 1;
			// Columns ordered after SUGGESTED step back to SUGGESTED rather than to the column
			// directly before them.
			if (scopeOrdinal > BlacklistAdminScope.SUGGESTED.getOrderOrdinal()) {
				previousScopeOrdinal = BlacklistAdminScope.SUGGESTED.getOrderOrdinal();
			}

			adminTable.setActiveTerm(currentFilterOrdinal, BlacklistAdminScope.sortedValues()[previousScopeOrdinal]);
		}
	}

	/**
	 * Verification and mapping of incoming navigation (delivered from wui client as
	 * integer) to internal enum.
	 * 
	 * @param navigationInt
	 *            - integer value delivered to mapper. Intended to be
	 *            BlacklistTermNavigation ordinal.
	 * @return BlacklistTermNavigation corresponding to mapping incoming value.
	 * @throws ControllerServiceException
	 *             - failing with incoming not mapping integer value.
	 */
	private BlacklistTermNavigation provideNavigation(int navigationInt) {
		// Values at or above the number of constants are rejected here. The value indexes
		// sortedValues, so it depends on that order and not on the declared enum order.
		if (BlacklistTermNavigation.values().length <= navigationInt) {
			throw new ControllerServiceException("Invalid navigation value");
		}

		return BlacklistTermNavigation.sortedValues()[navigationInt];
	}

	/**
	 * Validation of incoming scope int's ordinal. For further strait mapping via
	 * BlacklistAdminScope.
	 * 
	 * @return <b>BlacklistAdminScope</b> value corresponds to incoming int ordinal.
	 * @throws ControllerServiceException
	 *             - supposed to be thrown when expected BlacklistAdminScope
	 *             equivalent is not found.
	 */
	private BlacklistAdminScope provideScope(int updatingScopeInt) throws ControllerServiceException {
		// This uses the same bound check and sortedValues indexing as provideNavigation.
		if (BlacklistAdminScope.values().length <= updatingScopeInt) {
			throw new ControllerServiceException("Invalid updating scope");
		}

		return BlacklistAdminScope.sortedValues()[updatingScopeInt];
	}

	/**
	 * Performs main set of necessary BlacklistAdminTable update actions on table
	 * switch actions.
	 * 
	 * @param blacklistAdminTable
	 *            - <b>BlacklistAdminTable.</b>
	 * @param param
	 *            - UpdateBlacklistAdminParam of the current call.
	 * @param activeTermOrdinal
	 *            - ordinal of an active term in the table before table switch
	 *            action.
	 * @param activeScope
	 *            - active scope of the table.
	 * @param termNavigation
	 *            - the table navigation, causing current call (came with param).
	 * @param termCount
	 *            - blacklist terms count.
	 */
	private void setActiveTermAndTermForClose(BlacklistAdminTable blacklistAdminTable, UpdateBlacklistAdminParam param,
			Long activeTermOrdinal, BlacklistAdminScope activeScope, BlacklistTermNavigation termNavigation, long termCount) {
		switch (termNavigation) {
			case EXIT:
				// -1 with a null scope marks the table as having no active term, which matches the
				// check in isThereActiveTerm.
				blacklistAdminTable.setActiveTerm(-1L, null);
				// In every navigation case the cell that was active before this call is the one
				// the table closes.
				blacklistAdminTable.setTermToClose(activeTermOrdinal, activeScope);
				break;
	
			case NEXT:
				processNext(activeTermOrdinal, blacklistAdminTable, activeScope, termCount);
				blacklistAdminTable.setTermToClose(activeTermOrdinal, activeScope);
				break;
	
			case PREVIOUS:
				processPrevious(activeTermOrdinal, blacklistAdminTable, activeScope, termCount);
				blacklistAdminTable.setTermToClose(activeTermOrdinal, activeScope);
				break;
	
			case JUMP:
				blacklistAdminTable.setActiveTerm(param.getJumpFilterOrdinal(), provideScope(param.getJumpScope()));
				blacklistAdminTable.setTermToClose(activeTermOrdinal, activeScope);
	
			default:
				break;
		}
	}

	private synchronized void setBlacklistAdminService(BlacklistAdminService service) {
		_blacklistAdminService = service;
	}

	/**
	 * Helper method for setting {@link BlacklistConnectorRegistryService}.
	 */
	private synchronized void setBlacklistConnectorRegistryService(BlacklistConnectorRegistryService blacklistConnectorRegistryService) {
		_blacklistConnectorRegistryService = blacklistConnectorRegistryService;
	}

	/**
	 * Supposed to stop all further actions (state creation), which assumed to call
	 * by this UpdateBlacklistAdminController.
	 */
	private void stopAllFutherActions() {
		ErrorElement errorElement = getWuiElementHolder().getElement(ErrorElement.class);
		// The flag is set before the affected elements get new state, so that state already
		// reflects the stop.
		errorElement.setStopAllActions(true);

		List<WuiElement> eElements = errorElement.getAffectedErrorElements(ContextHolder.getContext().isDesktop());
		for (WuiElement e : eElements) {
			createState(e);
		}
	}

	protected void activate(Map<String, Object> map) {
		saveCommandId(map);
	}

	protected void addBlacklistAdminService(BlacklistAdminService service) {
		setBlacklistAdminService(service);
	}

	/**
	 * Adds the {@link BlacklistConnectorRegistryService}.
	 * 
	 * @param service
	 *            - connector registry service.
	 */
	protected void addBlacklistConnectorRegistryService(BlacklistConnectorRegistryService service) {
		setBlacklistConnectorRegistryService(service);
	}

	protected ModelAndView internalHandle(Object parameter) {
		checkParam(parameter);

		UpdateBlacklistAdminParam param = (UpdateBlacklistAdminParam) parameter;

		BlacklistConnector connector = getBlacklistConnectorRegistryService().getConnector(param.getBlacklistId());

		BlacklistAdminTable blacklistAdminTable = getWuiElementHolder()
				.getElement(BlacklistAdminTable.class);

		Long activeTermOrdinal = blacklistAdminTable.getActiveTermOrdinal();
		BlacklistAdminScope activeScope = blacklistAdminTable.getActiveTermScope();

		BlacklistTermNavigation termNavigation = provideNavigation(param.getNavigation());

		boolean isThereUpdateableActiveTerm = isThereUpdateableActiveTerm(activeTermOrdinal, activeScope);

		String editedCellContent = param.getEditedCellContent();

		boolean repeatedCallAfterMessage = param.isRepeatedCallAfterMessage();

		boolean emptyContentUpdateAttempt = false;

		if (isThereUpdateableActiveTerm) {
			emptyContentUpdateAttempt = isEmptyContentUpdateAttempt(editedCellContent);
			//empty content in the suggested column is saved as usual,
			//empty content in other columns goes through the warning dialog.
			emptyContentUpdateAttempt = (emptyContentUpdateAttempt && BlacklistAdminScope.SUGGESTED != activeScope);

			if (!emptyContentUpdateAttempt) {
				BlacklistTerm term = getBlacklistAdminService().editTerm(connector, 
						param.getTermId(),
						activeScope, editedCellContent);

				// A null result from editTerm is treated as a failed update and reported with a
				// localized message.
				if (term == null) {
					throw new ControllerServiceException(Messages.getString("UpdateBlacklistAdminController.2"), true);
				}
			} else if (!repeatedCallAfterMessage) {
				String preUpdateNonEmptyContent = populatePreUpdateNonEmptyContent(param, activeScope, connector);
				openEmptyContentWarning(param, preUpdateNonEmptyContent);
				// This must follow openEmptyContentWarning so that the dialog is registered before
				// other queued element states are cancelled.
				stopAllFutherActions();
			}
		}

		long termCount = blacklistAdminTable.getTotalTerms();

		// After an empty-content attempt the table is not touched: no navigation, no term to
		// close, no new state. The warning dialog is the only visible result of this call.
		if (!emptyContentUpdateAttempt) {
			setActiveTermAndTermForClose(blacklistAdminTable, param, activeTermOrdinal, activeScope,
					termNavigation, termCount);

			// This is true only on the call repeated by EmptyUpdatePreprocessor, after the content
			// was restored to the pre-update value.
			if (repeatedCallAfterMessage) {
				blacklistAdminTable.setUpdateActiveCellWithContent(param.getEditedCellContent());
			}

			createState(blacklistAdminTable);
		}

		return new ModelAndView(new HashMap<>(), "simpleWuiView");
	}

	protected void removeBlacklistAdminService(BlacklistAdminService service) {
		// The field is cleared only when the removed service is the one currently held, so
		// removing a stale service does not drop its replacement.
		if (service.equals(getBlacklistAdminService())) {
			setBlacklistAdminService(null);
		}
	}

	/**
	 * Clears the registry service only if it is the given one.
	 */
	protected void removeBlacklistConnectorRegistryService(BlacklistConnectorRegistryService service) {
		// The registry service follows the same rule: it is cleared only if the given service is
		// the current one.
		if (service.equals(getBlacklistConnectorRegistryService())) {
			setBlacklistConnectorRegistryService(null);
		}
	}

	/**
	 * Internal empty content dialog preprocessor.
	 */
	private static final class EmptyUpdatePreprocessor implements ParameterPreprocessor {

		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
				throws PendingException {
			UpdateBlacklistAdminParam param = (UpdateBlacklistAdminParam) parameter;

			ParameterPreprocessorResponse response = new ParameterPreprocessorResponse();

			// The dialog is closed whatever key was pressed.
			response.setCloseMessageDialog(true);

			// Only key 0 (the single close button) continues. It marks the parameter so the
			// repeated call restores content instead of warning again.
			if (dialogResponse.getPressedKey() == 0) {
				param.setRepeatedCallAfterMessage(true);
				response.setSkipFuther(false);
			} else {
				// Any other key fails the pending item and does not repeat the call.
				throw new PendingException(String.format("unsuported pressed key parameter: %s",
						dialogResponse.getPressedKey()));
			}

			return response;
		}
	}
}
