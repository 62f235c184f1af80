/*
 * Applies a TM admin search, or clears it, for the TM with the given id. The search type must name
 * a TmAdminSearchScope constant, and tmId must be non-empty. With clearAll set, a
 * default-constructed TmConcordanceQuery is used. Otherwise the admin service builds the query
 * from the text, the users, the date ranges and the match options. The query is stored on the TM's
 * registry data and the shown segments are updated. The table is then flagged for refresh, and the
 * status bar takes the new shown count.
 */
package org.brarimex.editor.tmadmin.mvc;

import java.util.HashMap;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.tmadmin.services.TmAdminSearchScope;
import org.brarimex.editor.tmadmin.services.TmRegistryData;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.TmAdminStatusBar;
import org.brarimex.editor.wui.elements.TmAdminTable;
import org.brarimex.tm3.api.TmConcordanceQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmAdminFindController extends AbstractTmAdminController {
  private static final Logger LOG = LoggerFactory.getLogger(TmAdminFindController.class);

  protected static final String EMPTY_TM_ID_PARAMETER = "empty tmId parameter";

  protected static final String INVALID_SEARCH_TYPE_VALUE = "Invalid search type value";

  @Override
  public Class<?> getParameterClass() {
    return TmAdminFindControllerParameter.class;
  }

  /**
   * The search type is checked first. valueOf throws for a null or unknown name, and both cases
   * become the same invalid-search-type error.
   */
  private void checkParam(TmAdminFindControllerParameter param) {
    try {
      TmAdminSearchScope.valueOf(param.getSearchType());
    } catch (Exception e) {
      LOG.error(e.getMessage(), e);
      throw new ControllerServiceException(INVALID_SEARCH_TYPE_VALUE);
    }

    if (StringUtils.isEmpty(param.getTmId())) {
      throw new ControllerServiceException(EMPTY_TM_ID_PARAMETER);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  protected ModelAndView internalHandle(Object parameter) {
    TmAdminFindControllerParameter param = (TmAdminFindControllerParameter) parameter;

    checkParam(param);

    TmAdminSearchScope scope = TmAdminSearchScope.valueOf(param.getSearchType());

    String tmId = param.getTmId();
    TmRegistryData tmRegistryData = getTmConnectorRegistryService().getTmDataPerConnectorId(tmId);

    TmConcordanceQuery tmConcordanceQuery;
    if (param.isClearAll()) {
      tmConcordanceQuery = new TmConcordanceQuery();
    } else {
      tmConcordanceQuery = getTmAdminService().createTmConcordanceQuery(scope, param.getTuText(),
          param.getTuCreationUser(), param.getTuModificationUser(), param.getTuCreationDateRange(),
          param.getTuModificationDateRange(), param.isExactMatch(), param.isCaseSensitive());
    }

    // The query is stored before updateShownSegments runs on the same registry data, and the shown
    // count for the status bar is read only after that update.
    tmRegistryData.setTmConcordanceQuery(tmConcordanceQuery);
    getTmAdminService().updateShownSegments(tmRegistryData);

    TmAdminTable tmAdminTable = getWuiElementHolder().getElement(TmAdminTable.class);
    tmAdminTable.setRefreshNeeded(true);
    createState(tmAdminTable);

    TmAdminStatusBar statusBar = getWuiElementHolder().getElement(TmAdminStatusBar.class);
    statusBar.setShownTuCount(tmRegistryData.getShownTuCount());
    createState(statusBar);

    return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); // $NON-NLS-1$
  }
}
