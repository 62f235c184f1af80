/*
 * Fetches machine-translation hits for a single segment of an open XLIFF document and applies the
 * best one. longProcess checks that the project has an MT connection. If it does,
 * proceedMtTranslation resolves the segment from its index ordinal, queries the TM service with
 * the project's TM, options and penalizer settings, and shows the hits in the document's TM lookup
 * pane. When at least one hit comes back, the first one is written into the segment as a leveraged
 * MT suggestion, and the segment is then prepared again in the editor. The TM and segment
 * preparator services are injected through add and remove methods; the segment updater is reached
 * through the preparator.
 */
package org.brarimex.editor.xliff.actions;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.tm.services.PenalizerConfigurationItem;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.TranslationEngineInfo;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.SingleTmLookup;
import org.brarimex.editor.wui.elements.TmLookupTable;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.segment.XliffTmSegmentWrapper;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.TargetStateQualifier;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.tm3.api.XliffTmSegment;

public class MachineTranslationSegmentSearchAction extends AbstractXliffAction {

	private SegmentPreparatorService _segmentPreparatorService;
	private TmService _tmService;

	public Class<?> getParameterClass() {
		return MachineTranslationSegmentSearchParameters.class;
	}

	/**
	 * Finds the hit's engine id by looking it up, through the wrapper, in the name-to-engine map
	 * of the project's TM repositories provider.
	 */
	private Integer getEngineId(XliffTmSegment tmSegment, TmProjectConfigurationItem tmItem) {
		Map<String, TranslationEngineInfo> engineMap = tmItem.getTmRepositoriesProviderHolder().getNameToEngineMap();
		XliffTmSegmentWrapper tmSegmentWrapper = new XliffTmSegmentWrapper(tmSegment);
		return tmSegmentWrapper.getEngineId(engineMap);
	}

	/**
	 * Both configuration lookups below go through the currently opened project and fail with a
	 * TmServiceException if no project is open; proceedMtTranslation wraps that exception in an
	 * ActionServiceException.
	 */
	private MlProject getOpenedMlProject() throws TmServiceException {
		MlProject mlProject = ContextHolder.getContext().getProjectManager().getOpenedMlProject();
		if (mlProject == null) {
			throw new TmServiceException("Null mlProject!", false);
		}

		return mlProject;
	}

	private PenalizerConfigurationItem getPenalizerConfigurationItem() throws TmServiceException {
		PenalizerConfigurationItem penalizerConfigurationItem = getOpenedMlProject()
		        .getProjectConfigurationItem(PenalizerConfigurationItem.class);
		if (penalizerConfigurationItem == null) {
			throw new TmServiceException("Null penalizerConfigurationItem!", false);
		}

		return penalizerConfigurationItem;
	}

	private synchronized SegmentPreparatorService getSegmentPreparatorService() {
		return _segmentPreparatorService;
	}

	/**
	 * No updater is injected into this action; it is taken from the current preparator service
	 * each time, so both use the same updater.
	 */
	private SegmentUpdaterService getSegmentUpdaterService() {
		return getSegmentPreparatorService().getSegmentUpdaterService();
	}

	private TmOptionsConfigurationItem getTmOptionsConfigurationItem() throws TmServiceException {
		MlProject mlProject = getOpenedMlProject();
		TmOptionsConfigurationItem tmItem = mlProject
		        .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
		if (tmItem == null) {
			throw new TmServiceException("Null TmOptionsConfigurationItem!", false);
		}

		return tmItem;
	}

	private synchronized TmService getTmService() {
		return _tmService;
	}

	private void proceedMtTranslation(MachineTranslationSegmentSearchParameters param, XliffDocumentHolder xliffHolder,
	        BlProject blProject, ProcessMonitor monitor) {

		Integer indexOrdinal = param.getIndexOrdinal();
		// The request carries an index ordinal, which is converted to the segment's position in
		// the document before the segment is looked up.
		int docOrdinal = getDocOrdinal(xliffHolder, indexOrdinal);

		XliffSegment segment = findSegment(xliffHolder, docOrdinal);

		TmProjectConfigurationItem tmItem = blProject
		        .getProjectConfigurationItem(TmProjectConfigurationItem.class);

		List<XliffTmSegment> machineTranslationSearchResults;
		try {
			// The TM options and penalizer items come from the opened project, while the TM
			// project item comes from the document's own project.
			machineTranslationSearchResults = getTmService().searchForMachineTranslationHits(segment, tmItem,
			        getTmOptionsConfigurationItem(), getPenalizerConfigurationItem());
		} catch (TmServiceException e) {
			throw new ActionServiceException(e);
		}

		TmLookupTable tmLookupTable = getWuiElementHolder().getElement(TmLookupTable.class);
		SingleTmLookup singleTmLookup = tmLookupTable.getSubElement(param.getDocId());
		singleTmLookup.showSegments(machineTranslationSearchResults, segment, true);

		createState(tmLookupTable);

		// With no hits, only the lookup pane changes, and the segment and editor are left as they
		// are.
		if (!machineTranslationSearchResults.isEmpty()) {
			// List order decides which hit is applied: only the first entry is written into the
			// segment.
			XliffTmSegment firstResult = machineTranslationSearchResults.get(0);
			TranslatableContentBuilder.TranslatableContent translatableContent = getSegmentUpdaterService()
			        .createTranslatableContent(firstResult.getTarget());

			String filename = xliffHolder.getFilename();
			DocumentSegmentHolder segmentHolder = new DocumentSegmentHolder(segment, docOrdinal, indexOrdinal,
			        filename);

			Integer engineId = getEngineId(firstResult, tmItem);

			DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, xliffHolder);
			updateParameter.setContent(translatableContent);
			// Marks the applied text as leveraged, as an MT suggestion and not a secondary TM
			// match, and records the engine that produced it.
			updateParameter.setEditStatus(XliffSegmentEditStatus.LEVERAGED);
			updateParameter.setTargetStateQualifier(TargetStateQualifier.MT_SUGGESTION);
			updateParameter.setSecondaryTmMatch(Boolean.FALSE);
			updateParameter.setEngineId(engineId);

			getSegmentUpdaterService().updateDocumentSegment(updateParameter);

			XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
			// The update has already been written above. The preparator is therefore told that
			// status and target changed and is asked not to leverage again or show leverage
			// results. Glossary and autosuggest refresh are skipped, but the translation check is
			// still refreshed.
			SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
			segmentPreparatorConfig.setDocumentSegmentHolder(segmentHolder);
			segmentPreparatorConfig.setXliffHolder(xliffHolder);
			segmentPreparatorConfig.setProcessMonitor(monitor);
			segmentPreparatorConfig.setSkipGlossaryPaneUpdating(true);
			segmentPreparatorConfig.setLeverage(false);
			segmentPreparatorConfig.setShowLeverageResults(false);
			segmentPreparatorConfig.setSkipAutosuggestUpdating(true);
			segmentPreparatorConfig.setSkipTranscheckUpdating(false);
			segmentPreparatorConfig.setSegmentStatusAlreadyChanged(true);
			segmentPreparatorConfig.setSegmentTargetAlreadyChanged(true);

			getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
			createState(xliffEditor);

		}

	}

	/**
	 * @param segmentPreparatorService
	 *            the segmentPreparatorService to set
	 */
	private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		_segmentPreparatorService = segmentPreparatorService;
	}

	private synchronized void setTmService(TmService tmService) {
		_tmService = tmService;
	}

	protected void addSegmentPreparatorService(SegmentPreparatorService service) {
		setSegmentPreparatorService(service);
	}

	protected void addTmService(TmService service) {
		setTmService(service);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		MachineTranslationSegmentSearchParameters parameters = (MachineTranslationSegmentSearchParameters) parameter;

		// Only doc id and index ordinal are required; command id and segment id are not checked.
		if (parameters.getDocId() == null) {
			throw new ActionServiceException("Null doc id!");
		}

		if (parameters.getIndexOrdinal() == null) {
			throw new ActionServiceException("Null indexOrdinal!");
		}

	}

	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		MachineTranslationSegmentSearchParameters parameters = (MachineTranslationSegmentSearchParameters) progressActionData
		        .getActionParam();

		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
		notifyStart(progressActionData);
		monitor.started(Messages.getString("MachineTranslationSegmentSearchAction.0")); //$NON-NLS-1$

		XliffDocumentHolderExtended xliffHolder = getXliffRegistry().getDocument(parameters.getDocId());

		BlProject blProject = xliffHolder.getBlProject();

		MtConfigurationItem mtConfigItem = blProject.getMlProject()
		        .getProjectConfigurationItem(MtConfigurationItem.class);
		// Without an MT connection, the action does nothing beyond starting and finishing the
		// monitor.
		if (mtConfigItem.isMtConnectionExist()) {
			proceedMtTranslation(parameters, xliffHolder, blProject, monitor);
		}

		monitor.finished();
	}

	/**
	 * Clears the reference only when the removed service equals the current one.
	 */
	protected void removeSegmentPreparatorService(SegmentPreparatorService service) {
		if (getSegmentPreparatorService().equals(service)) {
			setSegmentPreparatorService(null);
		}
	}

	protected void removeTmService(TmService service) {
		if (getTmService().equals(service)) {
			setTmService(null);
		}

	}

}
