/*
 * Collects the inputs of a project-creation dialog through chained setters, then build() turns
 * them into a map whose keys are the string constants below. build() adds a key only when its
 * input was set, meaning not null, and adds clear only when it is true, so an unset input leaves
 * no entry rather than a null value. Blacklists, glossaries and TMs arrive grouped by locale and
 * become lists of per-item maps, each tagged with an uppercased locale-direction label. Filters,
 * source files, reference files and already created projects are converted by handler objects that
 * each builder creates once for itself. build() does not reset any state, so calling it again
 * gives a fresh map built from the same inputs.
 */
package org.brarimex.editor.project.desktop.creation;

import static java.util.Locale.ENGLISH;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.project.desktop.creation.blacklist.PcBlacklistWuiDataHandler;
import org.brarimex.editor.project.desktop.creation.filter.PcFilterWuiDataHandler;
import org.brarimex.editor.project.desktop.creation.glossary.PcGlossaryWuiDataHandler;
import org.brarimex.editor.project.desktop.creation.impl.FilterDescriptor;
import org.brarimex.editor.project.desktop.creation.impl.ReferenceFileDescriptor;
import org.brarimex.editor.project.desktop.creation.impl.SourceFileDescriptor;
import org.brarimex.editor.project.desktop.creation.model.BlacklistDialogData;
import org.brarimex.editor.project.desktop.creation.model.GlossaryDialogData;
import org.brarimex.editor.project.desktop.creation.model.TmDialogData;
import org.brarimex.editor.project.desktop.creation.reference.files.PcReferenceFilesWuiDataHandler;
import org.brarimex.editor.project.desktop.creation.source.files.PcSourceFilesWuiDataHandler;
import org.brarimex.editor.project.desktop.creation.tm.PcTmWuiDataHandler;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.foundation.locale.Locale;

public class PcDialogDataBuilder {

  /**
   * Each constant is a key of the map build() returns, except that LOCALE_DIRECTION,
   * PROJECT_TARGET_LOCALE and TM_GROUP are keys inside the per-item maps of blacklists, glossaries
   * and TMs; note that PROJECT_NAME_IN_FOCUS maps to the key "inputFieldFocus".
   */
  public static final String ALREADY_CREATED_PROJECTS = "alreadyCreatedProjects";
  public static final String ANALYZE = "analyze";
  public static final String BLACKLISTS = "blacklists";
  public static final String CLEAR = "clear";
  public static final String FILTERS = "filters";
  public static final String GLOSSARIES = "glossaries";
  public static final String LOCALE_DIRECTION = "localeDirection";
  /**
   * Used for glossary and TM labels after prepareLocaleToDisplay and uppercasing, so the codes
   * en-us and de-de give "EN US -> DE DE".
   */
  public static final String LOCALE_DIRECTION_FORMAT = "%s -> %s";
  public static final String LOCALES = "locales";
  public static final String PRETRANSLATE = "pretranslate";
  public static final String PRIMARY_MT_ON_NO_MATCH_SEGMENT = "primaryMtOnNoMatchSegment";
  public static final String PROJECT_NAME = "projectName";
  public static final String PROJECT_NAME_IN_FOCUS = "inputFieldFocus";
  public static final String PROJECT_PATH = "projectPath";
  public static final String PROJECT_SOURCE_LOCALE = "projectSourceLocale";
  public static final String PROJECT_TARGET_LOCALE = "projectTargetLocale";
  public static final String PROJECT_TARGET_LOCALES = "projectTargetLocales";
  public static final String REFERENCE_FILES = "referenceFiles";
  public static final String REUSE_ML_PROJECT_ID = "reuseMlProjectId";
  public static final String SOURCE_FILES = "sourceFiles";
  public static final String TM_GROUP = "tmGroup";
  public static final String TMS = "tms";

  private List<Locale> _allAvailableLocales;
  private List<MlProject> _alreadyCreatedProjects;
  /**
   * The options are boxed Booleans so that null can mean "not set" and build() can skip them,
   * while an explicit false is still sent.
   */
  private Boolean _analyzeOption;
  /**
   * Blacklists are keyed by one target locale only, whereas glossaries and TMs below are keyed by
   * a (source, target) SimpleEntry pair.
   */
  private Map<Locale, List<BlacklistDialogData>> _blacklists;
  /**
   * A primitive, so it defaults to false and has no "not set" state; build() emits it only when it
   * is true.
   */
  private boolean _clear;
  private Map<String, FilterDescriptor> _filters;
  private Map<SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> _glossaries;
  /**
   * The handlers are final and made once per builder, either in the field initializer or in the
   * constructor, and every build() call reuses them.
   */
  private final PcAlreadyCreatedProjectWuiDataHandler _pcAlreadyCreatedProjectWuiDataHandler;
  private final PcBlacklistWuiDataHandler _pcBlacklistWuiDataHandler = new PcBlacklistWuiDataHandler();
  private final PcFilterWuiDataHandler _pcFilterWuiDataHandler;
  private final PcGlossaryWuiDataHandler _pcGlossaryWuiDataHandler = new PcGlossaryWuiDataHandler();
  private final PcReferenceFilesWuiDataHandler _pcReferenceFilesWuiDataHandler;
  private final PcSourceFilesWuiDataHandler _pcSourceFilesWuiDataHandler;
  private final PcTmWuiDataHandler _pcTmWuiDataHandler;
  private Boolean _pretranslateOption;
  private Boolean _primaryMtOnNoMatchSegmentOption;
  private String _projectName;
  private Boolean _projectNameInFocus;
  private String _projectPath;
  private Map<String, ReferenceFileDescriptor> _referenceFiles;
  private String _reuseMlProjectId;
  private Map<String, SourceFileDescriptor> _sourceFiles;
  private Locale _sourceLocale;
  private List<Locale> _targetLocales;
  private Map<SimpleEntry<Locale, Locale>, List<TmDialogData>> _tms;

  public PcDialogDataBuilder() {
    _pcFilterWuiDataHandler = new PcFilterWuiDataHandler();
    _pcReferenceFilesWuiDataHandler = new PcReferenceFilesWuiDataHandler();
    _pcSourceFilesWuiDataHandler = new PcSourceFilesWuiDataHandler();
    _pcTmWuiDataHandler = new PcTmWuiDataHandler();
    _pcAlreadyCreatedProjectWuiDataHandler = new PcAlreadyCreatedProjectWuiDataHandler();
  }

  /**
   * Each block checks its getter for null and, if a value is set, converts it and stores it under
   * its key; unset inputs are left out entirely, so consumers must treat a missing key as "not
   * provided".
   */
  public Map<String, Object> build() {
    final Map<String, Object> dialogContent = new HashMap<>();

    if (getBlacklists() != null) {
      final List<Object> blacklists = prepareBlacklists();
      dialogContent.put(BLACKLISTS, blacklists);
    }

    if (getGlossaries() != null) {
      final List<Object> glossaries = prepareGlossaries();
      dialogContent.put(GLOSSARIES, glossaries);
    }

    if (getFilters() != null) {
      // Filter conversion is delegated whole to the filter handler, unlike blacklists, glossaries
      // and TMs, whose locale grouping is flattened here.
      final List<Object> filters = getPcFilterWuiDataHandler().prepareFiltersData(getFilters());
      dialogContent.put(FILTERS, filters);
    }

    if (getTms() != null) {
      final List<Object> tms = prepareTms();
      dialogContent.put(TMS, tms);
    }

    if (getSourceFiles() != null) {
      final List<Object> sourceFiles = getPcSourceFilesWuiDataHandler().prepareSourceFilesData(getSourceFiles());
      dialogContent.put(SOURCE_FILES, sourceFiles);
    }

    if (getReferenceFiles() != null) {
      final List<Object> referenceFiles = getPcReferenceFilesWuiDataHandler()
              .prepareReferenceFilesData(getReferenceFiles());
      dialogContent.put(REFERENCE_FILES, referenceFiles);
    }

    if (getSourceLocale() != null) {
      // Only the locale's code string is sent, not the Locale object.
      dialogContent.put(PROJECT_SOURCE_LOCALE, getSourceLocale().getCode());
    }

    if (getTargetLocales() != null) {
      // Target locales become their codes in list order; Stream.toList gives an unmodifiable list.
      dialogContent.put(PROJECT_TARGET_LOCALES,
              getTargetLocales().stream().map(Locale::getCode).toList());
    }

    if (getAnalyzeOption() != null) {
      dialogContent.put(ANALYZE, getAnalyzeOption());
    }

    if (getPretranslateOption() != null) {
      dialogContent.put(PRETRANSLATE, getPretranslateOption());
    }

    if (getPrimaryMtOnNoMatchSegmentOption() != null) {
      dialogContent.put(PRIMARY_MT_ON_NO_MATCH_SEGMENT, getPrimaryMtOnNoMatchSegmentOption());
    }

    if (getAllAvailableLocales() != null) {
      // The full locale list goes through LocaleUtils.createLocaleList instead of being mapped to
      // codes here.
      dialogContent.put(LOCALES, LocaleUtils.createLocaleList(getAllAvailableLocales()));
    }

    if (getProjectName() != null) {
      dialogContent.put(PROJECT_NAME, getProjectName());
    }

    if (getProjectNameInFocus() != null) {
      dialogContent.put(PROJECT_NAME_IN_FOCUS, getProjectNameInFocus());
    }

    if (getProjectPath() != null) {
      dialogContent.put(PROJECT_PATH, getProjectPath());
    }

    if (getAlreadyCreatedProjects() != null) {
      dialogContent.put(ALREADY_CREATED_PROJECTS,
              getPcAlreadyCreatedProjectWuiDataHandler().prepareAlreadyCreatedProjectsData(getAlreadyCreatedProjects()));
    }

    // Because of this check, the map holds CLEAR only with the value true and never with false.
    if (isClear()) {
      dialogContent.put(CLEAR, isClear());
    }

    if (getReuseMlProjectId() != null) {
      dialogContent.put(REUSE_ML_PROJECT_ID, getReuseMlProjectId());
    }

    // A new HashMap is made on each call, so the order of its keys is not defined.
    return dialogContent;
  }

  /**
   * Each setter stores the reference as given and returns this for chaining; passing null removes
   * that key from the next build() result.
   */
  public PcDialogDataBuilder setAllAvailableLocales(List<Locale> allAvailableLocales) {
    _allAvailableLocales = allAvailableLocales;
    return this;
  }

  public PcDialogDataBuilder setAlreadyCreatedProjects(List<MlProject> alreadyCreatedProjects) {
    _alreadyCreatedProjects = alreadyCreatedProjects;
    return this;
  }

  public PcDialogDataBuilder setAnalyzeOption(Boolean analyzeOption) {
    _analyzeOption = analyzeOption;
    return this;
  }

  public PcDialogDataBuilder setBlacklists(Map<Locale, List<BlacklistDialogData>> blacklists) {
    _blacklists = blacklists;
    return this;
  }

  public PcDialogDataBuilder setClear(boolean clear) {
    _clear = clear;
    return this;
  }

  public PcDialogDataBuilder setFilters(Map<String, FilterDescriptor> filters) {
    _filters = filters;
    return this;
  }

  public PcDialogDataBuilder setGlossaries(Map<SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> glossaries) {
    _glossaries = glossaries;
    return this;
  }

  public PcDialogDataBuilder setPretranslateOption(Boolean pretranslateOption) {
    _pretranslateOption = pretranslateOption;
    return this;
  }

  public PcDialogDataBuilder setPrimaryMtOnNoMatchSegmentOption(Boolean primaryMtOnNoMatchSegmentOption) {
    _primaryMtOnNoMatchSegmentOption = primaryMtOnNoMatchSegmentOption;
    return this;
  }

  public PcDialogDataBuilder setProjectName(String projectName) {
    _projectName = projectName;
    return this;
  }

  public PcDialogDataBuilder setProjectNameInFocus(Boolean projectNameInFocus) {
    _projectNameInFocus = projectNameInFocus;
    return this;
  }

  public PcDialogDataBuilder setProjectPath(String projectPath) {
    _projectPath = projectPath;
    return this;
  }

  public PcDialogDataBuilder setReferenceFiles(Map<String, ReferenceFileDescriptor> referenceFiles) {
    _referenceFiles = referenceFiles;
    return this;
  }

  public PcDialogDataBuilder setReuseMlProjectId(String reuseMlProjectId) {
    _reuseMlProjectId = reuseMlProjectId;
    return this;
  }

  public PcDialogDataBuilder setSourceFiles(Map<String, SourceFileDescriptor> sourceFiles) {
    _sourceFiles = sourceFiles;
    return this;
  }

  public PcDialogDataBuilder setSourceLocale(Locale sourceLocale) {
    _sourceLocale = sourceLocale;
    return this;
  }

  public PcDialogDataBuilder setTargetLocales(List<Locale> targetLocales) {
    _targetLocales = targetLocales;
    return this;
  }

  public PcDialogDataBuilder setTms(Map<SimpleEntry<Locale, Locale>, List<TmDialogData>> tms) {
    _tms = tms;
    return this;
  }

  /**
   * These private getters read the fields for build() and the prepare methods.
   */
  private List<Locale> getAllAvailableLocales() {
    return _allAvailableLocales;
  }

  private List<MlProject> getAlreadyCreatedProjects() {
    return _alreadyCreatedProjects;
  }

  private Boolean getAnalyzeOption() {
    return _analyzeOption;
  }

  private Map<Locale, List<BlacklistDialogData>> getBlacklists() {
    return _blacklists;
  }

  private Map<String, FilterDescriptor> getFilters() {
    return _filters;
  }

  private Map<SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> getGlossaries() {
    return _glossaries;
  }

  private PcAlreadyCreatedProjectWuiDataHandler getPcAlreadyCreatedProjectWuiDataHandler() {
    return _pcAlreadyCreatedProjectWuiDataHandler;
  }

  private PcBlacklistWuiDataHandler getPcBlacklistWuiDataHandler() {
    return _pcBlacklistWuiDataHandler;
  }

  private PcFilterWuiDataHandler getPcFilterWuiDataHandler() {
    return _pcFilterWuiDataHandler;
  }

  private PcGlossaryWuiDataHandler getPcGlossaryWuiDataHandler() {
    return _pcGlossaryWuiDataHandler;
  }

  private PcReferenceFilesWuiDataHandler getPcReferenceFilesWuiDataHandler() {
    return _pcReferenceFilesWuiDataHandler;
  }

  private PcSourceFilesWuiDataHandler getPcSourceFilesWuiDataHandler() {
    return _pcSourceFilesWuiDataHandler;
  }

  private PcTmWuiDataHandler getPcTmWuiDataHandler() {
    return _pcTmWuiDataHandler;
  }

  private Boolean getPretranslateOption() {
    return _pretranslateOption;
  }

  private Boolean getPrimaryMtOnNoMatchSegmentOption() {
    return _primaryMtOnNoMatchSegmentOption;
  }

  private String getProjectName() {
    return _projectName;
  }

  private Boolean getProjectNameInFocus() {
    return _projectNameInFocus;
  }

  private String getProjectPath() {
    return _projectPath;
  }

  private Map<String, ReferenceFileDescriptor> getReferenceFiles() {
    return _referenceFiles;
  }

  private String getReuseMlProjectId() {
    return _reuseMlProjectId;
  }

  private Map<String, SourceFileDescriptor> getSourceFiles() {
    return _sourceFiles;
  }

  private Locale getSourceLocale() {
    return _sourceLocale;
  }

  private List<Locale> getTargetLocales() {
    return _targetLocales;
  }

  private Map<SimpleEntry<Locale, Locale>, List<TmDialogData>> getTms() {
    return _tms;
  }

  private boolean isClear() {
    return _clear;
  }

  /**
   * Makes one map per blacklist, not per locale, and labels it with the target locale alone,
   * without the arrow format; for example, the key de-de holding two blacklists gives two maps,
   * each labelled "DE DE". A locale with an empty list adds nothing.
   */
  private List<Object> prepareBlacklists() {
    final var blacklists = new ArrayList<>();

    for (final var groupedBlacklist : getBlacklists().entrySet()) {
      final var blacklistTargetLocale = groupedBlacklist.getKey();

      for (final var blacklist : groupedBlacklist.getValue()) {
        final var data = new HashMap<String, Object>();
        // The label is put before putAll, so if the handler's data also had a localeDirection key,
        // it would replace this label.
        data.put(LOCALE_DIRECTION, prepareLocaleToDisplay(blacklistTargetLocale).toUpperCase(ENGLISH));
        final var blacklistData = getPcBlacklistWuiDataHandler().prepareBlacklistsData(blacklist);
        data.putAll(blacklistData);
        blacklists.add(data);
      }
    }

    return blacklists;
  }

  /**
   * Like prepareBlacklists, this gives one map per glossary, but the label names both source and
   * target, and it is computed once per locale pair and shared by every glossary in that group.
   */
  private List<Object> prepareGlossaries() {
    final var glossaries = new ArrayList<>();

    for (final var groupedGlossary : getGlossaries().entrySet()) {
      final var locales = groupedGlossary.getKey();
      final var sourceLocale = prepareLocaleToDisplay(locales.getKey());
      final var targetLocale = prepareLocaleToDisplay(locales.getValue());
      final var localeDirection = String.format(LOCALE_DIRECTION_FORMAT, sourceLocale, targetLocale).toUpperCase(ENGLISH);

      for (final var glossary : groupedGlossary.getValue()) {
        final var data = new HashMap<String, Object>();
        data.put(LOCALE_DIRECTION, localeDirection);
        final var glossaryData = getPcGlossaryWuiDataHandler().prepareGlossariesData(glossary);
        data.putAll(glossaryData);
        glossaries.add(data);
      }
    }

    return glossaries;
  }

  /**
   * Every hyphen in the code becomes a space, so "pt-BR" gives "pt BR"; uppercasing is left to the
   * callers. A null locale, including a null key in an input map, throws NullPointerException.
   */
  private String prepareLocaleToDisplay(Locale locale) {
    return locale.getCode().replace("-", " ");
  }

  /**
   * Unlike the blacklist and glossary methods, this makes one map per locale pair, not per TM. The
   * pair's whole TM list is converted as a single group under TM_GROUP.
   */
  private List<Object> prepareTms() {
    final var tms = new ArrayList<>();

    for (final var groupedTms : getTms().entrySet()) {
      final var locales = groupedTms.getKey();

      final var sourceLocale = locales.getKey();
      final var sourceLocaleString = prepareLocaleToDisplay(sourceLocale);
      final var targetLocale = locales.getValue();
      final var targetLocaleString = prepareLocaleToDisplay(targetLocale);
      final var localeDirection = String.format(LOCALE_DIRECTION_FORMAT, sourceLocaleString, targetLocaleString).toUpperCase(ENGLISH);

      // The handler receives the whole list for the pair and returns one group value, not one
      // entry per TM.
      final var group = getPcTmWuiDataHandler().prepareTmsData(groupedTms.getValue());

      final var data = new HashMap<String, Object>();
      data.put(LOCALE_DIRECTION, localeDirection);
      // This stores the Locale object itself, not its code string as build() does for the project
      // locales.
      data.put(PROJECT_TARGET_LOCALE, targetLocale);
      data.put(TM_GROUP, group);

      tms.add(data);
    }

    return tms;
  }
}
