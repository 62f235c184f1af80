/*
 * Carries the inputs of an extract-uniques run: the files to work on, the source and target
 * locales, where the output goes and with what prefix, and two nested option objects. Every field
 * has a plain getter and setter with no checks, so any field left unset reads back as null.
 */
package org.brarimex.editor.quicktools.action;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.foundation.locale.Locale;

public class QtExtractUniquesActionParameter extends AbstractProgressActionParameter {
    /**
     * Read and written through getUniquesFileLocation and setUniquesFileLocation, whose names
     * differ from this field's.
     */
    private String _extractUniquesLocation;

    private QtExtractUniquesOptions _extractUniquesOptions;

    /**
     * The setter keeps the caller's list reference itself, so later changes to that list show up
     * here.
     */
    private List<String> _fileIds;

    private String _parentFolderPath;

    /**
     * Report settings are held in an object separate from the extraction options, and each is set
     * on its own.
     */
    private QtExtractUniquesReportOptions _reportOptions;

    private Locale _sourceLocale;

    private Locale _targetLocale;

    private String _uniquesFilePrefix;

    public QtExtractUniquesOptions getExtractUniquesOptions() {
        return _extractUniquesOptions;
    }

    public List<String> getFileIds() {
        return _fileIds;
    }

    public String getParentFolderPath() {
        return _parentFolderPath;
    }

    public QtExtractUniquesReportOptions getReportOptions() {
        return _reportOptions;
    }

    public Locale getSourceLocale() {
        return _sourceLocale;
    }

    public Locale getTargetLocale() {
        return _targetLocale;
    }

    public String getUniquesFileLocation() {
        return _extractUniquesLocation;
    }

    public String getUniquesFilePrefix() {
        return _uniquesFilePrefix;
    }

    public void setExtractUniquesOptions(QtExtractUniquesOptions extractUniquesOptions) {
        _extractUniquesOptions = extractUniquesOptions;
    }

    public void setFileIds(List<String> fileIds) {
        _fileIds = fileIds;
    }

    public void setParentFolderPath(String parentFolderPath) {
        _parentFolderPath = parentFolderPath;
    }

    public void setReportOptions(QtExtractUniquesReportOptions reportOptions) {
        _reportOptions = reportOptions;
    }

    public void setSourceLocale(Locale sourceLocale) {
        _sourceLocale = sourceLocale;
    }

    public void setTargetLocale(Locale targetLocale) {
        _targetLocale = targetLocale;
    }

    public void setUniquesFileLocation(String extractUniquesLocation) {
        _extractUniquesLocation = extractUniquesLocation;
    }

    public void setUniquesFilePrefix(String uniquesFilePrefix) {
        _uniquesFilePrefix = uniquesFilePrefix;
    }
}
