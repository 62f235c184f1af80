/*
 * Validates a request to import translation units from a file into a translation memory, runs the
 * import and reports how many units were committed. checkParameter rejects incomplete or
 * inconsistent input, and longProcess does the work. For a new TM, longProcess hands everything to
 * a sequencer. For an existing TM id, it looks up that TM's connection descriptor, builds a
 * connector and calls the TM service's import under a progress monitor. A read-only descriptor can
 * be made writable for the duration of the import and is set back in a finally block. Errors
 * carried in the result become exceptions; otherwise the import dialog closes and an info dialog
 * shows the count.
 */
package org.brarimex.editor.quicktools.tm;

import java.io.File;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.ETmImportType;
import org.brarimex.editor.tm.services.ETuImportOption;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.importexport.TmExportImportProcessResult;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Action used to import TUs into the library.<br>
 * It performs following actions:<br>
 * 1. validate parameters (import path, import type, TM id)<br>
 * 2. connect to TM <br>
 * 3. import Tus<br>
 * 
 */
public class QtImportTmAction extends AbstractWuiAction {

	private static final Logger LOG = LoggerFactory.getLogger(QtImportTmAction.class);

	/**
	 * Each message constant is resolved from Messages once, when the class loads.
	 */
	protected static final String ERROR_IMPORTING_TUS_VIEWABLE = Messages
			.getString("QtImportTmAction.0"); //$NON-NLS-1$
	protected static final String IMPORT_TM_REPORT_VIEWABLE = Messages
			.getString("QtImportTmAction.1"); //$NON-NLS-1$
	/**
	 * The format takes the import path as its single argument.
	 */
	protected static final String INVALID_IMPORT_PATH_FILE_S_DOESN_T_EXIST_VIEWABLE = Messages
			.getString("QtImportTmAction.2"); //$NON-NLS-1$
	protected static final String INVALID_IMPORT_PATH_VIEWABLE = Messages
			.getString("QtImportTmAction.3"); //$NON-NLS-1$
	/**
	 * Unlike its neighbours, this message is a literal and is not looked up in Messages.
	 */
	protected static final String INVALID_IMPORT_TYPE = "Invalid import type"; //$NON-NLS-1$
	protected static final String INVALID_TM_ID_VALUE_VIEWABLE = Messages
			.getString("QtImportTmAction.5"); //$NON-NLS-1$
	protected static final String INVALID_TU_IMPORT_OPTION_VIEWABLE = Messages
			.getString("QtImportTmAction.6"); //$NON-NLS-1$
	protected static final String NULL_TM_DESCRIPTOR_FOR_ID = "Null tmConnectionDescriptor for id: "; //$NON-NLS-1$
	protected static final String PARSE_ERROR_OCCURED_VIEWABLE = Messages
			.getString("QtImportTmAction.8"); //$NON-NLS-1$
	protected static final String TUS_HAVE_BEEN_IMPORTED_VIEWABLE = Messages
			.getString("QtImportTmAction.9"); //$NON-NLS-1$
	protected static final String UNSUPPORTED_FILE_VIEWABLE = Messages
			.getString("QtImportTmAction.10"); //$NON-NLS-1$

	/**
	 * Set and cleared only through the synchronized setter and read through the synchronized
	 * getter, so service binding and action threads see one reference.
	 */
	private TmService _tmService;

	@Override
	public Class<?> getParameterClass() {
		return QtImportTmParameter.class;
	}

	/**
	 * Returns true only when the caller allowed importing into a read-only TM and the descriptor
	 * really was read-only; the descriptor has then been made writable, and the caller must revert
	 * it. If the flag is false, or the descriptor is already writable, nothing changes and false
	 * is returned.
	 */
	private boolean allowImportTUs(QtImportTmParameter param, final TmConnectionDescriptor connectionDescriptor) {
		boolean descriptorChanged = false;
		if (param.isAllowImportToReadonlyTm()) {
			if (connectionDescriptor.isReadOnly()) {
				connectionDescriptor.setReadOnly(false);

				// unsaved connection
				descriptorChanged = true;
			}
		}
		return descriptorChanged;
	}

	/**
	 * Closes the dialog only if it is still open, then records the dialog's new state with
	 * createState.
	 */
	private void closeImportDialog(QtImportTmParameter param) {
		String dialogId = param.getDialogId();
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		if (dialog.isDialogOpened(dialogId)) {
			dialog.closeDialog(dialogId);

			createState(dialog);
		}
	}

	/**
	 * Returns the number of committed items from the import result, or 0 when the service returns
	 * no result.
	 */
	private int importIntoTm(QtImportTmParameter param, ProcessMonitor monitor,
			TmOptionsConfigurationItem tmOptionsItem) {
		String tmId = param.getTmId();
		QtTmConfigurationItem item = getProjectManagerService()
				.getCurrentApplicationConfigurationItemHolder()
				.getProjectConfigurationItem(QtTmConfigurationItem.class);
		TmConnectionDescriptor connectionDescriptor = item.getTmConnectionDescriptorById(tmId);

		// An unknown id fails before the descriptor is touched or a connector is created.
		if (connectionDescriptor == null) {
			throw new ActionServiceException(NULL_TM_DESCRIPTOR_FOR_ID + tmId);
		}

		// The read-only flag is lifted before the connector is created and the import runs.
		boolean descriptorChanged = allowImportTUs(param, connectionDescriptor);

		TmConnector connector = getTmService().createConnector(connectionDescriptor, tmOptionsItem);

		String importPath = param.getImportPath();
		TmExportImportProcessResult result = null;

		try {
			// The import type was already checked in checkParameter, so parse should succeed here.
			// The policy string is mapped with ETuImportOption.getType.
			result = getTmService().importTUs(connector, importPath, ETmImportType.parse(param.getImportType()),
					ETuImportOption.getType(param.getImportPolicy()), param.isClearBeforeImport(), monitor,
					tmOptionsItem, connectionDescriptor);
		} catch (TmServiceException e) {
			// The stack trace is logged here because the rethrown exception carries only the
			// message.
			LOG.error(e.getMessage(), e);

			throw new ActionServiceException(e.getMessage(), true);
		} finally {
			// Restores read-only on both success and failure, but only if this call lifted it, so
			// a TM that was already writable stays writable.
			if (descriptorChanged) {
				revertDescriptorChanges(connectionDescriptor);
			}
		}

		int importedTUsCount = 0;
		if (result != null) {
			// Throws if the result holds an error, so the count is returned only for a clean
			// import.
			processResultErrors(importPath, result);

			importedTUsCount = result.getCommittedItems();
		}
		return importedTUsCount;
	}

	private void openReportDialog(ProgressActionData data, int importedTUsCount) {
		// The committed count fills the message format, e.g. 42 gives a report of 42 imported
		// units.
		displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO, IMPORT_TM_REPORT_VIEWABLE,
				String.format(TUS_HAVE_BEEN_IMPORTED_VIEWABLE, importedTUsCount));
	}

	/**
	 * An import exception is checked before a parse error, so if both are present the import
	 * exception is reported. A parse error counts only when non-empty. Messages use just the file
	 * name, e.g. "/data/tms/base.tmx" gives "base.tmx".
	 */
	private void processResultErrors(String importPath, TmExportImportProcessResult result) {
		Exception importError = result.getError();
		String parseError = result.getParseError();
		String name = new File(importPath).getName();

		if (importError != null) {
			throw new ActionServiceException(String.format(ERROR_IMPORTING_TUS_VIEWABLE, name), importError, true);
		}

		if (StringUtils.isNotEmpty(parseError)) {
			throw new ActionServiceException(String.format(PARSE_ERROR_OCCURED_VIEWABLE, parseError), true);
		}
	}

	private void revertDescriptorChanges(final TmConnectionDescriptor connectionDescriptor) {
		// Always sets read-only; it is called only when allowImportTUs reported that the
		// descriptor was read-only before.
		connectionDescriptor.setReadOnly(true);
	}

	private synchronized void setTmService(TmService tmService) {
		_tmService = tmService;
	}

	@Override
	protected void activate(Map<String, Object> map) {
		// Rejects a map whose command id is not "qtImportTm", then stores the id; longProcess
		// later passes it to the new-TM sequencer.
		validateCommandId("qtImportTm", map); //$NON-NLS-1$

		saveCommandId(map);
	}

	protected void addTmService(TmService service) {
		setTmService(service);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		// Checks run in order and the first failure throws: the TM id, required only for an
		// existing TM; a non-empty path; a non-empty, parsable import type; that the file exists;
		// that its extension matches the type's supported extension; and the import policy, again
		// required only for an existing TM.
		QtImportTmParameter param = (QtImportTmParameter) parameter;

		if (!param.isImportIntoNewTm()) {
			if (StringUtils.isEmpty(param.getTmId())) {
				throw new ActionServiceException(INVALID_TM_ID_VALUE_VIEWABLE, true);
			}
		}

		String importPath = param.getImportPath();

		if (StringUtils.isEmpty(importPath)) {
			throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE, true);
		}

		String importTypeString = param.getImportType();
		ETmImportType importType;
		if (StringUtils.isEmpty(importTypeString)) {
			throw new ActionServiceException(INVALID_IMPORT_TYPE);
		}

		try {
			importType = ETmImportType.parse(importTypeString);
		} catch (IllegalArgumentException e) {
			// The parse failure is logged and replaced by the generic invalid-type message.
			LOG.error(e.getMessage(), e);
			throw new ActionServiceException(INVALID_IMPORT_TYPE);
		}

		File fileForImport = new File(importPath);
		// Only existence is tested, so a directory path with a matching extension would pass this
		// check.
		if (!fileForImport.exists()) {
			throw new ActionServiceException(String.format(INVALID_IMPORT_PATH_FILE_S_DOESN_T_EXIST_VIEWABLE,
					importPath), true);
		}

		String name = fileForImport.getName();
		// Extension matching uses the path, but the error message shows only the file name and the
		// type's description.
		if (!FileUtils.isMatchingExtensionIgnoreCase(importPath, importType.getSupportedExtension())) {
			throw new ActionServiceException(String.format(UNSUPPORTED_FILE_VIEWABLE, name,
					importType.getDescription()), true);
		}

		if (!param.isImportIntoNewTm()) {
			if (StringUtils.isEmpty(param.getImportPolicy())) {
				throw new ActionServiceException(INVALID_TU_IMPORT_OPTION_VIEWABLE, true);
			}
		}
	}

	protected synchronized ProjectManagerService getProjectManagerService() {
		UserContext userContext = ContextHolder.getContext();

		// There is no project manager when ContextHolder has no current context.
		if (userContext == null) {
			return null;
		}

		return userContext.getProjectManager();
	}

	protected synchronized TmService getTmService() {
		return _tmService;
	}

	@Override
	protected void longProcess(ProgressActionData data) throws ActionServiceException {
		QtImportTmParameter param = (QtImportTmParameter) data.getActionParam();

		// The new-TM branch hands the whole import to the sequencer, with no monitor or dialog
		// handling here. If the request is not for a new TM and the TM id is empty, nothing
		// happens.
		if (param.isImportIntoNewTm()) {
			prepareSequence(data, new QtImportIntoNewTmSequencer(getCommandId(), param));
		} else if (StringUtils.isNotEmpty(param.getTmId())) {
			notifyStart(data);

			ProcessMonitor monitor = createDefaultProcessMonitor(data);

			// Import options come from the default configuration holder, while the descriptor is
			// looked up in the current application holder.
			TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext()
					.getProjectManager().getDefaultConfigurationItemHolder()
					.getProjectConfigurationItem(TmOptionsConfigurationItem.class);

			int importedTUsCount = importIntoTm(param, monitor, tmOptionsItem);

			// Reached only when importIntoTm returns normally; an exception skips finishing the
			// monitor and both dialog steps.
			monitor.finished();

			closeImportDialog(param);

			openReportDialog(data, importedTUsCount);
		}
	}

	protected void removeTmService(TmService service) {
		// Clears the field only if the departing service is the one currently held, so removing a
		// stale service leaves a newer binding in place.
		if (getTmService() != null && getTmService().equals(service)) {
			setTmService(null);
		}
	}

}
