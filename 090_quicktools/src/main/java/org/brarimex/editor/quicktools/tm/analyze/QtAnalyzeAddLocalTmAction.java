/*
 * Specializes the shared add-local-TM action for the analyze card. It names its parameter class
 * and dialog title and supplies the analyze card's TM grid. Given a map of added TMs, it stores
 * the map on the analyze UI element and then builds state from that element.
 */
package org.brarimex.editor.quicktools.tm.analyze;

import java.util.Map;

import org.brarimex.editor.quicktools.cards.AnalyzeCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.quicktools.tm.AbstractAddLocalTmAction;
import org.brarimex.editor.wui.elements.QtAnalyzeElement;

public class QtAnalyzeAddLocalTmAction extends AbstractAddLocalTmAction {

    /**
     * The title text is looked up once, when the class loads, from the message bundle.
     */
    protected static final String DIALOG_TITLE_ANALYZE = Messages.getString("QtAnalyzeAddLocalTmAction.0");

    public Class<?> getParameterClass() {
        return QtAnalyzeAddLocalTmParameter.class;
    }

    @Override
    protected String getDialogTitle() {
        return DIALOG_TITLE_ANALYZE;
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
        createState(analyzeElement);
    }

}
