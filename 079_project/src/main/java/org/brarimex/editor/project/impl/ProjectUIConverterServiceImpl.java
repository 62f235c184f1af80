/*
 * Each insert method walks the per-language BlProjects of a multilingual project, takes one
 * configuration item type from each and turns each of its descriptors into a HashMap row. The rows
 * of all languages are collected into one list, which is put under that grid's key, replacing any
 * earlier entry. Rows share the id, name and target language columns built by createLanguageRow,
 * and the file grid nests a word-count map in each row. The permission provider arrives through
 * the add and remove methods and is read through synchronized accessors. Methods that consult it
 * need one bound, since a null provider throws NullPointerException as soon as a row asks it.
 */
package org.brarimex.editor.project.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.AbstractProjectReferenceFile;
import org.brarimex.editor.project.services.configuration.ProjectReportFile;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.configuration.ReportProjectConfigurationItem;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.wui.elements.ProjectTab;
import org.brarimex.editor.wui.services.ui.converter.ProjectUIConverterPermissionProviderService;
import org.brarimex.editor.wui.services.ui.converter.ProjectUIConverterService;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;

/**
 * Puts the rows of the project view grids into the given map, one list per grid. Rows of the
 * per-language items carry their target language, so the client can send the selected ids back
 * grouped by language (GridItem). Locations, URLs and paths are added only where the permission
 * provider allows them; the provider has no check for reference files, so their rows always carry
 * path and URL.
 */
public class ProjectUIConverterServiceImpl implements ProjectUIConverterService {

    /**
     * Map keys of these two grid lists; the other grids take their keys from ProjectTab values.
     */
    protected static final String BLACKLIST_GRID = "blacklistGrid"; //$NON-NLS-1$
    protected static final String GLOSSARY_GRID = "glossaryGrid"; //$NON-NLS-1$

    /**
     * Column names of the row maps; whatever reads the map sees these strings, so renaming one
     * changes that contract.
     */
    protected static final String ANALYZE = "analyze"; //$NON-NLS-1$
    protected static final String CLEANUP = "cleanup"; //$NON-NLS-1$
    protected static final String CREATION_DATE = "creationDate"; //$NON-NLS-1$
    protected static final String ID = "id"; //$NON-NLS-1$
    protected static final String INVALID = "invalid"; //$NON-NLS-1$
    protected static final String LAST_SAVED_DATE = "lastSavedDate"; //$NON-NLS-1$
    protected static final String LAST_UPDATE = "lastUpdate"; //$NON-NLS-1$
    protected static final String LOCATION = "location"; //$NON-NLS-1$
    protected static final String NAME = "name"; //$NON-NLS-1$
    protected static final String OPEN = "open"; //$NON-NLS-1$
    protected static final String PATH = "path"; //$NON-NLS-1$
    protected static final String PRIMARY = "primary"; //$NON-NLS-1$
    protected static final String READ_ONLY = "readOnly"; //$NON-NLS-1$
    protected static final String REVIEWED_WORDS = "reviewed"; //$NON-NLS-1$
    protected static final String SELECTED = "selected"; //$NON-NLS-1$
    protected static final String SIGNED_OFF_WORDS = "signedOff"; //$NON-NLS-1$
    protected static final String TARGET_LANGUAGE = "targetLanguage"; //$NON-NLS-1$
    protected static final String TARGET_LANGUAGE_NAME = "targetLanguageName"; //$NON-NLS-1$
    protected static final String TOTAL_WORDS = "total"; //$NON-NLS-1$
    protected static final String TRANSLATED_WORDS = "translated"; //$NON-NLS-1$
    protected static final String TRANSLATION_STATISTICS = "translationStatistics"; //$NON-NLS-1$
    protected static final String TRANSLATION_STATUS = "translationStatus"; //$NON-NLS-1$
    protected static final String TYPE = "type"; //$NON-NLS-1$
    protected static final String URL = "url"; //$NON-NLS-1$
    protected static final String VALID = "valid"; //$NON-NLS-1$

    /**
     * Written by the add and remove methods, read only through the synchronized accessors below.
     */
    private ProjectUIConverterPermissionProviderService _permissionProvider;

    @Override
    public void insertBlacklistGridDataIntoMap(Map<String, Object> projectMap, MlProject mlProject) {
        // Read once per call, so every row of this grid is built against the same provider.
        ProjectUIConverterPermissionProviderService permissions = getPermissionProvider();
        List<Object> rows = new ArrayList<Object>();
        // Rows from all languages go into one flat list, ordered by BlProject and then by
        // descriptor.
        for (BlProject bl : mlProject.getBlProjects()) {
            // Each BlProject must hold this item; a null here would throw on the next line.
            BlacklistProjectConfigurationItem item = bl.getProjectConfigurationItem(
                    BlacklistProjectConfigurationItem.class);
            for (BlacklistConnectionDescriptor desc : item.getBlacklistConnectionDescriptors()) {
                Map<String, Object> row = createLanguageRow(bl, desc.getBlacklistId(), desc.getSymbolicName());
                row.put(READ_ONLY, desc.isReadOnly());
                row.put(SELECTED, desc.isSelected());
                row.put(VALID, desc.isValid());
                // Location and URL are added together or not at all; without permission the keys
                // are absent rather than null.
                if (permissions.canAddBlacklistLocationAndUrl()) {
                    row.put(LOCATION, desc.getDescriptiveLocation());
                    row.put(URL, desc.getUrl());
                }
                rows.add(row);
            }
        }
        // Put replaces any list already stored under the key.
        projectMap.put(BLACKLIST_GRID, rows);
    }

    @Override
    public void insertFileGridDataIntoMap(Map<String, Object> projectMap, MlProject mlProject) {
        ProjectUIConverterPermissionProviderService permissions = getPermissionProvider();
        List<Object> rows = new ArrayList<Object>();
        for (BlProject bl : mlProject.getBlProjects()) {
            XliffFilesProjectConfigurationItem item = bl.getProjectConfigurationItem(
                    XliffFilesProjectConfigurationItem.class);
            for (XliffDocumentDescriptor desc : item.getXliffDescs()) {
                // File rows use the XLIFF id and XLIFF name as their id and name columns.
                Map<String, Object> row = createLanguageRow(bl, desc.getXliffId(), desc.getXliffName());
                row.put(OPEN, desc.isOpen());
                row.put(VALID, desc.isValidXliff());
                row.put(LAST_SAVED_DATE, desc.getLastSavedDate());
                // Nested map of the four word counts built by createStatisticsMap.
                row.put(TRANSLATION_STATISTICS, createStatisticsMap(desc.getTranslationStatistics()));
                if (permissions.canAddAbsoluteXliffPath()) {
                    // The descriptor is asked for its absolute path with this BlProject passed in.
                    row.put(PATH, desc.getAbsoluteXliffPath(bl));
                }
                // Needs both the permission and a non-null status; the enum constant's name is
                // stored, not the object.
                if (permissions.canAddTranslationStatus() && desc.getTranslationStatus() != null) {
                    row.put(TRANSLATION_STATUS, desc.getTranslationStatus().name());
                }
                rows.add(row);
            }
        }
        projectMap.put(ProjectTab.TXLF_FILES_GRID.getValue(), rows);
    }

    @Override
    public void insertGlossaryAndBlacklistGridDataIntoMap(Map<String, Object> projectMap, MlProject mlProject) {
        // The two grids use different keys, so each keeps its own list; if the glossary step
        // throws, the blacklist grid is not written.
        insertGlossaryGridDataIntoMap(projectMap, mlProject);
        insertBlacklistGridDataIntoMap(projectMap, mlProject);
    }

    @Override
    public void insertGlossaryGridDataIntoMap(Map<String, Object> projectMap, MlProject mlProject) {
        ProjectUIConverterPermissionProviderService permissions = getPermissionProvider();
        List<Object> rows = new ArrayList<Object>();
        for (BlProject bl : mlProject.getBlProjects()) {
            GlossaryProjectConfigurationItem item = bl.getProjectConfigurationItem(
                    GlossaryProjectConfigurationItem.class);
            for (GlossaryConnectionDescriptor desc : item.getGlossaryConnectionDescriptors()) {
                Map<String, Object> row = createLanguageRow(bl, desc.getGlossaryId(), desc.getSymbolicName());
                row.put(READ_ONLY, desc.isReadOnly());
                row.put(SELECTED, desc.isSelected());
                row.put(VALID, desc.isValid());
                // Glossary rows get a location only, never a URL.
                if (permissions.canAddGlossaryLocation()) {
                    row.put(LOCATION, desc.getDescriptiveLocation());
                }
                rows.add(row);
            }
        }
        projectMap.put(GLOSSARY_GRID, rows);
    }

    /**
     * Reference files belong to the whole project, so their rows have no target language.
     */
    @Override
    public void insertReferenceGridDataIntoMap(Map<String, Object> projectMap, MlProject mlProject) {
        // Taken from the multilingual project itself rather than from each BlProject, so the list
        // is not repeated per language.
        ReferenceFilesProjectConfigurationItem item = mlProject.getProjectConfigurationItem(
                ReferenceFilesProjectConfigurationItem.class);
        List<Object> rows = new ArrayList<Object>();
        for (String id : item.getAllFileIds()) {
            // Each id from getAllFileIds is looked up again to get its file.
            AbstractProjectReferenceFile file = item.getRefFile(id);
            Map<String, Object> row = new HashMap<String, Object>();
            row.put(ID, id);
            row.put(NAME, file.getName());
            row.put(PATH, file.getPath());
            row.put(URL, file.getUrl());
            // The reference file type enum is stored by name.
            row.put(TYPE, file.getReferenceFileType().name());
            row.put(INVALID, file.isReferenceFileInvalid());
            rows.add(row);
        }
        projectMap.put(ProjectTab.REFERENCE_FILES_GRID.getValue(), rows);
    }

    @Override
    public void insertReportGridDataIntoMap(Map<String, Object> projectMap, MlProject mlProject) {
        List<Object> rows = new ArrayList<Object>();
        for (BlProject bl : mlProject.getBlProjects()) {
            ReportProjectConfigurationItem item = bl.getProjectConfigurationItem(ReportProjectConfigurationItem.class);
            // Per language, analyze reports come before cleanup reports; the type column tells
            // them apart.
            for (String id : item.getAnalyzeReportIds()) {
                rows.add(createReportRow(bl, id, ANALYZE, item.getAnalyzeReportFile(id)));
            }
            for (String id : item.getCleanupReportIds()) {
                rows.add(createReportRow(bl, id, CLEANUP, item.getCleanupReportFile(id)));
            }
        }
        // Analyze and cleanup rows of all languages share this one grid.
        projectMap.put(ProjectTab.REPORTS_GRID.getValue(), rows);
    }

    @Override
    public void insertTmGridDataIntoMap(Map<String, Object> projectMap, MlProject mlProject) {
        ProjectUIConverterPermissionProviderService permissions = getPermissionProvider();
        List<Object> rows = new ArrayList<Object>();
        for (BlProject bl : mlProject.getBlProjects()) {
            TmProjectConfigurationItem item = bl.getProjectConfigurationItem(TmProjectConfigurationItem.class);
            for (TmConnectionDescriptor desc : item.getTmConnectionDescriptors()) {
                Map<String, Object> row = createLanguageRow(bl, desc.getTmId(), desc.getSymbolicName());
                // Only TM rows carry the primary flag.
                row.put(PRIMARY, desc.isPrimary());
                row.put(READ_ONLY, desc.isReadOnly());
                row.put(SELECTED, desc.isSelected());
                row.put(VALID, desc.isValid());
                if (permissions.canAddTmLocationAndUrl()) {
                    row.put(LOCATION, desc.getDescriptiveLocation());
                    row.put(URL, desc.getUrl());
                }
                rows.add(row);
            }
        }
        projectMap.put(ProjectTab.TM_GRID.getValue(), rows);
    }

    /**
     * Binding hook: a newly bound provider replaces the previous one.
     */
    protected void addProjectUIConverterPermissionProviderService(
            ProjectUIConverterPermissionProviderService service) {
        setPermissionProvider(service);
    }

    protected void removeProjectUIConverterPermissionProviderService(
            ProjectUIConverterPermissionProviderService service) {
        // Clears the field only when the departing service is the current one, so removing an old
        // provider after a new one was bound keeps the new one.
        if (service.equals(getPermissionProvider())) {
            setPermissionProvider(null);
        }
    }

    /**
     * Builds the columns shared by the language grids: targetLanguage holds the Locale's toString
     * form, targetLanguageName the display name from LocaleUtils.
     */
    private Map<String, Object> createLanguageRow(BlProject bl, String id, String name) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put(ID, id);
        row.put(NAME, name);
        // The same form AnalyzeProjectAction compares GridItem.getTargetLanguage() with.
        row.put(TARGET_LANGUAGE, bl.getTargetLanguage().toString());
        row.put(TARGET_LANGUAGE_NAME, LocaleUtils.getDisplayName(bl.getTargetLanguage()));
        return row;
    }

    private Map<String, Object> createReportRow(BlProject bl, String id, String type, ProjectReportFile report) {
        // Report rows start as language rows named after the report file, then gain the type tag,
        // both dates and, with permission, the path.
        Map<String, Object> row = createLanguageRow(bl, id, report.getName());
        row.put(TYPE, type);
        row.put(CREATION_DATE, report.getCreationDate());
        row.put(LAST_UPDATE, report.getLastUpdate());
        // The provider is fetched again for each report row, unlike the single read per call in
        // the other grids.
        if (getPermissionProvider().canAddReportPath()) {
            row.put(PATH, report.getPath());
        }
        return row;
    }

    /**
     * statistics must not be null; the four counts go under total, translated, reviewed and
     * signedOff.
     */
    private Map<String, Object> createStatisticsMap(TranslationStatistics statistics) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(TOTAL_WORDS, statistics.getTotalWordsCount());
        map.put(TRANSLATED_WORDS, statistics.getTranslatedWordsCount());
        map.put(REVIEWED_WORDS, statistics.getReviewedWordsCount());
        map.put(SIGNED_OFF_WORDS, statistics.getSignedOffWordsCount());
        return map;
    }

    /**
     * Synchronized so a provider set on one thread is seen by insert calls on another.
     */
    private synchronized ProjectUIConverterPermissionProviderService getPermissionProvider() {
        return _permissionProvider;
    }

    private synchronized void setPermissionProvider(ProjectUIConverterPermissionProviderService permissionProvider) {
        _permissionProvider = permissionProvider;
    }
}
