/*
 * Turns off spellchecking for the project that owns an open XLIFF document. handle casts the
 * request to DisableSpellcheckerParameter and rejects an empty docId. It then looks the document
 * up in the registry service, follows it to its project's SpellcheckOptionsConfigurationItem and
 * sets that item to disabled. The reply is a JSON string holding status ok and enableSpellchecker
 * false. The registry is injected and withdrawn through the add and remove methods, behind
 * synchronized accessors.
 */
package org.brarimex.editor.xliff.segment;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;

public class DisableSpellcheckerController implements ControllerService {
  protected static final String DOC_ID_EMPTY = "docId is empty";

  /**
   * Response key telling the client the spellchecker's new state; this controller always sends
   * false under it.
   */
  protected static final String ENABLE_SPELLCHECKER = "enableSpellchecker";

  private XliffRegistryService _xliffRegistry;

  @Override
  public Class<?> getParameterClass() {
    return DisableSpellcheckerParameter.class;
  }

  @Override
  public ModelAndView handle(Object parameter) throws ControllerServiceException {

    // The parameter must be a DisableSpellcheckerParameter, as getParameterClass declares; any
    // other object fails this cast.
    DisableSpellcheckerParameter param = (DisableSpellcheckerParameter) parameter;

    checkParam(param);

    XliffDocumentHolder documentHolder =
        getXliffRegistry().getDocument(param.getDocId());

    BlProject blProject = documentHolder.getBlProject();

    MlProject mlProject = blProject.getMlProject();

    SpellcheckOptionsConfigurationItem spellcheckOptionsConfigItem =
        mlProject.getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class);

    // Changes the project-wide configuration item, not a setting stored with the single document.
    spellcheckOptionsConfigItem.setEnabled(false);

    Map<String, Object> result = new HashMap<>();
    result.put("status", "ok");
    result.put(ENABLE_SPELLCHECKER, Boolean.FALSE);

    Map<String, Object> model = new HashMap<>();
    // The JSON text goes under responseString and is rendered by the simpleView view.
    model.put("responseString", JSONUtils.putAll(result));

    return new ModelAndView(model, "simpleView");
  }

  private void checkParam(DisableSpellcheckerParameter param) {
    String docId = param.getDocId();
    // An empty docId stops the request with DOC_ID_EMPTY before any registry lookup.
    if (StringUtils.isEmpty(docId)) {
      throw new ControllerServiceException(DOC_ID_EMPTY);
    }
  }

  private synchronized void setXliffRegistry(XliffRegistryService service) {
    _xliffRegistry = service;
  }

  protected void addXliffRegistryService(XliffRegistryService service) {
    this.setXliffRegistry(service);
  }

  protected synchronized XliffRegistryService getXliffRegistry() {
    return _xliffRegistry;
  }

  /**
   * Clears the registry only when the withdrawn service equals the one held, so withdrawing some
   * other instance keeps the current one.
   */
  protected void removeXliffRegistryService(XliffRegistryService service) {
    if (service.equals(this.getXliffRegistry())) {
      this.setXliffRegistry(null);
    }
  }
}
