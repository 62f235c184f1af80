/*
 * Runs a translate-all pass that fills an XLIFF document's segments from translation memory and
 * machine translation as a long-running progress action, then hands a model map to the subclass's
 * wuiProcessing for display. checkParameter confirms that the document id is registered.
 * longProcess then either only refreshes the editor, when the parameter says to skip, or checks
 * that some translation source exists and iterates the segments. When the pass ends short of a
 * final end and the end-of-document warning is on, it saves the iteration indexes in the parameter
 * and queues it as a pending item under this command's id. The user's Yes or No answer is then
 * applied to that same parameter by EndOfDocumentPreprocessor.
 */
package org.brarimex.editor.xliff.actions.translate;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.pending.DialogCloserControllerParameter;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.actions.AbstractSegmentIterationAction;
import org.brarimex.editor.xliff.actions.IterationType;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;

public abstract class AbstractTmTranslateAction extends AbstractSegmentIterationAction {

	/**
	 * Handles the answer to the end-of-document dialog by editing the queued
	 * TmTranslateActionParameter in place: Yes clears skipFurtherProcess, No sets it, and any
	 * other key throws PendingException. Every accepted answer also asks for the message dialog to
	 * close.
	 */
	private static final class EndOfDocumentPreprocessor implements ParameterPreprocessor {

		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter,
				DialogResponse dialogResponse) throws PendingException {
			TmTranslateActionParameter param = (TmTranslateActionParameter) parameter;
			// This is set before the key is checked, so the parameter is already changed even when
			// an unknown key then throws.
			param.setOpenCurrentSegment(true);

			prepareDoNotWarnMeAgain(dialogResponse.isCheckBoxChecked());

			switch (dialogResponse.getPressedKey()) {
			case 0: // Yes button
				param.setSkipFurtherProcess(false);
				break;
			case 1: // No button
				param.setSkipFurtherProcess(true);
				break;
			default:
				throw new PendingException(String.format(
						"unsuported pressed key parameter: %s",
						dialogResponse.getPressedKey()));
			}

			ParameterPreprocessorResponse response = new ParameterPreprocessorResponse();
			response.setCloseMessageDialog(true);
			return response;
		}

		/**
		 * Turns off the application-level end-of-file warning only when the box was ticked and the
		 * warning is still on, so an unchanged item is never written back.
		 */
		private void prepareDoNotWarnMeAgain(boolean checkBoxChecked) {
			if (checkBoxChecked) {
				UpdatableConfigurationItemHolder currentApplicationItemHolder = ContextHolder
						.getContext().getProjectManager()
						.getCurrentApplicationConfigurationItemHolder();

				WarningsConfigurationItem warningsItem = currentApplicationItemHolder
						.getProjectConfigurationItem(
								WarningsConfigurationItem.class);

				if (warningsItem.isShowEOF()) {
					warningsItem.setShowEOF(false);
					currentApplicationItemHolder
							.updateProjectConfigurationItem(warningsItem);
				}
			}
		}
	}

	protected static final String EMPTY_DOC_ID = "Empty docId";

	protected static final String INVALID_DOC_ID = "Bad docId %s";

	/**
	 * Keys of the model map that the subclass's wuiProcessing reads to choose which dialog to
	 * show.
	 */
	protected String END_OF_DOC = "endOfDoc";
	protected String NO_TM = "noTm";
	private SegmentUpdaterService _segmentUpdaterService;

	private TmService _tmService;

	@Override
	public Class<?> getParameterClass() {
		return TmTranslateActionParameter.class;
	}

	/**
	 * The setters and getters all lock this instance, so threads that register services and
	 * threads that run the action see the same references.
	 */
	private synchronized void setSegmentUpdaterService(
			SegmentUpdaterService segmentUpdaterService) {
		_segmentUpdaterService = segmentUpdaterService;
	}

	private synchronized void setTmService(TmService tmService) {
		_tmService = tmService;
	}

	/**
	 * Saves the command id from the activation map; longProcess later uses getCommandId() as the
	 * command of the end-of-document pending item.
	 */
	protected void activate(Map<String, Object> map) {
		saveCommandId(map);
	}

	protected void addSegmentUpdaterService(
			SegmentUpdaterService segmentUpdaterService) {
		setSegmentUpdaterService(segmentUpdaterService);

	}

	protected void addTmService(TmService tmService) {
		setTmService(tmService);

	}

	/**
	 * Checks the id in two steps: a null or empty id gives EMPTY_DOC_ID, and an id the registry
	 * does not know, for example "abc", gives "Bad docId abc".
	 */
	protected void checkParameter(Object parameter)
			throws ActionServiceException {
		TmTranslateActionParameter param = (TmTranslateActionParameter) parameter;
		String docId = param.getDocId();
		if (docId == null || docId.isEmpty()) {
			throw new ActionServiceException(EMPTY_DOC_ID, false);
		}

		XliffDocumentHolder xliff = getXliffRegistry().getDocument(docId);

		if (xliff == null) {
			throw new ActionServiceException(String.format(INVALID_DOC_ID,
					docId), false);
		}

	}

	protected synchronized SegmentUpdaterService getSegmentUpdaterService() {
		return _segmentUpdaterService;
	}

	protected synchronized TmService getTmService() {
		return _tmService;
	}

	/**
	 * Sets NO_TM, or END_OF_DOC plus "pendingId" and the packed index info, in modelMap, then
	 * calls wuiProcessing after the monitor has finished.
	 */
	protected void longProcess(ProgressActionData data)
			throws ActionServiceException {
		Map<String, Object> modelMap = new HashMap<String, Object>();

		TmTranslateActionParameter parameter = (TmTranslateActionParameter) data
				.getActionParam();
		ProcessMonitor monitor = createDefaultProcessMonitor(data);
		notifyStart(data);

		XliffDocumentHolderExtended documentHolder = getXliffRegistry()
				.getDocument(parameter.getDocId());

		// True after the user answers No in the end-of-document dialog; the editor is only
		// refreshed and no segment is processed.
		if (parameter.isSkipFurtherProcess()) {
			prepareTxlfEditor(documentHolder);
		} else {
			BlProject blProject = documentHolder.getBlProject();
			MlProject mlProject = blProject.getMlProject();
			TmProjectConfigurationItem tmItem = blProject
					.getProjectConfigurationItem(
							TmProjectConfigurationItem.class);

			MtConfigurationItem mtItem = mlProject
					.getProjectConfigurationItem(MtConfigurationItem.class);

			TmOptionsConfigurationItem tmOptions = mlProject
					.getProjectConfigurationItem(
							TmOptionsConfigurationItem.class);
			// Reports no source only when all three conditions fail together:
			// copy-source-on-no-match is off, no readable TM is counted, and there is no MT
			// connection. With copy off, zero TMs and MT connected, the pass still runs.
			if (!tmOptions.getLeverageOptions().isCopySourceOnNoMatch()
					&& tmItem.readableTmAvailable() <= 0L	
					&& !mtItem.isMtConnectionExist()) {
				modelMap.put(NO_TM, Boolean.TRUE);
				DialogCloserControllerParameter dialogCloserParameter = new DialogCloserControllerParameter();
				InitDialogData initDialogData = getInitDialogDataCollector()
						.getInitDialogData(FrequentDialog.MESSAGE);
				dialogCloserParameter.setDialogId(initDialogData.getDialogId());
				// The message dialog's id goes into a "dialogCloser" pending item, and its pending
				// id is put in the model so the warning's OK button can close it through the
				// controller.
				String pendingId = getPendingPoolService().addPendingItem(
						new PendingItemHolder(
								"dialogCloser",
								dialogCloserParameter,
								new NullPreprocessor()));

				modelMap.put("pendingId", pendingId);
			} else {
				fixStartingSegmentIndex(parameter);
				// The segment processor looks these items up by their class, so each key must map
				// to an instance of that same class.
				Map<Class<? extends ConfigurationItem>, ConfigurationItem> items = new HashMap<Class<? extends ConfigurationItem>, ConfigurationItem>();
				items.put(TmProjectConfigurationItem.class, tmItem);
				items.put(TmOptionsConfigurationItem.class, tmOptions);

				IterationResults iterationResults = new IterationResults();

				TmRepositoriesProvider tmRepositoriesProvider = tmItem
						.getTmRepositoriesProviderHolder().getProvider();
				// Keeps the provider's current MT flags so the finally block can restore them even
				// if the iteration throws. During the pass, MT follows the translate-all setting
				// and always-perform-MT is off.
				boolean mtEnabled = tmRepositoriesProvider.isMtEnabled();
				boolean alwaysPerformMt = tmRepositoriesProvider
						.isAlwaysPerformMt();

				tmRepositoriesProvider.setMtEnabled(mtItem
						.isEnabledInTranslateAllActions());
				tmRepositoriesProvider.setAlwaysPerformMt(false);

				try {
					iterateAndContinue(documentHolder, parameter, monitor,
							items, IterationType.TRANSLATE_ALL,
							iterationResults);
				} finally {
					tmRepositoriesProvider.setMtEnabled(mtEnabled);
					tmRepositoriesProvider.setAlwaysPerformMt(alwaysPerformMt);
				}

				SegmentProcessResult segmentProcessResult = iterationResults
						.getLastSegmentProcessResult();

				WarningsConfigurationItem warningsItem = mlProject
						.getProjectConfigurationItem(
								WarningsConfigurationItem.class);

				if (!segmentProcessResult.isFinalEnd()
						&& warningsItem.isShowEOF()) {
					// we reached end of document
					modelMap.put(END_OF_DOC, Boolean.TRUE);

					// Copies the iteration's start, end and current indexes into the queued
					// parameter, so the state reached by this pass is stored with it when the
					// pending item is handled.
					parameter.setStartingSegmentIndex(iterationResults
							.getStartingSegmentIndex());
					parameter.setEndingSegmentIndex(iterationResults
							.getEndingSegmentIndex());
					parameter.setCurrentSegmentIndex(iterationResults
							.getCurrentSegmentIndex());

					PendingItemHolder pendingItemHolder = new PendingItemHolder(
							getCommandId(), parameter,
							new EndOfDocumentPreprocessor());

					String pendingId = getPendingPoolService().addPendingItem(
							pendingItemHolder);

					modelMap.put("pendingId", pendingId);
				} else {
					Integer endingSegmentIndex = parameter
							.getEndingSegmentIndex();
					// When the parameter carries an ending index, it becomes the reported starting
					// index, and packStartingInfo places that value in the model.
					if (endingSegmentIndex != null) {
						iterationResults
								.setStartingSegmentIndex(endingSegmentIndex);
					}
					String iterationResultErrorMessage = iterationResults
							.getErrorMessage();
					if (StringUtils.isNotEmpty(iterationResultErrorMessage)) {
						Set<String> tmIds = iterationResults.getTmIds();
						displaySimpleMessage(data,
								WuiMessageDialogParam.DialogType.ERROR,
								WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
								iterationResultErrorMessage);
						// TM ids come from a failed search; those TMs are marked disconnected and
						// then reconnected.
						if (CollectionUtils.isNotEmpty(tmIds)) {
							prepareDisconnectedTms(tmItem, tmIds);
							reconnectTm(blProject, tmIds);
						}
					}
					parameter.setCurrentSegmentIndex(iterationResults
							.getCurrentSegmentIndex());
				}
				packCurrentInfo(iterationResults, modelMap);

				packStartingInfo(iterationResults, modelMap);

				packEndingInfo(iterationResults, modelMap);

			}

			// Runs for both the no-source result and the iteration result, refreshing the editor
			// at the parameter's current segment with refresh and leverage on.
			boolean refreshNeeded = true;
			boolean leverage = true;
			boolean alreadyUpdated = false;
			prepareTxlfEditor(documentHolder,
					parameter.getCurrentSegmentIndex(), refreshNeeded, leverage,
					alreadyUpdated);
		}

		monitor.finished();
		wuiProcessing(modelMap, data);
	}

	protected void removeSegmentUpdaterService(
			SegmentUpdaterService segmentUpdaterService) {
		// Clears the field only when the service being removed is the one currently held; removing
		// a different instance leaves it in place.
		if (segmentUpdaterService.equals(getSegmentUpdaterService())) {
			setSegmentUpdaterService(null);
		}

	}

	protected void removeTmService(TmService tmService) {
		if (getTmService() != null && getTmService().equals(tmService)) {
			setTmService(null);
		}

	}

	/**
	 * Package-private hook that each subclass uses to turn the model map flags into dialogs.
	 */
	abstract void wuiProcessing(Map<String, Object> modelMap,
			ProgressActionData data);
}
