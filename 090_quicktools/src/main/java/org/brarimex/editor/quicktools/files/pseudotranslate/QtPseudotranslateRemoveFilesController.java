/*
 * Removes files from the pseudotranslate grid on request. It checks the id list, asks the file
 * grid of the PseudotranslateCard in the shared QtCardsHolder to remove those ids, and passes the
 * ids the grid reports as removed to QtPseudotranslateElement before createState records it. The
 * response is an empty model rendered with the "simpleWuiView" view.
 */
package org.brarimex.editor.quicktools.files.pseudotranslate;

import java.util.HashMap;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.quicktools.cards.PseudotranslateCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.QtPseudotranslateElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtPseudotranslateRemoveFilesController extends AbstractWuiController {
    
    private static final Logger LOG = LoggerFactory.getLogger(QtPseudotranslateRemoveFilesController.class);

    protected static final String FILE_IDS_NULL = "Parameter fileId is null.";
    
    protected static final String NO_FILE_FOR_REMOVE_VIEWABLE =
            Messages.getString("QtPseudotranslateRemoveFilesController.0");

    @Override
    public Class<?> getParameterClass() {
        return QtPseudotranslateRemoveFilesParameter.class;
    }
    
    /**
     * A null list raises the plain message; an empty list raises the viewable message with the
     * true flag.
     */
    private void checkParams(QtPseudotranslateRemoveFilesParameter param) {
        List<String> files = param.getFileIds();
        if (files == null) {
            throw new ControllerServiceException(FILE_IDS_NULL);
        } else if (files.isEmpty()) {
            throw new ControllerServiceException(NO_FILE_FOR_REMOVE_VIEWABLE, true);
        }
    }
    
    /**
     * The element receives only the ids the grid actually removed, not the ids that were
     * requested.
     */
    private void updatePseudotranslateWuiElement(List<String> filesToRemove) {
        QtPseudotranslateElement pseudotranslatetElement = getWuiElementHolder()
                .getElement(QtPseudotranslateElement.class);
        pseudotranslatetElement.setRemovedFiles(filesToRemove);
        createState(pseudotranslatetElement);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        QtPseudotranslateRemoveFilesParameter param = (QtPseudotranslateRemoveFilesParameter) parameter;
        checkParams(param);
        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        FileGridExchanger<FileInfo> fileGrid = qtCardsHolder.getQtCard(PseudotranslateCard.class)
                .getFileGrid();
        // The grid's returned list may be shorter than the request. When it is empty, only a
        // warning is logged, and the element is still updated with the empty list.
        List<String> filesToRemove = fileGrid.removeFiles(param.getFileIds());
        if (filesToRemove.isEmpty()) {
            LOG.warn("No file(s) have been removed.");
        }
        updatePseudotranslateWuiElement(filesToRemove);
        return new ModelAndView(new HashMap<>(), "simpleWuiView");
    }

}
