/*
 * Specializes the shared add-local-TM action for the cleanup card. It names its parameter class
 * and dialog title and supplies the cleanup card's TM grid. Given a map of added TMs, it stores
 * the map on the cleanup UI element and then builds state from that element.
 */
package org.brarimex.editor.quicktools.tm.cleanup;

import java.util.Map;

import org.brarimex.editor.quicktools.cards.CleanupCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.quicktools.tm.AbstractAddLocalTmAction;
import org.brarimex.editor.wui.elements.QtCleanupElement;

public class QtCleanupAddLocalTmAction extends AbstractAddLocalTmAction {

    /**
     * The title text is looked up once, when the class loads, from the message bundle.
     */
    protected static final String DIALOG_TITLE_CLEANUP = Messages.getString("QtCleanupAddLocalTmAction.0");

    public Class<?> getParameterClass() {
        return QtCleanupAddLocalTmParameter.class;
    }

    @Override
    protected String getDialogTitle() {
        return DIALOG_TITLE_CLEANUP;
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
        createState(cleanupElement);
    }

}
