/*
 * Validates and runs a TM import request from a project-creation dialog. checkParameter rejects
 * incomplete or inconsistent input. longProcess then either hands a new-TM request to
 * PcImportIntoNewTmSequencer, which later resubmits the same parameter with a TM id, or imports
 * directly into the registered TM. The direct import may lift the TM's read-only flag for its
 * duration and restores it afterwards, then closes the import dialog and reports how many items
 * were committed. The registry and TM services are bound and unbound through synchronized
 * accessors, so they can be null after removal.
 */
package org.brarimex.editor.project.desktop.creation.tm.imports;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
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

public class PcImportTmAction extends AbstractWuiAction {

	protected static final String IMPORT_ERROR_VIEWABLE = Messages.getString("PcImportTmAction.0");
	protected static final String IMPORT_TM_REPORT_VIEWABLE = Messages.getString("PcImportTmAction.2");
	protected static final String INVALID_IMPORT_PATH_VIEWABLE = Messages.getString("PcImportTmAction.4");
	protected static final String INVALID_IMPORT_TYPE = "importType is null";
	protected static final String INVALID_IMPORT_TYPE_VIEWABLE = Messages.getString("PcImportTmAction.5");
	/**
	 * Unlike the *_VIEWABLE texts, this literal message is thrown without the extra true flag that
	 * the other ActionServiceException calls pass.
	 */
	protected static final String INVALID_TM_ID_VALUE = "tmId is null";
	protected static final String INVALID_TU_IMPORT_OPTION_VIEWABLE = Messages.getString("PcImportTmAction.6");
	protected static final Logger LOG = LoggerFactory.getLogger(PcImportTmAction.class);
	protected static final String NO_TERMS_WERE_IMPORTED_VIEWABLE = Messages.getString("PcImportTmAction.3");
	protected static final String PARSE_ERROR_OCCURED_VIEWABLE = Messages.getString("PcImportTmAction.8");
	protected static final String TUS_HAVE_BEEN_IMPORTED_VIEWABLE = Messages.getString("PcImportTmAction.1");
	protected static final String UNSUPPORTED_IMPORT_FILE_VIEWABLE = Messages.getString("PcImportTmAction.7");
	private PcRegistryService _pcRegistry;
	private TmService _tmService;

	@Override
	public Class<?> getParameterClass() {
		return PcImportTmParameter.class;
	}

	/**
	 * Returns true only when it actually cleared the read-only flag, which tells importIntoTm it
	 * must restore it. A writable TM, or a request without permission, leaves the descriptor
	 * untouched and returns false.
	 */
	private boolean allowImportTUs(PcImportTmParameter param, TmConnectionDescriptor connectionDescriptor) {
		boolean descriptorChanged = false;
		if (param.isAllowImportToReadonlyTm() && connectionDescriptor.isReadOnly()) {
			connectionDescriptor.setReadOnly(false);
			descriptorChanged = true;
		}
		return descriptorChanged;
	}

	private void closeImportDialog(PcImportTmParameter param) {
		String dialogId = param.getDialogId();
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		if (dialog.isDialogOpened(dialogId)) {
			dialog.closeDialog(dialogId);
			createState(dialog);
		}
	}

	/**
	 * Synchronized with the setters so a service bound or unbound on another thread is seen
	 * consistently; the value may be null after removePcRegistryService.
	 */
	private synchronized PcRegistryService getPcRegistry() {
		return _pcRegistry;
	}

	private synchronized TmService getTmService() {
		return _tmService;
	}

	private int importIntoTm(PcImportTmParameter param, ProcessMonitor monitor,
			TmOptionsConfigurationItem tmOptionsItem) {
		String tmId = param.getTmId();
		TmConnectionDescriptor connectionDescriptor = getPcRegistry().getTmDescriptor(tmId);
		boolean descriptorChanged = allowImportTUs(param, connectionDescriptor);

		TmExportImportProcessResult result;
		try {
			TmConnector connector = getTmService().createConnector(connectionDescriptor, tmOptionsItem);
			// Import type and policy strings are parsed here; for this branch checkParameter has
			// already required both to be non-empty, and the sequencer supplies APPEND for new
			// TMs.
			result = getTmService().importTUs(connector, param.getImportPath(),
					ETmImportType.parse(param.getImportType()), ETuImportOption.getType(param.getImportPolicy()),
					param.isClearBeforeImport(), monitor, tmOptionsItem, connectionDescriptor);
		} catch (TmServiceException e) {
			LOG.error(e.getMessage(), e);
			throw new ActionServiceException(e.getMessage(), true);
		} finally {
			if (descriptorChanged) {
				revertDescriptorChanges(connectionDescriptor, tmId, tmOptionsItem);
			}
		}
		// Cancellation is checked before the result's errors, so an aborted run raises
		// ProcessCancelledException even if the result also carries an error.
		if (monitor.isAborted()) {
			throw new ProcessCancelledException();
		}
		processResultErrors(result);
		return result.getCommittedItems();
	}

	private void openReportDialog(ProgressActionData data, int importedTUsCount) {
		// TUS_HAVE_BEEN_IMPORTED_VIEWABLE is a format string; with 42 committed items, 42 is
		// substituted into it.
		displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO, IMPORT_TM_REPORT_VIEWABLE,
				String.format(TUS_HAVE_BEEN_IMPORTED_VIEWABLE, importedTUsCount));
	}

	private void processResultErrors(TmExportImportProcessResult result) {
		Exception importError = result.getError();
		String parseError = result.getParseError();

		// An import exception takes precedence over a parse error; only when there is none is a
		// non-empty parse message formatted into PARSE_ERROR_OCCURED_VIEWABLE.
		if (importError != null) {
			throw new ActionServiceException(IMPORT_ERROR_VIEWABLE, importError, true);
		}
		if (StringUtils.isNotEmpty(parseError)) {
			throw new ActionServiceException(String.format(PARSE_ERROR_OCCURED_VIEWABLE, parseError), true);
		}
	}

	private void revertDescriptorChanges(TmConnectionDescriptor connectionDescriptor, String tmId,
			TmOptionsConfigurationItem tmOptionsItem) {
		// Forces read-only back on, then reopens the descriptor with reconnect set and replaces
		// the registry entry for tmId with the reopened descriptor.
		connectionDescriptor.setReadOnly(true);
		boolean reconnect = true;
		TmConnectionDescriptor newDescriptor = getTmService().openDescriptor(connectionDescriptor, reconnect, null,
				tmOptionsItem);
		getPcRegistry().modifyTm(tmId, newDescriptor);
	}

	private synchronized void setPcRegistry(PcRegistryService pcRegistry) {
		_pcRegistry = pcRegistry;
	}

	private synchronized void setTmService(TmService service) {
		_tmService = service;
	}

	@Override
	protected void activate(Map<String, Object> map) {
		// The saved command id is what longProcess passes to the sequencer, which later resubmits
		// the import under it.
		validateCommandId("pcImportTm", map);
		saveCommandId(map);
	}

	protected void addPcRegistryService(PcRegistryService service) {
		setPcRegistry(service);
	}

	protected void addTmService(TmService service) {
		setTmService(service);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		PcImportTmParameter param = (PcImportTmParameter) parameter;
		// A TM id is only required for a direct import; a new-TM request has none yet.
		if (!param.isImportIntoNewTm() && StringUtils.isEmpty(param.getTmId())) {
			throw new ActionServiceException(INVALID_TM_ID_VALUE);
		}
		String importPath = param.getImportPath();
		if (StringUtils.isEmpty(importPath)) {
			throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE, true);
		}
		String importTypeString = param.getImportType();
		if (StringUtils.isEmpty(importTypeString)) {
			throw new ActionServiceException(INVALID_IMPORT_TYPE_VIEWABLE, true);
		}
		ETmImportType importType = ETmImportType.parse(importTypeString);
		// The file's extension must match the one the chosen import type supports, compared
		// ignoring case.
		if (!FileUtils.isMatchingExtensionIgnoreCase(importPath, importType.getSupportedExtension())) {
			throw new ActionServiceException(String.format(UNSUPPORTED_IMPORT_FILE_VIEWABLE, importPath), true);
		}

		// The import policy is likewise mandatory only for a direct import.
		if (!param.isImportIntoNewTm() && StringUtils.isEmpty(param.getImportPolicy())) {
			throw new ActionServiceException(INVALID_TU_IMPORT_OPTION_VIEWABLE, true);
		}

		File fileForImport = new File(importPath);
		if (!fileForImport.exists()) {
			throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE, true);
		}

		File parentFile = fileForImport.getParentFile();
		// A bare file name with no directory part has no parent in java.io.File, so getParentFile
		// returns null and the path is rejected even though the file exists.
		if (parentFile == null || !parentFile.exists()) {
			throw new ActionServiceException(INVALID_IMPORT_PATH_VIEWABLE, true);
		}
	}

	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		PcImportTmParameter param = (PcImportTmParameter) progressActionData.getActionParam();
		// A new-TM request only starts the sequence here; the import itself happens when the
		// sequencer resubmits the parameter with importIntoNewTm cleared and a TM id set.
		if (param.isImportIntoNewTm()) {
			prepareSequence(progressActionData, new PcImportIntoNewTmSequencer(getCommandId(), param));
		} else if (StringUtils.isNotEmpty(param.getTmId())) {
			notifyStart(progressActionData);
			ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
			// TM options come from the project manager's default configuration, not from the
			// request.
			TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext()
					.getProjectManager()
					.getDefaultConfigurationItemHolder()
					.getProjectConfigurationItem(TmOptionsConfigurationItem.class);
			int importedTUsCount = importIntoTm(param, monitor, tmOptionsItem);
			// Reached only after a successful, uncancelled import; failures leave through the
			// exceptions thrown by importIntoTm, before the dialog is closed or the report shown.
			monitor.finished();
			closeImportDialog(param);
			openReportDialog(progressActionData, importedTUsCount);
		}
	}

	@SuppressWarnings("unused")
	protected void removePcRegistryService(PcRegistryService service) {
		// Clears the field only when the departing service is the one currently held, so removing
		// a stale instance does not drop a newer binding.
		if (service.equals(getPcRegistry())) {
			setPcRegistry(null);
		}
	}

	@SuppressWarnings("unused")
	protected void removeTmService(TmService service) {
		if (service.equals(getTmService())) {
			setTmService(null);
		}
	}
}
