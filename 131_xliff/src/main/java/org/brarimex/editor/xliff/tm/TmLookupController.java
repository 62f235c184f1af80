/*
 * Runs a TM concordance search for the document named in the request and shows the hits in that
 * document's lookup panel. checkParam rejects requests without a document id or search text.
 * extendedHandle then resolves the document holder, reads the project's TM and leverage-option
 * configuration, builds a query from the request and the document's locales, calls the TM service
 * and renders the returned page. The TM service and XLIFF registry are bound and withdrawn through
 * the add/remove methods and read through synchronized accessors.
 */
package org.brarimex.editor.xliff.tm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.SingleTmLookup;
import org.brarimex.editor.wui.elements.TmLookupTable;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.QueryMatchLocation;
import org.brarimex.tm3.api.SearchFilter;
import org.brarimex.tm3.api.TmConcordanceQuery;
import org.brarimex.tm3.api.XliffTmSegment;

public class TmLookupController extends AbstractXliffController {

  /**
   * The three accepted values of the searchLocation request parameter, which parseMatchLocation
   * maps to match locations.
   */
  private static final String SOURCE = "source";

  private static final String SOURCE_AND_TARGET = "source_and_target";

  private static final String TARGET = "target";

  private TmService _tmService;

  private XliffRegistryService _xliffRegistry;

  @Override
  public Class<?> getParameterClass() {
    return TmLookupParameters.class;
  }

  private synchronized TmService getTmService() {
    return _tmService;
  }

  /**
   * Maps the request string by exact, case-sensitive comparison. Any other value, such as
   * "Source", gives null, and a null argument throws NullPointerException from equals.
   */
  private QueryMatchLocation parseMatchLocation(final String searchLocation) {
    if (searchLocation.equals(SOURCE)) {
      return QueryMatchLocation.SOURCE;
    } else if (searchLocation.equals(TARGET)) {
      return QueryMatchLocation.TARGET;
    } else if (searchLocation.equals(SOURCE_AND_TARGET)) {
      return QueryMatchLocation.SOURCE_AND_TARGET;
    }
    return null;
  }

  /**
   * Used only when no holder was passed to extendedHandle. It looks the document up in the
   * registry by docId and fails the request if the document is not registered.
   */
  private XliffDocumentHolder provideDocumentHolder(final TmLookupParameters param) {
    final String docId = param.getDocId();
    XliffDocumentHolder xliffDocumentHolder = getXliffRegistry().getDocument(docId);
    if (xliffDocumentHolder == null) {
      throw new ControllerServiceException("XliffDocumentHolderExtended is null");
    }
    return xliffDocumentHolder;
  }

  private TmConcordanceQuery provideQuery(final TmLookupParameters param, final int maxResultSize,
                                          final String searchLocation, final Locale sourceLocale,
                                          final Locale targetLocale) {
    // An unknown location fails the whole request instead of falling back to a default.
    final QueryMatchLocation matchLocation = parseMatchLocation(searchLocation);
    if (matchLocation == null) {
      throw new ControllerServiceException("Invalid match location");
    }

    final TmConcordanceQuery query = new TmConcordanceQuery();
    query.setSourceAcceptLocale(sourceLocale);
    query.setTargetAcceptLocale(targetLocale);
    query.setQuery(param.getText());
    query.setLocation(matchLocation);
    query.setMaxResults(maxResultSize);
    query.setCaseSensitive(param.isCaseSensitive());
    // One flag drives both whole-word and exact matching, so a request cannot ask for one without
    // the other.
    boolean exactMatch = param.isExactMatch();
    query.setMatchWholeWords(exactMatch);
    query.setExactMatch(exactMatch);

    SearchFilter filter = new SearchFilter();
    query.setFilter(filter);

    // The request flag is inverted: includePrivateTUs false restricts the search to public
    // translation units.
    query.getFilter().setOnlyPublicTus(!param.isIncludePrivateTUs());

    return query;
  }

  /**
   * The options item comes from the project returned by getMlProject, not from blProject itself as
   * the TM project item does. It supplies the maximum result size.
   */
  private TmOptionsConfigurationItem provideTmOptionConfigurationItem(final BlProject blProject) {
    TmOptionsConfigurationItem tmOptionsConfigurationItem = blProject.getMlProject()
                                                                                                  .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
    if (tmOptionsConfigurationItem == null) {
      throw new ControllerServiceException("TmOptionsConfigurationItem is null");
    }
    return tmOptionsConfigurationItem;
  }

  private TmProjectConfigurationItem provideTmProjectConfigurationItem(final BlProject blProject) {
    TmProjectConfigurationItem tmItem = blProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);
    if (tmItem == null) {
      throw new ControllerServiceException("TmProjectConfigurationItem is null");
    }
    return tmItem;
  }

  private synchronized void setTmService(final TmService tmService) {
    _tmService = tmService;
  }

  /**
   * These are the bind and unbind hooks. The remove methods clear a field only when the service
   * being withdrawn equals the one currently held, so withdrawing a stale instance leaves a newer
   * binding in place.
   */
  protected void addTmService(final TmService tmService) {
    setTmService(tmService);
  }

  protected synchronized void setXliffRegistry(
                                               final XliffRegistryService xliffRegistry) {
    _xliffRegistry = xliffRegistry;
  }

  protected void addXliffRegistryService(final XliffRegistryService xliffRegistry) {
    setXliffRegistry(xliffRegistry);
  }

  @Override
  protected void checkParam(final AbstractXliffControllerParameters parameter,
                            final Bilingment document) throws ControllerServiceException {
    // Both docId and text must be non-empty. The cast assumes the request was bound to
    // TmLookupParameters, as getParameterClass declares.
    TmLookupParameters param = (TmLookupParameters) parameter;
    final String docId = param.getDocId();
    if (StringUtils.isEmpty(docId)) {
      throw new ControllerServiceException("docId is null");
    }

    if (StringUtils.isEmpty(param.getText())) {
      throw new ControllerServiceException(
                                           "Cannot search for text that is either null or empty.");
    }

  }

  @Override
  protected ModelAndView extendedHandle(final AbstractXliffControllerParameters parameter,
                                        final XliffDocumentHolderExtended xliffHolder)
                  throws ControllerServiceException {
    TmLookupParameters param = (TmLookupParameters) parameter;

    // A holder passed in by the caller takes precedence; otherwise the registry lookup supplies
    // one or the request fails.
    final XliffDocumentHolder xliffDocumentHolder = (xliffHolder == null) ? provideDocumentHolder(param)
                                                                          : xliffHolder;

    final BlProject blProject = xliffDocumentHolder.getBlProject();

    final TmProjectConfigurationItem tmItem = provideTmProjectConfigurationItem(blProject);
    final TmOptionsConfigurationItem tmOptionsConfigurationItem = provideTmOptionConfigurationItem(blProject);

    final Bilingment document = xliffDocumentHolder.getDocument();
    final Locale sourceLocale = document.getSourceLocale();
    final Locale targetLocale = document.getTargetLocale();

    // For example, with a configured maximum of 10 and searchLocation "target", the query asks for
    // at most 10 hits matching the text in target segments, limited to the document's source and
    // target locales.
    final TmConcordanceQuery query = provideQuery(
        param,
        tmOptionsConfigurationItem.getLeverageOptions().getMaxResultSize(),
        param.getSearchLocation(), sourceLocale, targetLocale);

    // Starts as an empty list, so a null page renders as no hits rather than failing. Service
    // errors are rethrown as ControllerServiceException.
    List<XliffTmSegment> lookupResult = new ArrayList<XliffTmSegment>();
    try {
      Page<XliffTmSegment> page = getTmService().tmLookup(tmItem, query);
      if (page != null) {
        lookupResult = page.getResults();
      }
    } catch (TmServiceException e) {
      throw new ControllerServiceException(e);
    }

    TmLookupTable tmLookupTable = getWuiElementHolder().getElement(TmLookupTable.class);
    SingleTmLookup singleTmLookup = tmLookupTable.getSubElement(param.getDocId());
    // Results and the search string go only to this document's sub-element, and createState then
    // records the updated table for the view.
    singleTmLookup.showSearchSegments(lookupResult, true);
    singleTmLookup.setSearchString(param.getText());

    createState(tmLookupTable);

    return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
  }

  @Override
  protected synchronized XliffRegistryService getXliffRegistry() {
    return _xliffRegistry;
  }

  protected void removeTmService(final TmService tmService) {
    if (tmService.equals(getTmService())) {
      setTmService(null);
    }
  }

  protected void removeXliffRegistryService(final XliffRegistryService xliffRegistry) {
    if (xliffRegistry.equals(getXliffRegistry())) {
      setXliffRegistry(null);
    }
  }
}
