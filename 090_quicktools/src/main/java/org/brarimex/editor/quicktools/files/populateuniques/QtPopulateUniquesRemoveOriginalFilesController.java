/*
 * Handles a request to remove files from the original XLIFF file grid of the populate-uniques
 * card. internalHandle casts the incoming object to the class that getParameterClass reports and
 * validates the id list. It then asks the grid to remove those ids and stores the list the grid
 * returns on the shared QtPopulateUniquesElement through createState. The reply is always an empty
 * model rendered with the "simpleWuiView" view, so the removal reaches the page only through the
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

public class QtPopulateUniquesRemoveOriginalFilesController extends AbstractWuiController {

    private static final Logger LOG = LoggerFactory.getLogger(QtPopulateUniquesRemoveOriginalFilesController.class);

    protected static final String FILE_IDS_NULL = "Parameter fileId is null.";

    protected static final String NO_FILE_FOR_REMOVE_VIEWABLE = Messages
            .getString("QtPopulateUniquesRemoveOriginalFilesController.0");

    @Override
    public Class<?> getParameterClass() {
        return QtPopulateUniquesRemoveOriginalFilesControllerParameter.class;
    }

    /**
     * A null list fails with the fixed FILE_IDS_NULL text, while an empty list fails with the
     * localized NO_FILE_FOR_REMOVE_VIEWABLE message. As a result, removeFiles is only ever reached
     * with at least one id.
     */
    private void checkParams(QtPopulateUniquesRemoveOriginalFilesControllerParameter param) {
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
        // The element is fetched from the holder, so each call overwrites its removed-original
        // list instead of adding to it.
        QtPopulateUniquesElement populateUniquesElement = getWuiElementHolder()
                .getElement(QtPopulateUniquesElement.class);
        populateUniquesElement.setRemovedOriginalXliffFiles(filesToRemove);
        // The list must be set before createState so the state built here already contains the
        // removed files.
        createState(populateUniquesElement);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        // The cast only succeeds because the framework passes an instance of the class returned by
        // getParameterClass; any other type throws ClassCastException here.
        QtPopulateUniquesRemoveOriginalFilesControllerParameter param = (QtPopulateUniquesRemoveOriginalFilesControllerParameter) parameter;
        checkParams(param);

        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        FileGridExchangerImpl<XmlFileInfo> xliffGrid = qtCardsHolder
                .getQtCard(PopulateUniquesCard.class).getOriginalXliffFileGrid();

        // Only the ids the grid reports as removed go to the element, so requested ids the grid
        // did not hold are silently left out.
        List<String> filesToRemove = xliffGrid.removeFiles(param.getFileIds());
        // A null or empty result is only logged. The element is still updated with that result, so
        // an empty or null list reaches it.
        if (CollectionUtils.isEmpty(filesToRemove)) {
            LOG.warn("No file(s) have been removed.");
        }

        updatePopulateUniquesWuiElement(filesToRemove);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

}
