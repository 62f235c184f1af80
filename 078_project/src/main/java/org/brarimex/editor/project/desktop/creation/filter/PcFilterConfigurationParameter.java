/*
 * Holds one submitted filter configuration: the filter type id used to find the type and its
 * template configuration, the pretty name for the new configuration, and the property values.
 */
package org.brarimex.editor.project.desktop.creation.filter;

public class PcFilterConfigurationParameter {
    /**
     * Must be non-null; entries are matched to template properties by name.
     */
    private PcFilterPropertyParameter[] _config;
    private String _filterConfigurationPrettyName;
    private String _filterTypeId;

    public PcFilterPropertyParameter[] getConfig() {
        return _config;
    }

    public String getFilterConfigurationPrettyName() {
        return _filterConfigurationPrettyName;
    }

    public String getFilterTypeId() {
        return _filterTypeId;
    }

    public void setConfig(PcFilterPropertyParameter[] config) {
        this._config = config;
    }

    public void setFilterConfigurationPrettyName(String filterConfigurationPrettyName) {
        this._filterConfigurationPrettyName = filterConfigurationPrettyName;
    }

    public void setFilterTypeId(String filterTypeId) {
        this._filterTypeId = filterTypeId;
    }

}
