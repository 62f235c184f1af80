/*
 * Builds the key-value map for an SDLT import dialog from fields set through the setters. An entry
 * is added only for a field that is not null. Locales are reduced to their codes, and the target
 * locales become an Object array rather than a list.
 */
package org.brarimex.editor.project.importproject.sdlt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;

public class ImportSdltProjectDialogDataBuilder {

    /**
     * Same key strings as in SelectImportProjectFileAction.
     */
    protected static final String OPEN_PROJECT_ENABLED = "openProjectEnabled"; //$NON-NLS-1$
    protected static final String PACKAGE_FILE_PATH = "packageFilePath"; //$NON-NLS-1$
    protected static final String PROJECT_LOCATION = "projectLocation"; //$NON-NLS-1$
    protected static final String PROJECT_NAME = "projectName"; //$NON-NLS-1$
    protected static final String SOURCE_LOCALE = "sourceLocale"; //$NON-NLS-1$
    protected static final String TARGET_LOCALES = "targetLocales"; //$NON-NLS-1$

    /**
     * Boolean rather than boolean, so an unset flag stays null and is left out of the map.
     */
    private Boolean _openProjectEnabled;
    private String _packageFilePath;
    private String _projectLocation;
    private String _projectName;
    private Locale _sourceLocale;
    private List<Locale> _targetLocales;

    /**
     * An unset field leaves its key out rather than mapping it to null. For example, with only the
     * path and name set, the map has two entries.
     */
    public Map<String, Object> build() {
        Map<String, Object> dialogData = new HashMap<String, Object>();

        if (getPackageFilePath() != null) {
            dialogData.put(PACKAGE_FILE_PATH, getPackageFilePath());
        }

        if (getSourceLocale() != null) {
            dialogData.put(SOURCE_LOCALE, getSourceLocale().getCode());
        }

        if (getTargetLocales() != null) {
            // Stream toArray yields an Object[]; for example, two target locales give a
            // two-element array of codes in list order.
            dialogData.put(TARGET_LOCALES, getTargetLocales().stream().map(Locale::getCode).toArray());
        }

        if (getProjectName() != null) {
            dialogData.put(PROJECT_NAME, getProjectName());
        }

        if (getProjectLocation() != null) {
            dialogData.put(PROJECT_LOCATION, getProjectLocation());
        }

        if (isOpenProjectEnabled() != null) {
            dialogData.put(OPEN_PROJECT_ENABLED, isOpenProjectEnabled());
        }

        return dialogData;
    }

    public void setOpenProjectEnabled(Boolean openProjectEnabled) {
        this._openProjectEnabled = openProjectEnabled;
    }

    public void setPackageFilePath(String packageFilePath) {
        this._packageFilePath = packageFilePath;
    }

    public void setProjectLocation(String projectLocation) {
        this._projectLocation = projectLocation;
    }

    public void setProjectName(String projectName) {
        this._projectName = projectName;
    }

    public void setSourceLocale(Locale sourceLocale) {
        this._sourceLocale = sourceLocale;
    }

    public void setTargetLocales(List<Locale> targetLocales) {
        this._targetLocales = targetLocales;
    }

    /**
     * The getters are private and only feed build; the builder exposes no reads.
     */
    private String getPackageFilePath() {
        return _packageFilePath;
    }

    private String getProjectLocation() {
        return _projectLocation;
    }

    private String getProjectName() {
        return _projectName;
    }

    private Locale getSourceLocale() {
        return _sourceLocale;
    }

    private List<Locale> getTargetLocales() {
        return _targetLocales;
    }

    private Boolean isOpenProjectEnabled() {
        return _openProjectEnabled;
    }
}
