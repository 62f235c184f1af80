/*
 * Removes transcheck files by id from the xliff grid of the TranscheckCard and tells the web UI
 * which ones went. internalHandle validates the ids, asks the grid to remove them, then passes the
 * grid's returned list to the QtTranscheckElement and records its state. The response is an empty
 * model for the simpleWuiView view. A null id list is a plain error and an empty one a viewable
 * message, both raised before the grid is touched.
 */
package org.brarimex.editor.quicktools.files.transcheck;

import java.util.HashMap;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.cards.TranscheckCard;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.QtTranscheckElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtTranscheckRemoveFilesController extends AbstractWuiController {

	private static final Logger LOG = LoggerFactory.getLogger(QtTranscheckRemoveFilesController.class);

	protected static final String FILE_IDS_NULL = "Parameter fileId is null."; //$NON-NLS-1$

	protected static final String NO_FILE_FOR_REMOVE_VIEWABLE = Messages
			.getString("QtTranscheckRemoveFilesController.0"); //$NON-NLS-1$

	@Override
	public Class<?> getParameterClass() {
		return QtTranscheckRemoveFilesParameter.class;
	}

	/**
	 * A null id list is a request error with a plain message; an empty one produces a viewable
	 * message telling the user nothing was chosen for removal.
	 */
	private void checkParams(QtTranscheckRemoveFilesParameter param) {
		List<String> files = param.getFileIds();
		if (files == null) {
			throw new ControllerServiceException(FILE_IDS_NULL);
		}

		if (files.isEmpty()) {
			throw new ControllerServiceException(NO_FILE_FOR_REMOVE_VIEWABLE, true);
		}
	}

	/**
	 * Hands the removed ids to the QtTranscheckElement and records its state with createState so
	 * the web view receives the change.
	 */
	private void updateTranscheckWuiElement(List<String> filesToRemove) {
		QtTranscheckElement TranschecktElement = getWuiElementHolder()
				.getElement(QtTranscheckElement.class);

		TranschecktElement.setRemovedFiles(filesToRemove);

		createState(TranschecktElement);
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {
		QtTranscheckRemoveFilesParameter param = (QtTranscheckRemoveFilesParameter) parameter;

		checkParams(param);

		QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
		FileGridExchanger<XmlFileInfo> xliffGrid = qtCardsHolder.getQtCard(TranscheckCard.class).getXliffGrid();

		// The list the grid returns, not the requested ids, drives the warning and the UI update
		// below.
		List<String> filesToRemove = xliffGrid.removeFiles(param.getFileIds());

		// An empty result only logs a warning; the element is still updated, with the empty list.
		if (filesToRemove.isEmpty()) {
			LOG.warn("No file(s) have been removed."); //$NON-NLS-1$
		}

		updateTranscheckWuiElement(filesToRemove);

		return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
	}
}
