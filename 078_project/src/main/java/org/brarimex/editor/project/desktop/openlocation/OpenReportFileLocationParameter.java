/*
 * Request for OpenReportFileLocationController: the inherited project id plus a nested description
 * holding the report's integer id, its content type string and its target locale, all checked by
 * the controller.
 */
package org.brarimex.editor.project.desktop.openlocation;

public class OpenReportFileLocationParameter extends AbstractOpenLocationParameter {

    private OpenReportDescription _openReportDescription;

    public OpenReportDescription getOpenReportDescription() {
        return _openReportDescription;
    }

    public void setOpenReportDescription(OpenReportDescription openReportDescription) {
        this._openReportDescription = openReportDescription;
    }

    /**
     * Static nested type, so its instances need no enclosing parameter object; every field starts
     * null, and the controller rejects a null id, an invalid type or an empty locale.
     */
    public static class OpenReportDescription {

        private Integer _entityId;
        private String _reportType;
        private String _targetLocale;

        public Integer getEntityId() {
            return _entityId;
        }

        public String getReportType() {
            return _reportType;
        }

        public String getTargetLocale() {
            return _targetLocale;
        }

        public void setEntityId(Integer entityId) {
            this._entityId = entityId;
        }

        public void setReportType(String reportType) {
            this._reportType = reportType;
        }

        public void setTargetLocale(String targetLocale) {
            this._targetLocale = targetLocale;
        }

    }
}
