/*
 * Builds the model for the dialog that edits a remote HTTP blacklist connection. internalHandle
 * validates the parameter, reads the descriptor for the given id from the current application's
 * QtBlacklistConfigurationItem and puts its id, name, URL and type string into a map. It adds the
 * languages from LocaleUtils.getAvailableLanguagesSortedByName as an editable list and the
 * descriptor's current target locale as a read-only one-element list, then hands the map with the
 * caller's InitDialogData to "simpleWuiView". A local or unknown descriptor type ends the request
 * with an IllegalArgumentException from prepareBlacklistType.
 */
package org.brarimex.editor.quicktools.blacklist.modify;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.commons.QtLocaleDataHandler;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

public class QtLoadModifyRemoteBlacklistConnectionDialogController extends AbstractWuiController {

  protected static final String AVAILABLE_LOCALES = "availableLocales";

  protected static final String BLACKLIST_ID = "blacklistId";

  protected static final String BLACKLIST_LOCATION = "blacklistLocation";

  protected static final String BLACKLIST_NAME = "blacklistName";

  protected static final String BLACKLIST_TARGET_LOCALE = "blacklistTargetLocale";

  protected static final String BLACKLIST_TYPE = "blacklistType";

  protected static final String PARAM_BLACKLIST_ID_INVALID = "Parameter blacklistId is null or empty.";

  protected static final String PARAM_INIT_DIALOG_DATA_NULL = "Parameter initDialogData is null.";

  protected static final String READ_ONLY = "readOnly";

  protected static final String VALUE = "value";

  private final QtLocaleDataHandler _localeDataHandler = new QtLocaleDataHandler();

  @Override
  public Class<?> getParameterClass() {
    return QtLoadModifyRemoteBlacklistConnectionDialogParameter.class;
  }

  /**
   * Checks the dialog data first and then the id; unlike the local-blacklist controller, an id
   * rejected by StringUtils.isEmpty fails here, not only null.
   */
  private void checkParameters(QtLoadModifyRemoteBlacklistConnectionDialogParameter param) {
    if (param.getInitDialogData() == null) {
      throw new ControllerServiceException(PARAM_INIT_DIALOG_DATA_NULL);
    }
    if (StringUtils.isEmpty(param.getBlacklistId())) {
      throw new ControllerServiceException(PARAM_BLACKLIST_ID_INVALID);
    }
  }

  private QtLocaleDataHandler getLocaleDataHandler() {
    return _localeDataHandler;
  }

  private ProjectManagerService getProjectManager() {
    return ContextHolder.getContext().getProjectManager();
  }

  /**
   * Wraps the full locale list as an editable field: readOnly false, the list under "value".
   */
  private Map<String, Object> packAllLocales(Object allLocales) {
    Map<String, Object> map = new HashMap<>();
    map.put(READ_ONLY, Boolean.FALSE);
    map.put(VALUE, allLocales);
    return map;
  }

  /**
   * Wraps one locale as a read-only field; the locale goes through prepareLocales as a one-element
   * list so its value has the same shape as the full list.
   */
  private Map<String, Object> packLocale(Locale locale) {
    Map<String, Object> map = new HashMap<>();
    map.put(READ_ONLY, Boolean.TRUE);
    map.put(VALUE, getLocaleDataHandler().prepareLocales(Arrays.asList(locale)));
    return map;
  }

  /**
   * Maps the descriptor class to the type string the dialog receives; only
   * HttpBlacklistConnectionDescriptor yields a value ("http"), a local one is refused as not
   * remote, and any other class is reported by its name.
   */
  private String prepareBlacklistType(BlacklistConnectionDescriptor blacklistConnectionDescriptor) {
    if (blacklistConnectionDescriptor instanceof HttpBlacklistConnectionDescriptor) {
      return "http";
    }
    if (blacklistConnectionDescriptor instanceof LocalBlacklistConnectionDescriptor) {
      throw new IllegalArgumentException("blacklistDescriptor is not Remote type!");
    } else {
      throw new IllegalArgumentException(
          String.format("Unknown blacklistType for BlacklistConnectionDescriptor: %s",
              blacklistConnectionDescriptor.getClass().getName()));
    }
  }

  @Override
  protected ModelAndView internalHandle(Object parameter) {
    QtLoadModifyRemoteBlacklistConnectionDialogParameter param = (QtLoadModifyRemoteBlacklistConnectionDialogParameter) parameter;
    checkParameters(param);

    String blacklistId = param.getBlacklistId();

    UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
        .getCurrentApplicationConfigurationItemHolder();

    QtBlacklistConfigurationItem qtBlacklistItem = currentApplicationItemHolder
        .getProjectConfigurationItem(QtBlacklistConfigurationItem.class);

    // Its URL, not the descriptive location used by the local dialog, becomes blacklistLocation
    // below.
    BlacklistConnectionDescriptor blacklistDesc = qtBlacklistItem.getBlacklistConnectionDescriptorById(blacklistId);

    // The map is filled in order id, name, URL, type; if prepareBlacklistType throws midway, no
    // model is returned at all.
    Map<String, Object> modelMap = new HashMap<>();

    // set BlacklistId:
    modelMap.put(BLACKLIST_ID, blacklistId);

    // set BlacklistName:
    modelMap.put(BLACKLIST_NAME, blacklistDesc.getSymbolicName());

    // set Location:
    modelMap.put(BLACKLIST_LOCATION, blacklistDesc.getUrl());

    // set BlacklistType:
    modelMap.put(BLACKLIST_TYPE, prepareBlacklistType(blacklistDesc));

    // set AllAvailableLocales:
    Object allLocales = getLocaleDataHandler().prepareLocales(LocaleUtils.getAvailableLanguagesSortedByName());
    // Editable, unlike the stored target locale below, which is packed read-only.
    Map<String, Object> allLocalesMap = packAllLocales(allLocales);
    modelMap.put(AVAILABLE_LOCALES, allLocalesMap);

    // set blacklistTargetLocale:
    Locale blacklistTargetLocale = blacklistDesc.getTargetLocale();
    // packLocale turns this into {readOnly: true, value: [locale data]}.
    modelMap.put(BLACKLIST_TARGET_LOCALE, packLocale(blacklistTargetLocale));

    //Set InitDialogData:
    InitDialogData initDialogData = param.getInitDialogData();
    modelMap.put("simpleWuiOpenDialogData", initDialogData);

    return new ModelAndView(modelMap, "simpleWuiView");
  }
}
