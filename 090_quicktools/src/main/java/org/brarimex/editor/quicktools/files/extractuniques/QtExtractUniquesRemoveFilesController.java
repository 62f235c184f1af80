/*
 * Removes the selected files from the extract-uniques card's file grid and pushes the outcome to
 * the UI. internalHandle validates the id list and asks the grid to remove those ids. It then
 * stores the list the grid returns as removed files on the QtExtractUniquesElement and records
 * that element's state. The answer is an empty model rendered by "simpleWuiView".
 */
package org.brarimex.editor.quicktools.files.extractuniques;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.quicktools.cards.ExtractUniquesCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.impl.FileGridExchangerImpl;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.QtExtractUniquesElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtExtractUniquesRemoveFilesController extends AbstractWuiController {

	private static final Logger LOG = LoggerFactory.getLogger(QtExtractUniquesRemoveFilesController.class);
	protected static final String FILE_IDS_NULL = "Parameter fileId is null.";
	protected static final String NO_FILE_FOR_REMOVE_VIEWABLE = Messages
			.getString("QtExtractUniquesRemoveFilesController.0");

	@Override
	public Class<?> getParameterClass() {
		return QtExtractUniquesRemoveFilesControllerParameter.class;
	}

	/**
	 * A null list is reported with a plain message, while an empty one uses the viewable message
	 * with the flag set to true.
	 */
	private void checkParams(QtExtractUniquesRemoveFilesControllerParameter param) {
		List<String> files = param.getFileIds();
		if (files == null) {
			throw new ControllerServiceException(FILE_IDS_NULL);
		}
		// means no selected files for delete
		if (files.isEmpty()) {
			throw new ControllerServiceException(NO_FILE_FOR_REMOVE_VIEWABLE, true);
		}
	}

	private void updateExtractUniquesWuiElement(List<String> filesToRemove) {
		QtExtractUniquesElement extractUniquesElement = getWuiElementHolder()
				.getElement(QtExtractUniquesElement.class);
		extractUniquesElement.setRemovedFiles(filesToRemove);
		createState(extractUniquesElement);
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {
		QtExtractUniquesRemoveFilesControllerParameter param = (QtExtractUniquesRemoveFilesControllerParameter) parameter;
		checkParams(param);
		QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
		FileGridExchangerImpl<XmlFileInfo> xliffGrid = qtCardsHolder.getQtCard(ExtractUniquesCard.class).getFileGrid();
		// The list returned by the grid, not the requested ids, is what the UI element receives.
		List<String> filesToRemove = xliffGrid.removeFiles(param.getFileIds());
		// CollectionUtils.isEmpty also covers null; an empty result is only logged, and the
		// element is still updated with it.
		if (CollectionUtils.isEmpty(filesToRemove)) {
			LOG.warn("No file(s) have been removed.");
		}
		updateExtractUniquesWuiElement(filesToRemove);
		return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
	}
}
