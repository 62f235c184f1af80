/*
 * Request for OpenReferenceFileLocationController: the reference file id, required to be
 * non-empty, plus the inherited project id.
 */
package org.brarimex.editor.project.desktop.openlocation;

public class OpenReferenceFileLocationParameter extends AbstractOpenLocationParameter {

    private String _entityId;

    public String getEntityId() {
        return this._entityId;
    }

    public void setEntityId(String entityId) {
        this._entityId = entityId;
    }

}
