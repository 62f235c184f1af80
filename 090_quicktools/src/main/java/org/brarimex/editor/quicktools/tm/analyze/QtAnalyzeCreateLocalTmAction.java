/*
 * Specializes the shared create-local-TM action for the analyze card. It names its parameter class
 * and supplies the analyze card's TM grid. It stores a map of added TMs on the analyze UI element
 * before building state from that element.
 */
package org.brarimex.editor.quicktools.tm.analyze;

import java.util.Map;

import org.brarimex.editor.quicktools.cards.AnalyzeCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.quicktools.tm.AbstractCreateLocalTmAction;
import org.brarimex.editor.wui.elements.QtAnalyzeElement;

public class QtAnalyzeCreateLocalTmAction extends AbstractCreateLocalTmAction {

    public Class<?> getParameterClass() {
        return QtAnalyzeCreateLocalTmParameter.class;
    }

    @Override
    protected TmGridExchanger provideTmGrid() {
        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        return qtCardsHolder.getQtCard(AnalyzeCard.class).getTmGrid();
    }

    @Override
    protected void updateWuiElement(Map<String, TmConnectionDescriptorHolder> addedTms) {
        QtAnalyzeElement analyzeElement = getWuiElementHolder()
            .getElement(QtAnalyzeElement.class);
        analyzeElement.setAddedTms(addedTms);
        // Runs after setAddedTms, so the element already holds the new map when state is built.
        createState(analyzeElement);
    }

}
