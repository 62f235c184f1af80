/*
 * Converts the project's font configuration item to and from a JSON preferences form.
 * getPreferences flattens the per-language and per-table fonts into two lists. updatePreferences
 * parses the posted arrays and compares them with the stored item, which yields the table font
 * types whose font changed and the locales that were added, removed or changed; the new values are
 * written into that same item, which is then passed back to the holder. Those two results decide
 * which admin tables (by connector id) and which document-bound views (by opened document id) are
 * affected, collected in a map keyed by font type. Unless the preference type is FACTORY or DUMMY,
 * wuiProcessing then gives each affected UI element its new fonts and records its state. The four
 * registry services sit in synchronized fields set through the add and remove methods, and are
 * read whenever an update changed something, so they must be bound before such an update runs.
 */
package org.brarimex.editor.preferences.font;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.brarimex.editor.blacklistadmin.services.BlacklistConnectorRegistryService;
import org.brarimex.editor.blacklistadmin.services.BlacklistData;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.preferences.services.font.FontsPackerHelper;
import org.brarimex.editor.preferences.services.font.FontsProjectConfigurationItem;
import org.brarimex.editor.preferences.services.font.GuiFontSpecificLanguageDescriptor;
import org.brarimex.editor.preferences.services.font.GuiFontTableDescriptor;
import org.brarimex.editor.preferences.services.font.VirtualTableFontType;
import org.brarimex.editor.preferences.transformer.AbstractWuiPreferenceTransformer;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.terminologyadmin.services.TerminologyConnectorRegistryService;
import org.brarimex.editor.terminologyadmin.services.TerminologyData;
import org.brarimex.editor.tmadmin.services.TmConnectorRegistryService;
import org.brarimex.editor.tmadmin.services.TmRegistryData;
import org.brarimex.editor.wui.elements.BlacklistAdminTable;
import org.brarimex.editor.wui.elements.NotesTable;
import org.brarimex.editor.wui.elements.SegmentTranslationHistoryTable;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.wui.elements.SingleSegmentTranslationHistory;
import org.brarimex.editor.wui.elements.SingleTermLookup;
import org.brarimex.editor.wui.elements.SingleTmLookup;
import org.brarimex.editor.wui.elements.SingleTranscheck;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.TermAdminTable;
import org.brarimex.editor.wui.elements.TermLookupPane;
import org.brarimex.editor.wui.elements.TmAdminTable;
import org.brarimex.editor.wui.elements.TmLookupTable;
import org.brarimex.editor.wui.elements.TranscheckTable;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Inherits getWuiElementHolder and createState, which the process methods use to reach each UI
 * element and to record its state after its fonts were replaced.
 */
public class FontsPreferenceTransformer extends AbstractWuiPreferenceTransformer {
    /**
     * JSON key of the font name in both table entries and specific-language entries;
     * provideFontDescriptor reads it together with SIZE.
     */
    private static final String FONT = "font";

    /**
     * JSON key of a table entry's system value, which provideTablesFontsDescriptors maps back to a
     * VirtualTableFontType; getPreferences passes the same system value to GuiFontTableDescriptor
     * as its item name.
     */
    private static final String ITEM_NAME = "itemName";

    /**
     * JSON key of a specific-language entry's locale string, which extractLocale parses through
     * Locale.makeLocale.
     */
    private static final String LOCALE = "locale";

    private static final Logger LOG = LoggerFactory.getLogger(FontsPreferenceTransformer.class);

    /**
     * JSON key of the font size, read as an int by provideFontDescriptor.
     */
    private static final String SIZE = "size";

    /**
     * Key of the specific-language list in the map that getPreferences returns, and of the array
     * that updatePreferences reads back, so both directions depend on this value.
     */
    protected static final String SPECIFIC_LANGUAGES = "specificLanguages";

    /**
     * Key of the per-table font list; its string value differs from the constant's name, and both
     * getPreferences and updatePreferences rely on this exact value.
     */
    protected static final String TABLE_FONTS = "perspectiveFonts";

    /**
     * The four registry fields below are read and written only through synchronized getters and
     * setters, and stay null until the matching add method is called.
     */
    private BlacklistConnectorRegistryService _blacklistConnectorRegistryService;

    /**
     * During one update it lists the opened documents twice: once to find documents whose
     * languages are affected, and once to give the lookup views every opened document.
     */
    private OpenedXliffRegistryService _openedXliffRegistryService;

    private TerminologyConnectorRegistryService _terminologyConnectorRegistryService;

    private TmConnectorRegistryService _tmConnectorRegistryService;

    /**
     * Builds a two-entry map. Under SPECIFIC_LANGUAGES it holds one
     * GuiFontSpecificLanguageDescriptor per stored locale, and under TABLE_FONTS one
     * GuiFontTableDescriptor per stored table type. The item is only read here and never modified.
     */
    public Map<String, Object> getPreferences(final TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        Map<String, Object> fontsMap = new HashMap<String, Object>();

        @SuppressWarnings("unchecked")
        ConfigurationItemHolder itemHolder = config.getItemHolder();
        // Both directions work on the FontsProjectConfigurationItem taken from the holder; when
        // the holder has none, the call throws instead of returning empty lists.
        FontsProjectConfigurationItem item = itemHolder
                .getProjectConfigurationItem(FontsProjectConfigurationItem.class);

        if (item == null) {
            throw new PreferencesTransformerException("Null FontsProjectConfigurationItem.");
        }

        List<Object> specificLanguagesList = new ArrayList<Object>();
        List<Object> virtualTableList = new ArrayList<Object>();
        // Each locale-to-font entry becomes one GUI descriptor that carries the font name, the
        // size, and the locale's display name and code.
        for (Entry<Locale, FontDescriptor> specificLanguageEntry : item.getSpecificLanguageMap().entrySet()) {
            Locale locale = specificLanguageEntry.getKey();
            FontDescriptor fontDescriptor = specificLanguageEntry.getValue();
            String font = fontDescriptor.getFont();
            int size = fontDescriptor.getSize();
            GuiFontSpecificLanguageDescriptor guiFontDescriptor = new GuiFontSpecificLanguageDescriptor(font, size,
                    locale.getDisplayName(), locale.getCode());

            specificLanguagesList.add(guiFontDescriptor);
        }

        // The virtual table map is a LinkedHashMap, so the table list keeps the map's insertion
        // order; each entry pairs the table's system value with its display value.
        LinkedHashMap<VirtualTableFontType, FontDescriptor> virtualTableMap = item.getVirtualTableMap();
        for (VirtualTableFontType tableType : virtualTableMap.keySet()) {
            FontDescriptor fontDescriptor = virtualTableMap.get(tableType);
            String itemName = tableType.getSystemValue();
            String displayName = tableType.getDisplayValue();
            GuiFontTableDescriptor tableDescriptor = new GuiFontTableDescriptor(fontDescriptor.getFont(),
                    fontDescriptor.getSize(), itemName, displayName);

            virtualTableList.add(tableDescriptor);
        }

        fontsMap.put(SPECIFIC_LANGUAGES, specificLanguagesList);
        fontsMap.put(TABLE_FONTS, virtualTableList);

        return fontsMap;
    }

    /**
     * Parses the posted JSON into table fonts and specific-language fonts and compares both with
     * the stored item, writing the new values into it. It passes the item back only when something
     * differed, then refreshes the affected UI elements. It returns an empty list whenever it
     * completes.
     */
    public List<TransformerErrorMessageHolder> updatePreferences(final TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        @SuppressWarnings("unchecked")
        UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();

        Object obj = config.getJsonPreferences();
        PreferencesType type = config.getType();
        // The preferences object must be a JsonObject that holds both arrays; any other type fails
        // this cast with a ClassCastException.
        JsonObject jsonPreferences = (JsonObject) obj;

        JsonArray tablesFonts = jsonPreferences.getAsJsonArray(TABLE_FONTS);
        // Entries whose itemName matches no VirtualTableFontType are dropped here with a warning,
        // so an unknown table never reaches the comparison.
        Map<VirtualTableFontType, FontDescriptor> tablesFontsDescriptors = provideTablesFontsDescriptors(tablesFonts);

        JsonArray specificLanguages = jsonPreferences.getAsJsonArray(SPECIFIC_LANGUAGES);
        Map<Locale, FontDescriptor> specificLangugeFontDescriptors = provideSpecificLangugeFontDescriptors(
                specificLanguages);

        // The item is fetched only after both arrays are parsed, so malformed entries fail before
        // this point; a missing item raises the exception built with false as its second argument.
        FontsProjectConfigurationItem item = itemHolder
                .getProjectConfigurationItem(FontsProjectConfigurationItem.class);

        if (item == null) {
            throw new PreferencesTransformerException("Null item.", false);
        }

        // Both calls write into the item itself. The first overwrites changed fonts of stored
        // table descriptors in place, and the second replaces the specific-language map when
        // anything differs. They must therefore run before the item is handed back to the holder
        // below.
        List<VirtualTableFontType> possibleTablesForUpdate = provideAffectedTables(item, tablesFontsDescriptors);
        List<Locale> impactingSpecificLanguages = provideImpactingSpecificLanguges(item, specificLangugeFontDescriptors);

        // When no table font and no specific language changed, nothing is passed to the holder and
        // no UI element is touched.
        if (!impactingSpecificLanguages.isEmpty() || !possibleTablesForUpdate.isEmpty()) {
            itemHolder.updateProjectConfigurationItem(item);
            // Maps each font type to the ids (connector ids or document ids) whose UI elements
            // need new fonts; admin types with no affected connector are left out.
            Map<VirtualTableFontType, Set<String>> tablesForUpdate = provideTablesForUpdate(impactingSpecificLanguages,
                    possibleTablesForUpdate);

            // FACTORY and DUMMY updates still hand the changed item to the holder above, but they
            // skip every UI refresh.
            if (!tablesForUpdate.isEmpty() && demandWuiProcessing(type)) {
                wuiProcessing(item, tablesForUpdate);
            }
        }

        // This method produces no error messages; problems surface only as exceptions.
        return Collections.emptyList();
    }

    /**
     * Checks each blacklist connector's target language against the impacting locales, and only
     * that language; a change in the font of its source language alone does not select it. The
     * data of each connector is fetched from the registry one id at a time.
     */
    private Set<String> blacklistAdminsAffectedBySpecificLanguageChange(final List<Locale> impactingSpecificLanguages,
            final Set<String> blacklistConnectorIds) {
        Set<String> affectedblacklistConnectorIds = new HashSet<String>();
        for (String blacklistConnectorId : blacklistConnectorIds) {
            BlacklistData blacklistData = getBlacklistConnectorRegistryService()
                    .getBlacklistData(blacklistConnectorId);
            Locale targetLocale = blacklistData.getTargetLanguage();
            populateAffectedTableIds(affectedblacklistConnectorIds, blacklistConnectorId, impactingSpecificLanguages,
                    targetLocale);
        }

        return affectedblacklistConnectorIds;
    }

    /**
     * Returns false only for FACTORY and DUMMY; every other type, including null, leads to UI
     * processing.
     */
    private boolean demandWuiProcessing(final PreferencesType type) {
        return !(PreferencesType.FACTORY == type || PreferencesType.DUMMY == type);
    }

    /**
     * Expects a LOCALE member, and turns its string into the project's own Locale type rather than
     * java.util.Locale.
     */
    private Locale extractLocale(final JsonObject specificLanguageObject) {
        String localeString = specificLanguageObject.get(LOCALE).getAsString();

        return Locale.makeLocale(localeString);
    }

    /**
     * Returns the locales that are in the old set but missing from the new one, in the old set's
     * iteration order; for old {de, fr} and new {fr, ja} it returns [de].
     */
    private List<Locale> findRemovedSpecLanguages(final Set<Locale> specificLangugesSet,
            final Set<Locale> oldLangugesSet) {
        List<Locale> removedSpecialLanguges = new ArrayList<Locale>();
        for (Locale locale : oldLangugesSet) {
            if (!specificLangugesSet.contains(locale)) {
                removedSpecialLanguges.add(locale);
            }
        }

        return removedSpecialLanguges;
    }

    /**
     * The synchronized accessors make a service that was set on one thread visible to an update
     * running on another.
     */
    private synchronized BlacklistConnectorRegistryService getBlacklistConnectorRegistryService() {
        return _blacklistConnectorRegistryService;
    }

    private synchronized OpenedXliffRegistryService getOpenedXliffRegistryService() {
        return _openedXliffRegistryService;
    }

    private synchronized TerminologyConnectorRegistryService getTerminologyConnectorRegistryService() {
        return _terminologyConnectorRegistryService;
    }

    private synchronized TmConnectorRegistryService getTmConnectorRegistryService() {
        return _tmConnectorRegistryService;
    }

    /**
     * Font names are compared ignoring letter case, and sizes are compared exactly.
     */
    private boolean isFontChanged(final FontDescriptor previousfontDescriptor,
            final FontDescriptor upcomingFontDescriptor) {

        String upcomingFont = upcomingFontDescriptor.getFont();
        int upcomingSize = upcomingFontDescriptor.getSize();
        String previousFont = previousfontDescriptor.getFont();
        int previousSize = previousfontDescriptor.getSize();

        // Example: Arial 12 against arial 12 counts as unchanged, while Arial 12 against Arial 14
        // counts as changed. So a rename that only changes letter case does not count as a change
        // on its own.
        return !previousFont.equalsIgnoreCase(upcomingFont) || (previousSize != upcomingSize);
    }

    private boolean isFontTypeInTablesForUpdate(final List<VirtualTableFontType> possibleTablesForUpdate,
            final VirtualTableFontType fontType) {
        return possibleTablesForUpdate.contains(fontType);
    }

    /**
     * Adds editorId to affectedTableIds when FontsPackerHelper matches any of the given locales
     * against the impacting languages; because the target is a set, an editor that matches on both
     * source and target is listed once.
     */
    private void populateAffectedTableIds(final Set<String> affectedTableIds, final String editorId,
            final List<Locale> impactingSpecificLanguages, final Locale... locales) {

        for (Locale locale : locales) {
            if (FontsPackerHelper.isFontMatchingAnySupportedFont(impactingSpecificLanguages, locale)) {
                affectedTableIds.add(editorId);
            }
        }
    }

    /**
     * The blacklist admin table is a single element, so the connector ids that selected this type
     * go unused. It gets fonts for its source locale, its target locale and a null locale, all
     * under BLACKLIST_EDITOR_FONT.
     */
    private void processBlacklistAdmin(final FontsProjectConfigurationItem item) {

        BlacklistAdminTable blacklistAdminTable = getWuiElementHolder().getElement(BlacklistAdminTable.class);

        blacklistAdminTable.setFonts(
                FontsPackerHelper.getFonts(item, blacklistAdminTable.getSourceLocale(),
                        VirtualTableFontType.BLACKLIST_EDITOR_FONT),
                FontsPackerHelper.getFonts(item, blacklistAdminTable.getTargetLocale(),
                        VirtualTableFontType.BLACKLIST_EDITOR_FONT),
                FontsPackerHelper.getFonts(item, null, VirtualTableFontType.BLACKLIST_EDITOR_FONT));

        blacklistAdminTable.setRefreshNeeded(true);
        createState(blacklistAdminTable);
    }

    /**
     * Every notes sub-element gets the same NOTES_VIEW_FONT fonts, all three built with a null
     * locale. The document ids selected for this type are ignored, and the sub-elements of all
     * documents are refreshed.
     */
    private void processNotesTable(final FontsProjectConfigurationItem item) {
        NotesTable notesTable = getWuiElementHolder().getElement(NotesTable.class);

        for (SingleNotesTable singleNotes : notesTable.getSubElements()) {
            singleNotes.setFonts(FontsPackerHelper.getFonts(item, null, VirtualTableFontType.NOTES_VIEW_FONT),
                    FontsPackerHelper.getFonts(item, null, VirtualTableFontType.NOTES_VIEW_FONT),
                    FontsPackerHelper.getFonts(item, null, VirtualTableFontType.NOTES_VIEW_FONT));

            singleNotes.setRefreshNeeded();
        }

        createState(notesTable);
    }

    /**
     * Updates only the segment-history sub-elements of the given document ids. Each gets fonts for
     * its own source and target locale plus a null-locale set, and is then flagged for refresh.
     */
    private void processSegmentHistoryTable(final FontsProjectConfigurationItem item, final Set<String> openedDocIds) {

        SegmentTranslationHistoryTable segmentHistoryTable = getWuiElementHolder()
                .getElement(SegmentTranslationHistoryTable.class);
        for (String docId : openedDocIds) {
            SingleSegmentTranslationHistory singleSegmentHistory = segmentHistoryTable.getSubElement(docId);

            singleSegmentHistory.setFonts(
                    FontsPackerHelper.getFonts(item, singleSegmentHistory.getSourceLocale(),
                            VirtualTableFontType.SEGMENT_HISTORY_FONT),
                    FontsPackerHelper.getFonts(item, singleSegmentHistory.getTargetLocale(),
                            VirtualTableFontType.SEGMENT_HISTORY_FONT),
                    FontsPackerHelper.getFonts(item, null, VirtualTableFontType.SEGMENT_HISTORY_FONT));

            singleSegmentHistory.setRefreshNeeded();

        }

        createState(segmentHistoryTable);

    }

    /**
     * Follows the blacklist admin pattern: a single table gets TERMINOLOGY_EDITOR_FONT fonts for
     * its source locale, its target locale and a null locale, is flagged for refresh, and has its
     * state recorded.
     */
    private void processTerminologyAdmin(final FontsProjectConfigurationItem item) {
        TermAdminTable termAdminTable = getWuiElementHolder().getElement(TermAdminTable.class);
        termAdminTable.setFonts(FontsPackerHelper.getFonts(item, termAdminTable.getSourceLocale(),
                VirtualTableFontType.TERMINOLOGY_EDITOR_FONT), FontsPackerHelper.getFonts(item,
                termAdminTable.getTargetLocale(), VirtualTableFontType.TERMINOLOGY_EDITOR_FONT),
                FontsPackerHelper.getFonts(item, null, VirtualTableFontType.TERMINOLOGY_EDITOR_FONT));

        termAdminTable.setRefreshNeeded(true);
        createState(termAdminTable);
    }

    /**
     * For each given document, rebuilds the fonts of the term lookup sub-element from its source
     * and target locales plus a null locale under TERMINOLOGY_LOOKUP_FONT, then records the pane's
     * state once.
     */
    private void processTermLookupPane(final FontsProjectConfigurationItem item, final Set<String> openedDocIds) {

        TermLookupPane termLookupPane = getWuiElementHolder().getElement(TermLookupPane.class);

        for (String docId : openedDocIds) {
            SingleTermLookup singleTermLookup = termLookupPane.getSubElement(docId);

            singleTermLookup.setFonts(
                    FontsPackerHelper.getFonts(item, singleTermLookup.getSourceLocale(),
                            VirtualTableFontType.TERMINOLOGY_LOOKUP_FONT),
                    FontsPackerHelper.getFonts(item, singleTermLookup.getTargetLocale(),
                            VirtualTableFontType.TERMINOLOGY_LOOKUP_FONT),
                    FontsPackerHelper.getFonts(item, null, VirtualTableFontType.TERMINOLOGY_LOOKUP_FONT));

        }

        createState(termLookupPane);
    }

    /**
     * A single TM admin table gets TRANSLATION_MEMORY_EDITOR_FONT fonts for its source locale, its
     * target locale and a null locale; the connector ids are not consulted.
     */
    private void processTMAdmin(final FontsProjectConfigurationItem item) {
        TmAdminTable tmAdminTable = getWuiElementHolder().getElement(TmAdminTable.class);
        tmAdminTable.setFonts(FontsPackerHelper.getFonts(item, tmAdminTable.getSourceLocale(),
                VirtualTableFontType.TRANSLATION_MEMORY_EDITOR_FONT), FontsPackerHelper.getFonts(item,
                tmAdminTable.getTargetLocale(), VirtualTableFontType.TRANSLATION_MEMORY_EDITOR_FONT),
                FontsPackerHelper.getFonts(item, null, VirtualTableFontType.TRANSLATION_MEMORY_EDITOR_FONT));

        tmAdminTable.setRefreshNeeded(true);
        createState(tmAdminTable);
    }

    /**
     * For each given document, gives the TM lookup sub-element its three TM_LOOKUP_FONT font sets
     * through setStoredFonts rather than setFonts, then records the table's state once.
     */
    private void processTmLookupTable(final FontsProjectConfigurationItem item, final Set<String> openedDocIds) {
        TmLookupTable tmLookupTable = getWuiElementHolder().getElement(TmLookupTable.class);
        for (String docId : openedDocIds) {
            SingleTmLookup singleTmLookup = tmLookupTable.getSubElement(docId);

            singleTmLookup.setStoredFonts(
                    FontsPackerHelper.getFonts(item, singleTmLookup.getSourceLocale(),
                            VirtualTableFontType.TM_LOOKUP_FONT),
                    FontsPackerHelper.getFonts(item, singleTmLookup.getTargetLocale(),
                            VirtualTableFontType.TM_LOOKUP_FONT),
                    FontsPackerHelper.getFonts(item, null, VirtualTableFontType.TM_LOOKUP_FONT));
        }

        createState(tmLookupTable);
    }

    /**
     * For each given document, the transcheck sub-element gets TRANSCHECK_FONT fonts for its
     * source locale, its target locale and a null locale; the table's state is recorded once after
     * the loop.
     */
    private void processTranschecheckTable(final FontsProjectConfigurationItem item, final Set<String> openedDocIds) {

        TranscheckTable transcheckTable = getWuiElementHolder().getElement(TranscheckTable.class);
        for (String docId : openedDocIds) {
            SingleTranscheck singleTranscheck = transcheckTable.getSubElement(docId);

            singleTranscheck.setFonts(
                    FontsPackerHelper.getFonts(item, singleTranscheck.getSourceLocale(),
                            VirtualTableFontType.TRANSCHECK_FONT),
                    FontsPackerHelper.getFonts(item, singleTranscheck.getTargetLocale(),
                            VirtualTableFontType.TRANSCHECK_FONT),
                    FontsPackerHelper.getFonts(item, null, VirtualTableFontType.TRANSCHECK_FONT));
        }

        createState(transcheckTable);
    }

    /**
     * For each given document, gives the editor sub-element TXLF_EDITOR_FONT fonts for its source
     * locale, its target locale and a null locale, and flags it for refresh; it then records the
     * editor's state once.
     */
    private void processXliffEditor(final FontsProjectConfigurationItem item, final Set<String> openedXliffDocIds)
            throws WuiException {
        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);

        // result unused; called only for its side effects on the editor
        xliffEditor.getActiveSubElement();
        for (String docId : openedXliffDocIds) {
            SingleXliffEditor singleXliffEditor = xliffEditor.getSubElement(docId);
            singleXliffEditor.setFonts(
                    FontsPackerHelper.getFonts(item, singleXliffEditor.getSourceLocale(),
                            VirtualTableFontType.TXLF_EDITOR_FONT),
                    FontsPackerHelper.getFonts(item, singleXliffEditor.getTargetLocale(),
                            VirtualTableFontType.TXLF_EDITOR_FONT),
                    FontsPackerHelper.getFonts(item, null, VirtualTableFontType.TXLF_EDITOR_FONT));

            singleXliffEditor.setRefreshNeeded();
        }

        createState(xliffEditor);
    }

    /**
     * Adds an entry for each of the three admin table types whose connector set is non-empty.
     * Leaving a type out when its set is empty keeps wuiProcessing from refreshing that table.
     */
    private void provideAdminTablesForUpdate(final Map<VirtualTableFontType, Set<String>> tablesForUpdate,
            final List<Locale> impactingSpecificLanguages, final List<VirtualTableFontType> possibleTablesForUpdate) {
        Set<String> tmConnectorIdsForUpdate = provideTmConnectorIdsForUpdate(impactingSpecificLanguages,
                possibleTablesForUpdate);

        if (!tmConnectorIdsForUpdate.isEmpty()) {
            tablesForUpdate.put(VirtualTableFontType.TRANSLATION_MEMORY_EDITOR_FONT, tmConnectorIdsForUpdate);
        }

        Set<String> terminologyConnectorIdsForUpdate = provideTerminologyConnectorIdsForUpdate(
                impactingSpecificLanguages, possibleTablesForUpdate);

        if (!terminologyConnectorIdsForUpdate.isEmpty()) {
            tablesForUpdate.put(VirtualTableFontType.TERMINOLOGY_EDITOR_FONT, terminologyConnectorIdsForUpdate);
        }

        Set<String> blacklistConnectorIdsForUpdate = provideBlacklistConnectorIdsForUpdate(impactingSpecificLanguages,
                possibleTablesForUpdate);
        if (!blacklistConnectorIdsForUpdate.isEmpty()) {
            tablesForUpdate.put(VirtualTableFontType.BLACKLIST_EDITOR_FONT, blacklistConnectorIdsForUpdate);
        }

    }

    /**
     * Returns the table types whose stored font differs from the posted one, in the posted map's
     * enum order, and overwrites each such stored descriptor with the posted font and size. Posted
     * types that the stored map lacks are skipped with a warning. Stored types missing from the
     * post stay as they are.
     */
    private List<VirtualTableFontType> provideAffectedTables(final FontsProjectConfigurationItem item,
            final Map<VirtualTableFontType, FontDescriptor> tablesFontDescriptors) {
        List<VirtualTableFontType> affectedTables = new ArrayList<VirtualTableFontType>();
        LinkedHashMap<VirtualTableFontType, FontDescriptor> map = item.getVirtualTableMap();
        for (Entry<VirtualTableFontType, FontDescriptor> fontDescriptorEntry : tablesFontDescriptors.entrySet()) {
            VirtualTableFontType tableFontType = fontDescriptorEntry.getKey();
            FontDescriptor fontDescriptor = map.get(tableFontType);
            if (fontDescriptor == null) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn(String.format("Font descriptor not fount in configuration map for key: %s", tableFontType));
                }

                continue;
            }

            FontDescriptor upcomingFontDescriptor = fontDescriptorEntry.getValue();
            // Only changed descriptors are written, so an unchanged table keeps its stored
            // descriptor exactly, including the letter case of its font name.
            if (isFontChanged(fontDescriptor, upcomingFontDescriptor)) {
                affectedTables.add(tableFontType);

                // set new Descriptor
                fontDescriptor.setFont(upcomingFontDescriptor.getFont());
                fontDescriptor.setSize(upcomingFontDescriptor.getSize());
            }
        }

        return affectedTables;
    }

    /**
     * When no blacklist connectors exist, the result is empty. When the blacklist editor's own
     * table font changed, every connector is selected; otherwise only the connectors whose target
     * language matches an impacting locale are selected.
     */
    private Set<String> provideBlacklistConnectorIdsForUpdate(final List<Locale> impactingSpecificLanguages,
            final List<VirtualTableFontType> possibleTablesForUpdate) {
        Set<String> blacklistConnectorIdsForUpdate = new HashSet<String>();
        Set<String> allBlacklistConnectorIds = getBlacklistConnectorRegistryService().getBlacklistConnectorIds();
        if (!allBlacklistConnectorIds.isEmpty()) {
            if (isFontTypeInTablesForUpdate(possibleTablesForUpdate, VirtualTableFontType.BLACKLIST_EDITOR_FONT)) {
                blacklistConnectorIdsForUpdate = allBlacklistConnectorIds;
            } else {
                blacklistConnectorIdsForUpdate = blacklistAdminsAffectedBySpecificLanguageChange(
                        impactingSpecificLanguages, allBlacklistConnectorIds);
            }
        }
        return blacklistConnectorIdsForUpdate;
    }

    /**
     * Collects the lookup font types, plus TXLF_EDITOR_FONT when updateXliffEditor is true, and
     * maps them to the given document ids. With true, every collected type is put. With false,
     * only types whose own table font changed are put.
     */
    private void provideEditorPerspectiveUpdate(final boolean updateXliffEditor,
            final List<VirtualTableFontType> possibleTablesForUpdate,
            final Map<VirtualTableFontType, Set<String>> tablesForUpdate, final Set<String> openedXliffDocIdsForUpdate) {
        List<VirtualTableFontType> tableFontTypesForUpdate = new ArrayList<VirtualTableFontType>();

        if (updateXliffEditor) {
            tableFontTypesForUpdate.add(VirtualTableFontType.TXLF_EDITOR_FONT);
        }

        // Appends the five lookup view types: notes, segment history, terminology lookup,
        // transcheck and TM lookup.
        provideLookupsUpdate(tableFontTypesForUpdate);

        // HashMap.put replaces an earlier entry, so a later call for the same type overrides the
        // ids chosen by an earlier one.
        for (VirtualTableFontType virtualTableFontType : tableFontTypesForUpdate) {
            if (!updateXliffEditor) {
                if (!possibleTablesForUpdate.isEmpty()
                        && isFontTypeInTablesForUpdate(possibleTablesForUpdate, virtualTableFontType)) {
                    tablesForUpdate.put(virtualTableFontType, openedXliffDocIdsForUpdate);
                    continue;
                }
            } else {
                tablesForUpdate.put(virtualTableFontType, openedXliffDocIdsForUpdate);
            }
        }
    }

    /**
     * Builds a FontDescriptor from the FONT and SIZE members of one JSON entry. Both members must
     * be present, because Gson's get returns null for a missing member and the next call would
     * then throw.
     */
    private FontDescriptor provideFontDescriptor(final JsonObject specificLanguageObject) {
        String font = specificLanguageObject.get(FONT).getAsString();
        int size = specificLanguageObject.get(SIZE).getAsInt();

        return new FontDescriptor(font, size);

    }

    /**
     * Compares the posted locale fonts with the stored map and returns the removed, then added,
     * then changed locales. When that list is non-empty, the stored map is replaced by a new map
     * that holds exactly the posted entries. Example: stored {de: Arial 12, fr: Arial 12} and
     * posted {fr: Arial 14, ja: Arial 12} give [de, ja, fr] and a new map with fr and ja.
     */
    private List<Locale> provideImpactingSpecificLanguges(final FontsProjectConfigurationItem item,
            final Map<Locale, FontDescriptor> specificLangugeFontDescriptors) {

        LinkedHashMap<Locale, FontDescriptor> previousSpecificLanguages = item.getSpecificLanguageMap();

        List<Locale> removedSpecificLanguges = findRemovedSpecLanguages(specificLangugeFontDescriptors.keySet(),
                previousSpecificLanguages.keySet());

        // returned list will have ADDED languages
        List<Locale> addedSpecificLangugages = new ArrayList<Locale>();

        // returned list will have CHANGED languages
        List<Locale> changedSpecificLanguges = new ArrayList<Locale>();

        // new map because we will set new values
        LinkedHashMap<Locale, FontDescriptor> specificLanguagesMap = new LinkedHashMap<Locale, FontDescriptor>();

        for (Entry<Locale, FontDescriptor> specificLanguageEntry : specificLangugeFontDescriptors.entrySet()) {
            Locale upcomingLocale = specificLanguageEntry.getKey();
            FontDescriptor upcomingFontDescriptor = specificLanguageEntry.getValue();

            // A locale that is already stored counts only if its font changed; a locale that was
            // not stored always counts as added.
            if (previousSpecificLanguages.containsKey(upcomingLocale)) {
                FontDescriptor previousFontDescriptor = previousSpecificLanguages.get(upcomingLocale);
                if (isFontChanged(previousFontDescriptor, upcomingFontDescriptor)) {
                    changedSpecificLanguges.add(upcomingLocale);
                }
            } else {
                addedSpecificLangugages.add(upcomingLocale);
            }

            // Every posted entry goes into the new map, changed or not, so a replacement always
            // reflects the full posted list.
            specificLanguagesMap.put(upcomingLocale, upcomingFontDescriptor);
        }

        List<Locale> impactingSpecificLanguges = new ArrayList<Locale>();
        impactingSpecificLanguges.addAll(removedSpecificLanguges);
        impactingSpecificLanguges.addAll(addedSpecificLangugages);
        impactingSpecificLanguges.addAll(changedSpecificLanguges);
        // When nothing differs, the stored map is left untouched and the item keeps its original
        // order and descriptors.
        if (!impactingSpecificLanguges.isEmpty()) {
            item.setSpecificLanguageMap(specificLanguagesMap);
        }

        return impactingSpecificLanguges;
    }

    /**
     * Changes the given list in place; the order of addition does not set the processing order,
     * because these types end up as keys of a HashMap.
     */
    private void provideLookupsUpdate(final List<VirtualTableFontType> tableFontTypesForUpdate) {
        tableFontTypesForUpdate.add(VirtualTableFontType.NOTES_VIEW_FONT);
        tableFontTypesForUpdate.add(VirtualTableFontType.SEGMENT_HISTORY_FONT);
        tableFontTypesForUpdate.add(VirtualTableFontType.TERMINOLOGY_LOOKUP_FONT);
        tableFontTypesForUpdate.add(VirtualTableFontType.TRANSCHECK_FONT);
        tableFontTypesForUpdate.add(VirtualTableFontType.TM_LOOKUP_FONT);
    }

    /**
     * Reads each array entry as an object with LOCALE, FONT and SIZE members; an entry that
     * repeats a locale overwrites the earlier one, so the last one wins.
     */
    private Map<Locale, FontDescriptor> provideSpecificLangugeFontDescriptors(final JsonArray tablesFonts) {
        Map<Locale, FontDescriptor> specificLangugeFontDescriptors = new HashMap<Locale, FontDescriptor>();
        for (JsonElement tablesFont : tablesFonts) {
            JsonObject tablesFontsObject = tablesFont.getAsJsonObject();
            Locale locale = extractLocale(tablesFontsObject);
            specificLangugeFontDescriptors.put(locale, provideFontDescriptor(tablesFontsObject));
        }

        return specificLangugeFontDescriptors;
    }

    /**
     * An EnumMap keeps entries in VirtualTableFontType declaration order, whatever order the JSON
     * used; a repeated itemName keeps the last entry.
     */
    private Map<VirtualTableFontType, FontDescriptor> provideTablesFontsDescriptors(final JsonArray tablesFonts) {
        Map<VirtualTableFontType, FontDescriptor> tablesFontsDescriptors = new EnumMap<VirtualTableFontType, FontDescriptor>(
                VirtualTableFontType.class);

        for (JsonElement tablesFont : tablesFonts) {
            JsonObject tablesFontObject = tablesFont.getAsJsonObject();
            String itemName = tablesFontObject.get(ITEM_NAME).getAsString();
            VirtualTableFontType virtualTableFontType = VirtualTableFontType.getBySystemValue(itemName);

            // getBySystemValue gives null for an unmatched itemName; such entries are logged and
            // skipped, so they do not fail the whole update.
            if (virtualTableFontType == null) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn(String.format("No VirtualTableFontType found for itemName: %s", itemName));
                }

                continue;
            }

            tablesFontsDescriptors.put(virtualTableFontType, provideFontDescriptor(tablesFontObject));
        }

        return tablesFontsDescriptors;
    }

    /**
     * Builds the map of font types to ids in three steps. First come the admin tables by connector
     * id. Next come the xliff editor and the lookup views for documents whose languages are
     * affected. Last come the lookup views whose own table font changed, for all opened documents.
     * The last step runs after the second, so for those lookup types its entries replace the
     * second step's.
     */
    private Map<VirtualTableFontType, Set<String>> provideTablesForUpdate(final List<Locale> impactingSpecificLanguages,
            final List<VirtualTableFontType> possibleTablesForUpdate) {

        Map<VirtualTableFontType, Set<String>> tablesForUpdate = new HashMap<VirtualTableFontType, Set<String>>();
        provideAdminTablesForUpdate(tablesForUpdate, impactingSpecificLanguages, possibleTablesForUpdate);

        Set<String> openedXliffDocIdsForUpdate = provideXliffDocIdsForUpdate(impactingSpecificLanguages,
                possibleTablesForUpdate);

        // Example: documents A and B are open, the helper matches only A's languages, and no table
        // font changed. Then TXLF_EDITOR_FONT and all five lookup types map to {A}.
        if (!openedXliffDocIdsForUpdate.isEmpty()) {
            boolean updateXliffEditor = true;
            provideEditorPerspectiveUpdate(updateXliffEditor, possibleTablesForUpdate, tablesForUpdate,
                    openedXliffDocIdsForUpdate);
        }

        List<String> openedDocIds = getOpenedXliffRegistryService().getOpenedDocIds();
        // If TM_LOOKUP_FONT itself also changed in that example, this call replaces its entry with
        // every opened document, so {A} becomes {A, B} for that type while the other types keep
        // {A}.
        if (!openedDocIds.isEmpty()) {
            // all OpenedDocIds
            Set<String> allOpenedDocIds = new HashSet<String>(openedDocIds);

            boolean updateXliffEditor = false;
            provideEditorPerspectiveUpdate(updateXliffEditor, possibleTablesForUpdate, tablesForUpdate,
                    allOpenedDocIds);
        }

        return tablesForUpdate;
    }

    /**
     * Applies the blacklist rule to terminology connectors. All of them are selected when
     * TERMINOLOGY_EDITOR_FONT changed; otherwise only those whose target language matches an
     * impacting locale. The result is empty when none exist.
     */
    private Set<String> provideTerminologyConnectorIdsForUpdate(final List<Locale> impactingSpecificLanguages,
            final List<VirtualTableFontType> possibleTablesForUpdate) {
        Set<String> terminologyConnectorIdsForUpdate = new HashSet<String>();
        Set<String> allTerminologyConnectorIds = getTerminologyConnectorRegistryService().getTerminologyConnectorIds();
        if (!allTerminologyConnectorIds.isEmpty()) {
            if (isFontTypeInTablesForUpdate(possibleTablesForUpdate, VirtualTableFontType.TERMINOLOGY_EDITOR_FONT)) {
                terminologyConnectorIdsForUpdate = allTerminologyConnectorIds;
            } else {
                terminologyConnectorIdsForUpdate = terminologyAdminsAffectedBySpecificLanguageChange(
                        impactingSpecificLanguages, allTerminologyConnectorIds);
            }
        }

        return terminologyConnectorIdsForUpdate;
    }

    /**
     * Applies the blacklist rule to TM connectors, except that each connector is matched on both
     * its source and its target language.
     */
    private Set<String> provideTmConnectorIdsForUpdate(final List<Locale> impactingSpecificLanguages,
            final List<VirtualTableFontType> possibleTablesForUpdate) {
        Set<String> tmConnectorIdsForUpdate = new HashSet<String>();
        Set<String> allTmConnectorIds = getTmConnectorRegistryService().geTmConnectorIds();
        if (!allTmConnectorIds.isEmpty()) {
            if (isFontTypeInTablesForUpdate(possibleTablesForUpdate,
                    VirtualTableFontType.TRANSLATION_MEMORY_EDITOR_FONT)) {
                tmConnectorIdsForUpdate = allTmConnectorIds;
            } else {
                tmConnectorIdsForUpdate = tmAdminsAffectedBySpecificLangugesChange(impactingSpecificLanguages,
                        allTmConnectorIds);
            }
        }

        return tmConnectorIdsForUpdate;
    }

    /**
     * Returns every opened document id when TXLF_EDITOR_FONT changed; otherwise it returns the
     * documents whose project source or target language matches an impacting locale. The result is
     * empty when no document is open.
     */
    private Set<String> provideXliffDocIdsForUpdate(final List<Locale> impactingSpecificLanguages,
            final List<VirtualTableFontType> possibleTablesForUpdate) {

        Set<String> openedXliffDocIdsForUpdate = new HashSet<String>();
        List<String> allOpenedXliffDocIds = getOpenedXliffRegistryService().getOpenedDocIds();
        if (!allOpenedXliffDocIds.isEmpty()) {
            // The ids are copied into a HashSet, so duplicates in the registry's list collapse
            // into one.
            if (isFontTypeInTablesForUpdate(possibleTablesForUpdate, VirtualTableFontType.TXLF_EDITOR_FONT)) {
                openedXliffDocIdsForUpdate.addAll(allOpenedXliffDocIds);
            } else {
                openedXliffDocIdsForUpdate = txlfEditorAffectedBySpecificLangugeChange(impactingSpecificLanguages,
                        allOpenedXliffDocIds);
            }
        }

        return openedXliffDocIdsForUpdate;
    }

    // Setters

    private synchronized void setBlacklistConnectorRegistryService(
            final BlacklistConnectorRegistryService blacklistConnectorRegistryService) {
        _blacklistConnectorRegistryService = blacklistConnectorRegistryService;
    }

    private synchronized void setOpenedXliffRegistryService(final OpenedXliffRegistryService openedXliffRegistryService) {
        _openedXliffRegistryService = openedXliffRegistryService;
    }

    private synchronized void setTerminologyConnectorRegistryService(
            final TerminologyConnectorRegistryService terminologyConnectorRegistryService) {
        _terminologyConnectorRegistryService = terminologyConnectorRegistryService;
    }

    private synchronized void setTmConnectorRegistryService(final TmConnectorRegistryService tmConnectorRegistryService) {
        _tmConnectorRegistryService = tmConnectorRegistryService;
    }

    /**
     * Matches each terminology connector only by its target language, as the blacklist check does.
     */
    private Set<String> terminologyAdminsAffectedBySpecificLanguageChange(
            final List<Locale> impactingSpecificLanguages, final Set<String> terminologyConnectorIds) {
        Set<String> affectedTerminologyConnectorIds = new HashSet<String>();
        for (String terminologyConnectorId : terminologyConnectorIds) {
            TerminologyData terminologyData = getTerminologyConnectorRegistryService()
                    .getTerminologyData(terminologyConnectorId);
            Locale targetLocale = terminologyData.getTargetLanguage();
            populateAffectedTableIds(affectedTerminologyConnectorIds, terminologyConnectorId,
                    impactingSpecificLanguages, targetLocale);
        }

        return affectedTerminologyConnectorIds;
    }

    /**
     * Passes both the source and the target language, so a TM connector is selected when either
     * side matches.
     */
    private Set<String> tmAdminsAffectedBySpecificLangugesChange(final List<Locale> impactingSpecificLanguages,
            final Set<String> tmConnectorIds) {
        Set<String> affectedtmConnectorIds = new HashSet<String>();
        for (String tmConnectorId : tmConnectorIds) {
            TmRegistryData tmRegistryData = getTmConnectorRegistryService().getTmDataPerConnectorId(tmConnectorId);
            Locale sourceLocale = tmRegistryData.getSourceLanguage();
            Locale targetlocale = tmRegistryData.getTargetLanguage();

            populateAffectedTableIds(affectedtmConnectorIds, tmConnectorId, impactingSpecificLanguages, sourceLocale,
                    targetlocale);
        }

        return affectedtmConnectorIds;
    }

    /**
     * Reads each document's languages from its project rather than from the editor element, then
     * matches both the source and the target language.
     */
    private Set<String> txlfEditorAffectedBySpecificLangugeChange(final List<Locale> impactingSpecificLanguages,
            final List<String> openedXliffDocIds) {
        Set<String> affectedOpenedXliffDocIds = new HashSet<String>();
        for (String xliffDocId : openedXliffDocIds) {
            XliffDocumentHolder xliffDocumentHolder = getOpenedXliffRegistryService().getDocumentHolder(xliffDocId);
            BlProject blProject = xliffDocumentHolder.getBlProject();
            Locale sourceLocale = blProject.getSourceLanguage();
            Locale targetLocale = blProject.getTargetLanguage();

            populateAffectedTableIds(affectedOpenedXliffDocIds, xliffDocId, impactingSpecificLanguages, sourceLocale,
                    targetLocale);
        }
        return affectedOpenedXliffDocIds;
    }

    /**
     * Sends each map entry to the process method for its font type. The admin and notes types
     * ignore the id set; the others use it as the documents to refresh. Iteration follows HashMap
     * order, so elements are refreshed in no fixed order.
     */
    private void wuiProcessing(final FontsProjectConfigurationItem item,
            final Map<VirtualTableFontType, Set<String>> tablesForUpdate) throws WuiException {
        for (Entry<VirtualTableFontType, Set<String>> tableForUpdateEntry : tablesForUpdate.entrySet()) {
            switch (tableForUpdateEntry.getKey()) {
                case BLACKLIST_EDITOR_FONT:
                    processBlacklistAdmin(item);
                    break;
                case TXLF_EDITOR_FONT:
                    processXliffEditor(item, tableForUpdateEntry.getValue());
                    break;
                case SEGMENT_HISTORY_FONT:
                    processSegmentHistoryTable(item, tableForUpdateEntry.getValue());
                    break;
                case NOTES_VIEW_FONT:
                    processNotesTable(item);
                    break;
                case TERMINOLOGY_LOOKUP_FONT:
                    processTermLookupPane(item, tableForUpdateEntry.getValue());
                    break;
                case TM_LOOKUP_FONT:
                    processTmLookupTable(item, tableForUpdateEntry.getValue());
                    break;
                case TRANSCHECK_FONT:
                    processTranschecheckTable(item, tableForUpdateEntry.getValue());
                    break;
                case TRANSLATION_MEMORY_EDITOR_FONT:
                    processTMAdmin(item);
                    break;
                case TERMINOLOGY_EDITOR_FONT:
                    processTerminologyAdmin(item);
                    break;
                // The map built by provideTablesForUpdate holds only the nine types handled above,
                // so only other VirtualTableFontType constants can reach this branch.
                default:
                    throw new IllegalArgumentException(
                            String.format("%s is unknown font type", tableForUpdateEntry.getKey().getDisplayValue()));
            }
        }
    }

    /**
     * Each add method stores the given service and replaces any earlier one.
     */
    protected void addBlacklistConnectorRegistryService(final BlacklistConnectorRegistryService service) {
        setBlacklistConnectorRegistryService(service);
    }

    protected void addOpenedXliffRegistryService(final OpenedXliffRegistryService openedXliffRegistryService) {
        setOpenedXliffRegistryService(openedXliffRegistryService);
    }

    protected void addTerminologyConnectorRegistryService(final TerminologyConnectorRegistryService service) {
        setTerminologyConnectorRegistryService(service);
    }

    protected void addTmConnectorRegistryService(final TmConnectorRegistryService service) {
        setTmConnectorRegistryService(service);
    }

    /**
     * Clears the field only when the given service equals the one currently held, so removing an
     * old instance leaves a newer binding in place.
     */
    protected void removeBlacklistConnectorRegistryService(final BlacklistConnectorRegistryService service) {
        if (service.equals(getBlacklistConnectorRegistryService())) {
            setBlacklistConnectorRegistryService(null);
        }
    }

    protected void removeOpenedXliffRegistryService(final OpenedXliffRegistryService openedXliffRegistryService) {
        if (getOpenedXliffRegistryService().equals(openedXliffRegistryService)) {
            setOpenedXliffRegistryService(null);
        }
    }

    protected void removeTerminologyConnectorRegistryService(final TerminologyConnectorRegistryService service) {
        if (service.equals(getTerminologyConnectorRegistryService())) {
            setTerminologyConnectorRegistryService(null);
        }
    }

    protected void removeTmConnectorRegistryService(final TmConnectorRegistryService service) {
        if (service.equals(getTmConnectorRegistryService())) {
            setTmConnectorRegistryService(null);
        }
    }

}
