/*
 * Builds the view model for a dialog that edits a TM connection already stored in the
 * project-creation registry. internalHandle validates the request with checkParams, and only then
 * runs prepareDescriptorData, because that method looks the descriptor up by tmId. It returns the
 * result as a nested map under "descriptor". Alongside it go the project locales, the
 * already-added TM ids and the dialog init data, all handed to the "simpleWuiView" view. The
 * registry reference is shared state: addPcRegistryService and removePcRegistryService bind and
 * unbind it, and synchronized accessors guard it.
 */
package org.brarimex.editor.project.desktop.creation.tm.modify;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.desktop.creation.LocaleWuiDataHandler;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;
import org.brarimex.editor.tm.services.WfaTmUrlHelper;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

public class PcLoadModifyRemoteTmConnectionDialogController extends AbstractWuiController {

  /**
   * The texts below are the messages for the ControllerServiceException that checkParams throws.
   */
  protected static final String ALREADY_ADDED_TM_IDS_MUST_BE_SPECIFIED = "alreadyAddedTmIds must be specified";

  protected static final String CURRENT_TM_ID_MUST_BE_SPECIFIED = "alreadyAddedTmIds must be specified";

  protected static final String INIT_DIALOG_DATA_MUST_BE_SPECIFIED = "InitDialogData must be specified";

  protected static final String INVALID_LOCALE_CODE = "Invalid locale code.";

  protected static final String PRIORITY_MUST_BE_SET = "Priority must be set!";

  protected static final String PROJECT_TARGET_LOCALE_S_MUST_BE_SET = "ProjectTargetLocales must be set!";

  /**
   * Created once in the constructor and reused on every request; it turns a TM's source or target
   * Locale into the string map merged into the locale properties.
   */
  private final LocaleWuiDataHandler _localeDataHandler;

  /**
   * Null until addPcRegistryService supplies a service; removePcRegistryService sets it back to
   * null.
   */
  private PcRegistryService _pcRegistry;

  public PcLoadModifyRemoteTmConnectionDialogController() {
    super();
    _localeDataHandler = new LocaleWuiDataHandler();
  }

  @Override
  public Class<?> getParameterClass() {
    return PcLoadModifyRemoteTmConnectionDialogParameter.class;
  }

  /**
   * Runs the checks in a fixed order, and the first one that fails throws. A null or empty list
   * counts as missing. Every target locale must pass Locale.checkLocale, so with ["de-DE", "xx"]
   * the second entry stops the request.
   */
  private void checkParams(PcLoadModifyRemoteTmConnectionDialogParameter param) {

    if (StringUtils.isEmpty(param.getTmId())) {
      throw new ControllerServiceException(ALREADY_ADDED_TM_IDS_MUST_BE_SPECIFIED);
    }

    if (param.getInitDialogData() == null) {
      throw new ControllerServiceException(INIT_DIALOG_DATA_MUST_BE_SPECIFIED);
    }

    List<String> alreadyAddedTmIds = param.getAlreadyAddedTmIds();
    if (CollectionUtils.isEmpty(alreadyAddedTmIds)) {
      throw new ControllerServiceException(ALREADY_ADDED_TM_IDS_MUST_BE_SPECIFIED);
    }

    String projectSourceLocale = param.getProjectSourceLocale();
    if (!Locale.checkLocale(projectSourceLocale)) {
      throw new ControllerServiceException(INVALID_LOCALE_CODE);
    }

    List<String> projectTargetLocales = param.getProjectTargetLocales();
    if (CollectionUtils.isEmpty(projectTargetLocales)) {
      throw new ControllerServiceException(PROJECT_TARGET_LOCALE_S_MUST_BE_SET);
    }

    for (String projectTargetLocale : projectTargetLocales) {
      if (!Locale.checkLocale(projectTargetLocale)) {
        throw new ControllerServiceException(INVALID_LOCALE_CODE);
      }
    }

    if (StringUtils.isEmpty(param.getPriority())) {
      throw new ControllerServiceException(PRIORITY_MUST_BE_SET);
    }
  }

  /**
   * Gives a plain value the editable-field shape {"value": v, "readOnly": false}; the priority is
   * the one value wrapped this way.
   */
  private Map<String, Object> createProperty(Object propertyValue) {
    Map<String, Object> propertyMap = new HashMap<>();
    propertyMap.put("value", propertyValue);
    propertyMap.put("readOnly", Boolean.FALSE);
    return propertyMap;
  }

  private LocaleWuiDataHandler getLocaleDataHandler() {
    return _localeDataHandler;
  }

  /**
   * Synchronized together with setPcRegistry, so a request thread sees the service most recently
   * bound or cleared.
   */
  private synchronized PcRegistryService getPcRegistry() {
    return _pcRegistry;
  }

  /**
   * The registry descriptor for tmId supplies the name, the type tag and the type-specific fields.
   * The dialog request supplies readOnly and priority. A WFA descriptor gets only an API key taken
   * from its URL and no location. A GL descriptor gets its cleanup-password and encryption flags.
   * Any other descriptor is read as an HTTP descriptor for its cleanup password.
   */
  private Map<String, Object> prepareDescriptorData(PcLoadModifyRemoteTmConnectionDialogParameter param) {
    String tmId = param.getTmId();
    TmConnectionDescriptor tmDescriptor = getPcRegistry().getTmDescriptor(tmId);
    Map<String, Object> descriptorMap = new HashMap<>();
    descriptorMap.put("tmId", tmId);
    descriptorMap.put("name", tmDescriptor.getSymbolicName());
    descriptorMap.put("readOnly", param.isReadOnly());
    descriptorMap.put("tmType", prepareTmType(tmDescriptor));
    descriptorMap.put("priority", createProperty(param.getPriority()));

    if (tmDescriptor instanceof WfaTmConnectionDescriptor) {
      descriptorMap.put("apiKey", WfaTmUrlHelper.extractApiKey(tmDescriptor.getUrl()));
    } else {
      descriptorMap.put("location", tmDescriptor.getDescriptiveLocation());
      if (tmDescriptor instanceof GlTmConnectionDescriptor) {
        GlTmConnectionDescriptor desc = (GlTmConnectionDescriptor) tmDescriptor;
        descriptorMap.put("useCleanupPassword", desc.isUseCleanupPassword());
        descriptorMap.put("cleanupPassword", desc.getCleanupPassword());
        descriptorMap.put("encryptConnection", desc.isEncryptConnection());
      } else {
        HttpTmConnectionDescriptor httpDescriptor = (HttpTmConnectionDescriptor) tmDescriptor;
        descriptorMap.put("cleanupPassword", httpDescriptor.getCleanupPassword());
      }
    }

    // The TM's locale pair is shown as read-only. Because putAll runs after "readOnly" is put, a
    // "readOnly" key in the handler's map would replace that flag.
    Map<String, String> sourceLocaleData = getLocaleDataHandler()
        .prepareSingleLocale(tmDescriptor.getSourceLocale());
    Map<String, Object> sourceLocaleProperty = new HashMap<>();
    sourceLocaleProperty.put("readOnly", Boolean.TRUE);
    sourceLocaleProperty.putAll(sourceLocaleData);
    descriptorMap.put("sourceLocale", sourceLocaleProperty);

    Map<String, Object> targetLocaleProperty = new HashMap<>();
    targetLocaleProperty.put("readOnly", Boolean.TRUE);
    Map<String, String> targetLocaleData = getLocaleDataHandler()
        .prepareSingleLocale(tmDescriptor.getTargetLocale());
    targetLocaleProperty.putAll(targetLocaleData);
    descriptorMap.put("targetLocale", targetLocaleProperty);
    return descriptorMap;
  }

  /**
   * Maps the descriptor's runtime class to the tag the view uses, testing local, GL, HTTP and WFA
   * in that order. Any other class throws IllegalArgumentException naming the class.
   */
  private String prepareTmType(TmConnectionDescriptor tmConnectionDescriptor) {
    String tmType;
    if (tmConnectionDescriptor instanceof LocalTmConnectionDescriptor) {
      tmType = "local";
    } else if (tmConnectionDescriptor instanceof GlTmConnectionDescriptor) {
      tmType = "gltm";
    } else if (tmConnectionDescriptor instanceof HttpTmConnectionDescriptor) {
      tmType = "http";
    } else if (tmConnectionDescriptor instanceof WfaTmConnectionDescriptor) {
      tmType = "wfa";
    } else {
      throw new IllegalArgumentException(
          String.format("Unknown tmType for TmConnectionDescriptor: %s", tmConnectionDescriptor.getClass()
              .getName()));
    }
    return tmType;
  }

  private synchronized void setPcRegistry(PcRegistryService pcRegistry) {
    _pcRegistry = pcRegistry;
  }

  /**
   * The binding hook just stores the service. The matching remove hook clears it only if the
   * service equals the one held, so unbinding an older service leaves a newer binding in place.
   */
  protected void addPcRegistryService(PcRegistryService service) {
    setPcRegistry(service);
  }

  @Override
  protected ModelAndView internalHandle(Object parameter) {
    // The cast relies on the caller passing an instance of the class that getParameterClass
    // returns.
    PcLoadModifyRemoteTmConnectionDialogParameter param = (PcLoadModifyRemoteTmConnectionDialogParameter) parameter;
    checkParams(param);

    // These keys are the names the view reads. The lists and init data are passed back unchanged
    // so the dialog can send them with its later modify request.
    Map<String, Object> modelMap = new HashMap<>();
    modelMap.put("descriptor", prepareDescriptorData(param));
    modelMap.put("projectSourceLocale", param.getProjectSourceLocale());
    modelMap.put("projectTargetLocales", param.getProjectTargetLocales());
    modelMap.put("alreadyAddedTmIds", param.getAlreadyAddedTmIds());
    modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());
    return new ModelAndView(modelMap, "simpleWuiView");
  }

  protected void removePcRegistryService(PcRegistryService service) {
    if (service.equals(getPcRegistry())) {
      setPcRegistry(null);
    }
  }

}
