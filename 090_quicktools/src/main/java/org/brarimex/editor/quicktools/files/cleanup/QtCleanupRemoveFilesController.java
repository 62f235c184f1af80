/*
 * Removes the requested file ids from the cleanup card's XLIFF grid and reports the result to the
 * cleanup view element. internalHandle validates the parameter, asks the grid to remove the ids,
 * passes the ids the grid returns to the element and records its state. It then answers with the
 * simpleWuiView view and an empty model.
 */
package org.brarimex.editor.quicktools.files.cleanup;

import java.util.HashMap;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.quicktools.cards.CleanupCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.impl.FileGridExchangerImpl;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.QtCleanupElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtCleanupRemoveFilesController
        extends AbstractWuiController {

    private static final Logger LOG = LoggerFactory
            .getLogger(QtCleanupRemoveFilesController.class);

    protected static final String FILE_IDS_NULL = "Parameter fileId is null."; //$NON-NLS-1$

    protected static final String NO_FILE_FOR_REMOVE_VIEWABLE = Messages
            .getString("QtCleanupRemoveFilesController.0");

    @Override
    public Class<?> getParameterClass() {

        return QtCleanupRemoveFilesParameter.class;
    }

    /**
     * Null is tested before emptiness, so a missing list gets the internal message and an empty
     * one gets the viewable message.
     */
    private void checkParams(final QtCleanupRemoveFilesParameter param) {

        final List<String> files = param.getFileIds();

        if (files == null) {
            throw new ControllerServiceException(FILE_IDS_NULL);
        }

        if (files.isEmpty()) {
            throw new ControllerServiceException(NO_FILE_FOR_REMOVE_VIEWABLE, true);
        }
    }

    private void updateCleanupWuiElement(final List<String> filesToRemove) {

        final QtCleanupElement cleanuptElement = getWuiElementHolder()
                .getElement(QtCleanupElement.class);

        // The element receives the list returned by the grid, not the requested ids, so only files
        // actually removed reach the view.
        cleanuptElement.setRemovedFiles(filesToRemove);

        createState(cleanuptElement);
    }

    @Override
    protected ModelAndView internalHandle(final Object parameter) {

        final QtCleanupRemoveFilesParameter param = (QtCleanupRemoveFilesParameter) parameter;
        checkParams(param);

        final QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        final FileGridExchangerImpl<XmlFileInfo> xliffGrid = qtCardsHolder
                .getQtCard(CleanupCard.class).getXliffGrid();

        final List<String> filesToRemove = xliffGrid.removeFiles(param
                .getFileIds());

        // An empty result is only logged; the element is still updated with the empty list and the
        // request succeeds.
        if (filesToRemove.isEmpty()) {
            LOG.warn("No file(s) have been removed.");
        }

        updateCleanupWuiElement(filesToRemove);

        return new ModelAndView(new HashMap<String, Object>(),
                "simpleWuiView"); //$NON-NLS-1$
    }
}
