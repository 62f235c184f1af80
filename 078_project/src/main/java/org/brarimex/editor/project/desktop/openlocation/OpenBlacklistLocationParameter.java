/*
 * Request for OpenBlacklistLocationController: the blacklist descriptor id and the target locale
 * string, both required by its checkParameter, plus the inherited project id.
 */
package org.brarimex.editor.project.desktop.openlocation;

public class OpenBlacklistLocationParameter extends AbstractOpenLocationParameter {

    private String _entityId;

    private String _targetLocale;

    public String getEntityId() {
        return this._entityId;
    }

    public String getTargetLocale() {
        return this._targetLocale;
    }

    public void setEntityId(String entityId) {
        this._entityId = entityId;
    }

    public void setTargetLocale(String targetLocale) {
        this._targetLocale = targetLocale;
    }

}
