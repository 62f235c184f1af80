/*
 * License kinds, each with a short type code and a localized name and description read from
 * Messages when the enum class initialises.
 */
package org.brarimex.editor.workbench.mlr;

public enum LicenseType {

    /**
     * Message keys come in pairs: the first of each pair is the name, the second the description.
     */
    DEMO("demo", Messages.getString("LicenseType.0"), Messages.getString("LicenseType.1")),
    PM("pm", Messages.getString("LicenseType.2"), Messages.getString("LicenseType.3"));

    private final String _description;
    private final String _licenseName;
    private final String _type;

    private LicenseType(String type, String licenseName, String description) {
        _type = type;
        _licenseName = licenseName;
        _description = description;
    }

    public String getDescription() {
        return _description;
    }

    public String getLicenseName() {
        return _licenseName;
    }

    public String getType() {
        return _type;
    }
}
