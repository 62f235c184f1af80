/*
 * Runs each registered as-you-type service on text typed into one segment of an open XLIFF
 * document and merges their outputs into one response. internalHandle checks that docId and
 * indexOrdinal are present, looks up the document, and passes the document, the index and the text
 * to every service from the injected holder. Results that carry a spellcheck exception contribute
 * their error message, and each result's map is merged into one result map. Any collected error
 * turns the reply into an error dialog with an empty model; otherwise the merged map is returned
 * as JSON with status ok.
 */
package org.brarimex.editor.xliff.segment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.services.DoAsYouTypeService;
import org.brarimex.editor.xliff.services.DoAsYouTypeServiceException;
import org.brarimex.editor.xliff.services.DoAsYouTypeServicesHolder;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.standalone.AbstractDoAsYouTypeResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoAsYouTypeController extends AbstractWuiController {
  private static final Logger LOG =
      LoggerFactory.getLogger(DoAsYouTypeController.class);

  protected static final String DOC_ID_EMPTY = "docId is empty";

  protected static final String INDEX_ORDINAL_IS_NULL = "indexOrdinal is null";

  private DoAsYouTypeServicesHolder _doDoAsYouTypeServicesHolder;

  private XliffRegistryService _xliffRegistry;

  public Class<?> getParameterClass() {
    return DoAsYouTypeParameters.class;
  }

  /**
   * Both docId and indexOrdinal are required; textToCheck is not checked here and reaches the
   * services as given.
   */
  private void checkParam(DoAsYouTypeParameters param) {
    String docId = param.getDocId();
    if (StringUtils.isEmpty(docId)) {
      throw new ControllerServiceException(DOC_ID_EMPTY);
    }

    Integer indexOrdinal = param.getIndexOrdinal();
    if (indexOrdinal == null) {
      throw new ControllerServiceException(INDEX_ORDINAL_IS_NULL);
    }
  }

  private synchronized DoAsYouTypeServicesHolder getDoDoAsYouTypeServicesHolder() {
    return _doDoAsYouTypeServicesHolder;
  }

  private synchronized void
      setDoDoAsYouTypeServicesHolder(DoAsYouTypeServicesHolder doDoAsYouTypeServicesHolder) {
    _doDoAsYouTypeServicesHolder = doDoAsYouTypeServicesHolder;
  }

  private synchronized void
      setXliffRegistry(XliffRegistryService xliffRegistry) {
    _xliffRegistry = xliffRegistry;
  }

  protected void
      addDoAsYouTypeServicesHolder(DoAsYouTypeServicesHolder doAsYouTypeService) {
    this.setDoDoAsYouTypeServicesHolder(doAsYouTypeService);
  }

  protected void addXliffRegistryService(XliffRegistryService registry) {
    setXliffRegistry(registry);
  }

  protected synchronized XliffRegistryService getXliffRegistry() {
    return _xliffRegistry;
  }

  protected ModelAndView internalHandle(Object parameter) {
    DoAsYouTypeParameters param = (DoAsYouTypeParameters) parameter;

    checkParam(param);

    Map<String, Object> result = new HashMap<>();
    List<String> errorResult = new ArrayList<>();
    XliffDocumentHolder documentHolder =
        getXliffRegistry().getDocument(param.getDocId());

    // Services run in the order the holder returns them; one that throws
    // DoAsYouTypeServiceException is logged and skipped, and the rest still run.
    for (DoAsYouTypeService asYouTypeService : this.getDoDoAsYouTypeServicesHolder().getServices()) {
      try {
        List<AbstractDoAsYouTypeResult> doAsYouTypeResults = asYouTypeService.processAsYouType(
                                                               documentHolder,
                                                               param.getIndexOrdinal(),
                                                               param.getTextToCheck());
        if (doAsYouTypeResults != null && !doAsYouTypeResults.isEmpty()) {
          for (AbstractDoAsYouTypeResult doAsYouTypeSingleResult : doAsYouTypeResults) {
            // For an error result, its map is expected to hold a map of strings under the result's
            // own kind key; only a non-empty errorMessage found there is collected.
            if (doAsYouTypeSingleResult.getSpellcheckExceptionHolder() != null) {
              Map<String, String> doAsYouTypeErrors = (Map<String, String>) doAsYouTypeSingleResult
                                                                                                  .prepareMapResults()
                                                                                                  .get(doAsYouTypeSingleResult.getKindOfAsYouTypeResult());
              String errorMessage = doAsYouTypeErrors == null ? null
                                                              : doAsYouTypeErrors
                                                                                 .get("errorMessage");
              if (StringUtils.isNotEmpty(errorMessage)) {
                errorResult.add(errorMessage);
              }
            } else {
              result.putAll(doAsYouTypeSingleResult.prepareMapResults());
            }
          }
          // Every result's map, including error results, is merged into result; a key written by a
          // later result or service replaces an earlier one.
          doAsYouTypeResults.forEach(entry -> {
            result.putAll(entry.prepareMapResults());
          });
        }
      } catch (DoAsYouTypeServiceException e) {
        LOG.error(e.getMessage(), e);
      }
    }
    ModelAndView mv;
    // A single error from any service is enough to drop all merged results: the messages are
    // joined with <br/> into one error dialog, and the reply uses simpleWuiView with an empty
    // model.
    if (!errorResult.isEmpty()) {
      displaySimpleMessage(WuiMessageDialogParam.DialogType.ERROR,
          WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, StringUtils.join(errorResult, "<br/>"));
      mv = new ModelAndView(new HashMap<>(), "simpleWuiView");
    } else {
      // Status ok is added after the merge, so it replaces any status key a service returned.
      result.put("status", "ok");
      Map<String, Object> model = new HashMap<>();
      model.put("responseString", JSONUtils.putAll(result));
      mv = new ModelAndView(model, "simpleView");
    }
    return mv;
  }

  protected void removeDoAsYouTypeServicesHolder(DoAsYouTypeServicesHolder doAsYouTypeServiceHolder) {
    // Clears the holder only when the withdrawn one equals the current one.
    if (doAsYouTypeServiceHolder
                                .equals(this.getDoDoAsYouTypeServicesHolder())) {
      this.setDoDoAsYouTypeServicesHolder(null);
    }
  }

  protected void removeXliffRegistryService(XliffRegistryService registry) {
    if (registry.equals(getXliffRegistry())) {
      setXliffRegistry(null);
    }
  }
}
