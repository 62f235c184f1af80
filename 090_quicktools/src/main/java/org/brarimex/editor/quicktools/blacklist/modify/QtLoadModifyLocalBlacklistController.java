/*
 * Builds the model for a dialog that shows a local blacklist's settings. internalHandle validates
 * the parameter, looks the descriptor up by id in the current application's
 * QtBlacklistConfigurationItem, rejects anything that is not a LocalBlacklistConnectionDescriptor,
 * and fills a map with the id, symbolic name, target locale and descriptive location, the last two
 * marked read-only. The map and the caller's InitDialogData go to the "simpleWuiView" view, so
 * only the id and the dialog data come from the request.
 */
package org.brarimex.editor.quicktools.blacklist.modify;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.commons.QtLocaleDataHandler;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;

public class QtLoadModifyLocalBlacklistController extends AbstractWuiController {

  protected static final String BLACKLIST_ID = "blacklistId";

  protected static final String BLACKLIST_LOCATION = "blacklistLocation";

  protected static final String BLACKLIST_NAME = "blacklistName";

  protected static final String BLACKLIST_TARGET_LOCALE = "blacklistTargetLocale";

  /**
   * Also the error for an id with no descriptor, because a null descriptor fails the instanceof
   * test in checkBlacklistType.
   */
  protected static final String BLACKLIST_TYPE_NOT_LOCAL = "blacklistDescriptor is not Local type!";

  protected static final String PARAM_BLACKLIST_ID_NULL = "Parameter blacklistId is null.";

  protected static final String PARAM_INIT_DIALOG_DATA_NULL = "Parameter initDialogData is null.";

  protected static final String READ_ONLY = "readOnly";

  protected static final String VALUE = "value";

  /**
   * One handler per controller instance; it turns the descriptor's Locale into the string map the
   * dialog receives.
   */
  private final QtLocaleDataHandler _localeDataHandler = new QtLocaleDataHandler();

  @Override
  public Class<?> getParameterClass() {
    return QtLoadModifyLocalBlacklistParameter.class;
  }

  /**
   * Returns null when the descriptor is local and the error text otherwise, so the caller throws
   * only on a non-null result.
   */
  private String checkBlacklistType(BlacklistConnectionDescriptor blacklistDesc) {
    String errorMessage = null;
    if (!(blacklistDesc instanceof LocalBlacklistConnectionDescriptor)) {
      errorMessage = BLACKLIST_TYPE_NOT_LOCAL;
    }

    return errorMessage;
  }

  /**
   * Only null is rejected here; an empty id passes and reaches the descriptor lookup.
   */
  private void checkParameters(QtLoadModifyLocalBlacklistParameter param) {
    if (param.getBlacklistId() == null) {
      throw new ControllerServiceException(PARAM_BLACKLIST_ID_NULL);
    }
    if (param.getInitDialogData() == null) {
      throw new ControllerServiceException(PARAM_INIT_DIALOG_DATA_NULL);
    }
  }

  private QtLocaleDataHandler getLocaleDataHandler() {
    return _localeDataHandler;
  }

  private ProjectManagerService getProjectManager() {
    return ContextHolder.getContext().getProjectManager();
  }

  /**
   * Copies the property into a new map after setting readOnly to true, so a "readOnly" key inside
   * the property would override it; e.g. {value: path} becomes {readOnly: true, value: path}.
   */
  private Map<String, Object> packReadOnlyProperty(Map<String, String> property) {
    Map<String, Object> map = new HashMap<>();
    map.put(READ_ONLY, Boolean.TRUE);
    map.putAll(property);
    return map;
  }

  @Override
  protected ModelAndView internalHandle(Object parameter) {
    QtLoadModifyLocalBlacklistParameter param = (QtLoadModifyLocalBlacklistParameter) parameter;
    // Runs before the lookup, so a request without an id or dialog data stops here with a
    // ControllerServiceException.
    checkParameters(param);

    String blacklistId = param.getBlacklistId();

    ProjectManagerService projectManager = getProjectManager();
    UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManager
        .getCurrentApplicationConfigurationItemHolder();

    QtBlacklistConfigurationItem qtBlacklistItem = currentApplicationItemHolder
        .getProjectConfigurationItem(QtBlacklistConfigurationItem.class);
    BlacklistConnectionDescriptor blacklistDesc = qtBlacklistItem.getBlacklistConnectionDescriptorById(blacklistId);

    String errorMessage = checkBlacklistType(blacklistDesc);
    if (errorMessage != null) {
      throw new ControllerServiceException(errorMessage);
    }

    Map<String, Object> modelMap = new HashMap<>();

    // set BlacklistId:
    modelMap.put(BLACKLIST_ID, blacklistId);

    // set BlacklistName:
    modelMap.put(BLACKLIST_NAME, blacklistDesc.getSymbolicName());

    // set Target Locale:
    Map<String, String> targetLocaleData = getLocaleDataHandler().prepareSingleLocale(blacklistDesc.getTargetLocale());
    // The target locale is sent as a one-element list of read-only maps, while the location below
    // is a single read-only map.
    List<Map<String, Object>> targetLocaleDialogData = Collections.singletonList(packReadOnlyProperty(targetLocaleData));
    modelMap.put(BLACKLIST_TARGET_LOCALE, targetLocaleDialogData);

    // set Location:
    Map<String, String> location = Collections.singletonMap(VALUE, blacklistDesc.getDescriptiveLocation());
    modelMap.put(BLACKLIST_LOCATION, packReadOnlyProperty(location));

    //Set InitDialogData:
    InitDialogData initDialogData = param.getInitDialogData();
    modelMap.put("simpleWuiOpenDialogData", initDialogData);

    return new ModelAndView(modelMap, "simpleWuiView");
  }
}
