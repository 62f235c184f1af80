/*
 * Maps the project's bilingual export/import configuration item to a flat map of booleans for the
 * preferences UI, and writes edited JSON back into it. getPreferences reads six flags and folds
 * the output extension into a single exportAsDocx flag. updatePreferences reads the same keys from
 * a JSON object, passing the item's current values as defaults. It then saves the item through the
 * holder.
 */
package org.brarimex.editor.preferences.transformer;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.bilingualexport.services.BilingualReviewExtensionType;
import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.services.items.BilingualExportImportConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolder;

public class BilingualExportImportPreferenceTransformer extends AbstractWuiPreferenceTransformer {

    private static final String NULL_PREFERENCES_OBJECT = "Null preferences object";

    /**
     * These keys name the entries both in the map returned by getPreferences and in the JSON read
     * by updatePreferences, so renaming one changes both sides.
     */
    protected static final String EXCLUDE_NOTES_COLUMN = "excludeNotesColumn";

    protected static final String EXPORT_AS_DOCX = "exportAsDocx";

    protected static final String EXPORT_AS_ONE_BILINGUAL_FILE = "exportAsOneBilingualFile";

    protected static final String OPEN_REPORT_AFTER_EXPORT = "openReportAfterExport";

    protected static final String PROTECT_DOCUMENT = "protectDocument";

    protected static final String TRACK_CHANGES = "trackChanges";

    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        Map<String, Object> preferences = new HashMap<String, Object>();

        ConfigurationItemHolder itemHolder = config.getItemHolder();

        BilingualExportImportConfigurationItem item = itemHolder
                .getProjectConfigurationItem(BilingualExportImportConfigurationItem.class);

        preferences.put(OPEN_REPORT_AFTER_EXPORT, item.isOpenReportAfterExport());
        preferences.put(EXCLUDE_NOTES_COLUMN, item.isExcludeNotesColumn());
        preferences.put(TRACK_CHANGES, item.isTrackChanges());
        preferences.put(PROTECT_DOCUMENT, item.isProtectDocument());
        preferences.put(EXPORT_AS_ONE_BILINGUAL_FILE, item.isExportAsOneBilingualFile());
        // Only DOCX yields true; DOC or any other extension yields false.
        preferences.put(EXPORT_AS_DOCX, (item.getOutputExtension() == BilingualReviewExtensionType.DOCX) ? true : false);

        return preferences;
    }

    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        Object obj = config.getJsonPreferences();

        // Checked before the item is fetched, so a null payload changes nothing.
        if (obj == null) {
            throw new PreferencesTransformerException(NULL_PREFERENCES_OBJECT);
        }

        BilingualExportImportConfigurationItem item = config.getItemHolder()
                .getProjectConfigurationItem(BilingualExportImportConfigurationItem.class);

        // The payload must be a Gson JsonObject; any other type fails here with ClassCastException
        // before any field is set.
        JsonObject json = (JsonObject) obj;

        // Each setter gets the helper's result for its key, with the item's current value passed
        // as the default.
        item.setOpenReportAfterExport(
                PreferenceTransformerHelper.getBoolean(json, OPEN_REPORT_AFTER_EXPORT, item.isOpenReportAfterExport()));
        item.setExcludeNotesColumn(
                PreferenceTransformerHelper.getBoolean(json, EXCLUDE_NOTES_COLUMN, item.isExcludeNotesColumn()));
        item.setTrackChanges(PreferenceTransformerHelper.getBoolean(json, TRACK_CHANGES, item.isTrackChanges()));
        item.setProtectDocument(
                PreferenceTransformerHelper.getBoolean(json, PROTECT_DOCUMENT, item.isProtectDocument()));
        item.setExportAsOneBilingualFile(PreferenceTransformerHelper.getBoolean(json, EXPORT_AS_ONE_BILINGUAL_FILE,
                item.isExportAsOneBilingualFile()));
        // The default is the current DOCX state; e.g. a stored DOC extension gives the helper
        // false as its default.
        boolean exportAsDocx = PreferenceTransformerHelper.getBoolean(json, EXPORT_AS_DOCX,
                item.getOutputExtension() == BilingualReviewExtensionType.DOCX);
        // Only DOCX or DOC can be stored here, so any other stored extension becomes DOC unless
        // the JSON sets exportAsDocx to true.
        item.setOutputExtension(exportAsDocx ? BilingualReviewExtensionType.DOCX : BilingualReviewExtensionType.DOC);

        // All changes were made on the fetched item, and this call hands it back to the holder to
        // store.
        config.getItemHolder().updateProjectConfigurationItem(item);

        // No per-field errors are ever reported.
        return Collections.emptyList();
    }

}
