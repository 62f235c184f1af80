/*
 * Reads and writes a UserSelectionsConfigurationItem as string properties in a
 * ConfigurationStoreService tree, under an element named userSelections below the root that
 * getRootElement resolves from a path. Loading parses each stored string into the item; for a
 * missing or empty value it logs a warning and sets the item's modified flag instead of assigning
 * the field. Storing writes every field back as text, with booleans as true or false. Four nested
 * EnumParser classes convert enum options to and from fixed tokens, and their exceptions are
 * caught and logged so one bad enum never aborts a whole load or store.
 */
package org.brarimex.editor.preferences.store;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.preferences.services.items.ExportNotesType;
import org.brarimex.editor.preferences.services.items.ImportProjectLocationOption;
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.brarimex.editor.preferences.services.items.UserSelectionsPcData;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.item.SegmentChangesDescriptor;
import org.brarimex.editor.project.services.item.SegmentChangesDescriptorDifferenceHighlightOption;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.brarimex.foundation3.xliff.model.XliffSegmentNoteType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Overrides the copyItemData, createFactoryItem, loadProjectConfigurationItem and
 * storeProjectConfigurationItem hooks of AbstractStorager. The export-segment-changes flags and
 * the project-creation locales each live in their own child element, and the diff highlight option
 * is read, written or copied only while DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2 is true.
 */
public class UserSelectionsConfigurationItemStorager
                                                   extends
                                                   AbstractStorager<UserSelectionsConfigurationItem> {
  /**
   * Maps the diff highlight option to the stored tokens words and characters and back. The two
   * parse overloads are inverses, so a value written by one reads back unchanged through the
   * other. Both reject null and any unmatched input with an EnumParserException whose message
   * names the value. Matching is exact and case-sensitive, so Words is rejected.
   */
  protected static final class DifferenceHighlightEnumParser
                                                            implements
                                                            EnumParser<SegmentChangesDescriptorDifferenceHighlightOption> {

    /**
     * These tokens are the persisted form, so renaming one makes values already in a store
     * unparseable on load.
     */
    protected static final String CHARACTERS = "characters";
    protected static final String NULL_STRING_VALUE = "stringValue for DiffHighlight option is null.";
    protected static final String NULL_TYPE_VALUE = "value for DiffHighlight option is null.";
    protected static final String UNPARSABLE_ENUM_TYPE = "DiffHighlight %s option isn't available.";
    protected static final String UNPARSABLE_STRING = "stringValue for DiffHighlight %s option isn't available.";
    protected static final String WORDS = "words";

    @Override
    public String parse(SegmentChangesDescriptorDifferenceHighlightOption type) throws EnumParserException {
      // Checked before the switch because switching on a null enum reference throws
      // NullPointerException rather than reaching the default branch.
      if (type == null) {
        throw new EnumParserException(NULL_TYPE_VALUE);
      }
      String typeValue = null;
      switch (type) {
        case WORD_BASED:
          typeValue = WORDS;
          break;
        case CHARACTER_BASED:
          typeValue = CHARACTERS;
          break;
        // Reached only if the enum gains a constant not listed above; it then fails loudly instead
        // of returning the initial null.
        default:
          throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
      }
      return typeValue;
    }

    @Override
    public SegmentChangesDescriptorDifferenceHighlightOption parse(String typeValue) throws EnumParserException {
      // Same null guard as above: a switch on a null String throws NullPointerException instead of
      // falling to default.
      if (typeValue == null) {
        throw new EnumParserException(NULL_STRING_VALUE);
      }
      SegmentChangesDescriptorDifferenceHighlightOption type = null;
      switch (typeValue) {
        case WORDS:
          type = SegmentChangesDescriptorDifferenceHighlightOption.WORD_BASED;
          break;
        case CHARACTERS:
          type = SegmentChangesDescriptorDifferenceHighlightOption.CHARACTER_BASED;
          break;
        default:
          // Anything unmatched ends here, including the empty string and tokens that differ only
          // in letter case.
          throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
      }
      return type;
    }

  }

  /**
   * Maps ExportNotesType.WORD to word and HTML to html, and back. It follows the same null and
   * unmatched-value rules as the diff highlight parser, so callers only need to catch
   * EnumParserException.
   */
  protected static final class ExportNotesTypeEnumParser
                                                         implements EnumParser<ExportNotesType> {

    protected static final String HTML = "html";
    protected static final String NULL_STRING_VALUE = "stringValue for ExportNotes option is null.";
    protected static final String NULL_TYPE_VALUE = "stringValue for ExportNotes option is null.";
    protected static final String UNPARSABLE_ENUM_TYPE = "ExportNotes %s option isn't available.";
    protected static final String UNPARSABLE_STRING = "stringValue for ExportNotes %s option isn't available.";
    protected static final String WORD = "word";

    @Override
    public String parse(ExportNotesType type) throws EnumParserException {
      if (type == null) {
        throw new EnumParserException(NULL_TYPE_VALUE);
      }
      String typeValue = null;
      switch (type) {
        // The case labels are enum constants while the assigned values are this class's string
        // constants of the same name; inside the switch the labels resolve to the enum.
        case WORD:
          typeValue = WORD;
          break;
        case HTML:
          typeValue = HTML;
          break;
        default:
          throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
      }
      return typeValue;
    }

    @Override
    public ExportNotesType parse(String typeValue) throws EnumParserException {
      if (typeValue == null) {
        throw new EnumParserException(NULL_STRING_VALUE);
      }
      ExportNotesType type = null;
      switch (typeValue) {
        case WORD:
          type = ExportNotesType.WORD;
          break;
        case HTML:
          type = ExportNotesType.HTML;
          break;
        default:
          throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
      }
      return type;
    }
  }

  /**
   * Maps the four XliffSegmentNoteType constants one-to-one to lowercase tokens of the same words.
   * The string-to-enum overload comes first here, but the pairing and error handling match the
   * other parsers.
   */
  protected static final class NotesTypeEnumParser
                                                  implements EnumParser<XliffSegmentNoteType> {

    protected static final String IMPORTANT = "important";
    protected static final String NULL_STRING_VALUE = "stringValue for NotesType option is null.";
    protected static final String NULL_TYPE_VALUE = "stringValue for NotesType option is null.";
    protected static final String QUESTION = "question";
    protected static final String REVIEW = "review";
    protected static final String TRANSLATION = "translation";
    protected static final String UNPARSABLE_ENUM_TYPE = "NotesType %s option isn't available.";
    protected static final String UNPARSABLE_STRING = "stringValue for NotesType %s option isn't available.";

    @Override
    public XliffSegmentNoteType parse(String typeValue) throws EnumParserException {
      if (typeValue == null) {
        throw new EnumParserException(NULL_STRING_VALUE);
      }
      XliffSegmentNoteType type = null;
      switch (typeValue) {
        case TRANSLATION:
          type = XliffSegmentNoteType.TRANSLATION;
          break;
        case IMPORTANT:
          type = XliffSegmentNoteType.IMPORTANT;
          break;
        case QUESTION:
          type = XliffSegmentNoteType.QUESTION;
          break;
        case REVIEW:
          type = XliffSegmentNoteType.REVIEW;
          break;
        default:
          throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
      }
      return type;
    }

    @Override
    public String parse(XliffSegmentNoteType type) throws EnumParserException {
      // A null note type is rejected here before the switch, just as in the other overload.
      if (type == null) {
        throw new EnumParserException(NULL_STRING_VALUE);
      }
      String typeValue = null;
      switch (type) {
        case TRANSLATION:
          typeValue = TRANSLATION;
          break;
        case IMPORTANT:
          typeValue = IMPORTANT;
          break;
        case QUESTION:
          typeValue = QUESTION;
          break;
        case REVIEW:
          typeValue = REVIEW;
          break;
        default:
          throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
      }
      return typeValue;
    }
  }

  /**
   * Maps the three ImportProjectLocationOption constants to the camel-case tokens below and back,
   * throwing EnumParserException for null or an unknown token.
   */
  protected static final class ImportLocationOptionParser
                                                         implements
                                                         EnumParser<ImportProjectLocationOption> {

    protected static final String PROJECTS_LOCATION = "projectsLocation";
    protected static final String CUSTOM_LOCATION = "customLocation";
    protected static final String NEXT_TO_GLP = "nextToGlp";
    protected static final String NULL_STRING_VALUE = "stringValue for ImportProjectLocation option is null.";
    protected static final String NULL_TYPE_VALUE = "stringValue for ImportProjectLocation option is null.";
    protected static final String UNPARSABLE_ENUM_TYPE = "ImportProjectLocation %s option isn't available.";
    protected static final String UNPARSABLE_STRING = "stringValue for ImportProjectLocation %s option isn't available.";

    @Override
    public ImportProjectLocationOption parse(String typeValue) throws EnumParserException {
      if (typeValue == null) {
        throw new EnumParserException(NULL_STRING_VALUE);
      }
      ImportProjectLocationOption type = null;
      switch (typeValue) {
        case NEXT_TO_GLP:
          type = ImportProjectLocationOption.NEXT_TO_GLP;
          break;
        case PROJECTS_LOCATION:
          type = ImportProjectLocationOption.PROJECTS_LOCATION;
          break;
        case CUSTOM_LOCATION:
          type = ImportProjectLocationOption.CUSTOM_LOCATION;
          break;
        default:
          throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
      }
      return type;
    }

    @Override
    public String parse(ImportProjectLocationOption type) throws EnumParserException {
      if (type == null) {
        throw new EnumParserException(NULL_STRING_VALUE);
      }
      String typeValue = null;
      switch (type) {
        case NEXT_TO_GLP:
          typeValue = NEXT_TO_GLP;
          break;
        case PROJECTS_LOCATION:
          typeValue = PROJECTS_LOCATION;
          break;
        case CUSTOM_LOCATION:
          typeValue = CUSTOM_LOCATION;
          break;
        default:
          throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
      }
      return typeValue;
    }
  }

  /**
   * Single logger for the class, also handed out through getLog.
   */
  private static final Logger                                      LOG                                   = LoggerFactory
                                                                                                             .getLogger(UserSelectionsConfigurationItemStorager.class);

  /**
   * Joins target locale codes on store and splits them on load, so two locales with codes de and
   * fr are kept as the single string de,fr.
   */
  private static final String                                      PC_TARGET_LOCALES_SEPARATOR           = ",";

  /**
   * Name of the child element that holds the source locale and the target locales.
   */
  private static final String                                      PROJECT_CREATION                      = "projectCreation";

  private static final String                                      SOURCE_LOCALE                         = "sourceLocale";

  private static final String                                      TARGET_LOCALES                        = "targetLocales";

  /**
   * Element below the store root that holds all properties of this class;
   * getStoragerRootElementName returns it.
   */
  private static final String                                      USER_SELECTIONS                       = "userSelections";

  /**
   * Keyed directly under the userSelections element and stored as true or false.
   */
  protected static final String                                    CREATE_BLACKLIST_FROM_GLOSSARY_DIALOG = "createBlacklistFromGlossaryDialog";

  /**
   * This key and the non-deprecated export keys below are properties of the exportSegmentChanges
   * child element, not of userSelections itself.
   */
  protected static final String                                    ENABLE_DIFF_HIGHLIGHT_WHEN_EXPORT_SEGMENT_CHANGES = "enabelDiffHighlight";

  /**
   * Read, written and copied only while DIFF_HIGHLIGHT2 is true; the value is a
   * DifferenceHighlightEnumParser token.
   */
  private static final String                                      DIFF_HIGLIGHT_OPTION_WHEN_EXPORT_SEGMENT_CHANGES = "diffHighlightOption";

  /**
   * Flat key read from userSelections only when no exportSegmentChanges child exists; it feeds
   * showRatings and is never written by this class.
   */
  @Deprecated
  protected static final String                                    EXPORT_GRADES_WHEN_EXPORT_SEGMENT_CHANGES       = "exportGradesWhenExportSegmentChanges";

  /**
   * Flat key read only when no exportSegmentChanges child exists; it feeds showNotes and is never
   * written by this class.
   */
  @Deprecated
  protected static final String                                    EXPORT_NOTES_WHEN_EXPORT_SEGMENT_CHANGES        = "exportNotesWhenExportSegmentChanges";

  /**
   * Name of the child grouping the segment-changes flags; on load, whether it exists decides
   * between the nested layout and the flat deprecated keys.
   */
  protected static final String                                    EXPORT_SEGMENT_CHANGES                = "exportSegmentChanges";

  protected static final String                                    INCLUDE_ALL_PHASES_BEFORE_WHEN_EXPORT_SEGMENT_CHANGES = "includeAllPhasesBefore";

  protected static final String                                    INCLUDE_STATE_CHANGES_WHEN_EXPORT_SEGMENT_CHANGES = "includeStateOnlyChanges";

  /**
   * Stored as an ImportLocationOptionParser token directly under userSelections.
   */
  protected static final String                                    IMPORT_LOCATION_OPTION                ="importLocationOption";

  /**
   * Free-text value, stored and loaded as is without parsing.
   */
  protected static final String                                    NEW_PROJECT_LOCATION_AFTER_IMPORT     = "newProjectLocationAfterImport";

  protected static final String                                    OPEN_PROJECT_AFTER_CREATION           = "openProjectAfterCreation";

  protected static final String                                    OPEN_PROJECT_AFTER_IMPORT             = "openProjectAfterImport";

  protected static final String                                    OPEN_REPORT_WHEN_EXPORT_SEGMENT_CHANGES         = "openReport";

  /**
   * Stored as an ExportNotesTypeEnumParser token.
   */
  protected static final String                                    PREFERRED_EXPORT_NOTES_REPORT_TYPE    = "preferredExportNotesReportType";

  /**
   * Stored as a NotesTypeEnumParser token.
   */
  protected static final String                                    PREFERRED_NOTES_TYPE                  = "preferredNotesType";

  protected static final String                                    SHOW_ALL_SEGMENTS_WHEN_EXPORT_SEGMENT_CHANGES  = "showAllSegments";

  protected static final String                                    SHOW_COMMENTS_EXPORT_WHEN_SEGMENT_CHANGES       = "showComments";

  protected static final String                                    SHOW_EDIT_DISTANCE_WHEN_EXPORT_SEGMENT_CHANGES  = "showEditDistance";

  protected static final String                                    SHOW_LATEST_REVISION_WHEN_EXPORT_SEGMENT_CHANGES = "showLatestRevision";

  protected static final String                                    SHOW_NOTES_EXPORT_WHEN_SEGMENT_CHANGES          = "showNotes";

  protected static final String                                    SHOW_RATINGS_EXPORT_WHEN_SEGMENT_CHANGES        = "showRatings";

  protected static final String                                    SHOW_SEGMENT_STATE_WHEN_EXPORT_SEGMENT_CHANGES  = "showSegmentState";

  /**
   * If the stored value is null or unrecognised, the parser throws, a warning is logged and the
   * item keeps its current export type. Unlike the boolean keys, this path does not call
   * prepareUsingDefaultValue, so the modified flag is left as it was.
   */
  private void loadPreferredExportNotesType(ConfigurationStoreService store,
      ElementReference element, UserSelectionsConfigurationItem targetItem) {

    String storedPreferredExportNotesType = store.getProperty(element, PREFERRED_EXPORT_NOTES_REPORT_TYPE);

    try {
      targetItem.setPreferredExportType(new ExportNotesTypeEnumParser()
          .parse(storedPreferredExportNotesType));
    } catch (EnumParserException e) {
      LOG.warn("ExportNotes option isn't available. Using default.");
    }
  }

  /**
   * Same pattern as loadPreferredExportNotesType: a bad or absent value leaves the note type
   * unchanged and does not set the modified flag.
   */
  private void loadPreferredNotesType(ConfigurationStoreService store,
      ElementReference element, UserSelectionsConfigurationItem targetItem) {
    String storedPreferredExportNotesType = store.getProperty(element, PREFERRED_NOTES_TYPE);
    try {
      targetItem.setPreferredNoteType(new NotesTypeEnumParser().parse(storedPreferredExportNotesType));
    } catch (EnumParserException e) {
      LOG.warn("NotesType option isn't available. Using default.");
    }
  }

  /**
   * Fills the item's SegmentChangesDescriptor. With an exportSegmentChanges child, every flag is
   * read from that child. Without one, only the two deprecated flat keys are read, mapped to
   * showNotes and showRatings, and all other flags keep their prior values with no warning.
   */
  private void loadUserSelectionsExportSegmentChanges(ConfigurationStoreService store,
      ElementReference element, UserSelectionsConfigurationItem targetItem) {
    String property;
    ElementReference exportSegmentChangesElement = store.getElement(element, EXPORT_SEGMENT_CHANGES);
    if (exportSegmentChangesElement != null) {
      property = store.getProperty(exportSegmentChangesElement, SHOW_NOTES_EXPORT_WHEN_SEGMENT_CHANGES);
      // Any non-empty value is accepted. Boolean.parseBoolean yields true only for true in any
      // letter case, so a stored yes loads as false rather than falling back to the default.
      if (StringUtils.isNotEmpty(property)) {
        targetItem.getSegmentChangesDescriptor().setShowNotes(Boolean.parseBoolean(property));
      } else {
        // The descriptor field is not touched; only the warning and the modified flag record that
        // the default stands.
        prepareUsingDefaultValue(targetItem, SHOW_NOTES_EXPORT_WHEN_SEGMENT_CHANGES);
      }

      property = store.getProperty(exportSegmentChangesElement, SHOW_RATINGS_EXPORT_WHEN_SEGMENT_CHANGES);
      if (StringUtils.isNotEmpty(property)) {
        targetItem.getSegmentChangesDescriptor().setShowRatings(Boolean.parseBoolean(property));
      } else {
        prepareUsingDefaultValue(targetItem, SHOW_RATINGS_EXPORT_WHEN_SEGMENT_CHANGES);
      }

      property = store.getProperty(exportSegmentChangesElement, SHOW_ALL_SEGMENTS_WHEN_EXPORT_SEGMENT_CHANGES);
      if (StringUtils.isNotEmpty(property)) {
        targetItem.getSegmentChangesDescriptor().setShowAllSegments(Boolean.parseBoolean(property));
      } else {
        prepareUsingDefaultValue(targetItem, SHOW_ALL_SEGMENTS_WHEN_EXPORT_SEGMENT_CHANGES);
      }

      property = store.getProperty(exportSegmentChangesElement, SHOW_COMMENTS_EXPORT_WHEN_SEGMENT_CHANGES);
      if (StringUtils.isNotEmpty(property)) {
        targetItem.getSegmentChangesDescriptor().setShowComments(Boolean.parseBoolean(property));
      } else {
        prepareUsingDefaultValue(targetItem, SHOW_COMMENTS_EXPORT_WHEN_SEGMENT_CHANGES);
      }

      property = store.getProperty(exportSegmentChangesElement, ENABLE_DIFF_HIGHLIGHT_WHEN_EXPORT_SEGMENT_CHANGES);
      if (StringUtils.isNotEmpty(property)) {
        targetItem.getSegmentChangesDescriptor().setEnableDiffHighlight(Boolean.parseBoolean(property));
      } else {
        prepareUsingDefaultValue(targetItem, ENABLE_DIFF_HIGHLIGHT_WHEN_EXPORT_SEGMENT_CHANGES);
      }

      // The property is fetched before the switch is tested, but it is used only while
      // DIFF_HIGHLIGHT2 is true.
      property = store.getProperty(exportSegmentChangesElement, DIFF_HIGLIGHT_OPTION_WHEN_EXPORT_SEGMENT_CHANGES);
      if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
        if (StringUtils.isNotEmpty(property)) {
          // An unrecognised token makes parseStringtoDiffHighlightOption log and return null, and
          // that null is set on the descriptor.
          targetItem.getSegmentChangesDescriptor()
                    .setDiffHighlightOpiton(parseStringtoDiffHighlightOption(property));
        } else {
          prepareUsingDefaultValue(targetItem, DIFF_HIGLIGHT_OPTION_WHEN_EXPORT_SEGMENT_CHANGES);
        }
      }

      property = store.getProperty(exportSegmentChangesElement, SHOW_EDIT_DISTANCE_WHEN_EXPORT_SEGMENT_CHANGES);
      if (StringUtils.isNotEmpty(property)) {
        targetItem.getSegmentChangesDescriptor().setShowEditDistance(Boolean.parseBoolean(property));
      } else {
        prepareUsingDefaultValue(targetItem, SHOW_EDIT_DISTANCE_WHEN_EXPORT_SEGMENT_CHANGES);
      }

      property = store.getProperty(exportSegmentChangesElement, SHOW_LATEST_REVISION_WHEN_EXPORT_SEGMENT_CHANGES);
      if (StringUtils.isNotEmpty(property)) {
        targetItem.getSegmentChangesDescriptor().setShowLatestRevision(Boolean.parseBoolean(property));
      } else {
        prepareUsingDefaultValue(targetItem, SHOW_LATEST_REVISION_WHEN_EXPORT_SEGMENT_CHANGES);
      }

      property = store.getProperty(exportSegmentChangesElement, INCLUDE_ALL_PHASES_BEFORE_WHEN_EXPORT_SEGMENT_CHANGES);
      if (StringUtils.isNotEmpty(property)) {
        targetItem.getSegmentChangesDescriptor().setIncludeAllPhasesBefore(Boolean.parseBoolean(property));
      } else {
        prepareUsingDefaultValue(targetItem, INCLUDE_ALL_PHASES_BEFORE_WHEN_EXPORT_SEGMENT_CHANGES);
      }

      property = store.getProperty(exportSegmentChangesElement, SHOW_SEGMENT_STATE_WHEN_EXPORT_SEGMENT_CHANGES);
      if (StringUtils.isNotEmpty(property)) {
        targetItem.getSegmentChangesDescriptor().setShowSegmentState(Boolean.parseBoolean(property));
      } else {
        prepareUsingDefaultValue(targetItem, SHOW_SEGMENT_STATE_WHEN_EXPORT_SEGMENT_CHANGES);
      }

      property = store.getProperty(exportSegmentChangesElement, INCLUDE_STATE_CHANGES_WHEN_EXPORT_SEGMENT_CHANGES);
      if (StringUtils.isNotEmpty(property)) {
        targetItem.getSegmentChangesDescriptor().setIncludeStateOnlyChanges(Boolean.parseBoolean(property));
      } else {
        prepareUsingDefaultValue(targetItem, INCLUDE_STATE_CHANGES_WHEN_EXPORT_SEGMENT_CHANGES);
      }

      property = store.getProperty(exportSegmentChangesElement, OPEN_REPORT_WHEN_EXPORT_SEGMENT_CHANGES);
      if (StringUtils.isNotEmpty(property)) {
        targetItem.getSegmentChangesDescriptor().setOpenReport(Boolean.parseBoolean(property));
      } else {
        prepareUsingDefaultValue(targetItem, OPEN_REPORT_WHEN_EXPORT_SEGMENT_CHANGES);
      }
    } else {
      // Old properties
      property = store.getProperty(element, EXPORT_NOTES_WHEN_EXPORT_SEGMENT_CHANGES);
      // Deprecated exportNotesWhenExportSegmentChanges feeds showNotes; if it is missing, the
      // warning names the old key.
      if (StringUtils.isNotEmpty(property)) {
        targetItem.getSegmentChangesDescriptor().setShowNotes(Boolean.parseBoolean(property));
      } else {
        prepareUsingDefaultValue(targetItem, EXPORT_NOTES_WHEN_EXPORT_SEGMENT_CHANGES);
      }

      // Deprecated exportGradesWhenExportSegmentChanges feeds showRatings.
      property = store.getProperty(element, EXPORT_GRADES_WHEN_EXPORT_SEGMENT_CHANGES);
      if (StringUtils.isNotEmpty(property)) {
        targetItem.getSegmentChangesDescriptor().setShowRatings(Boolean.parseBoolean(property));
      } else {
        prepareUsingDefaultValue(targetItem, EXPORT_GRADES_WHEN_EXPORT_SEGMENT_CHANGES);
      }
    }
  }

  /**
   * Reads the source locale and target locales from the projectCreation child. If that child is
   * missing, a single warning names projectCreation and both locale fields keep their current
   * values.
   */
  private void loadUserSelectionsPcData(ConfigurationStoreService store,
      ElementReference element, UserSelectionsConfigurationItem targetItem) {
    ElementReference projectCreationElement = store.getElement(element, PROJECT_CREATION);
    String property;
    if (projectCreationElement != null) {
      property = store.getProperty(projectCreationElement, SOURCE_LOCALE);
      if (StringUtils.isNotEmpty(property)) {
        // A code that Locale.makeLocale rejects is logged as an error and the source locale is
        // kept. Neither a warning nor the modified flag follows on this path.
        try {
          targetItem.getUserSelectionsPcData().setSourceLocale(Locale.makeLocale(property));
        } catch (LocaleException e) {
          LOG.error(e.getMessage(), e);
        }
      } else {
        prepareUsingDefaultValue(targetItem, SOURCE_LOCALE);
      }

      property = store.getProperty(projectCreationElement, TARGET_LOCALES);
      if (StringUtils.isNotEmpty(property)) {
        // For example, de,,fr splits into de, an empty entry and fr; prepareLocales drops the
        // empty entry, leaving two locales. String.split also discards trailing empty entries, so
        // de,fr, yields just two codes.
        String[] targetLocaleCodes = property.split(PC_TARGET_LOCALES_SEPARATOR);
        List<Locale> targetLocales = prepareLocales(targetLocaleCodes);
        targetItem.getUserSelectionsPcData().setTargetLocales(targetLocales);
      } else {
        prepareUsingDefaultValue(targetItem, TARGET_LOCALES);
      }
    } else {
      prepareUsingDefaultValue(targetItem, PROJECT_CREATION);
    }
  }

  /**
   * Converts the descriptor's option to its token for storing. A null or unmapped option logs an
   * error and yields null, which the caller passes to addProperty as the value.
   */
  private String parseDiffOptionToString(SegmentChangesDescriptorDifferenceHighlightOption value) {
    String diffOption = null;
    try {
      diffOption = new DifferenceHighlightEnumParser().parse(value);
    } catch (EnumParserException e) {
      LOG.error(e.getMessage(), e);
    }
    return diffOption;
  }

  /**
   * Inverse of parseDiffOptionToString. A bad token logs an error and returns null instead of
   * throwing, so the rest of the load carries on.
   */
  private SegmentChangesDescriptorDifferenceHighlightOption parseStringtoDiffHighlightOption(String option) {
    SegmentChangesDescriptorDifferenceHighlightOption diffOption = null;
    try {
      diffOption = new DifferenceHighlightEnumParser().parse(option);
    } catch (EnumParserException e) {
      LOG.error(e.getMessage(), e);
    }
    return diffOption;
  }

  /**
   * Keeps only non-empty codes that Locale.checkLocale accepts, so makeLocale runs only on checked
   * codes and an invalid code is dropped without failing the load. Stream.toList returns an
   * unmodifiable list, and that list is what the item receives.
   */
  private List<Locale> prepareLocales(String[] localeCodes) {
    return Arrays.stream(localeCodes)
        .filter(StringUtils::isNotEmpty)
        .filter(Locale::checkLocale)
        .map(Locale::makeLocale)
        .toList();
  }

  /**
   * Shared fallback for a missing or empty value: it logs which key was absent and marks the item
   * modified. It assigns nothing, so the field keeps whatever value it already had.
   */
  private void prepareUsingDefaultValue(UserSelectionsConfigurationItem item,
      String property) {
    // The guard avoids building the formatted message when warn logging is off.
    if (LOG.isWarnEnabled()) {
      LOG.warn(
          String.format("Problem during reading %s from store. Using default value for this property. ",
              property));
    }
    item.setModified(true);
  }

  /**
   * Writes every segment-changes flag as true or false under an exportSegmentChanges child.
   * Calling addProperty with a null value returns the reference that then parents each flag. The
   * deprecated flat keys are never written, so only the nested layout is produced.
   */
  private void storeUserSelectionsExportSegmentChanges(ConfigurationStoreService store,
      ElementReference element, SegmentChangesDescriptor segmentChangesDescriptor) {
    ElementReference projectCreationElement = store.addProperty(element, EXPORT_SEGMENT_CHANGES, null);
    boolean value = segmentChangesDescriptor.isIncludeAllPhasesBefore();
    store.addProperty(projectCreationElement, INCLUDE_ALL_PHASES_BEFORE_WHEN_EXPORT_SEGMENT_CHANGES,
        Boolean.toString(value));
    value = segmentChangesDescriptor.isShowComments();
    store.addProperty(projectCreationElement, SHOW_COMMENTS_EXPORT_WHEN_SEGMENT_CHANGES, Boolean.toString(value));
    value = segmentChangesDescriptor.isEnableDiffHighlight();
    store.addProperty(projectCreationElement, ENABLE_DIFF_HIGHLIGHT_WHEN_EXPORT_SEGMENT_CHANGES,
        Boolean.toString(value));
    // Kept in step with the load and copy paths, which test the same switch; with the switch off,
    // no diffHighlightOption key is written at all.
    if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
      store.addProperty(projectCreationElement, DIFF_HIGLIGHT_OPTION_WHEN_EXPORT_SEGMENT_CHANGES,
          parseDiffOptionToString(segmentChangesDescriptor.getDiffHighlightOpiton()));
    }
    value = segmentChangesDescriptor.isShowEditDistance();
    store.addProperty(projectCreationElement, SHOW_EDIT_DISTANCE_WHEN_EXPORT_SEGMENT_CHANGES, Boolean.toString(value));
    value = segmentChangesDescriptor.isShowLatestRevision();
    store.addProperty(projectCreationElement, SHOW_LATEST_REVISION_WHEN_EXPORT_SEGMENT_CHANGES,
        Boolean.toString(value));
    value = segmentChangesDescriptor.isShowAllSegments();
    store.addProperty(projectCreationElement, SHOW_ALL_SEGMENTS_WHEN_EXPORT_SEGMENT_CHANGES, Boolean.toString(value));
    value = segmentChangesDescriptor.isIncludeStateOnlyChanges();
    store.addProperty(projectCreationElement, INCLUDE_STATE_CHANGES_WHEN_EXPORT_SEGMENT_CHANGES,
        Boolean.toString(value));
    value = segmentChangesDescriptor.isShowNotes();
    store.addProperty(projectCreationElement, SHOW_NOTES_EXPORT_WHEN_SEGMENT_CHANGES, Boolean.toString(value));
    value = segmentChangesDescriptor.isShowRatings();
    store.addProperty(projectCreationElement, SHOW_RATINGS_EXPORT_WHEN_SEGMENT_CHANGES, Boolean.toString(value));
    value = segmentChangesDescriptor.isShowSegmentState();
    store.addProperty(projectCreationElement, SHOW_SEGMENT_STATE_WHEN_EXPORT_SEGMENT_CHANGES, Boolean.toString(value));
    value = segmentChangesDescriptor.isOpenReport();
    store.addProperty(projectCreationElement, OPEN_REPORT_WHEN_EXPORT_SEGMENT_CHANGES, Boolean.toString(value));
  }

  /**
   * Writes the source locale code and the target codes joined by commas. An empty target list
   * joins to the empty string, which the load path then treats as missing, logging a warning and
   * keeping the default.
   */
  private void storeUserSelectionsPcData(ConfigurationStoreService store,
      ElementReference element,
      UserSelectionsPcData userSelectionsPcData) {
    ElementReference projectCreationElement = store.addProperty(element, PROJECT_CREATION, null);

    Locale sourceLocale = userSelectionsPcData.getSourceLocale();
    // Requires a source locale, since getCode is called on it directly.
    store.addProperty(projectCreationElement, SOURCE_LOCALE, sourceLocale.getCode());

    List<Locale> targetLocales = userSelectionsPcData.getTargetLocales();
    String targetLocaleCodes = targetLocales.stream()
        .map(Locale::getCode)
        .collect(Collectors.joining(
            PC_TARGET_LOCALES_SEPARATOR));
    store.addProperty(projectCreationElement, TARGET_LOCALES, targetLocaleCodes);
  }

  /**
   * Copies every persisted field from source to target one by one, including each segment-changes
   * flag and both locale selections. The diff highlight option is copied only while
   * DIFF_HIGHLIGHT2 is true, matching load and store.
   */
  @Override
  protected void copyItemData(UserSelectionsConfigurationItem sourceItem,
      UserSelectionsConfigurationItem targetItem) {
    targetItem.setOpenProjectAfterCreation(sourceItem.isOpenProjectAfterCreation());
    targetItem.setOpenProjectAfterImport(sourceItem.isOpenProjectAfterImport());
    targetItem.setCreateBlacklistFromGlossaryDialog(sourceItem.isCreateBlacklistFromGlossaryDialog());
    targetItem.setPreferredNoteType(sourceItem.getPreferredNoteType());
    targetItem.setPreferredExportType(sourceItem.getPreferredExportType());
    targetItem.setNewProjectLocationAfterImport(sourceItem.getNewProjectLocationAfterImport());
    targetItem.setImportProjectLocationOption(sourceItem.getImportProjectLocationOption());
    targetItem.getUserSelectionsPcData()
              .setSourceLocale(sourceItem.getUserSelectionsPcData()
                                         .getSourceLocale());
    targetItem.getUserSelectionsPcData()
              .setTargetLocales(sourceItem.getUserSelectionsPcData()
                                          .getTargetLocales());
    targetItem.getSegmentChangesDescriptor()
              .setIncludeAllPhasesBefore(sourceItem.getSegmentChangesDescriptor()
                                                   .isIncludeAllPhasesBefore());
    targetItem.getSegmentChangesDescriptor()
              .setOpenReport(sourceItem.getSegmentChangesDescriptor()
                                       .isOpenReport());
    targetItem.getSegmentChangesDescriptor()
              .setShowComments(sourceItem.getSegmentChangesDescriptor()
                                         .isShowComments());
    targetItem.getSegmentChangesDescriptor()
              .setEnableDiffHighlight(sourceItem.getSegmentChangesDescriptor()
                                                .isEnableDiffHighlight());

    if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
      targetItem.getSegmentChangesDescriptor()
                .setDiffHighlightOpiton(sourceItem.getSegmentChangesDescriptor()
                                                  .getDiffHighlightOpiton());
    }

    targetItem.getSegmentChangesDescriptor()
              .setShowEditDistance(sourceItem.getSegmentChangesDescriptor()
                                             .isShowEditDistance());
    targetItem.getSegmentChangesDescriptor()
              .setShowLatestRevision(sourceItem.getSegmentChangesDescriptor()
                                               .isShowLatestRevision());
    targetItem.getSegmentChangesDescriptor()
              .setShowNotes(sourceItem.getSegmentChangesDescriptor()
                                          .isShowNotes());
    targetItem.getSegmentChangesDescriptor()
              .setShowRatings(sourceItem.getSegmentChangesDescriptor()
                                        .isShowRatings());
    targetItem.getSegmentChangesDescriptor()
              .setShowAllSegments(sourceItem.getSegmentChangesDescriptor()
                                            .isShowAllSegments());
    targetItem.getSegmentChangesDescriptor()
              .setIncludeStateOnlyChanges(sourceItem.getSegmentChangesDescriptor()
                                                    .isIncludeStateOnlyChanges());
    targetItem.getSegmentChangesDescriptor()
              .setShowSegmentState(sourceItem.getSegmentChangesDescriptor()
                                             .isShowSegmentState());
  }

  /**
   * Returns a new item with its own defaults, whatever the options type is.
   */
  @Override
  protected UserSelectionsConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
    return new UserSelectionsConfigurationItem();
  }

  protected Logger getLog() {
    return LOG;
  }

  /**
   * Load looks this element up under the root, and the same name is returned to the base class.
   */
  protected String getStoragerRootElementName() {
    return USER_SELECTIONS;
  }

  /**
   * Resolves userSelections under the store root, reads the four top-level scalar keys, then hands
   * off to the enum helpers and the two child groups. A ConfigurationStoreException from any step
   * stops the rest of the load and is rethrown wrapped in
   * ProjectConfigurationItemStoragerException; enum and locale problems are logged inside the
   * helpers and do not stop it.
   */
  @Override
  protected void loadProjectConfigurationItem(ConfigurationStoreService store,
      String rootPathInStore, UserSelectionsConfigurationItem targetItem) {
    ElementReference rootElement = getRootElement(store, rootPathInStore);
    ElementReference element = store.getElement(rootElement, getStoragerRootElementName());
    String property;

    try {
      property = store.getProperty(element, OPEN_PROJECT_AFTER_IMPORT);
      if (StringUtils.isNotEmpty(property)) {
        targetItem.setOpenProjectAfterImport(Boolean.parseBoolean(property));
      } else {
        prepareUsingDefaultValue(targetItem, OPEN_PROJECT_AFTER_IMPORT);
      }

      property = store.getProperty(element, OPEN_PROJECT_AFTER_CREATION);
      if (StringUtils.isNotEmpty(property)) {
        targetItem.setOpenProjectAfterCreation(Boolean.parseBoolean(property));
      } else {
        prepareUsingDefaultValue(targetItem, OPEN_PROJECT_AFTER_CREATION);
      }

      property = store.getProperty(element, NEW_PROJECT_LOCATION_AFTER_IMPORT);
      if (StringUtils.isNotEmpty(property)) {
        // Unlike the other keys, this one is a plain string with no parsing or conversion.
        targetItem.setNewProjectLocationAfterImport(property);
      } else {
        prepareUsingDefaultValue(targetItem, NEW_PROJECT_LOCATION_AFTER_IMPORT);
      }

      property = store.getProperty(element, CREATE_BLACKLIST_FROM_GLOSSARY_DIALOG);

      if (StringUtils.isNotEmpty(property)) {
        targetItem.setCreateBlacklistFromGlossaryDialog(Boolean.parseBoolean(property));
      } else {
        prepareUsingDefaultValue(targetItem, CREATE_BLACKLIST_FROM_GLOSSARY_DIALOG);
      }

      // All five helpers read from the same userSelections element and set disjoint fields of the
      // item, so their relative order does not change the result.
      loadPreferredExportNotesType(store, element, targetItem);
      loadPreferredNotesType(store, element, targetItem);
      loadImportLocationOption(store,element,targetItem);
      loadUserSelectionsExportSegmentChanges(store, element, targetItem);
      loadUserSelectionsPcData(store, element, targetItem);

    } catch (ConfigurationStoreException e) {
      // Wrapped so callers only deal with the storager's own exception type.
      throw new ProjectConfigurationItemStoragerException(e);
    }
  }

  /**
   * A null or unknown token leaves the import location option unchanged, logs a warning and does
   * not set the modified flag.
   */
  private void loadImportLocationOption(ConfigurationStoreService store,
      ElementReference element, UserSelectionsConfigurationItem targetItem) {
    String storedImportLocationOption = store.getProperty(element, IMPORT_LOCATION_OPTION);
    try {
      targetItem.setImportProjectLocationOption(new ImportLocationOptionParser().parse(storedImportLocationOption));
    } catch (EnumParserException e) {
      LOG.warn("ImportProjectLocationOption option isn't available. Using default.");
    }
  }

  /**
   * Writes the item under the element returned by recreateStoragerRootElement. Booleans go through
   * String.valueOf as true or false, which is what Boolean.parseBoolean reads back. An enum that
   * cannot be converted is logged and its key is left out; a ConfigurationStoreException ends the
   * store and is wrapped together with its message.
   */
  @Override
  protected void storeProjectConfigurationItem(UserSelectionsConfigurationItem item,
      ConfigurationStoreService store, String rootPathInStore)
      throws ProjectConfigurationItemStoragerException {
    ElementReference rootElement = getRootElement(store, rootPathInStore);
    try {
      ElementReference storagerRoot = recreateStoragerRootElement(store, rootElement);
      store.addProperty(storagerRoot, OPEN_PROJECT_AFTER_IMPORT,
          String.valueOf(item.isOpenProjectAfterImport()));
      store.addProperty(storagerRoot, OPEN_PROJECT_AFTER_CREATION,
          String.valueOf(item.isOpenProjectAfterCreation()));
      store.addProperty(storagerRoot, NEW_PROJECT_LOCATION_AFTER_IMPORT,
          item.getNewProjectLocationAfterImport());
      store.addProperty(storagerRoot, CREATE_BLACKLIST_FROM_GLOSSARY_DIALOG,
          String.valueOf(item.isCreateBlacklistFromGlossaryDialog()));
      // Each enum key has its own try block, so one failed conversion skips only that key and the
      // remaining keys are still written.
      try {
        store.addProperty(storagerRoot, PREFERRED_EXPORT_NOTES_REPORT_TYPE,
            new ExportNotesTypeEnumParser().parse(item.getPreferredExportType()));
      } catch (EnumParserException e) {
        LOG.error("Can't parse ExportNotesType to String. ", e);
      }
      try {
        store.addProperty(storagerRoot, PREFERRED_NOTES_TYPE,
            new NotesTypeEnumParser().parse(item.getPreferredNoteType()));
      } catch (EnumParserException e) {
        LOG.error("Can't parse NotesType to String. ", e);
      }
      storeImportLocationOption(store,storagerRoot,item);
      // Both child groups are written after the top-level keys under the same storager root.
      storeUserSelectionsExportSegmentChanges(store, storagerRoot, item.getSegmentChangesDescriptor());
      storeUserSelectionsPcData(store, storagerRoot, item.getUserSelectionsPcData());
    } catch (ConfigurationStoreException e) {
      throw new ProjectConfigurationItemStoragerException(e.getMessage(), e);
    }
  }

  /**
   * A null or unmapped option is logged as an error and the key is omitted, so the next load logs
   * a warning and keeps the item's current option.
   */
  private void storeImportLocationOption(ConfigurationStoreService store,
      ElementReference storagerRoot, UserSelectionsConfigurationItem item) {
    try {
      store.addProperty(storagerRoot, IMPORT_LOCATION_OPTION,
          new ImportLocationOptionParser().parse(item.getImportProjectLocationOption()));
    } catch (EnumParserException e) {
      LOG.error("Can't parse ImportProjectLocationOption to String. ", e);
    }
  }
}
