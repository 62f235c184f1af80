/*
 * Saves the modified bilingual documents named by a list of document ids, as a long-running action
 * that reports progress. checkParameter rejects a missing or empty id list. longProcess then
 * resolves each id in the XLIFF registry and keeps only the modified documents. For each of those
 * it stamps the save time, refreshes per-file translation statistics in the project configuration,
 * writes the document through the registered saver service, updates last-saved dates and clears
 * the modified flag. The saver service is attached and detached through synchronized accessors,
 * and a save needs it set, since saveDocument calls it directly.
 */
package org.brarimex.editor.xliff.desktop.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.statistics.LastSavedDateUpdater;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.XliffFileHeader;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverService;
import org.brarimex.foundation3.xliff.TemporaryDataException;

/**
 * 
 * Common file saver
 *
 */
public class SaveFileAction extends AbstractXliffAction {

	/**
	 * Thrown for any failure except a TemporaryDataException raised after a document has been
	 * picked up; that case is shown as a dialog instead.
	 */
	private static final String ERROR_SAVING_DOCUMENT_VIEWABLE = Messages
			.getString("SaveFileAction.5"); //$NON-NLS-1$

	private static final String SAVING_DOCUMENT_VIEWABLE = Messages
			.getString("SaveFileAction.0"); //$NON-NLS-1$

	/**
	 * Written only through the synchronized setter and read through the synchronized getter, so a
	 * registration change made on another thread is seen by a running save.
	 */
	private BilingmentSaverService _bilingmentSaverService;

	private final LastSavedDateUpdater _lastSavedDateUpdater = new LastSavedDateUpdater();

	public Class<?> getParameterClass() {
		return SaveFileParameters.class;
	}

	private synchronized BilingmentSaverService getBilingmentSaverService() {
		return _bilingmentSaverService;
	}

	private LastSavedDateUpdater getLastSavedDateUpdater() {
		return _lastSavedDateUpdater;
	}

	/**
	 * An unknown id throws from provideXliffDocumentHolder before any progress starts, so one bad
	 * id aborts the whole save with nothing written. Unmodified documents are dropped so they get
	 * no sub-monitor: for ids {a, b, c} with only b modified, the list is [b] and progress is
	 * split one way.
	 */
	private List<XliffDocumentHolderExtended> prepareDocumentsToSave(
			SaveFileParameters param) {
		List<XliffDocumentHolderExtended> xliffDocumentHolders = new ArrayList<>();
		for (String docId : param.getDocIds()) {
			XliffDocumentHolderExtended xliffDocumentHolder = provideXliffDocumentHolder(docId);
			if (xliffDocumentHolder.getDocument().isDocumentModified()) {
				xliffDocumentHolders.add(xliffDocumentHolder);
			}
		}
		return xliffDocumentHolders;
	}

	private void saveDocument(ProcessMonitor monitor,
			XliffDocumentHolderExtended container) {
		Bilingment bilingment = container.getDocument();
		getBilingmentSaverService().save(bilingment, monitor);
	}

	private synchronized void setBilingmentSaverService(
			BilingmentSaverService bilingmentSaverService) {
		_bilingmentSaverService = bilingmentSaverService;
	}

	/**
	 * Statistics are written back only when they are non-null, valid and different from the stored
	 * ones, so an unchanged document causes no configuration update.
	 */
	private boolean shouldStatisticsBeUpdated(
			TranslationStatistics updatedStatistics,
			TranslationStatistics currentStatistics) {
		return updatedStatistics != null //
				&& updatedStatistics.isValid() //
				&& !updatedStatistics.equals(currentStatistics);
	}

	/**
	 * The order matters: statistics are refreshed before the write, last-saved dates are updated
	 * after it, and the modified flag is cleared last. A failure in an earlier step leaves the
	 * document marked modified, so the next save picks it up again.
	 */
	private void updateAndSaveDocument(ProcessMonitor monitor,
			XliffDocumentHolderExtended holder, Bilingment bilingment) {
		holder.setDateOfSavingFile(System.currentTimeMillis());

		BlProject blProject = holder.getBlProject();

		updateTranslationStatistics(holder, blProject, bilingment);

		saveDocument(monitor, holder);

		getLastSavedDateUpdater().updateXliffsDate(blProject,
				holder.getXliffIds());

		bilingment.setDocumentModified(false);
	}

	/**
	 * Matches the document to its project descriptor by comparing absolute paths. Only the first
	 * matching descriptor is considered, and if none matches nothing is changed.
	 */
	private void updateSingleFileTranslationStatistics(
			XliffDocumentHolderExtended holder, BlProject blProject,
			Bilingment bilingment) {
		XliffFilesProjectConfigurationItem xliffConfigurationItem = blProject
				.getProjectConfigurationItem(
						XliffFilesProjectConfigurationItem.class);
		Collection<XliffDocumentDescriptor> validXliffDescs = xliffConfigurationItem
				.getValidXliffDescs();
		for (XliffDocumentDescriptor xliffDescriptor : validXliffDescs) {
			String xliffPath = xliffDescriptor.getAbsoluteXliffPath(blProject);
			String filePath = bilingment.getAbsoluteFilePath();
			if (!xliffPath.equals(filePath)) {
				continue;
			}

			TranslationStatistics currentStatistics = xliffDescriptor
					.getTranslationStatistics();
			TranslationStatistics updatedStatistics = holder
					.getTranslationStatisticsUpdater()
					.getDocumentStatistics(bilingment);
			if (shouldStatisticsBeUpdated(updatedStatistics,
					currentStatistics)) {
				xliffDescriptor.updateTranslationStatistics(updatedStatistics);
				blProject.updateProjectConfigurationItem(
						xliffConfigurationItem);
			}

			break;
		}
	}

	/**
	 * A Bilingment can hold several documents, and each one is matched to its own descriptor and
	 * gets its own statistics.
	 */
	private void updateTranslationStatistics(XliffDocumentHolderExtended holder,
			BlProject blProject, Bilingment bilingment) {
		for (Bilingment document : bilingment.getDocuments()) {
			updateSingleFileTranslationStatistics(holder, blProject, document);
		}
	}

	@Override
	protected void activate(Map<String, Object> map) {
		// Accepts only the saveFile command id.
		validateCommandId("saveFile", map); //$NON-NLS-1$
		saveCommandId(map);
	}

	protected void addBilingmentSaverService(
			BilingmentSaverService bilingmentSaverService) {
		setBilingmentSaverService(bilingmentSaverService);
	}

	@Override
	protected void checkParameter(Object parameter)
			throws ActionServiceException {
		SaveFileParameters param = (SaveFileParameters) parameter;
		// A null or zero-length array is rejected, and so is any element that StringUtils.isEmpty
		// reports as empty.
		if (param.getDocIds() == null || param.getDocIds().length == 0) {
			throw new ActionServiceException(
					"docId or docIds must be definied"); //$NON-NLS-1$
		}
		String[] docIds = param.getDocIds();
		for (String docId : docIds) {
			if (StringUtils.isEmpty(docId)) {
				throw new ActionServiceException("Bad docId"); //$NON-NLS-1$
			}
		}
	}

	@Override
	protected void longProcess(ProgressActionData data)
			throws ActionServiceException {
		SaveFileParameters param = (SaveFileParameters) data.getActionParam();
		List<XliffDocumentHolderExtended> documentHolders = prepareDocumentsToSave(
				param);
		// Everything before the try block, including an unknown-id failure, propagates directly,
		// without a start notification or error dialog.
		ProcessMonitor monitor = createDefaultProcessMonitor(data);

		notifyStart(data);
		monitor.started(SAVING_DOCUMENT_VIEWABLE);

		XliffDocumentHolderExtended currentDocumentToSave = null;
		try {
			// Progress is split into one linear sub-monitor per document to save. A sub-monitor is
			// consumed only when the document is still modified at the check below.
			Iterator<ProcessMonitor> xliffMonitors = monitor
					.createLinearSubMonitorsIterator(
							documentHolders.size());

			for (XliffDocumentHolderExtended holder : documentHolders) {
				currentDocumentToSave = holder;

				Bilingment bilingment = holder.getDocument();

				if (bilingment.isDocumentModified()) {
					updateAndSaveDocument(xliffMonitors.next(), holder,
							bilingment);

					// Once the document is written, its UI file status is refreshed and the state
					// of the file header element is recorded.
					updateWuiFileStatus(holder);

					createState(
							getWuiElementHolder().getElement(
									XliffFileHeader.class));
				}

			}

			// Reached only when every document was saved without an exception.
			monitor.finished();

		} catch (TemporaryDataException e) {
			// With no document picked up yet, there is no handler to build a user message, so the
			// exception is wrapped and rethrown.
			if (currentDocumentToSave == null) {
				throw new ActionServiceException(
						ERROR_SAVING_DOCUMENT_VIEWABLE, e, true);
			}

			// Otherwise the current document's handler formats the message and an error dialog is
			// shown. The method then returns normally, leaving the remaining documents unsaved and
			// the monitor not finished.
			String errorMessage = currentDocumentToSave
					.getTemporaryDataExceptionHandler()
					.prepareMessageToShow(e);

			displaySimpleMessage(data,
					WuiMessageDialogParam.DialogType.ERROR,
					WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
					errorMessage);
		} catch (Exception e) {
			throw new ActionServiceException(ERROR_SAVING_DOCUMENT_VIEWABLE, e,
					true);
		}
	}

	/**
	 * Resolves an id through the XLIFF registry and throws ActionServiceException when the
	 * registry has no document for it.
	 */
	protected XliffDocumentHolderExtended provideXliffDocumentHolder(
			String docId) {
		XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(
				docId);
		if (documentHolder == null) {
			throw new ActionServiceException("Bad docId"); //$NON-NLS-1$
		}

		return documentHolder;
	}

	protected void removeBilingmentSaverService(
			BilingmentSaverService bilingmentSaverService) {
		// Clears the service only if the one being removed equals the registered one, so removing
		// some other service leaves the current registration in place.
		if (bilingmentSaverService.equals(getBilingmentSaverService())) {
			setBilingmentSaverService(null);
		}
	}

}
