/*
 * Empties the target text of one segment in an open XLIFF document, after checks and an optional
 * confirmation dialog. The handler resolves the segment from the request's index ordinal and
 * refuses locked segments with an error dialog. When the sent target still holds text and the
 * clear warning is on, it parks the request in the pending pool and asks yes or no. The nested
 * preprocessor handles that answer: yes sets the overwrite flag that skips the warning branch, no
 * sets skipFuther, and a ticked checkbox turns the warning off. Otherwise the segment gets empty
 * target content through the updater service and is prepared again through the registered
 * preparator service.
 */
package org.brarimex.editor.xliff.mvc;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.TargetStateQualifier;
import org.brarimex.editor.xliff.services.TranslatableContentItem;
import org.brarimex.editor.xliff.services.TranslatableContentScope;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;

public class ClearTargetController extends AbstractXliffController {

	/**
	 * Handles the answer to the dialog from showWarningDialog; the parameter it receives is the
	 * ClearTargetParameters stored with the pending item, hence the cast below.
	 */
	private static final class ModifiedSegmentPreprocessor implements ParameterPreprocessor {
		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
				throws PendingException {
			final ClearTargetParameters param = (ClearTargetParameters) parameter;

			ProjectManagerService projectMangerService = ContextHolder.getContext().getProjectManager();
			UpdatableConfigurationItemHolder currentApplicationItemHolder = projectMangerService.getCurrentApplicationConfigurationItemHolder();

			WarningsConfigurationItem warningsItem = currentApplicationItemHolder
					.getProjectConfigurationItem(WarningsConfigurationItem.class);

			// The checkbox choice is saved before the pressed key is checked, so ticking it
			// disables future warnings whether the user answered yes or no.
			if (dialogResponse.isCheckBoxChecked()) {
				warningsItem.setShowClearTargetWarn(false);
				currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
			}

			final ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();

			// The dialog is closed in every handled case; skipFuther is set only for the no
			// button.
			preprocessorResponse.setCloseMessageDialog(true);
			// 0 is the "yes" button, 1 the "no" button
			switch (dialogResponse.getPressedKey()) {
			case 0:
				param.setOverwrite(true);
				break;
			case 1:
				preprocessorResponse.setSkipFuther(true);
				break;
			// Only the two buttons offered by showWarningDialog are expected; any other key value
			// aborts with a PendingException.
			default:
				throw new PendingException(String.format("unsuported pressed key parameter: %s",
						dialogResponse.getPressedKey()));
			}
			return preprocessorResponse;
		}
	}

	protected static final String CLEAR_TARGET_TITTLE = Messages.getString("ClearTargetController.2"); //$NON-NLS-1$

	protected static final String DELETE_CONTENT_QUESTION_VIEWABLE = Messages.getString("ClearTargetController.1"); //$NON-NLS-1$

	protected static final String LOCKED_SEGMENT_CAN_T_BE_CHANGED__VIEWABLE = Messages.getString("ClearTargetController.0"); //$NON-NLS-1$

	protected static final String NULL_INDEX_ORDINAL = "Null indexOrdinal"; //$NON-NLS-1$

	protected static final String NULL_TARGET = "target should not be null"; //$NON-NLS-1$

	/**
	 * Null until addSegmentPreparatorService runs and again after the matching remove;
	 * extendedHandle dereferences it without a check, so a clear needs it registered.
	 */
	private SegmentPreparatorService _segmentPreparatorService;

	public Class<?> getParameterClass() {
		return ClearTargetParameters.class;
	}

	private synchronized SegmentPreparatorService getSegmentPreparatorService() {
		return _segmentPreparatorService;
	}

	/**
	 * Reached through the preparator service, so it also fails while no preparator is registered.
	 */
	private SegmentUpdaterService getSegmentUpdaterService() {
		return getSegmentPreparatorService().getSegmentUpdaterService();
	}

	private boolean isClearTargetForbiden(XliffSegment seg) {
		return seg.isLocked();
	}

	/**
	 * Returns true for an empty array and when every item's value is null or empty; the first
	 * non-empty value ends the scan. Example: values "" and null give true; "" and "a" give false
	 * at the second item.
	 */
	private boolean isContentEmpty(TranslatableContentItem[] content) {
		boolean emptyContent = true;
		for (TranslatableContentItem contentItem : content) {
			final String value = contentItem.getValue();
			if (StringUtils.isNotEmpty(value)) {
				emptyContent = false;
				break;
			}
		}
		return emptyContent;
	}

	private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		_segmentPreparatorService = segmentPreparatorService;
	}

	/**
	 * Files the parameters and the preprocessor as a pending item under this controller's command
	 * id, then shows a warning keyed by the returned pending id so the answer can be matched to
	 * these parameters. The button order must stay yes then no to match keys 0 and 1 in the
	 * preprocessor.
	 */
	private void showWarningDialog(ClearTargetParameters param) {
		PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param,
				new ModifiedSegmentPreprocessor());
		String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
		displayMessage(new WuiMessageDialogParam(pendingId, ExecutorCallType.CONTROLLER,
				WuiMessageDialogParam.DialogType.WARNING, CLEAR_TARGET_TITTLE, DELETE_CONTENT_QUESTION_VIEWABLE, true,
				false, new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
						WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
	}

	/**
	 * Hands the activation map to saveCommandId; getCommandId later supplies the id that
	 * showWarningDialog files pending items under.
	 */
	protected void activate(Map<String, Object> map) {
		saveCommandId(map);
	}

	protected void addSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		setSegmentPreparatorService(segmentPreparatorService);
	}

	/**
	 * extendedHandle unboxes the index ordinal and iterates the target array without null checks,
	 * so both are rejected here when missing.
	 */
	protected void checkParam(AbstractXliffControllerParameters param, Bilingment document)
			throws ControllerServiceException {
		ClearTargetParameters clearTargetParameters = (ClearTargetParameters) param;
		Integer indexOrdinal = clearTargetParameters.getIndexOrdinal();
		if (indexOrdinal == null) {
			throw new ControllerServiceException(NULL_INDEX_ORDINAL, false);
		}
		TranslatableContentItem[] target = clearTargetParameters.getTarget();
		if (target == null) {
			throw new ControllerServiceException(NULL_TARGET, false);
		}
	}

	protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameter,
			XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {
		final ClearTargetParameters param = (ClearTargetParameters) parameter;

		final int indexOrdinal = param.getIndexOrdinal();
		// getDocOrdinal maps the request's index ordinal to a document ordinal; both go into the
		// segment holder below.
		final int documentOrdinal = getDocOrdinal(xliffHolder, indexOrdinal);

		final XliffSegment xliffSegment = findSegment(xliffHolder, documentOrdinal);

		final String filename = xliffHolder.getFilename();
		final TranslatableContentItem[] target = param.getTarget();
		// Decides from the target sent with the request, not from the segment's stored target,
		// whether there is text to lose.
		final boolean alreadyClearedTarget = isContentEmpty(target);

		MlProject mlProject = xliffHolder.getBlProject().getMlProject();
		WarningsConfigurationItem warningsItem = mlProject
				.getProjectConfigurationItem(WarningsConfigurationItem.class);

		// The lock check comes first, so a locked segment gets the error even when overwrite is
		// set or warnings are off.
		if (isClearTargetForbiden(xliffSegment)) {
			displaySimpleMessage(WuiMessageDialogParam.DialogType.ERROR, CLEAR_TARGET_TITTLE,
					LOCKED_SEGMENT_CAN_T_BE_CHANGED__VIEWABLE);
		} else if (!alreadyClearedTarget && !param.isOverwrite() && warningsItem.isShowClearTargetWarn()) {
			// Asks only when all three hold: the sent target has text, the user has not confirmed
			// yet, and the project's warning setting is on; an already empty target is cleared
			// without asking.
			showWarningDialog(param);
		} else {
			final DocumentSegmentHolder segmentHolder = new DocumentSegmentHolder(xliffSegment, documentOrdinal,
					indexOrdinal, filename);
			final DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, xliffHolder);

			// Only the target is replaced, and the update requests neither a commit nor a
			// translation check.
			TranslatableContentScope contentScope = TranslatableContentScope.TARGET;
			updateParameter.setContentScope(contentScope);
			updateParameter.setCommitRequest(false);
			updateParameter.setTranscheckRequest(false);

			final TranslatableContentBuilder.TranslatableContent targetContent = getSegmentUpdaterService()
					.provideEmptyTargetContent();
			updateParameter.setContent(targetContent);
			updateParameter.setScore(-1);
			updateParameter.setEditStatus(XliffSegmentEditStatus.MODIFIED);
			updateParameter.setTargetStateQualifier(TargetStateQualifier.NONE);

			UpdateResult updateResult = getSegmentUpdaterService().updateDocumentSegment(updateParameter);

			updateWuiFileStatus(xliffHolder);

			// Preparation runs without a process monitor and skips the glossary and autosuggest
			// panes; the update result's modified flag is passed as both the status-changed and
			// the target-changed setting.
			final SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();

			segmentPreparatorConfig.setProcessMonitor(null);
			segmentPreparatorConfig.setXliffHolder(xliffHolder);
			segmentPreparatorConfig.setDocumentSegmentHolder(segmentHolder);
			segmentPreparatorConfig.setSkipGlossaryPaneUpdating(true);
			segmentPreparatorConfig.setSkipAutosuggestUpdating(true);

			boolean modified = updateResult.isSegmentModified();
			segmentPreparatorConfig.setSegmentStatusAlreadyChanged(modified);
			segmentPreparatorConfig.setSegmentTargetAlreadyChanged(modified);
			getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);

			// Rebuilds the states of this document's editor elements after the clear.
			createStates(getWuiElementHolder().getElements(xliffHolder.getWuiElementGroup().getEditorElements()));
		}

		// Every branch, the error and warning ones included, answers with an empty model and the
		// simpleWuiView view; the dialogs are side effects.
		return new ModelAndView(new HashMap<String, Object>(0), "simpleWuiView");
	}

	/**
	 * Clears the field only when the given service equals the registered one; a null argument
	 * throws NullPointerException from the equals call.
	 */
	protected void removeSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		if (segmentPreparatorService.equals(getSegmentPreparatorService())) {
			setSegmentPreparatorService(null);
		}
	}

}
