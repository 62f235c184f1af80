/*
 * Declares a store of named configuration elements, each placed under a parent ElementReference.
 * It offers string properties, boolean reads with a caller default, string lists, element counts
 * and existence checks, subtree removal, and saving with or without a backup. Every element
 * operation takes a parent reference and a name, and may throw ConfigurationStoreException.
 */
package org.brarimex.editor.configuration.services;

import java.util.List;

public interface ConfigurationStoreService {

    /**
     * String keys and the backup file extension; no method declared below refers to them.
     */
    public static final String CONF_STORE_ID_PARAM = "confStoreId";

    public static final String DOT_EXTENSION_BACKUP = ".sfc";

    public static final String NAME_SEPARATOR = "/";

    public static final String RESOURCE_PATH_READ_BACKUP_PARAM = "resPathReadBackup";

    public static final String RESOURCE_PATH_READ_PARAM = "resPathRead";

    public static final String RESOURCE_PATH_WRITE_BACKUP_PARAM = "resPathWriteBackup";

    public static final String RESOURCE_PATH_WRITE_PARAM = "resPathWrite";

    /**
     * The removeExisting flag tells the implementation whether entries already under that name
     * should be dropped before the new list is added.
     */
    void addList(ElementReference parent, String name, List<String> value, boolean removeExisting) throws ConfigurationStoreException;

    /**
     * Returns a reference to the new property, which can then serve as the parent for later calls.
     */
    ElementReference addProperty(ElementReference parent, String name, String value) throws ConfigurationStoreException;

    boolean containsElement(ElementReference parent, String name) throws ConfigurationStoreException;

    int countElements(ElementReference parent, String name) throws ConfigurationStoreException;

    /**
     * The defaultValue argument lets callers read a boolean without first checking that it exists.
     */
    boolean getBooleanProperty(ElementReference parent, String name, boolean defaultValue) throws ConfigurationStoreException;

    String getConfigurationStoreId();

    ElementReference getElement(ElementReference parent, String name) throws ConfigurationStoreException;

    List<String> getList(ElementReference parent, String name) throws ConfigurationStoreException;

    String getProperty(ElementReference parent, String name) throws ConfigurationStoreException;

    boolean isPersisting();

    void removeTree(ElementReference parent, String name) throws ConfigurationStoreException;

    /**
     * The no-argument save and save(boolean createBackup) are separate entries; the interface does
     * not bind one to the other.
     */
    void save();

    void save(boolean createBackup);

    void setProperty(ElementReference parent, String name, String value) throws ConfigurationStoreException;
}
