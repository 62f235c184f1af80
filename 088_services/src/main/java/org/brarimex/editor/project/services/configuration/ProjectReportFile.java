/*
 * Describes a generated project report: name, path, creation and last-update timestamps, and two
 * boolean options. Setters record a change in a private modified flag only when the value actually
 * differs, and clearModified resets it. Because setModified is private, only this class's setters
 * can raise the flag.
 */
package org.brarimex.editor.project.services.configuration;

import org.brarimex.editor.project.services.ConfigurationItemDescriptor;

public class ProjectReportFile implements ConfigurationItemDescriptor {

    private long _creationDate;

    private boolean _includeInternalMatchesAsTmMatches;

    private long _lastUpdate;

    private boolean _modified;

    private String _name;

    private String _path;

    private boolean _wordPercentages;

    public ProjectReportFile() {
        // creationDate starts at -1, while lastUpdate keeps the default 0.
        _creationDate = -1L;
    }

    @Override
    public void clearModified() {
        // Boolean.FALSE is unboxed to false for the private setter.
        setModified(Boolean.FALSE);
    }

    public long getCreationDate() {
        return _creationDate;
    }

    public long getLastUpdate() {
        return _lastUpdate;
    }

    public String getName() {
        return _name;
    }

    public String getPath() {
        return _path;
    }

    public boolean isIncludeInternalMatchesAsTmMatches() {
        return _includeInternalMatchesAsTmMatches;
    }

    @Override
    public boolean isModified() {
        return _modified;
    }

    public boolean isWordPercentages() {
        return _wordPercentages;
    }

    public void setCreationDate(long creationDate) {
        if (creationDate != _creationDate) {
            _creationDate = creationDate;
            setModified(true);
        }
    }

    public void setIncludeInternalMatchesAsTmMatches(boolean includeInternalMatchesAsTmMatches) {
        if (includeInternalMatchesAsTmMatches != _includeInternalMatchesAsTmMatches) {
            _includeInternalMatchesAsTmMatches = includeInternalMatchesAsTmMatches;
            setModified(true);
        }
    }

    /**
     * Assigns unconditionally and leaves the modified flag alone, so changing only the last update
     * never makes the report modified.
     */
    public void setLastUpdate(long lastUpdate) {
        _lastUpdate = lastUpdate;
    }

    /**
     * null leaves the name unchanged, and an equal name is not treated as a change.
     */
    public void setName(String name) {
        if (name != null && !name.equals(_name)) {
            _name = name;
            setModified(true);
        }
    }

    public void setPath(String path) {
        if (path != null && !path.equals(_path)) {
            _path = path;
            setModified(true);
        }
    }

    public void setWordPercentages(boolean wordPercentages) {
        if (wordPercentages != _wordPercentages) {
            _wordPercentages = wordPercentages;
            setModified(true);
        }
    }

    private void setModified(boolean modified) {
        _modified = modified;
    }
}
