/*
 * Removes files from the XLIFF grid of the bilingual export card by id and reports the outcome to
 * the UI. internalHandle validates the ids, removes them from the grid, and stores the list the
 * grid returns on the QtBilingualExportElement. It then records that element's state and returns
 * the simple view with an empty model.
 */
package org.brarimex.editor.quicktools.files.bilingualexport;

import java.util.HashMap;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.quicktools.cards.BilingualExportCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.QtBilingualExportElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtBilingualExportRemoveFilesController extends AbstractWuiController {

    private static final Logger LOG = LoggerFactory.getLogger(QtBilingualExportRemoveFilesController.class);

    protected static final String FILE_IDS_NULL = "Parameter fileId is null."; //$NON-NLS-1$

    protected static final String NO_FILE_FOR_REMOVE_VIEWABLE = Messages
            .getString("QtBilingualExportRemoveFilesController.0");//$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return QtBilingualExportRemoveFilesParameter.class;
    }

    /**
     * A null list is an internal error. An empty list gets a user-visible message (flag true),
     * since it means nothing was selected.
     */
    private void checkParams(QtBilingualExportRemoveFilesParameter param) {
        List<String> files = param.getFileIds();

        if (files == null) {
            throw new ControllerServiceException(FILE_IDS_NULL);
        }

        if (files.isEmpty()) {
            throw new ControllerServiceException(NO_FILE_FOR_REMOVE_VIEWABLE, true);
        }
    }

    /**
     * The removed files must be set before createState so the recorded state includes them.
     */
    private void updateBilingualExportWuiElement(List<String> removedFiles) {
        QtBilingualExportElement bilingualExportElement = getWuiElementHolder()
                .getElement(QtBilingualExportElement.class);
        bilingualExportElement.setRemovedFiles(removedFiles);
        createState(bilingualExportElement);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        QtBilingualExportRemoveFilesParameter param = (QtBilingualExportRemoveFilesParameter) parameter;
        checkParams(param);

        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        FileGridExchanger<XmlFileInfo> xliffGrid = qtCardsHolder.getQtCard(BilingualExportCard.class).getXliffGrid();

        // The list returned by the grid, not the requested ids, is passed on, so ids the grid did
        // not remove are not reported.
        List<String> filesToRemove = xliffGrid.removeFiles(param.getFileIds());

        if (filesToRemove.isEmpty()) {
            LOG.warn("No file(s) have been removed.");
        }

        // Runs even when nothing was removed, so the element then receives an empty list.
        updateBilingualExportWuiElement(filesToRemove);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

}
