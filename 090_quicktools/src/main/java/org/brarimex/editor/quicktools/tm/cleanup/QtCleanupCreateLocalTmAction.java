/*
 * Specializes the shared create-local-TM action for the cleanup card. It names its parameter class
 * and supplies the cleanup card's TM grid. It stores a map of added TMs on the cleanup UI element
 * before building state from that element.
 */
package org.brarimex.editor.quicktools.tm.cleanup;

import java.util.Map;

import org.brarimex.editor.quicktools.cards.CleanupCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.quicktools.tm.AbstractCreateLocalTmAction;
import org.brarimex.editor.wui.elements.QtCleanupElement;

public class QtCleanupCreateLocalTmAction extends AbstractCreateLocalTmAction {

    public Class<?> getParameterClass() {
        return QtCleanupCreateLocalTmParameter.class;
    }

    @Override
    protected TmGridExchanger provideTmGrid() {
        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        return qtCardsHolder.getQtCard(CleanupCard.class).getTmGrid();
    }

    @Override
    protected void updateWuiElement(Map<String, TmConnectionDescriptorHolder> addedTms) {
        QtCleanupElement cleanupElement = getWuiElementHolder()
            .getElement(QtCleanupElement.class);
        cleanupElement.setAddedTms(addedTms);
        // Runs after setAddedTms, so the element already holds the new map when state is built.
        createState(cleanupElement);
    }

}
