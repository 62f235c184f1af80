/*
 * Handles undo, redo and status requests for an XLIFF document's command history, then refreshes
 * the toolbar and the file header. The executor and restorer services are injected through the
 * add/remove methods and kept behind synchronized accessors. extendedHandle asks processRequest
 * for a UCommandResult and reads the undo and redo levels from it, or from the restorer if the
 * result is null. It then enables or disables the undo, redo and export-note buttons and
 * recomputes the document's modified flag in the file header.
 */
package org.brarimex.editor.xliff.mvc;

import java.util.HashMap;

import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.XliffFileHeader;
import org.brarimex.editor.xliff.command.CommandManagerContext;
import org.brarimex.editor.xliff.command.CommandManagerExecutor;
import org.brarimex.editor.xliff.command.CommandManagerRestorer;
import org.brarimex.editor.xliff.command.UCommandResult;
import org.brarimex.editor.xliff.command.impl.UCommandAdditionalRedo;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoryController extends AbstractXliffController {

	private static final Logger LOG = LoggerFactory.getLogger(HistoryController.class);

	protected static final String REDO_LEVELS = "redoLevels"; //$NON-NLS-1$
	protected static final String UNDO_LEVELS = "undoLevels"; //$NON-NLS-1$

	/**
	 * Service references set and cleared through the add/remove methods; every access goes through
	 * the synchronized getters and setters of this instance.
	 */
	private CommandManagerExecutor _commandManagerExecutor;
	private CommandManagerRestorer _commandManagerRestorer;

	@Override
	public Class<?> getParameterClass() {
		return HistoryControllerParameters.class;
	}

	/**
	 * Additional processing for undo command
	 * 
	 * @param xliffHolder
	 * @param context
	 * @param indexOrdinal
	 */
	private void additionalRedoProcessing(final XliffDocumentHolderExtended xliffHolder,
			final CommandManagerContext context, final int indexOrdinal) {
		// The request carries an index ordinal, so it is mapped back to a document ordinal to find
		// the segment, and the holder keeps both values.
		int docOrdinal = getDocOrdinal(xliffHolder, indexOrdinal);
		XliffSegment segment = findSegment(xliffHolder, docOrdinal);

		String filename = xliffHolder.getFilename();
		DocumentSegmentHolder segmentHolder = new DocumentSegmentHolder(segment, docOrdinal, indexOrdinal, filename);

		UCommandAdditionalRedo command = new UCommandAdditionalRedo(xliffHolder, segmentHolder);

		// The command is pushed onto the redo stack of this document's context; processRequest
		// calls this method before the undo itself.
		getCommandManagerExecutor().addCommandToRedoStack(command, context);
	}

	private synchronized CommandManagerExecutor getCommandManagerExecutor() {
		return _commandManagerExecutor;
	}

	private synchronized CommandManagerRestorer getCommandManagerRestorer() {
		return _commandManagerRestorer;
	}

	/**
	 * Process undo, redo or status request
	 * 
	 * @param param
	 * @param xliffDocument
	 * @throws ControllerServiceException
	 * @return {@link UCommandResult}
	 */
	private UCommandResult processRequest(final HistoryControllerParameters param,
			final XliffDocumentHolderExtended xliffDocument) throws ControllerServiceException {

		CommandManagerContext context = xliffDocument.getCommandManagerContext();

		boolean additionalRedo = param.isAdditionalRedo();
		WuiContext wuiContex = new WuiContext(this);

		UCommandResult result;
		// equals is called on the request's type, which checkParam has already required to be
		// non-empty; matching against the three constants is case-sensitive.
		if (param.getHistoryType().equals(HistoryControllerParameters.UNDO)) {
			// When additionalRedo is set, an extra redo command is pushed for the segment at the
			// request's index ordinal before the undo runs, and only for undo requests.
			if (additionalRedo) {
				additionalRedoProcessing(xliffDocument, context, param.getIndexOrdinal());
			}
			result = getCommandManagerRestorer().undo(context, wuiContex);
		} else if (param.getHistoryType().equals(HistoryControllerParameters.REDO)) {
			result = getCommandManagerRestorer().redo(context, wuiContex);
		} else if (param.getHistoryType().equals(HistoryControllerParameters.STATUS)) {
			// A status request changes no history; it builds a fresh result that holds only the
			// current levels.
			result = new UCommandResult();
			result.setRedoLevels(getCommandManagerRestorer().getRedoLevels(context));
			result.setUndoLevels(getCommandManagerRestorer().getUndoLevels(context));
		} else {
			// Any other type, such as a different letter case of "undo", is rejected.
			throw new ControllerServiceException("Bad history type");
		}
		return result;
	}

	private synchronized void setCommandManagerExecutor(final CommandManagerExecutor commandManager) {
		_commandManagerExecutor = commandManager;
	}

	private synchronized void setCommandManagerRestorer(final CommandManagerRestorer commandManager) {
		_commandManagerRestorer = commandManager;
	}

	/**
	 * @param xliffDocument
	 *            - {@link XliffDocumentHolderExtended}
	 */
	private void updateXliffFileHeader(final XliffDocumentHolderExtended xliffDocument) {
		// The modified flag is read after the history step has run, and it is set on the header
		// under this document's id.
		boolean documentChanged = xliffDocument.getDocument().isDocumentModified();
		XliffFileHeader fileHeader = getWuiElementHolder().getElement(XliffFileHeader.class);
		fileHeader.setHeaderDocumentModified(xliffDocument.getDocId(), documentChanged);
		createState(fileHeader);
	}

	/**
	 * Service.
	 * 
	 * @param service
	 */
	protected void addCommandManagerExecutor(final CommandManagerExecutor service) {
		setCommandManagerExecutor(service);
	}

	/**
	 * Service.
	 * 
	 * @param service
	 */
	protected void addCommandManagerRestorer(final CommandManagerRestorer service) {
		setCommandManagerRestorer(service);
	}

	@Override
	protected void checkParam(final AbstractXliffControllerParameters parameter, final Bilingment document)
			throws ControllerServiceException {
		HistoryControllerParameters param = (HistoryControllerParameters) parameter;
		String type = param.getHistoryType();
		// Only emptiness is checked here; unknown types fail later in processRequest.
		if (StringUtils.isEmpty(type)) {
			throw new ControllerServiceException("History type empty", true);
		}
	}

	@Override
	protected ModelAndView extendedHandle(final AbstractXliffControllerParameters parameter,
			final XliffDocumentHolderExtended xliffDocument) throws ControllerServiceException {

		HistoryControllerParameters param = (HistoryControllerParameters) parameter;

		UCommandResult result = processRequest(param, xliffDocument);

		int undoLevels;
		int redoLevels;
		// A null result from undo or redo is logged as an error, but the buttons are still
		// updated, from levels read directly from the restorer.
		if (result == null) {
			undoLevels = getCommandManagerRestorer().getUndoLevels(xliffDocument.getCommandManagerContext());
			redoLevels = getCommandManagerRestorer().getRedoLevels(xliffDocument.getCommandManagerContext());
			LOG.error("Error processing history request");
		} else {
			undoLevels = result.getUndoLevels();
			redoLevels = result.getRedoLevels();
		}

		// Zero levels disable a button and any other count enables it: for example, 2 undo levels
		// and 0 redo levels enable undo and disable redo.
		ActionButtonStates.Enabled enableUndoButton = undoLevels != 0 ? ActionButtonStates.ENABLED_TRUE
				: ActionButtonStates.ENABLED_FALSE;
		ActionButtonStates.Enabled enableRedoButton = redoLevels != 0 ? ActionButtonStates.ENABLED_TRUE
				: ActionButtonStates.ENABLED_FALSE;

		EditorToolbar editorToolbar = getWuiElementHolder().getElement(EditorToolbar.class);

		SingleEditorToolbar singleEditorToolbar = editorToolbar.getActiveSubElement();
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.UNDO,
				new ActionButtonStates.ButtonDescriptor[] { enableUndoButton });
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.REDO,
				new ActionButtonStates.ButtonDescriptor[] { enableRedoButton });

		// The export-note button is refreshed too, and it is enabled only when the notes index
		// counts at least one note.
		int notesCount = xliffDocument.getNotesIndexResult().count;
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.EXPORT_NOTE,
				new ActionButtonStates.ButtonDescriptor[] { (notesCount > 0 ? ActionButtonStates.ENABLED_TRUE
						: ActionButtonStates.ENABLED_FALSE) });

		// createState is called once, on the parent toolbar, after all three buttons of its active
		// sub-element have been set.
		createState(editorToolbar);

		// we should recalculate 'modified' status of document
		updateXliffFileHeader(xliffDocument);

		return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
	}

	/**
	 * Service.
	 * 
	 * @param service
	 */
	protected void removeCommandManagerExecutor(final CommandManagerExecutor service) {
		// The reference is cleared only when the removed service equals the current one, so
		// removing a stale service leaves a newer one in place.
		if (service.equals(getCommandManagerExecutor())) {
			setCommandManagerExecutor(null);
		}
	}

	/**
	 * Service.
	 * 
	 * @param service
	 */
	protected void removeCommandManagerRestorer(final CommandManagerRestorer service) {
		// The same rule as for the executor applies: only a matching restorer is cleared.
		if (service.equals(getCommandManagerRestorer())) {
			setCommandManagerRestorer(null);
		}
	}
}
