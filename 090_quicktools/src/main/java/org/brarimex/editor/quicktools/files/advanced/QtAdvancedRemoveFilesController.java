/*
 * Removes rows from the advanced card's file grid in response to a request carrying row IDs, then
 * reports the outcome through the advanced WUI element. internalHandle validates the parameter
 * first, passes the IDs to the grid, stores whatever list the grid returns on the
 * QtAdvancedElement, and answers with an empty model for the simple view.
 */
package org.brarimex.editor.quicktools.files.advanced;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.quicktools.cards.AdvancedCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.impl.FileGridExchangerImpl;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.QtAdvancedElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles table with quick tools and methods are invoked for files being
 * removed.
 */
public class QtAdvancedRemoveFilesController extends AbstractWuiController {

    private static final Logger LOG = LoggerFactory.getLogger(QtAdvancedRemoveFilesController.class);

    protected static final String FILE_IDS_NULL = "Parameter fileId is null."; //$NON-NLS-1$

    protected static final String NO_FILE_FOR_REMOVE_VIEWABLE = Messages.getString("QtAdvancedRemoveFilesController.0"); //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return QtAdvancedRemoveFilesControllerParameter.class;
    }

    /*
     * Checks input parameter errors
     */
    private void checkParams(QtAdvancedRemoveFilesControllerParameter param) {

        List<String> files = param.getFileIds();

        // A null list is an internal error with a plain message, while an empty list means nothing
        // was selected and raises the localized, user-facing message instead.
        if (files == null) {
            throw new ControllerServiceException(FILE_IDS_NULL);
        } else if (files.isEmpty()) {
            throw new ControllerServiceException(NO_FILE_FOR_REMOVE_VIEWABLE, true);
        }
    }

    /*
     * Reflects removed files in wui element, so user will be informed about it
     */
    private void updateAdvancedWuiElement(List<String> filesToRemove) {

        QtAdvancedElement advancedElement = getWuiElementHolder()
                .getElement(QtAdvancedElement.class);

        // The list is stored even when it is empty, so the element always reflects the latest
        // removal request.
        advancedElement.setRemovedFiles(filesToRemove);

        createState(advancedElement);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {

        QtAdvancedRemoveFilesControllerParameter param = (QtAdvancedRemoveFilesControllerParameter) parameter;

        checkParams(param);

        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();

        FileGridExchangerImpl<XmlFileInfo> xliffGrid = qtCardsHolder.getQtCard(AdvancedCard.class).getFileGrid();

        // The list returned by the grid, not the requested IDs, is what gets reported to the UI.
        List<String> filesToRemove = xliffGrid.removeFiles(param.getFileIds());

        // An empty result is only logged; the handler does not fail and still updates the element.
        if (CollectionUtils.isEmpty(filesToRemove)) {
            LOG.warn("No file(s) have been removed."); //$NON-NLS-1$
        }

        updateAdvancedWuiElement(filesToRemove);

        // No model data is returned; the only output besides the view name is the element state
        // created above.
        return new ModelAndView(new HashMap<>(), "simpleWuiView"); //$NON-NLS-1$
    }
}
