/*
 * Removes files from the Analyze card's file grid by id and reports the result to the UI.
 * internalHandle validates the ids first, then asks the grid to remove them. It passes the ids
 * that the grid really removed to QtAnalyzeElement and creates a new state from it. The response
 * is the simpleWuiView view with an empty model. A null id list is a plain error, while an empty
 * list gives the user a viewable message.
 */
package org.brarimex.editor.quicktools.files.analyze;

import java.util.HashMap;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.quicktools.cards.AnalyzeCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.QtAnalyzeElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtAnalyzeRemoveFilesController extends AbstractWuiController {

    private static final Logger LOG = LoggerFactory.getLogger(QtAnalyzeRemoveFilesController.class);

    protected static final String FILE_IDS_NULL = "Parameter fileId is null."; //$NON-NLS-1$

    protected static final String NO_FILE_FOR_REMOVE_VIEWABLE = Messages
            .getString("QtAnalyzeRemoveFilesController.0"); //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return QtAnalyzeRemoveFilesParameter.class;
    }

    /**
     * Runs before the grid is touched, so invalid input never reaches removeFiles.
     */
    private void checkParams(QtAnalyzeRemoveFilesParameter param) {
        List<String> files = param.getFileIds();

        if (files == null) {
            throw new ControllerServiceException(FILE_IDS_NULL);
        }

        if (files.isEmpty()) {
            throw new ControllerServiceException(NO_FILE_FOR_REMOVE_VIEWABLE, true);
        }
    }

    /**
     * Publishes the removed ids on the shared Analyze element; createState turns it into the state
     * that the UI receives.
     */
    private void updateAnalyzeWuiElement(List<String> filesToRemove) {
        QtAnalyzeElement analyzetElement = getWuiElementHolder().getElement(QtAnalyzeElement.class);

        analyzetElement.setRemovedFiles(filesToRemove);
        createState(analyzetElement);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        QtAnalyzeRemoveFilesParameter param = (QtAnalyzeRemoveFilesParameter) parameter;

        checkParams(param);
        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();

        FileGridExchanger<FileInfo> fileGrid = qtCardsHolder.getQtCard(AnalyzeCard.class).getFileGrid();

        // Only ids the grid actually removed come back; unknown ids drop out here.
        List<String> filesToRemove = fileGrid.removeFiles(param.getFileIds());

        // Removing nothing is logged as a warning, not an error, and the element is still updated
        // with the empty list.
        if (filesToRemove.isEmpty()) {
            LOG.warn("No file(s) have been removed."); //$NON-NLS-1$
        }
        updateAnalyzeWuiElement(filesToRemove);
        return new ModelAndView(new HashMap<>(), "simpleWuiView"); //$NON-NLS-1$
    }
}
