/*
 * Removes entries from the segment changes card's XLIFF grid by id and reports the outcome to the
 * UI. internalHandle validates the parameter and asks the grid, reached through the shared
 * QtCardsHolder, to remove the requested ids. It then stores the list the grid returns on the
 * QtSegmentChangesElement, records the element's state and returns the simpleWuiView.
 */
package org.brarimex.editor.quicktools.files.segmentchanges;

import java.util.HashMap;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.cards.SegmentChangesCard;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.QtSegmentChangesElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes segmentchanges files from Quick Tools card's grid.
 */
public class QtSegmentChangesRemoveFilesController extends AbstractWuiController {

	private static final Logger LOG = LoggerFactory.getLogger(QtSegmentChangesRemoveFilesController.class);

	protected static final String FILE_IDS_NULL = "Parameter fileId is null.";

	protected static final String NO_FILE_FOR_REMOVE_VIEWABLE = Messages.getString("QtSegmentChangesRemoveFilesController.0"); //$NON-NLS-1$

	public Class<?> getParameterClass() {
		return QtSegmentChangesRemoveFilesParameter.class;
	}

	/**
	 * A null id list and an empty one fail differently: null raises the plain FILE_IDS_NULL
	 * message, while an empty list raises the VIEWABLE message with the extra true flag.
	 */
	private void checkParams(final QtSegmentChangesRemoveFilesParameter param) {
		final List<String> files = param.getFileIds();
		if (files == null) {
			throw new ControllerServiceException(FILE_IDS_NULL);
		}
		if (files.isEmpty()) {
			throw new ControllerServiceException(NO_FILE_FOR_REMOVE_VIEWABLE, true);
		}
	}

	/**
	 * The element is given the list returned by the grid's removeFiles, not the ids from the
	 * parameter; createState then records the updated element.
	 */
	private void updateSegmentChangesWuiElement(final List<String> filesToRemove) {
		final QtSegmentChangesElement SegmentChangestElement = getWuiElementHolder()
				.getElement(QtSegmentChangesElement.class);
		SegmentChangestElement.setRemovedFiles(filesToRemove);
		createState(SegmentChangestElement);
	}

	@Override
	protected ModelAndView internalHandle(final Object parameter) {
		final QtSegmentChangesRemoveFilesParameter param = (QtSegmentChangesRemoveFilesParameter) parameter;
		checkParams(param);
		final QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
		final FileGridExchanger<XmlFileInfo> xliffGrid = qtCardsHolder.getQtCard(SegmentChangesCard.class)
				.getXliffGrid();
		final List<String> filesToRemove = xliffGrid.removeFiles(param.getFileIds());
		// An empty result is only logged. The element is still updated, here with the empty list,
		// and the normal view is returned.
		if (filesToRemove.isEmpty()) {
			LOG.warn("No file(s) have been removed.");
		}
		updateSegmentChangesWuiElement(filesToRemove);
		return new ModelAndView(new HashMap<>(), "simpleWuiView");
	}

}
