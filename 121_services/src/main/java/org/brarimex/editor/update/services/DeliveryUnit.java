/*
 * Holds the id, name, version, file name, description, download url and DuType of one delivery
 * unit. All values are set once through the constructor, and only the file name can be replaced
 * later.
 */
package org.brarimex.editor.update.services;

import org.brarimex.editor.preferences.services.items.DuType;

public class DeliveryUnit {

    private String _description;
    private DuType _duType;
    private String _fileName;
    private String _id;
    private String _name;
    private String _url;
    private String _version;

    /**
     * The arguments come in the order id, name, version, file name, description, type, url, which
     * differs from the field order, so swapping two String arguments still compiles. No value is
     * checked, and null is stored as given.
     */
    public DeliveryUnit(String id, String name, String version, String fileName, String description, DuType duType, String url) {
        setId(id);
        setName(name);
        setVersion(version);
        setFileName(fileName);
        setDescription(description);
        setDuType(duType);
        setUrl(url);
    }

    public String getDescription() {
        return _description;
    }

    public DuType getDuType() {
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

    public String getUrl() {
        return _url;
    }

    public String getVersion() {
        return _version;
    }

    /**
     * This is the only public setter, so the file name is the one value callers can change after
     * construction.
     */
    public void setFileName(String fileName) {
        _fileName = fileName;
    }

    private void setDescription(String description) {
        _description = description;
    }

    private void setDuType(DuType duType) {
        _duType = duType;
    }

    private void setId(String id) {
        _id = id;
    }

    private void setName(String name) {
        _name = name;
    }

    private void setUrl(String url) {
        _url = url;
    }

    private void setVersion(String version) {
        _version = version;
    }

}
