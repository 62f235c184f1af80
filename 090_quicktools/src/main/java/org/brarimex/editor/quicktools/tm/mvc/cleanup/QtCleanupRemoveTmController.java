/*
 * Fills in the cleanup card's part of the shared remove-TM flow. It names the parameter type,
 * points at the cleanup card's TM grid, and passes the string keys of removed TMs to the cleanup
 * element before recording a state.
 */
package org.brarimex.editor.quicktools.tm.mvc.cleanup;

import java.util.List;

import org.brarimex.editor.quicktools.cards.CleanupCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.tm.mvc.AbstractRemoveTmController;
import org.brarimex.editor.wui.elements.QtCleanupElement;

public class QtCleanupRemoveTmController extends AbstractRemoveTmController {

  @Override
  public Class<?> getParameterClass() {
    return QtCleanupRemoveTmParameter.class;
  }

  @Override
  protected TmGridExchanger provideTmGrid() {
    QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();

    return qtCardsHolder.<CleanupCard> getQtCard(CleanupCard.class).getTmGrid();
  }

  @Override
  protected void updateWuiElement(List<String> tmsToRemove) {
    QtCleanupElement cleanupElement = getWuiElementHolder().getElement(QtCleanupElement.class);

    // Set before createState so that the recorded state reflects the removal.
    cleanupElement.setRemovedTms(tmsToRemove);

    createState(cleanupElement);
  }

}
