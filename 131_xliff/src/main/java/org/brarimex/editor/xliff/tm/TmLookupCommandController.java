/*
 * Clears the TM lookup display for one document. The document's lookup sub-element is re-rendered
 * with an empty result list, in concordance-search form if a concordance search is stored and in
 * segment form otherwise. The updated table state is then recorded before the generic view is
 * returned.
 */
package org.brarimex.editor.xliff.tm;

import java.util.ArrayList;
import java.util.HashMap;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.SingleTmLookup;
import org.brarimex.editor.wui.elements.TmLookupTable;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;

/**
 * Controller that shows an empty TM lookup table for a document.
 *
 */
public class TmLookupCommandController extends AbstractXliffController {

  @Override
  public Class<?> getParameterClass() {
    return TmLookupCommandParameter.class;
  }

  /**
   * Accepts every parameter set, so no validation happens before extendedHandle runs.
   */
  @Override
  protected void checkParam(final AbstractXliffControllerParameters parameter, final Bilingment document)
                                                                         throws ControllerServiceException {
  }

  @Override
  protected ModelAndView extendedHandle(final AbstractXliffControllerParameters parameter,
                                        final XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {
    TmLookupTable lookupTable = getWuiElementHolder().getElement(TmLookupTable.class);
    SingleTmLookup singleLookupTable = lookupTable.getSubElement(parameter.getDocId());
    // The branch keeps the panel in the mode it was in, so a cleared concordance search still
    // shows as a search rather than switching to segment results.
    if (singleLookupTable.isStoredConcordanceSearch()) {
      singleLookupTable.showSearchSegments(new ArrayList<>(), true);
    } else {
      singleLookupTable.showSegments(new ArrayList<>(), null, true);
    }
    createState(lookupTable);

    return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
  }

}
