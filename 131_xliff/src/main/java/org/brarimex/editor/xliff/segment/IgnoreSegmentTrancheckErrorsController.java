/*
 * Handles a request to mark chosen transcheck errors as ignored on the segment now open in the
 * editor. checkParam rejects a request that carries no error codes. extendedHandle finds the
 * active segment and passes the codes to the segment updater with target-state updating turned
 * off. It then refreshes the file status, reruns segment preparation and rebuilds the editor
 * element states. The two services are set and withdrawn through the add and remove methods and
 * read through synchronized accessors, and a warning dialog follows when the project has no
 * transcheck test enabled.
 */
package org.brarimex.editor.xliff.segment;

import java.util.HashMap;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterException;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class IgnoreSegmentTrancheckErrorsController extends AbstractXliffController {

	/**
	 * Set and cleared only through the synchronized accessors below; it is null after removal
	 * until a new instance is added.
	 */
	private SegmentPreparatorService _segmentPreparatorService;

	private SegmentUpdaterService _segmentUpdaterService;

	private synchronized SegmentPreparatorService getSegmentPreparatorService() {
		return _segmentPreparatorService;
	}

	private synchronized SegmentUpdaterService getSegmentUpdaterService() {
		return _segmentUpdaterService;
	}

	@Override
	public Class<?> getParameterClass() {
		return IgnoreSegmentTrancheckErrorsParam.class;
	}

	/**
	 * True when at least one transcheck test in the project configuration is enabled; an empty
	 * property map gives false, which makes extendedHandle show the warning dialog.
	 */
	private boolean isAnyTestEnabled(XliffDocumentHolderExtended xliffHolder) {
		BlProject blProject = xliffHolder.getBlProject();

		TranscheckProjectConfigurationItem item = blProject.getMlProject()
				.getProjectConfigurationItem(TranscheckProjectConfigurationItem.class);

		return item.getAllTranscheckProperties().entrySet().stream()
				.anyMatch(e -> e.getValue().isEnabled());
	}

	private void openMessageDialog() {
		displaySimpleMessage(WuiMessageDialogParam.DialogType.WARNING, WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
				Messages.getString("IgnoreSegmentTrancheckErrorsController.1"));
	}

	private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		_segmentPreparatorService = segmentPreparatorService;
	}

	private synchronized void setSegmentUpdaterService(SegmentUpdaterService segmentUpdaterService) {
		_segmentUpdaterService = segmentUpdaterService;
	}

	/**
	 * Reruns preparation for the updated segment with no process monitor; the one flag marks both
	 * status and target as already changed, so a modified segment counts as changed on both
	 * counts.
	 */
	private void wuiPrepareSegment(XliffDocumentHolder xliffHolder, DocumentSegmentHolder segmentHolder,
			boolean alreadyUpdated) throws SegmentPreparatorException {
		SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
		segmentPreparatorConfig.setProcessMonitor(null);
		segmentPreparatorConfig.setXliffHolder(xliffHolder);
		segmentPreparatorConfig.setSegmentStatusAlreadyChanged(alreadyUpdated);
		segmentPreparatorConfig.setSegmentTargetAlreadyChanged(alreadyUpdated);
		segmentPreparatorConfig.setDocumentSegmentHolder(segmentHolder);
		getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
	}

	protected void addSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		setSegmentPreparatorService(segmentPreparatorService);
	}

	protected void addSegmentUpdaterService(SegmentUpdaterService segmentUpdaterService) {
		setSegmentUpdaterService(segmentUpdaterService);
	}

	@Override
	protected void checkParam(AbstractXliffControllerParameters abstractParam, Bilingment document)
			throws ControllerServiceException {
		IgnoreSegmentTrancheckErrorsParam param = (IgnoreSegmentTrancheckErrorsParam) abstractParam;
		String[] errors = param.getTranscheckErrors();
		if (errors == null || errors.length == 0) {
			throw new ControllerServiceException("At least one transcheck error must be selected.");
		}
	}

	@Override
	protected ModelAndView extendedHandle(AbstractXliffControllerParameters abstractParam,
			XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {

		// A negative ordinal means no segment is open, so there is no segment to apply the ignored
		// errors to.
		int activeSegment = xliffHolder.getActiveSegmentInfo().getActiveIndexOrdinal();
		if (activeSegment < 0) {
			throw new ControllerServiceException(
					"Segment should be opened, and after that transcheck could be perfomed");
		}

		IgnoreSegmentTrancheckErrorsParam param = (IgnoreSegmentTrancheckErrorsParam) abstractParam;

		// The editor's active index is mapped to the document ordinal, which is the one used to
		// find the segment; the holder keeps both.
		int docOrdinal = getDocOrdinal(xliffHolder, activeSegment);
		XliffSegment segment = findSegment(xliffHolder, docOrdinal);
		String filename = xliffHolder.getFilename();

		DocumentSegmentHolder segmentHolder = new DocumentSegmentHolder(segment, docOrdinal, activeSegment, filename);

		DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, xliffHolder);
		updateParameter.setIgnoredTranscheckErrors(param.getTranscheckErrors());
		// Target-state updating is switched off for this update, and only the ignored error codes
		// are supplied as the change.
		updateParameter.setSkipTargetStateUpdating(true);

		UpdateResult updateResult;
		try {
			updateResult = getSegmentUpdaterService().updateDocumentSegment(updateParameter);
		} catch (SegmentUpdaterException e) {
			throw new ControllerServiceException(e, false);
		}

		updateWuiFileStatus(xliffHolder);

		// Preparation comes after the update so it works on the segment as updated;
		// isSegmentModified tells it whether status and target were already changed.
		wuiPrepareSegment(xliffHolder, segmentHolder, updateResult.isSegmentModified());

		createStates(getWuiElementHolder().getElements(xliffHolder.getWuiElementGroup().getEditorElements()));

		// The warning comes after the update has run, so the errors are still recorded even when
		// no enabled test would report them.
		if (!isAnyTestEnabled(xliffHolder)) {
			openMessageDialog();
		}

		return new ModelAndView(new HashMap<>(), "simpleWuiView");
	}

	/**
	 * Clears the service only when it equals the one held, so withdrawing an older instance does
	 * not drop a newer one added since.
	 */
	protected void removeSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		if (segmentPreparatorService.equals(getSegmentPreparatorService())) {
			setSegmentPreparatorService(null);
		}
	}

	protected void removeSegmentUpdaterService(SegmentUpdaterService segmentUpdaterService) {
		if (segmentUpdaterService.equals(getSegmentUpdaterService())) {
			setSegmentUpdaterService(null);
		}
	}
}
