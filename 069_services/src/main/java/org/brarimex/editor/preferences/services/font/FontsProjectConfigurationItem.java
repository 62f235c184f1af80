/*
 * Holds application-level font settings in two maps: locales to fonts for specific languages, and
 * virtual table types to fonts. The constructor seeds both maps with defaults. The item reports
 * itself modified when either map was replaced or when any descriptor in the current maps reports
 * a change. Because it implements ApplicationConfigurationItem,
 * TransformerDefaultConfigurationItemHolder routes it to the application holder.
 */
package org.brarimex.editor.preferences.services.font;

import java.util.LinkedHashMap;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;
import org.brarimex.foundation.locale.Locale;

public class FontsProjectConfigurationItem implements ApplicationConfigurationItem {

    private static final String BATANG = "Batang";

    // specific languages' defaults

    private static final int DEFAULT_FONT_SIZE = 13;

    // virtual tables' defaults

    private static final int DEFAULT_BLACKLIST_EDITOR_FONT = 13;

    private static final String DEFAULT_FONT_NAME = "Arial";

    private static final int DEFAULT_LOOKUP_FONT_SIZE = 12;

    private static final int DEFAULT_TERMINOLOGY_EDITOR_FONT = 13;

    private static final int DEFAULT_TRANSLATION_MEMORY_EDITOR_FONT = 13;

    private static final int DEFAULT_TXLF_EDITOR_FONT = 13;

    private static final String MS_MINCHO = "MS Mincho";

    private static final String SIM_SUN = "SimSun";

    /**
     * Tracks only the replacement of a whole map; edits to single descriptors are tracked by the
     * descriptors' own flags.
     */
    private boolean _modified;

    /**
     * LinkedHashMap keeps insertion order, so the default entries iterate as Chinese, Japanese,
     * Korean.
     */
    private LinkedHashMap<Locale, FontDescriptor> _specificLanguageMap = new LinkedHashMap<>();

    private LinkedHashMap<VirtualTableFontType, FontDescriptor> _virtualTableMap;

    public FontsProjectConfigurationItem() {

        // Each of the three seeded languages gets its own font name, all at size 13.
        _specificLanguageMap.put(Locale.CHINESE, new FontDescriptor(SIM_SUN, DEFAULT_FONT_SIZE));
        _specificLanguageMap.put(Locale.JAPANESE, new FontDescriptor(MS_MINCHO, DEFAULT_FONT_SIZE));
        _specificLanguageMap.put(Locale.KOREAN, new FontDescriptor(BATANG, DEFAULT_FONT_SIZE));

        // Nine of the ten table types are seeded here; COMMENTS_VIEW_FONT is not, so looking it up
        // returns null unless a replacement map adds it.
        _virtualTableMap = new LinkedHashMap<>();

        _virtualTableMap.put(VirtualTableFontType.TXLF_EDITOR_FONT,
                new FontDescriptor(DEFAULT_FONT_NAME, DEFAULT_TXLF_EDITOR_FONT));

        _virtualTableMap.put(VirtualTableFontType.TM_LOOKUP_FONT,
                new FontDescriptor(DEFAULT_FONT_NAME, DEFAULT_LOOKUP_FONT_SIZE));

        _virtualTableMap.put(VirtualTableFontType.TERMINOLOGY_LOOKUP_FONT,
                new FontDescriptor(DEFAULT_FONT_NAME, DEFAULT_LOOKUP_FONT_SIZE));

        _virtualTableMap.put(VirtualTableFontType.BLACKLIST_EDITOR_FONT,
                new FontDescriptor(DEFAULT_FONT_NAME, DEFAULT_BLACKLIST_EDITOR_FONT));

        _virtualTableMap.put(VirtualTableFontType.TRANSLATION_MEMORY_EDITOR_FONT,
                new FontDescriptor(DEFAULT_FONT_NAME, DEFAULT_TRANSLATION_MEMORY_EDITOR_FONT));

        _virtualTableMap.put(VirtualTableFontType.TERMINOLOGY_EDITOR_FONT,
                new FontDescriptor(DEFAULT_FONT_NAME, DEFAULT_TERMINOLOGY_EDITOR_FONT));

        _virtualTableMap.put(VirtualTableFontType.NOTES_VIEW_FONT,
                new FontDescriptor(DEFAULT_FONT_NAME, DEFAULT_LOOKUP_FONT_SIZE));

        _virtualTableMap.put(VirtualTableFontType.SEGMENT_HISTORY_FONT,
                new FontDescriptor(DEFAULT_FONT_NAME, DEFAULT_LOOKUP_FONT_SIZE));

        _virtualTableMap.put(VirtualTableFontType.TRANSCHECK_FONT,
                new FontDescriptor(DEFAULT_FONT_NAME, DEFAULT_LOOKUP_FONT_SIZE));

    }

    /**
     * Resets only this item's flag; descriptors keep their own flags, so isModified can still
     * return true afterwards.
     */
    public void clearModified() {
        setModified(false);
    }

    /**
     * Returns the live map, so edits made through it act directly on this item; descriptor setters
     * raise their flags, but put or remove on the map raise none.
     */
    public LinkedHashMap<Locale, FontDescriptor> getSpecificLanguageMap() {
        return _specificLanguageMap;
    }

    public LinkedHashMap<VirtualTableFontType, FontDescriptor> getVirtualTableMap() {
        return _virtualTableMap;
    }

    public boolean isModified() {
        return _modified || isAnyDescriptorModifed();
    }

    public void setSpecificLanguageMap(LinkedHashMap<Locale, FontDescriptor> specificLanguageMap) {
        // LinkedHashMap.equals compares entries regardless of order through FontDescriptor.equals,
        // so a map holding the same fonts and sizes is not adopted and the flag stays unchanged. A
        // null map is ignored, and an adopted map is kept by reference.
        if ((specificLanguageMap != null) && !specificLanguageMap.equals(_specificLanguageMap)) {
            _specificLanguageMap = specificLanguageMap;
            setModified(true);
        }
    }

    public void setVirtualTableMap(LinkedHashMap<VirtualTableFontType, FontDescriptor> virtualTableMap) {
        if ((virtualTableMap != null) && !virtualTableMap.equals(_virtualTableMap)) {
            _virtualTableMap = virtualTableMap;
            setModified(true);
        }
    }

    /**
     * Both maps are scanned, so a single changed descriptor in either map makes the whole item
     * report modified.
     */
    private boolean isAnyDescriptorModifed() {
        boolean specificLanguageDescModified = getSpecificLanguageMap().values().stream()
                .anyMatch(FontDescriptor::isModified);

        boolean virtualTableDescModified = getVirtualTableMap().values().stream().anyMatch(FontDescriptor::isModified);

        return specificLanguageDescModified || virtualTableDescModified;
    }

    private void setModified(boolean modified) {
        _modified = modified;
    }

}
