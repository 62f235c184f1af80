/*
 * Handles a request to drop bilingual files from the bilingual import card. It validates the id
 * list in the parameter, asks that card's file grid to remove those ids, and sets the ids the grid
 * returns on the bilingual import UI element as new state. The reply is an empty model rendered
 * with the simple UI view, so the outcome travels through the element state rather than the
 * response body.
 */
package org.brarimex.editor.quicktools.files.bilingualimport;

import java.util.HashMap;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.quicktools.cards.BilingualImportCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.BilingualWordFileInfo;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.QtBilingualImportElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtBilingualImportRemoveFilesController extends AbstractWuiController {

	private static final Logger LOG = LoggerFactory.getLogger(QtBilingualImportRemoveFilesController.class);

	protected static final String FILE_IDS_NULL = "Parameter fileId is null.";
	protected static final String NO_FILE_FOR_REMOVE_VIEWABLE = "No file(s) have been selected for removal.";

	@Override
	public Class<?> getParameterClass() {
		return QtBilingualImportRemoveFilesControllerParameter.class;
	}

	/**
	 * A null id list is a plain error, while an empty list is raised with the user-visible flag
	 * set.
	 */
	private void checkParams(QtBilingualImportRemoveFilesControllerParameter param) {
		List<String> files = param.getBilingualFileIds();

		if (files == null) {
			throw new ControllerServiceException(FILE_IDS_NULL);
		}

		if (files.isEmpty()) {
			// ControllerServiceException needs to be clearly viewable for
			// user.
			throw new ControllerServiceException(NO_FILE_FOR_REMOVE_VIEWABLE, true);
		}
	}

	/**
	 * Records the removed ids on the bilingual import element taken from the element holder, then
	 * passes that updated element to createState.
	 */
	private void updateBilingualImportWuiElement(List<String> removedFiles) {
		QtBilingualImportElement bilingualImportElement = getWuiElementHolder()
				.getElement(QtBilingualImportElement.class);
		bilingualImportElement.setRemovedBilingualFiles(removedFiles);
		createState(bilingualImportElement);
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {
		QtBilingualImportRemoveFilesControllerParameter param = (QtBilingualImportRemoveFilesControllerParameter) parameter;

		checkParams(param);

		QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();

		FileGridExchanger<BilingualWordFileInfo> bilingualFilesGrid = qtCardsHolder
				.getQtCard(BilingualImportCard.class).getBilingualFilesGrid();

		// Only the list the grid returns goes on to the UI element, even when it is shorter than
		// the requested ids.
		List<String> filesToRemove = bilingualFilesGrid.removeFiles(param.getBilingualFileIds());

		// An empty result is only logged, and the element is still updated, with an empty list.
		if (filesToRemove.isEmpty()) {
			LOG.warn("No file(s) have been removed.");
		}

		updateBilingualImportWuiElement(filesToRemove);

		return new ModelAndView(new HashMap<>(), "simpleWuiView");
	}

}
