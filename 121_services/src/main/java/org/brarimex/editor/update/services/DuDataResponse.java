/*
 * A bean with a getter and a setter for each of its seven fields and no logic of its own, so every
 * field is null until set. The update check test fills it as the site's reply and expects a unit
 * without download data to be left out of the offered updates.
 */
package org.brarimex.editor.update.services;

/**
 * One delivery unit as the update site lists it; read as a bean from the site's JSON reply.
 */
public class DuDataResponse {

    private String _description;
    /**
     * Null when the site gives no download address; the update check test expects such a unit not
     * to be offered.
     */
    private DownloadUrlDataResponse _downloadUrlData;
    /**
     * The site's raw type string; the update check test expects "APPLICATION" to become
     * DuType.APPLICATION.
     */
    private String _duType;
    private String _fileName;
    private String _id;
    private String _name;
    private String _version;

    public String getDescription() {
        return _description;
    }

    public DownloadUrlDataResponse getDownloadUrlData() {
        return _downloadUrlData;
    }

    public String getDuType() {
        return _duType;
    }

    public String getFileName() {
        return _fileName;
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getVersion() {
        return _version;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public void setDownloadUrlData(DownloadUrlDataResponse downloadUrlData) {
        _downloadUrlData = downloadUrlData;
    }

    public void setDuType(String duType) {
        _duType = duType;
    }

    public void setFileName(String fileName) {
        _fileName = fileName;
    }

    public void setId(String id) {
        _id = id;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setVersion(String version) {
        _version = version;
    }

}
