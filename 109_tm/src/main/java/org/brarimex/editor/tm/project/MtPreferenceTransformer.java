/*
 * Converts a project's machine-translation configuration item into a flat map of UI preference
 * values, and applies JSON preference edits back onto that item. getPreferences reads the
 * MtConfigurationItem from the holder and copies its flags, keys and custom MT settings into the
 * map. Region and formality become option-value strings, sent alongside static option lists.
 * updatePreferences reads each JSON field, passing the item's current value as the default, then
 * writes the item back through the holder. For USER-level preferences with an opened project, it
 * then asks the bound TmService to connect MT and returns the service's errors as message holders.
 */
package org.brarimex.editor.tm.project;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.AbstractSinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceErrorHolder;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.TmServiceResult;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.tm3.mt.model.DeepLFormality;
import org.brarimex.tm3.mt.model.MicrosoftRegion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MtPreferenceTransformer extends AbstractSinglePreferenceTransformer {
  private static final Logger LOG = LoggerFactory.getLogger(MtPreferenceTransformer.class);

  /**
   * ALWAYS and NO_TM are the only two strings accepted for the alwaysPerform key. getPreferences
   * maps the item's boolean to one of them, and updatePreferences maps them back.
   */
  private static final String ALWAYS = "always";
  private static final String GOOGLE_PREMIUM_EDITION = "googlePremiumEdition";
  private static final String GOOGLE_PRIMARY = "googlePrimary";
  private static final String KEY_ALWAYS_PERFORM = "alwaysPerform";
  private static final String KEY_API_GOOGLE = "apiKeyGoogle";
  private static final String KEY_API_KEY_DEEPL = "apiKeyDeepL";
  private static final String KEY_API_KEY_SYSTRAN = "apiKeySystran";
  private static final String KEY_API_KEY_MICROSOFT = "apiKeyMicrosoft";
  private static final String KEY_API_GATEWAY_SYSTRAN = "apiGatewaySystran";
  private static final String KEY_ENABLED_GOOGLE = "enableGoogle";
  private static final String KEY_ENABLED_DEEPL = "enableDeepL";
  private static final String KEY_ENABLED_SYSTRAN = "enableSystran";
  private static final String DEEPL_PRIMARY = "deepLPrimary";
  private static final String SYSTRAN_PRIMARY = "systranPrimary";
  private static final String KEY_ENABLED_IN_TRANSLATE_ALL = "allowUnedited";
  private static final String KEY_ENABLED_MICROSOFT = "enableMicrosoft";
  private static final String KEY_ENABLED_WORLD_LINGO = "enableWorldLingo";
  private static final String KEY_REMOVE_SCORE = "removeTmScore";
  private static final String MICROSOFT_CATEGORY_NAME = "microsoftCategoryName";
  private static final String MICROSOFT_CATEGORY_SEARCH = "microsoftCategorySearch";
  private static final String MICROSOFT_PRIMARY = "microsoftPrimary";
  private static final String NO_TM = "noTM";
  private static final String WORLD_LINGO_PRIMARY = "worldLingoPrimary";
  private static final String ENABLED_CUSTOM_MT = "enabledCustomMT";
  private static final String CUSTOM_MT_URL = "customMtUrl";
  private static final String CUSTOM_MT_HEADERS = "customMtHeaders";
  private static final String CUSTOM_MT_JSON_KEY = "customMtJsonKey";
  private static final String CUSTOM_MT_PRIMARY = "customMTPrimary";
  private static final String DISPLAY = "display";
  private static final String VALUE = "value";
  private static final String SELECTED_DEEPL_FORMALITY_OPTION = "selectedDeepLFormalityOption";
  private static final String DEEPL_FORMALITY_OPTIONS = "deepLFormalityOptions";
  /**
   * One map per DeepLFormalityUIPreferenceType constant, each holding a "value" and a "display"
   * entry. The list is built once in the static block below, and the same list instance is put
   * into every map returned by getPreferences.
   */
  private static final List<Object> DEEPL_FORMALITY_LIST;

  static {
    // Entries follow the declaration order of values(), so the UI lists the options in enum order.
    DEEPL_FORMALITY_LIST = new ArrayList<>();
    for (DeepLFormalityUIPreferenceType deepLFormalityPrefernecesValue : DeepLFormalityUIPreferenceType.values()) {
      Map<String, Object> deepLFormalityValueItem = new HashMap<>();
      deepLFormalityValueItem.put(VALUE, deepLFormalityPrefernecesValue.getValue());
      deepLFormalityValueItem.put(DISPLAY, deepLFormalityPrefernecesValue.getDisplayName());
      DEEPL_FORMALITY_LIST.add(deepLFormalityValueItem);
    }
  }

  protected static final String SELECTED_MICROSOFT_REGION_OPTION = "selectedMicrosoftRegionOption";
  protected static final String MICROSOFT_REGION_OPTIONS = "microsoftRegionOptions";
  /**
   * Built the same way as the DeepL list, from MicrosoftRegionUIPreferenceType. It is shared by
   * reference in every getPreferences result.
   */
  protected static final List<Object> MICROSOFT_REGION_LIST = new ArrayList<>();

  static {
    for (MicrosoftRegionUIPreferenceType msRegionPrefernecesValue : MicrosoftRegionUIPreferenceType.values()) {
      Map<String, Object> msRegionValueItem = new HashMap<>();
      msRegionValueItem.put(VALUE, msRegionPrefernecesValue.getValue());
      msRegionValueItem.put(DISPLAY, msRegionPrefernecesValue.getDisplayName());
      MICROSOFT_REGION_LIST.add(msRegionValueItem);
    }
  }

  /**
   * Null until bindTmService is called, and null again after a matching removeTmService. It is
   * read and written only through the synchronized accessors below.
   */
  private TmService _tmService;

  public MtPreferenceTransformer() {
  }

  /**
   * Throws PreferencesTransformerException when the holder has no MtConfigurationItem. Otherwise
   * the returned map uses the same keys that updatePreferences reads, so a client can edit the map
   * and send it back as JSON.
   */
  @Override
  public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
      throws PreferencesTransformerException {
    Map<String, Object> preferences = new HashMap<>();
    ConfigurationItemHolder itemHolder = config.getItemHolder();
    MtConfigurationItem item = itemHolder.getProjectConfigurationItem(MtConfigurationItem.class);
    if (item == null) {
      throw new PreferencesTransformerException("No MtProjectConfigurationItem found");
    }

    // For example, isAlwaysPerformMt() true gives "always" and false gives "noTM"; these are the
    // only two values this key is ever given here.
    String alwaysPerform = item.isAlwaysPerformMt() ? ALWAYS : NO_TM;
    preferences.put(KEY_ALWAYS_PERFORM, alwaysPerform);
    preferences.put(KEY_ENABLED_GOOGLE, item.isEnabledGoogle());
    preferences.put(KEY_ENABLED_MICROSOFT, item.isEnabledMicrosoft());
    preferences.put(GOOGLE_PRIMARY, item.isGooglePrimary());
    preferences.put(MICROSOFT_PRIMARY, item.isMicrosoftPrimary());
    preferences.put(MICROSOFT_CATEGORY_SEARCH, item.isMsCategorySearch());
    preferences.put(MICROSOFT_CATEGORY_NAME, item.getMsCategoryName());
    preferences.put(MICROSOFT_REGION_OPTIONS, MICROSOFT_REGION_LIST);
    MicrosoftRegion microsoftRegionConfigType = item.getMsRegion();
    // The config enum is converted to its UI type, and that type's value string is sent. The same
    // string form is what MicrosoftRegionUIPreferenceType.parse receives in updatePreferences.
    String selectedMicrosoftRegionOption = MicrosoftRegionUIPreferenceTypeUtils
        .convertToPreferencesMicrosoftRegionType(microsoftRegionConfigType).getValue();
    preferences.put(SELECTED_MICROSOFT_REGION_OPTION, selectedMicrosoftRegionOption);
    preferences.put(KEY_ENABLED_IN_TRANSLATE_ALL, item.isEnabledInTranslateAllActions());
    preferences.put(KEY_REMOVE_SCORE, item.isRemoveMtScore());
    preferences.put(KEY_API_GOOGLE, item.getApiKeyGoogle());
    preferences.put(GOOGLE_PREMIUM_EDITION, item.isEnabledGooglePremiumEdition());
    preferences.put(KEY_API_KEY_MICROSOFT, item.getApiKeyMicrosoft());
    preferences.put(KEY_ENABLED_DEEPL, item.isEnabledDeepL());
    preferences.put(DEEPL_PRIMARY, item.isDeepLPrimary());
    preferences.put(KEY_API_KEY_DEEPL, item.getApiKeyDeepL());
    preferences.put(DEEPL_FORMALITY_OPTIONS, DEEPL_FORMALITY_LIST);
    DeepLFormality deepLFormalityConfigType = item.getDeepLFormality();
    // Same conversion as the region: config enum to UI type to value string, matching what
    // DeepLFormalityUIPreferenceType.parse reads back.
    String selectedDeepLFormalityOption = DeepLFormalityUIPreferenceTypeUtils
        .convertToPreferencesDeepLFormalityType(deepLFormalityConfigType).getValue();
    preferences.put(SELECTED_DEEPL_FORMALITY_OPTION, selectedDeepLFormalityOption);
    preferences.put(KEY_ENABLED_SYSTRAN, item.isEnabledSystran());
    preferences.put(SYSTRAN_PRIMARY, item.isSystranPrimary());
    preferences.put(KEY_API_KEY_SYSTRAN, item.getApiKeySystran());
    preferences.put(KEY_API_GATEWAY_SYSTRAN, item.getApiGatewaySystran());
    preferences.put(KEY_ENABLED_WORLD_LINGO, item.isEnabledWorldLingo());
    preferences.put(WORLD_LINGO_PRIMARY, item.isWorldLingoPrimary());
    preferences.put(ENABLED_CUSTOM_MT, item.isEnabledCustom());
    preferences.put(CUSTOM_MT_PRIMARY, item.isCustomPrimary());
    preferences.put(CUSTOM_MT_JSON_KEY, item.getCustomMtJsonKey());
    // The stored header list is joined with commas, for example ["A: 1", "B: 2"] becomes "A: 1,B:
    // 2". splitHeaders reverses this when preferences are updated.
    preferences.put(CUSTOM_MT_HEADERS, mergeHeaders(item));
    preferences.put(CUSTOM_MT_URL, item.getCustomMtUrl());
    return preferences;
  }

  /**
   * The returned list is empty unless the type is USER, a project is open, and mtConnect reports
   * errors. The config item is saved before any connection attempt.
   */
  @Override
  public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
      throws PreferencesTransformerException {
    UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();
    Object obj = config.getJsonPreferences();
    PreferencesType type = config.getType();

    MtConfigurationItem mtItem = itemHolder.getProjectConfigurationItem(MtConfigurationItem.class);
    if (mtItem == null) {
      throw new PreferencesTransformerException("No MtProjectConfigurationItem found");
    }
    // Assumes the JSON preferences are a Gson JsonObject; any other object type fails here with a
    // ClassCastException.
    JsonObject json = (JsonObject) obj;

    // The empty-string default means a missing or empty value leaves alwaysPerformMt unchanged.
    // Any string other than "always" or "noTM" is logged and otherwise ignored.
    String stringValue = PreferenceTransformerHelper.getString(json, KEY_ALWAYS_PERFORM, "");
    if (StringUtils.isNotEmpty(stringValue)) {
      if (stringValue.equals(ALWAYS)) {
        mtItem.setAlwaysPerformMt(true);
      } else if (stringValue.equals(NO_TM)) {
        mtItem.setAlwaysPerformMt(false);
      } else {
        LOG.error("Bad value for field " + KEY_ALWAYS_PERFORM);
      }
    }
    // Every boolean below passes the item's current value as the default, so a field the JSON
    // omits keeps its stored setting.
    mtItem.setEnabledGoogle(
        PreferenceTransformerHelper.getBoolean(json, KEY_ENABLED_GOOGLE, mtItem.isEnabledGoogle()));
    mtItem.setEnabledMicrosoft(
        PreferenceTransformerHelper.getBoolean(json, KEY_ENABLED_MICROSOFT, mtItem.isEnabledMicrosoft()));
    mtItem.setEnabledWorldLingo(
        PreferenceTransformerHelper.getBoolean(json, KEY_ENABLED_WORLD_LINGO, mtItem.isEnabledWorldLingo()));
    mtItem.setEnabledDeepL(
        PreferenceTransformerHelper.getBoolean(json, KEY_ENABLED_DEEPL, mtItem.isEnabledDeepL()));
    mtItem.setEnabledSystran(
        PreferenceTransformerHelper.getBoolean(json, KEY_ENABLED_SYSTRAN, mtItem.isEnabledSystran()));
    mtItem.setEnabledCustom(
        PreferenceTransformerHelper.getBoolean(json, ENABLED_CUSTOM_MT, mtItem.isEnabledCustom()));
    mtItem.setEnabledInTranslateAllActions(
        PreferenceTransformerHelper.getBoolean(json, KEY_ENABLED_IN_TRANSLATE_ALL, mtItem
            .isEnabledInTranslateAllActions()));
    mtItem.setRemoveMtScore(
        PreferenceTransformerHelper.getBoolean(json, KEY_REMOVE_SCORE, mtItem.isRemoveMtScore()));
    mtItem.setGooglePrimary(
        PreferenceTransformerHelper.getBoolean(json, GOOGLE_PRIMARY, mtItem.isGooglePrimary()));
    mtItem.setMicrosoftPrimary(
        PreferenceTransformerHelper.getBoolean(json, MICROSOFT_PRIMARY, mtItem.isMicrosoftPrimary()));
    mtItem
        .setDeepLPrimary(PreferenceTransformerHelper.getBoolean(json, DEEPL_PRIMARY, mtItem.isDeepLPrimary()));
    mtItem.setSystranPrimary(
        PreferenceTransformerHelper.getBoolean(json, SYSTRAN_PRIMARY, mtItem.isSystranPrimary()));
    mtItem.setWorldLingoPrimary(
        PreferenceTransformerHelper.getBoolean(json, WORLD_LINGO_PRIMARY, mtItem.isWorldLingoPrimary()));
    mtItem.setCustomPrimary(
        PreferenceTransformerHelper.getBoolean(json, CUSTOM_MT_PRIMARY, mtItem.isCustomPrimary()));

    mtItem.setApiKeyGoogle(PreferenceTransformerHelper.getString(json, KEY_API_GOOGLE, mtItem
        .getApiKeyGoogle()));
    mtItem.setEnabledGooglePremiumEdition(PreferenceTransformerHelper.getBoolean(json,
        GOOGLE_PREMIUM_EDITION, mtItem.isEnabledGooglePremiumEdition()));

    mtItem.setApiKeyMicrosoft(
        PreferenceTransformerHelper.getString(json, KEY_API_KEY_MICROSOFT, mtItem.getApiKeyMicrosoft()));

    mtItem.setMsCategoryName(
        PreferenceTransformerHelper.getString(json, MICROSOFT_CATEGORY_NAME, mtItem.getMsCategoryName()));
    mtItem.setMsCategorySearch(
        PreferenceTransformerHelper.getBoolean(json, MICROSOFT_CATEGORY_SEARCH, mtItem
            .isMsCategorySearch()));
    // The stored region, in UI string form, is the default. When the JSON has no region option,
    // the parse-and-convert steps below therefore start from the region already stored.
    String defaultMicrosoftRegionValue = MicrosoftRegionUIPreferenceTypeUtils
        .convertToPreferencesMicrosoftRegionType(mtItem.getMsRegion()).getValue();
    String microsoftRegionOption = PreferenceTransformerHelper.getString(json,
        SELECTED_MICROSOFT_REGION_OPTION, defaultMicrosoftRegionValue);
    MicrosoftRegionUIPreferenceType microsoftRegionTypePreferencesOption = MicrosoftRegionUIPreferenceType
        .parse(microsoftRegionOption);
    mtItem.setMsRegion(MicrosoftRegionUIPreferenceTypeUtils
        .convertToConfigItemMicrosoftRegionType(microsoftRegionTypePreferencesOption));

    mtItem.setApiKeyDeepL(PreferenceTransformerHelper.getString(json, KEY_API_KEY_DEEPL,
        mtItem.getApiKeyDeepL()));

    // Same fallback pattern as the region: the current formality's UI value is used when the JSON
    // gives no formality option.
    String defaultDeepLFormalityValue = DeepLFormalityUIPreferenceTypeUtils
        .convertToPreferencesDeepLFormalityType(mtItem.getDeepLFormality()).getValue();
    String deeplFormalityOption = PreferenceTransformerHelper.getString(json,
        SELECTED_DEEPL_FORMALITY_OPTION, defaultDeepLFormalityValue);
    DeepLFormalityUIPreferenceType deepLFormalityTypePreferencesOption = DeepLFormalityUIPreferenceType
        .parse(deeplFormalityOption);
    mtItem.setDeepLFormality(DeepLFormalityUIPreferenceTypeUtils
        .convertToConfigItemDeepLFormalityType(deepLFormalityTypePreferencesOption));

    mtItem.setApiKeySystran(PreferenceTransformerHelper.getString(json, KEY_API_KEY_SYSTRAN, mtItem
        .getApiKeySystran()));
    mtItem.setApiGatewaySystran(PreferenceTransformerHelper.getString(json, KEY_API_GATEWAY_SYSTRAN, mtItem
        .getApiGatewaySystran()));
    mtItem
        .setCustomMtJsonKey(PreferenceTransformerHelper.getString(json, CUSTOM_MT_JSON_KEY, mtItem
            .getCustomMtJsonKey()));
    // A null default is used here, unlike the other fields, so an absent key can be told apart
    // from an empty string. Only a present string replaces the header list. For example, " A: 1 ,
    // ,B: 2" becomes ["A: 1", "B: 2"], and "" becomes an empty list.
    String headers = PreferenceTransformerHelper.getString(json, CUSTOM_MT_HEADERS, null);
    mtItem.setCustomMtHeaders(headers != null ? splitHeaders(headers) : mtItem.getCustomMtHeaders());
    mtItem.setCustomMtUrl(PreferenceTransformerHelper.getString(json, CUSTOM_MT_URL, mtItem
        .getCustomMtUrl()));

    // The item is written back before the connection attempt, so an error or exception from the
    // service does not undo the saved settings.
    itemHolder.updateProjectConfigurationItem(mtItem);

    List<TransformerErrorMessageHolder> errors = new ArrayList<>();
    // Only user-level preferences trigger the connection attempt; other types return the empty
    // list right after saving.
    if (type == PreferencesType.USER) {
      MlProject openedMlProject = config.getOpenedMlProject();
      if (openedMlProject != null) {
        // A null monitor is passed to mtConnect, so no progress is reported for this call.
        ProcessMonitor monitor = null;
        try {
          TmServiceResult<Void> mtConnect = getTmService().mtConnect(openedMlProject, monitor);
          // Each service error becomes one holder carrying its message and causer signature, in
          // the order getTmErrors returns them.
          if (mtConnect.isErrorOccurred()) {
            for (TmServiceErrorHolder mtError : mtConnect.getTmErrors()) {
              errors.add(new TransformerErrorMessageHolder(mtError.getErrorMessage(), mtError
                  .getCauserSignature()));
            }
          }
        } catch (TmServiceException e) {
          // The exception is only logged, not added to the list, so the caller receives whatever
          // errors were collected before it, which is usually none.
          LOG.error(e.getMessage(), e);
        }
      }
    }
    return errors;
  }

  /**
   * The getter and setTmService both lock on this instance, so a bind or remove running on another
   * thread is seen consistently by updatePreferences.
   */
  private synchronized TmService getTmService() {
    return this._tmService;
  }

  private String mergeHeaders(MtConfigurationItem mtItem) {
    return StringUtils.join(mtItem.getCustomMtHeaders(), ",");
  }

  private synchronized void setTmService(TmService tmService) {
    _tmService = tmService;
  }

  /**
   * Splits on every comma, drops blank pieces, then trims the rest. Stream.toList returns an
   * unmodifiable list, so callers cannot add to the stored headers through it.
   */
  private List<String> splitHeaders(String customMtHeader) {
    String[] splitedCustomMtHeaders = customMtHeader.split(",");
    return Arrays.stream(splitedCustomMtHeaders)
        .filter(StringUtils::isNotBlank)
        .map(String::trim)
        .toList();
  }

  /**
   * Replaces any previously bound service with the given one.
   */
  protected void bindTmService(TmService service) {
    setTmService(service);
  }

  protected void removeTmService(TmService service) {
    // Clears the reference only when the given service is the one currently bound, or is null.
    // Removing a stale service therefore leaves a newer binding in place.
    if (service == null || this.getTmService() == service) {
      setTmService(null);
    }
  }
}
