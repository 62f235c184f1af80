/*
 * Carries out add, edit and remove requests for glossary terms from the editor's terms panel.
 * longProcess resolves the command type and rejects operations the chosen glossary cannot perform.
 * It then applies the change through the glossary service in executeTermAction, which also
 * recounts terms for the admin table. After a change it updates the active term lookup hits,
 * refreshes glossary data on the active segments and queues a highlight-all action through the
 * executor. A removal can first raise a Yes/No warning, queued as a pending item of this same
 * command with the same parameter object; the nested preprocessor records the answer on that
 * object. Services arrive through the add/remove methods and are read through synchronized
 * accessors.
 */
package org.brarimex.editor.xliff.glossary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryActionType;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.terminologyadmin.services.TerminologyConnectorRegistryService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.SingleTermLookup;
import org.brarimex.editor.wui.elements.TermAdminTable;
import org.brarimex.editor.wui.elements.TermLookupPane;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPartialPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.tm3.api.glossary.Term;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateTermsPanelAction extends AbstractXliffAction {
	/**
	 * Handles the answer to the delete warning from showDeleteTermWarnDialog, whose buttons are
	 * Yes then No, so index 0 and index 1. On 0 the parameter is marked confirmed and processing
	 * goes on. On 1 the flag is cleared and further processing is skipped. Any other index throws
	 * PendingException. The message dialog is closed in both accepted cases.
	 */
	private static final class AreYouSureDeletePreprocessor implements
			ParameterPreprocessor {
		@Override
		public ParameterPreprocessorResponse processParameter(Object parameter,
				DialogResponse dialogResponse) throws PendingException {
			UpdateTermsPanelParameters param = (UpdateTermsPanelParameters) parameter;

			ProjectManagerService projectManager = ContextHolder.getContext()
					.getProjectManager();
			UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManager
					.getCurrentApplicationConfigurationItemHolder();
			WarningsConfigurationItem warningsItem = currentApplicationItemHolder
					.getProjectConfigurationItem(WarningsConfigurationItem.class);
			// The opt-out checkbox is saved before the button is examined, so it persists even
			// when No is pressed. It is stored on the application-level configuration holder.
			if (dialogResponse.isCheckBoxChecked()) {
				warningsItem.setShowRemoveTermWarnInEditor(false);
				currentApplicationItemHolder
						.updateProjectConfigurationItem(warningsItem);
			}

			ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
			preprocessorResponse.setCloseMessageDialog(true);
			switch (dialogResponse.getPressedKey()) {
			case 0:
				preprocessorResponse.setSkipFuther(false);
				param.setUserConfirmedDeleteTerm(true);
				break;
			case 1:
				preprocessorResponse.setSkipFuther(true);
				param.setUserConfirmedDeleteTerm(false);
				break;
			default:
				throw new PendingException(
						String.format("unsuported pressed key parameter: %s",
								dialogResponse.getPressedKey()));
			}
			return preprocessorResponse;
		}
	}

	private static final Logger LOG = LoggerFactory
			.getLogger(UpdateTermsPanelAction.class);

	private static final String TERMINOLOGY_HIGHLIGHT_ALL_COMMAND_ID = "terminologyHighlightAll";

	/**
	 * The plain texts are parameter validation messages; the VIEWABLE texts come from the message
	 * bundle and are shown to the user.
	 */
	protected static final String BAD_REAL_TERM_ID_PARAMETER = "bad realTermId parameter";
	protected static final String CANNOT_EDIT_REMOTE_TERM_VIEWABLE = Messages
			.getString("UpdateTermsPanelAction.2");
	protected static final String CANNOT_REMOVE_REMOTE_TERM_VIEWABLE = Messages
			.getString("UpdateTermsPanelAction.1");
	/**
	 * Format string filled by longProcess with the term's source and then its target.
	 */
	protected static final String DO_YOU_REALLY_WANT_TO_DELETE_TERM_VIEWABLE = Messages
			.getString("UpdateTermsPanelAction.4");
	protected static final String DOC_ID_EMPTY_PARAMETER = "docId empty parameter";
	protected static final String EMPTY_DIALOG_ID_PARAMETER = "Empty dialogId";
	protected static final String EMPTY_SOURCE_OR_TARGET_TERM_PARAMETER = "Empty source or target term";
	protected static final String GLOSSARY_ID_IS_EMPTY_PARAMETER = "GlossaryId is empty.";

	/**
	 * Set and cleared through the add/remove service methods, so it can be null once the service
	 * has been removed.
	 */
	private GlossaryService _glossaryService;

	private SegmentPreparatorService _segmentPreparatorService;

	private TerminologyConnectorRegistryService _terminologyConnectorRegistryService;

	public Class<?> getParameterClass() {
		return UpdateTermsPanelParameters.class;
	}

	private void addTerm(UpdateTermsPanelParameters parameters,
			GlossaryProjectConfigurationItem item) {
		getGlossaryService().addTerm(parameters.getGlossaryId(), item,
				parameters.getSource(), parameters.getTarget(),
				parameters.getDescription());
	}

	/**
	 * Throws when the glossary id matches no descriptor, and when the descriptor is read-only,
	 * whatever the action. HTTP and Gl descriptors additionally reject EDIT_TERM and REMOVE_TERM
	 * but still allow ADD_TERM. Because longProcess calls this before any change, a rejected
	 * request leaves the glossary and the UI untouched.
	 */
	private void checkIfOperationIsSupported(GlossaryActionType action,
			GlossaryProjectConfigurationItem glossaryItem,
			UpdateTermsPanelParameters param) {
		GlossaryConnectionDescriptor descriptor = glossaryItem
				.getGlossaryConnectionDescriptorById(param.getGlossaryId());
		if (descriptor == null) {
			throw new ActionServiceException("Incorrect glossaryId", false);
		}

		if (descriptor.isReadOnly()) {
			throw new ActionServiceException(
					Messages.getString("UpdateTermsPanelAction.0"), true);
		}

		switch (action) {
		case EDIT_TERM:
			if (descriptor instanceof HttpGlossaryConnectionDescriptor
					|| descriptor instanceof GlGlossaryConnectionDescriptor) {
				throw new ActionServiceException(
						CANNOT_EDIT_REMOTE_TERM_VIEWABLE, true);
			}
			break;
		case REMOVE_TERM:
			if (descriptor instanceof HttpGlossaryConnectionDescriptor
					|| descriptor instanceof GlGlossaryConnectionDescriptor) {
				throw new ActionServiceException(
						CANNOT_REMOVE_REMOTE_TERM_VIEWABLE, true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Swaps the updated term into the active term lookup's hits, matching on id. The old entry is
	 * removed from a copy and the new one appended, so hits [A, B, C] with B edited become [A, C,
	 * B']. Only the first match is replaced. Lookup state is pushed only when a match is found,
	 * and a null hit list is skipped.
	 */
	private void editTermInTermLookupSearchHits(Term term) {
		TermLookupPane termLookupPane = getWuiElementHolder()
				.getElement(TermLookupPane.class);
		SingleTermLookup singleTermLookup = termLookupPane
				.getActiveSubElement();
		List<Term> searchTermHits = singleTermLookup.getSearchTermHits();
		if (searchTermHits != null) {
			Term searchTermHit;
			for (Iterator iterator = searchTermHits.iterator(); iterator
					.hasNext();) {
				searchTermHit = (Term) iterator.next();
				if (searchTermHit.getId().equals(term.getId())) {
					// Works on a copy instead of the list being iterated, and the loop breaks
					// straight after, so the iterator is never used after a change.
					List<Term> changedSearchTermHits = new ArrayList<Term>(
							searchTermHits);
					changedSearchTermHits.remove(searchTermHit);
					changedSearchTermHits.add(term);
					singleTermLookup
							.setSearchTermHits(
									changedSearchTermHits,
									singleTermLookup.getSearchTerminologyNameMap());
					createState(termLookupPane);
					break;
				}
			}
		}
	}

	/**
	 * Reads the glossary configuration from the project and dispatches by action. An action other
	 * than edit, remove or add throws before the admin table is touched. Every successful branch
	 * ends with the term count refresh.
	 */
	private void executeTermAction(UpdateTermsPanelParameters parameters,
			GlossaryActionType glossaryAction, BlProject blProject) {
		GlossaryProjectConfigurationItem item = blProject
				.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
		String realTermId;
		switch (glossaryAction) {
		case EDIT_TERM:
			realTermId = parameters.getRealTermId();
			updateTerm(realTermId, parameters.getSource(),
					parameters.getTarget(), parameters.getDescription(),
					parameters.getGlossaryId(), item);
			break;
		case REMOVE_TERM:
			realTermId = parameters.getRealTermId();
			removeTerm(realTermId, parameters.getGlossaryId(), item);
			break;
		case ADD_TERM:
			addTerm(parameters, item);
			break;
		default:
			throw new ActionServiceException(String.format(
					"%s is unknown operation for this action",
					parameters.getCommandType()), false);
		}
		updateTermAdminTable(parameters, item);
	}

	private synchronized GlossaryService getGlossaryService() {
		return _glossaryService;
	}

	private synchronized SegmentPreparatorService getSegmentPreparatorService() {
		return _segmentPreparatorService;
	}

	private synchronized TerminologyConnectorRegistryService getTerminologyConnectorRegistryService() {
		return _terminologyConnectorRegistryService;
	}

	/**
	 * Builds the parameters for the highlight-all action: this document's id, indexOrdinal -1, and
	 * pressed and calledFromExecutor both true. It registers them as a pending item that has no
	 * preprocessing, asks the WuiExecutor to run that item as an action, then pushes the
	 * executor's state.
	 */
	private void processTerminologyHighlightAll(UpdateTermsPanelParameters param) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("docId", param.getDocId());
		dataMap.put("indexOrdinal", -1);
		dataMap.put("pressed", Boolean.TRUE);
		dataMap.put("calledFromExecutor", Boolean.TRUE);
		Object pendingParameter = getPendingPoolService()
				.createActionParameter(TERMINOLOGY_HIGHLIGHT_ALL_COMMAND_ID, dataMap);
		String pendingId = getPendingPoolService().addPendingItem(
				new PendingItemHolder(TERMINOLOGY_HIGHLIGHT_ALL_COMMAND_ID,
						pendingParameter, new NullPreprocessor()));
		WuiExecutor executor = getWuiElementHolder().getElement(
				WuiExecutor.class);
		executor.execute(pendingId, ExecutorCallType.ACTION);
		createState(executor);
	}

	/**
	 * Re-prepares the active segments with glossary refresh switched on. It then pushes state for
	 * every editor element in this document's group, so the refreshed segments are sent out.
	 */
	private void refreshActiveSegment(XliffDocumentHolder xliffHolder) {
		SegmentPartialPreparatorConfig segmentPartialPreparatorConfig = new SegmentPartialPreparatorConfig();
		segmentPartialPreparatorConfig.setRefreshGlossary(true);
		getSegmentPreparatorService().refreshActiveSegments(
				segmentPartialPreparatorConfig);
		createStates(getWuiElementHolder().getElements(
				xliffHolder.getWuiElementGroup().getEditorElements()));
	}

	/**
	 * The lookup hits change only when the service reports that the term was actually removed.
	 */
	private void removeTerm(String termId, String glossaryId,
			GlossaryProjectConfigurationItem item) {
		boolean removed = getGlossaryService().removeTerm(glossaryId, item, termId);
		if (removed){
			removeTermFromTermLookupSearchHits(termId);	
		}
	}

	/**
	 * Same copy-and-break pattern as the edit case, but the matching hit is only dropped. For
	 * example, [A, B, C] with B removed becomes [A, C].
	 */
	private void removeTermFromTermLookupSearchHits(String realTermId) {
		TermLookupPane termLookupPane = getWuiElementHolder()
				.getElement(TermLookupPane.class);
		SingleTermLookup singleTermLookup = termLookupPane
				.getActiveSubElement();
		List<Term> searchTermHits = singleTermLookup.getSearchTermHits();
		if (searchTermHits != null) {
			Term searchTermHit;
			for (Iterator iterator = searchTermHits.iterator(); iterator
					.hasNext();) {
				searchTermHit = (Term) iterator.next();
				if (searchTermHit.getId().equals(realTermId)) {
					List<Term> changedSearchTermHits = new ArrayList<Term>(
							searchTermHits);
					changedSearchTermHits.remove(searchTermHit);
					singleTermLookup
							.setSearchTermHits(
									changedSearchTermHits,
									singleTermLookup.getSearchTerminologyNameMap());
					createState(termLookupPane);
					break;
				}
			}
		}
	}

	private synchronized void setGlossaryService(
			GlossaryService glossaryService) {
		_glossaryService = glossaryService;
	}

	private synchronized void setSegmentPreparatorService(
			SegmentPreparatorService segmentPreparatorService) {
		_segmentPreparatorService = segmentPreparatorService;
	}

	private synchronized void setTerminologyConnectorRegistryService(
			TerminologyConnectorRegistryService terminologyConnectorRegistryService) {
		_terminologyConnectorRegistryService = terminologyConnectorRegistryService;
	}

	/**
	 * Queues this action's own command with the same parameter object behind
	 * AreYouSureDeletePreprocessor. It stores the frequent message dialog's id on the parameter,
	 * then shows a warning whose buttons carry the pending id. Pressing a button resumes the
	 * queued item through ExecutorCallType.ACTION. That item carries the confirmation flag set by
	 * the preprocessor, so the warning is not shown again.
	 */
	private void showDeleteTermWarnDialog(
			UpdateTermsPanelParameters parameter, String messageContent,
			ProgressActionData progressActionData) {
		PendingItemHolder pendingItemHolder = new PendingItemHolder(
				getCommandId(), parameter,
				new AreYouSureDeletePreprocessor());
		String pendingId = getPendingPoolService().addPendingItem(
				pendingItemHolder);
		InitDialogData initDialogData = getInitDialogDataCollector()
				.getInitDialogData(FrequentDialog.MESSAGE);
		String dialogId = initDialogData.getDialogId();
		parameter.setDialogId(dialogId);

		displayMessage(progressActionData, new WuiMessageDialogParam(
				pendingId, ExecutorCallType.ACTION,
				WuiMessageDialogParam.DialogType.WARNING, WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
				messageContent, true, false, new String[] {
						WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
						WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
	}

	/**
	 * Service failures become ActionServiceException. A null result leaves the lookup hits as they
	 * are.
	 */
	private void updateTerm(String realTermId, String source, String target,
			String description, String glossaryId,
			GlossaryProjectConfigurationItem item) {
		Term updatedTerm = null;
		try {
			updatedTerm = getGlossaryService().update(
					glossaryId, 
					item, 
					realTermId, 
					source, 
					target, 
					description);
		} catch (GlossaryServiceException e) {
			throw new ActionServiceException(e);
		}
		if (updatedTerm != null){
			editTermInTermLookupSearchHits(updatedTerm);
		}
	}

	/**
	 * Recounts the glossary's terms and marks the admin table for refresh. The descriptor lookup
	 * is non-null here because checkIfOperationIsSupported has already accepted the same glossary
	 * id. Nothing happens when the descriptor has no connector id or the registry is missing or
	 * empty. A failed count is logged and the table gets 0.
	 */
	private void updateTermAdminTable(UpdateTermsPanelParameters parameters,
			GlossaryProjectConfigurationItem item) {
		GlossaryConnectionDescriptor descriptor = item
				.getGlossaryConnectionDescriptorById(parameters.getGlossaryId());
		String connectorId = descriptor.getTerminologyConnectorId();
		TerminologyConnectorRegistryService terminologyConnectorRegistryService = getTerminologyConnectorRegistryService();
		if ((connectorId != null) && (terminologyConnectorRegistryService != null)
				&& !terminologyConnectorRegistryService.isEmpty()) {
			GlossaryConnector connector = terminologyConnectorRegistryService
					.getConnector(connectorId);
			int termCount = 0;
			try {
				termCount = (int) getGlossaryService()
						.getGlossaryConnectorProcessor().countTerms(connector);
			} catch (GlossaryServiceException e) {
				LOG.error(e.getMessage(), e);
			}
			TermAdminTable termAdminTable = getWuiElementHolder()
					.getElement(TermAdminTable.class);
			termAdminTable.setTotalTerms(termCount);
			termAdminTable.setRefreshNeeded(true);
			createState(termAdminTable);
		}
	}

	/**
	 * Saves the command id that showDeleteTermWarnDialog later uses to queue this action again.
	 */
	protected void activate(Map<String, Object> map) {
		saveCommandId(map);
	}

	protected void addGlossaryService(GlossaryService glossaryService) {
		setGlossaryService(glossaryService);
	}

	protected void addSegmentPreparatorService(
			SegmentPreparatorService service) {
		setSegmentPreparatorService(service);
	}

	protected void addTerminologyConnectorRegistryService(
			TerminologyConnectorRegistryService service) {
		setTerminologyConnectorRegistryService(service);
	}

	/**
	 * docId and glossaryId are required for every command. Edit also needs a dialog id, non-empty
	 * source and target, and a term id. Remove needs only the term id. Add needs a dialog id and
	 * non-empty source and target; description is optional for all. Any other resolved action
	 * passes after the first two checks.
	 */
	protected void checkParameter(Object parameter)
			throws ActionServiceException {
		UpdateTermsPanelParameters param = (UpdateTermsPanelParameters) parameter;
		String docId = param.getDocId();
		if (StringUtils.isEmpty(docId)) {
			throw new ActionServiceException(DOC_ID_EMPTY_PARAMETER, false);
		}

		String glossaryId = param.getGlossaryId();
		if (StringUtils.isEmpty(glossaryId)) {
			throw new ActionServiceException(GLOSSARY_ID_IS_EMPTY_PARAMETER);
		}

		GlossaryActionType glossaryAction = GlossaryActionType
				.resolveAction(param.getCommandType());
		switch (glossaryAction) {
		case EDIT_TERM:
			if (StringUtils.isEmpty(param.getDialogId())) {
				throw new ActionServiceException(EMPTY_DIALOG_ID_PARAMETER);
			}
			if (StringUtils.isEmpty(param.getSource())
					|| StringUtils.isEmpty(param.getTarget())) {
				throw new ActionServiceException(
						EMPTY_SOURCE_OR_TARGET_TERM_PARAMETER);
			}
			if (StringUtils.isEmpty(param.getRealTermId())) {
				throw new ActionServiceException(BAD_REAL_TERM_ID_PARAMETER);
			}
			break;
		case REMOVE_TERM:
			if (StringUtils.isEmpty(param.getRealTermId())) {
				throw new ActionServiceException(BAD_REAL_TERM_ID_PARAMETER);
			}
			break;
		case ADD_TERM:
			if (StringUtils.isEmpty(param.getDialogId())) {
				throw new ActionServiceException(EMPTY_DIALOG_ID_PARAMETER);
			}
			if (StringUtils.isEmpty(param.getSource())
					|| StringUtils.isEmpty(param.getTarget())) {
				throw new ActionServiceException(
						EMPTY_SOURCE_OR_TARGET_TERM_PARAMETER);
			}
			break;
		}
	}

	/**
	 * Runs the request against the document's project: check support first, then apply the change,
	 * then refresh the UI. Edit and add close their dialog. Edit closes it only if it is still
	 * open, while add uses atomicCloseDialog.
	 */
	protected void longProcess(ProgressActionData progressActionData)
			throws ActionServiceException {
		UpdateTermsPanelParameters param = (UpdateTermsPanelParameters) progressActionData
				.getActionParam();
		XliffDocumentHolder xliffHolder = getXliffRegistry().getDocument(
				param.getDocId());
		BlProject blProject = xliffHolder.getBlProject();
		WuiDialog dialog = getWuiElementHolder().getElement(
				WuiDialog.class);
		GlossaryProjectConfigurationItem glossaryItem = blProject
				.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
		try {
			GlossaryActionType glossaryAction = GlossaryActionType
					.resolveAction(param.getCommandType());
			// Runs before any change, so an unsupported operation fails without touching the
			// glossary.
			checkIfOperationIsSupported(glossaryAction, glossaryItem, param);
			switch (glossaryAction) {
			case EDIT_TERM:
				executeTermAction(param, glossaryAction, blProject);
				if (dialog.isDialogOpened(param.getDialogId())) {
					dialog.closeDialog(param.getDialogId());
					createState(dialog);
				}
				refreshActiveSegment(xliffHolder);
				processTerminologyHighlightAll(param);
				break;
			case REMOVE_TERM:
				MlProject mlProject = blProject.getMlProject();
				WarningsConfigurationItem warningsItem = mlProject
						.getProjectConfigurationItem(WarningsConfigurationItem.class);
				// On the first pass the flag is false, so if the project's warnings item asks for
				// it, the term is fetched to fill source and target into the message. The method
				// then returns without deleting. Once the preprocessor has set the flag, or if
				// warnings are off, deletion runs directly.
				if (!param.isUserConfirmedDeleteTerm()
						&& warningsItem.isShowRemoveTermWarnInEditor()) {
					Term term = getGlossaryService().provideTerm(
							param.getGlossaryId(), glossaryItem, param.getRealTermId());
					String messageContent = String.format(
							DO_YOU_REALLY_WANT_TO_DELETE_TERM_VIEWABLE,
							term.getSource(), term.getTarget());
					showDeleteTermWarnDialog(param, messageContent,
							progressActionData);
					break;
				}
				executeTermAction(param, glossaryAction, blProject);
				refreshActiveSegment(xliffHolder);
				processTerminologyHighlightAll(param);

				break;
			case ADD_TERM:
				executeTermAction(param, glossaryAction, blProject);
				atomicCloseDialog(dialog, param.getDialogId());
				refreshActiveSegment(xliffHolder);
				processTerminologyHighlightAll(param);
				break;
			}
		} catch (GlossaryServiceException e) {
			LOG.error(e.getMessage(), e);
			throw new ActionServiceException(e, true);
		}
	}

	/**
	 * Clears the service only when the instance being removed is the one currently held, so
	 * removing some other instance leaves the current one in place.
	 */
	protected void removeGlossaryService(GlossaryService glossaryService) {
		if ((getGlossaryService() != null)
				&& getGlossaryService().equals(glossaryService)) {
			setGlossaryService(null);
		}
	}

	protected void removeSegmentPreparatorService(
			SegmentPreparatorService service) {
		// Here the argument's equals is called, so the argument must be non-null; a null current
		// service just compares unequal.
		if (service.equals(getSegmentPreparatorService())) {
			setSegmentPreparatorService(null);
		}
	}

	protected void removeTerminologyConnectorRegistryService(
			TerminologyConnectorRegistryService service) {
		if (service.equals(getTerminologyConnectorRegistryService())) {
			setTerminologyConnectorRegistryService(null);
		}
	}
}
