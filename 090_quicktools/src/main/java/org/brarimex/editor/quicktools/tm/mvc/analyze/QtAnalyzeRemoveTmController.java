/*
 * Fills in the analyze card's part of the shared remove-TM flow. It names the parameter type,
 * points at the analyze card's TM grid, and passes the string keys of removed TMs to the analyze
 * element before recording a state.
 */
package org.brarimex.editor.quicktools.tm.mvc.analyze;

import java.util.List;

import org.brarimex.editor.quicktools.cards.AnalyzeCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.tm.mvc.AbstractRemoveTmController;
import org.brarimex.editor.wui.elements.QtAnalyzeElement;

public class QtAnalyzeRemoveTmController extends AbstractRemoveTmController {

  @Override
  public Class<?> getParameterClass() {
    return QtAnalyzeRemoveTmParameter.class;
  }

  @Override
  protected TmGridExchanger provideTmGrid() {
    QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();

    return qtCardsHolder.<AnalyzeCard> getQtCard(AnalyzeCard.class).getTmGrid();
  }

  @Override
  protected void updateWuiElement(List<String> tmsToRemove) {
    QtAnalyzeElement analyzeElement = getWuiElementHolder().getElement(QtAnalyzeElement.class);

    // Set before createState so that the recorded state reflects the removal.
    analyzeElement.setRemovedTms(tmsToRemove);

    createState(analyzeElement);
  }

}
