/*
 * Handles a request to remove files from the uniques file grid of the populate-uniques card.
 * internalHandle casts the incoming object to the class from getParameterClass and rejects a null
 * or empty id list. It then removes those ids from the grid returned by getUniquesFileFrid and
 * writes the ids actually removed to QtPopulateUniquesElement through createState. The reply is an
 * empty model with the "simpleWuiView" view, so the page learns of the removal only through the
 * element state.
 */
package org.brarimex.editor.quicktools.files.populateuniques;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.quicktools.cards.PopulateUniquesCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.impl.FileGridExchangerImpl;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.QtPopulateUniquesElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtPopulateUniquesRemoveUniquesFilesController extends AbstractWuiController {

    private static final Logger LOG = LoggerFactory.getLogger(QtPopulateUniquesRemoveUniquesFilesController.class);

    protected static final String FILE_IDS_NULL = "Parameter fileId is null.";

    protected static final String NO_FILE_FOR_REMOVE_VIEWABLE = Messages
            .getString("QtPopulateUniquesRemoveUniquesFilesController.0");

    @Override
    public Class<?> getParameterClass() {
        return QtPopulateUniquesRemoveUniquesFilesControllerParameter.class;
    }

    /**
     * Null and empty lists raise different exceptions, with a plain message and a localized one.
     * Either way, nothing reaches the grid unless at least one id was sent.
     */
    private void checkParams(QtPopulateUniquesRemoveUniquesFilesControllerParameter param) {
        List<String> files = param.getFileIds();

        if (files == null) {
            throw new ControllerServiceException(FILE_IDS_NULL);
        }
        if (files.isEmpty()) {
            throw new ControllerServiceException(NO_FILE_FOR_REMOVE_VIEWABLE,
                    true);
        }
    }

    private void updatePopulateUniquesWuiElement(List<String> filesToRemove) {
        QtPopulateUniquesElement populateUniquesElement = getWuiElementHolder()
                .getElement(QtPopulateUniquesElement.class);
        // The element's removed-unique list is replaced with the grid's result; this must happen
        // before createState so the new state includes it.
        populateUniquesElement.setRemovedUniqueFiles(filesToRemove);
        createState(populateUniquesElement);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        // The cast depends on the framework supplying the class returned by getParameterClass; any
        // other type throws ClassCastException.
        QtPopulateUniquesRemoveUniquesFilesControllerParameter param = (QtPopulateUniquesRemoveUniquesFilesControllerParameter) parameter;
        checkParams(param);

        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        // Despite the local name xliffGrid, this is the uniques grid of the card, not its original
        // XLIFF grid.
        FileGridExchangerImpl<XmlFileInfo> xliffGrid = qtCardsHolder
                .getQtCard(PopulateUniquesCard.class).getUniquesFileFrid();

        // Ids the grid did not remove are missing from the returned list, and only that list is
        // passed on.
        List<String> filesToRemove = xliffGrid.removeFiles(param.getFileIds());
        // An empty or null result is logged as a warning and is still handed to the element
        // unchanged.
        if (CollectionUtils.isEmpty(filesToRemove)) {
            LOG.warn("No file(s) have been removed.");
        }

        updatePopulateUniquesWuiElement(filesToRemove);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }
}
