/*
 * Holds one component's saved layout string and the application version it was stored with, and
 * tracks whether either has changed since clearModified was last called. The component name is
 * fixed at construction. Both setters raise the modified flag even when the new value equals the
 * old one.
 */
package org.brarimex.editor.preferences.services.items;

public class LayoutComponentData {

    private String _appVersion;
    private final String _componentName;
    private String _configuration;

    private boolean _modified;

    /**
     * Assigns the fields directly rather than through the setters, so a newly built instance
     * reports isModified() as false.
     */
    public LayoutComponentData(final String componentName, final String appVersion, final String configuration) {
        _componentName = componentName;
        _configuration = configuration;
        _appVersion = appVersion;
    }

    public void clearModified() {
        setModified(false);
    }

    public String getAppVersion() {
        return _appVersion;
    }

    public String getComponentName() {
        return _componentName;
    }

    public String getConfiguration() {
        return _configuration;
    }

    public boolean isModified() {
        return _modified;
    }

    public void setAppVersion(String appVersion) {
        _appVersion = appVersion;
        setModified(true);
    }

    public void setConfiguration(final String configuration) {
        _configuration = configuration;
        setModified(true);
    }

    public void setModified(final boolean modified) {
        _modified = modified;
    }
}
