/*
 * Returns one page of a registered TM's segments as a JSON string, sorted by a field chosen by
 * numeric id. internalHandle validates the parameter and looks up the TM's registry data by tmId.
 * It fetches the page from the admin service and gets edit statuses for that page. The segment
 * transformer then turns the segments into display data. The response map holds the segments, a
 * status of ok and the total count, and is serialized into responseString for the simpleView view.
 */
package org.brarimex.editor.tmadmin.mvc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.tmadmin.services.TmAdminServiceException;
import org.brarimex.editor.tmadmin.services.TmRegistryData;
import org.brarimex.editor.transform.services.SegmentTransformerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.TmField;
import org.brarimex.tm3.api.XliffTmSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmAdminController extends AbstractTmAdminController {
  private static final String INVALID_SORT_FIELD_ID = "Invalid sort field id";

  private static final Logger LOG = LoggerFactory.getLogger(TmAdminController.class);

  private static final String SEGMENTS = "segments";

  protected static final String EDIT_STATUSES = "editStatuses";

  protected static final String PAGE_BUFFER = "pageBuffer";

  protected static final String PAGE_NUM = "pageNum";

  protected static final String TM_ADMIN_DATA = "tmAdminData";

  protected static final String TOTAL_PAGES = "totalPages";

  protected static final String TU_COUNT = "tuCount";

  private SegmentTransformerService _segmentTransformerService;

  @Override
  public Class<?> getParameterClass() {
    return TmAdminControllerParameter.class;
  }

  /**
   * Rejects a tmId that StringUtils.isEmpty reports as empty, and any sort id outside TmField's
   * range. Because of this check, the repeated lookup in internalHandle cannot fail.
   */
  private void checkParam(Object parameter) {
    TmAdminControllerParameter param = (TmAdminControllerParameter) parameter;
    if (StringUtils.isEmpty(param.getTmId())) {
      throw new ControllerServiceException("Null tmId");
    }

    try {
      SortField.getTmFieldById(param.getSortFieldId());
    } catch (Exception e) {
      LOG.error(e.getMessage(), e);
      throw new ControllerServiceException(INVALID_SORT_FIELD_ID);
    }
  }

  private synchronized SegmentTransformerService getSegmentTransformerService() {
    return _segmentTransformerService;
  }

  /**
   * Admin service failures and IllegalArgumentException are both logged and rethrown as
   * ControllerServiceException with the same message, so callers see one exception type.
   */
  private Page<XliffTmSegment> getTmSegments(TmRegistryData tmRegistryData, int offset, int length, boolean ascending,
      TmField tmField) {
    try {
      return getTmAdminService().getTmSegments(tmRegistryData, offset, length, ascending, tmField);
    } catch (TmAdminServiceException | IllegalArgumentException e) {
      LOG.error(e.getMessage(), e);
      throw new ControllerServiceException(e.getMessage());
    }
  }

  private synchronized void setSegmentTransformerService(SegmentTransformerService segmentTransformerService) {
    _segmentTransformerService = segmentTransformerService;
  }

  protected void addSegmentTransformerService(SegmentTransformerService service) {
    setSegmentTransformerService(service);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected ModelAndView internalHandle(Object parameter) {
    checkParam(parameter);

    TmAdminControllerParameter param = (TmAdminControllerParameter) parameter;
    int offset = param.getOffset();
    int length = param.getLength();

    String tmConnectorId = param.getTmId();

    TmRegistryData tmRegistryData = getTmConnectorRegistryService().getTmDataPerConnectorId(tmConnectorId);

    boolean ascending = param.isAscendingSort();
    TmField tmFieldId = SortField.getTmFieldById(param.getSortFieldId());

    Page<XliffTmSegment> page = getTmSegments(tmRegistryData, offset, length, ascending, tmFieldId);
    Map<String, String> editStatuses = getTmAdminService().getEditStatusesForPage(tmConnectorId, page);

    List<XliffTmSegment> tmSegments = page.getResults();

    Map<String, Object> map = new HashMap<String, Object>();

    // Display ids start at one: with offset 40, the first segment on the page is numbered 41.
    int startDisplayId = offset + 1;
    List<Object> tmSegmentsData = getSegmentTransformerService().transformTmBatchSegmentAdminData(tmSegments,
        editStatuses, startDisplayId);

    map.put(SEGMENTS, tmSegmentsData);
    map.put("status", "ok");

    // tuCount is the page's total-results value, not the size of the results list.
    int tuCount = page.getTotalResults();
    map.put(TU_COUNT, tuCount);

    Map<String, Object> response = new HashMap<String, Object>();
    response.put("responseString", JSONUtils.putAll(map));

    return new ModelAndView(response, "simpleView");
  }

  protected void removeSegmentTransformerService(SegmentTransformerService service) {
    if (service.equals(getSegmentTransformerService())) {
      setSegmentTransformerService(null);
    }
  }
}
