/*
 * Rebuilds the project creation dialog after the user changes the source or target locales.
 * internalHandle validates the parameter, converts the locale codes into Locale objects, asks four
 * dialog data providers to re-match the already added blacklists, glossaries, TMs and source files
 * against the new locales, adds reference file and filter descriptors taken from the PC registry,
 * and passes everything to PcDialogDataBuilder. The built map updates the dialog and its state is
 * recorded. The registry is injected through the add and remove methods, read under
 * synchronization, and exposed to the providers through PcRegistryServiceProvider.
 */
package org.brarimex.editor.project.desktop.creation;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.project.desktop.creation.blacklist.BlacklistsDialogDataProvider;
import org.brarimex.editor.project.desktop.creation.glossary.GlossariesDialogDataProvider;
import org.brarimex.editor.project.desktop.creation.impl.FilterDescriptor;
import org.brarimex.editor.project.desktop.creation.impl.ReferenceFileDescriptor;
import org.brarimex.editor.project.desktop.creation.impl.SourceFileDescriptor;
import org.brarimex.editor.project.desktop.creation.model.BlacklistDialogData;
import org.brarimex.editor.project.desktop.creation.model.GlossaryDialogData;
import org.brarimex.editor.project.desktop.creation.model.TmDialogData;
import org.brarimex.editor.project.desktop.creation.source.files.SourceFilesDialogDataProvider;
import org.brarimex.editor.project.desktop.creation.tm.TmsDialogDataProvider;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryServiceProvider;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class PcChangeProjectLocalesController extends AbstractWuiController
    implements PcRegistryServiceProvider {

  @Override
  public Class<?> getParameterClass() {
    return PcChangeProjectLocalesParameter.class;
  }

  /**
   * Returns the currently bound registry, so providers that receive this controller read the same
   * instance the controller uses for reference files and filters.
   */
  @Override
  public PcRegistryService providePcRegistryService() {
    return getPcRegistryService();
  }

  protected static final String ALREADY_ADDED_BLACKLISTS_PARAMETER_NULL = "Parameter alreadyAddedBlacklists is null.";

  protected static final String ALREADY_ADDED_FILTER_IDS_PARAMETER_NULL = "Parameter alreadyAddedFilterIds is null.";

  protected static final String ALREADY_ADDED_GLOSSARIES_PARAMETER_NULL = "Parameter alreadyAddedGlossaries is null.";

  protected static final String ALREADY_ADDED_REF_FILE_IDS_PARAMETER_NULL = "Parameter alreadyAddedReferenceFileIds is null.";

  protected static final String ALREADY_ADDED_SOURCE_FILES_PARAMETER_NULL = "Parameter alreadyAddedSourceFiles is null.";

  protected static final String ALREADY_ADDED_TMS_PARAMETER_NULL = "Parameter alreadyAddedTms is null.";

  protected static final String PROJECT_SOURCE_LOCALE_NULL = "Parameter projectSourceLocale is null.";

  protected static final String PROJECT_SOURCE_LOCALE_INVALID = "%s projectSourceLocale is invalid.";

  protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null.";

  protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid.";

  /**
   * Checks run in a fixed order and stop at the first failure, so the caller gets only one
   * message; the six already-added lists must be non-null but may be empty.
   */
  private void checkParameters(PcChangeProjectLocalesParameter param) {
    if (param.getAlreadyAddedBlacklists() == null) {
      throw new ControllerServiceException(
          ALREADY_ADDED_BLACKLISTS_PARAMETER_NULL);
    } else if (param.getAlreadyAddedGlossaries() == null) {
      throw new ControllerServiceException(
          ALREADY_ADDED_GLOSSARIES_PARAMETER_NULL);
    } else if (param.getAlreadyAddedTms() == null) {
      throw new ControllerServiceException(ALREADY_ADDED_TMS_PARAMETER_NULL);
    } else if (param.getAlreadyAddedSourceFiles() == null) {
      throw new ControllerServiceException(
          ALREADY_ADDED_SOURCE_FILES_PARAMETER_NULL);
    } else if (param.getAlreadyAddedReferenceFileIds() == null) {
      throw new ControllerServiceException(
          ALREADY_ADDED_REF_FILE_IDS_PARAMETER_NULL);
    } else if (param.getAlreadyAddedFilterIds() == null) {
      throw new ControllerServiceException(
          ALREADY_ADDED_FILTER_IDS_PARAMETER_NULL);
    } else {
      // The source code is null-checked first because Locale.checkLocale is called on it next.
      String sourceLocaleCode = param.getProjectSourceLocale();
      if (sourceLocaleCode == null) {
        throw new ControllerServiceException(PROJECT_SOURCE_LOCALE_NULL);
      }
      if (!Locale.checkLocale(sourceLocaleCode)) {
        String message = String.format(PROJECT_SOURCE_LOCALE_INVALID,
            sourceLocaleCode);
        throw new ControllerServiceException(message);
      }
      // An empty target list passes; codes are checked in order and the first one
      // Locale.checkLocale rejects is reported, e.g. a code "abc" produces the message "abc
      // projectTargetLocale is invalid.".
      if (param.getProjectTargetLocales() == null) {
        throw new ControllerServiceException(PROJECT_TARGET_LOCALES_NULL);
      }
      for (String locale : param.getProjectTargetLocales()) {
        if (!Locale.checkLocale(locale)) {
          String message = String.format(PROJECT_TARGET_LOCALES_INVALID,
              locale);
          throw new ControllerServiceException(message);
        }
      }
    }
  }

  /**
   * The providers are created once per controller and never reassigned, so unlike the registry
   * field they are read without synchronization.
   */
  private final BlacklistsDialogDataProvider _blacklistsDialogDataProvider = new BlacklistsDialogDataProvider();

  private final GlossariesDialogDataProvider _glossariesDialogDataProvider = new GlossariesDialogDataProvider();

  /**
   * Set and unset by the registry add and remove methods and guarded by the synchronized
   * accessors.
   */
  private PcRegistryService _pcRegistryService;

  private final SourceFilesDialogDataProvider _sourceFilesDialogDataProvider = new SourceFilesDialogDataProvider();

  private final TmsDialogDataProvider _tmsDialogDataProvider = new TmsDialogDataProvider();

  private BlacklistsDialogDataProvider getBlacklistsDialogDataProvider() {
    return _blacklistsDialogDataProvider;
  }

  private GlossariesDialogDataProvider getGlossariesDialogDataProvider() {
    return _glossariesDialogDataProvider;
  }

  private synchronized PcRegistryService getPcRegistryService() {
    return _pcRegistryService;
  }

  private SourceFilesDialogDataProvider getSourceFilesDialogDataProvider() {
    return _sourceFilesDialogDataProvider;
  }

  private TmsDialogDataProvider getTmsDialogDataProvider() {
    return _tmsDialogDataProvider;
  }

  /**
   * Prepare the data for the PC dialog.
   */
  private Map<String, Object> prepareDialogData(
      PcChangeProjectLocalesParameter param) {
    // Passed to the builder through setClear, so the dialog is rebuilt from this data instead of
    // being added to; the flag is always true here.
    boolean clearDialogDataAtFirst = true;
    // Locale.makeLocale runs only on codes that checkParameters has already accepted.
    Locale projectSourceLocale = Locale
        .makeLocale(param.getProjectSourceLocale());
    List<Locale> projectTargetLocales = new ArrayList<>();
    param.getProjectTargetLocales().forEach(
        localeCode -> projectTargetLocales.add(Locale.makeLocale(localeCode)));
    // for target locales - match blacklists with blacklist repository
    Map<Locale, List<BlacklistDialogData>> blacklists = getBlacklistsDialogDataProvider()
        .prepareLocaleValidatedBlacklistsDialogData(this,
            projectTargetLocales, param.getAlreadyAddedBlacklists());
    // for source + target locales - match glossaries with glossary repository
    Map<AbstractMap.SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> glossaries = getGlossariesDialogDataProvider()
        .prepareLocaleValidatedGlossariesDialogData(this,
            projectSourceLocale, projectTargetLocales,
            param.getAlreadyAddedGlossaries());
    // for source + target locales - match TMs with TM repository
    Map<AbstractMap.SimpleEntry<Locale, Locale>, List<TmDialogData>> tms = getTmsDialogDataProvider()
        .prepareLocaleValidatedTmsDialogData(this, projectSourceLocale,
            projectTargetLocales, param.getAlreadyAddedTms());
    // Source files are matched against both the source and the target locales and come back keyed
    // by a string, while blacklists are keyed by target locale and glossaries and TMs by source
    // and target pairs.
    Map<String, SourceFileDescriptor> sourceFiles = getSourceFilesDialogDataProvider()
        .prepareLocaleValidatedSourceFileDescriptors(this,
            projectSourceLocale, projectTargetLocales,
            param.getAlreadyAddedSourceFiles());
    // always add all given reference files by ID
    Map<String, ReferenceFileDescriptor> referenceFiles = prepareReferenceFiles(
        param.getAlreadyAddedReferenceFileIds());
    // always add all available filters
    Map<String, FilterDescriptor> filters = provideAllAvailableFilters();
    // Besides the matched data and the chosen locales, the builder gets the list of all available
    // languages sorted by name for the locale pickers.
    PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder()
        .setClear(clearDialogDataAtFirst).setBlacklists(blacklists)
        .setGlossaries(glossaries).setTms(tms).setSourceFiles(sourceFiles)
        .setReferenceFiles(referenceFiles).setFilters(filters)
        .setSourceLocale(projectSourceLocale)
        .setTargetLocales(projectTargetLocales)
        .setAllAvailableLocales(LocaleUtils.getAvailableLanguagesSortedByName());
    return pcDialogBuilder.build();
  }

  /**
   * Each id is looked up in the registry and the result is stored as returned; a repeated id
   * collapses into a single map entry.
   */
  private Map<String, ReferenceFileDescriptor> prepareReferenceFiles(
      List<String> alreadyAddedReferenceFileIds) {
    Map<String, ReferenceFileDescriptor> referenceFiles = new HashMap<>();
    for (String id : alreadyAddedReferenceFileIds) {
      ReferenceFileDescriptor desc = getPcRegistryService()
          .getReferenceFileDescriptor(id);
      referenceFiles.put(id, desc);
    }
    return referenceFiles;
  }

  /**
   * Maps every filter id the registry reports to its descriptor, calling the registry getter twice
   * for each id.
   */
  private Map<String, FilterDescriptor> provideAllAvailableFilters() {
    Map<String, FilterDescriptor> allFilterDescriptorsPerFilterId = new HashMap<>();
    for (String filterId : getPcRegistryService().getFilterIds()) {
      allFilterDescriptorsPerFilterId.put(filterId,
          getPcRegistryService().getFilter(filterId));
    }
    return allFilterDescriptorsPerFilterId;
  }

  private synchronized void setPcRegistryService(
      PcRegistryService pcRegistryService) {
    _pcRegistryService = pcRegistryService;
  }

  /**
   * Update the UI with new data.
   */
  private void updatePcDialog(Map<String, Object> dialogData) {
    // The dialog is updated without checking whether it is open, and createState then records its
    // new state.
    InitDialogData initDialogData = getInitDialogDataCollector()
        .getInitDialogData(FrequentDialog.PROJECT_CREATION);
    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
    updateDialog(dialog, dialogData, initDialogData);
    createState(dialog);
  }

  protected void addPcRegistryService(PcRegistryService service) {
    setPcRegistryService(service);
  }

  @Override
  protected ModelAndView internalHandle(Object parameter) {
    // The cast relies on the request being bound to the class returned by getParameterClass; any
    // other type throws ClassCastException.
    PcChangeProjectLocalesParameter param = (PcChangeProjectLocalesParameter) parameter;
    checkParameters(param);
    Map<String, Object> dialogData = prepareDialogData(param);
    updatePcDialog(dialogData);
    return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
  }

  /**
   * The field is cleared only when the departing service equals the bound one; a null argument
   * throws NullPointerException at equals.
   */
  protected void removePcRegistryService(PcRegistryService service) {
    if (service.equals(getPcRegistryService())) {
      setPcRegistryService(null);
    }
  }
}
