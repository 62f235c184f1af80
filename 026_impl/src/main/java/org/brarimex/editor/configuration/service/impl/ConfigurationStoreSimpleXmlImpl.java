/*
 * Persists a SimpleXmlStore tree to an XML file and uses a sibling backup file to make writes and
 * reads recoverable. activate must run first: it records the write file and its backup, then loads
 * the tree from the read file. If that fails it falls back to the read backup and renames a backup
 * that fails to parse. save writes the tree into the backup first and then copies it over the main
 * file, clearing the dirty flag only after that copy. Both save overloads are synchronized on the
 * instance.
 */
package org.brarimex.editor.configuration.service.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationStoreSimpleXmlImpl extends SimpleXmlStore {

    private static final String CORRUPTED_EXTENSION = ".corr";

    private static final Logger LOG = LoggerFactory.getLogger(ConfigurationStoreSimpleXmlImpl.class);

    private static final String RENAME_FILE_FAILED = "Rename file failed.";

    private String _configurationStoreId;

    /**
     * Main write target, set by activate and relied on by save.
     */
    private File _resource;

    /**
     * Optional write backup; it is null when no backup path was supplied, and save then writes the
     * main file directly.
     */
    private File _resourceBackup;

    @Override
    public String getConfigurationStoreId() {
        return _configurationStoreId;
    }

    @Override
    public boolean isPersisting() {
        return true;
    }

    @Override
    public synchronized void save() {
        save(false);
    }

    @Override
    public synchronized void save(boolean forceSave) throws ConfigurationStoreException {
        // Skips the disk when nothing changed, while forceSave writes even a clean tree. readFile
        // also sets the dirty flag after falling back to the backup, so the next save rewrites the
        // main file.
        if (!forceSave && !isDirty()) {
            LOG.debug("Configuration was not changed, no need to save");
            return;
        }
        File resourceFile = getResource();
        File resourceBackup = getResourceBackup();
        try {
            // Missing files are recreated through FileUtils before anything is written to them.
            if (!resourceFile.exists()) {
                FileUtils.recreateFile(resourceFile.getAbsolutePath());
            }
            if (resourceBackup != null) {
                if (!resourceBackup.exists()) {
                    FileUtils.recreateFile(resourceBackup.getAbsolutePath());
                }
            }

            File workingCopy = null;

            if (resourceBackup == null) {
                workingCopy = resourceFile;
            } else {
                workingCopy = resourceBackup;
            }
            // Writing into the backup first means a failure partway through leaves the main file
            // with its previous content; the copy below then makes both files identical.
            try (OutputStream outStream = new FileOutputStream(workingCopy)) {
                write(outStream);
            } catch (ConfigurationStoreException e) {
                throw new ConfigurationStoreException(e);
            }
            if (resourceBackup != null) {
                org.apache.commons.io.FileUtils.copyFile(resourceBackup, resourceFile);
            }
            // Cleared only after the write and the copy succeed, so a failed save stays dirty and
            // a later non-forced save tries again.
            setDirty(false);
        } catch (IOException e) {
            throw new ConfigurationStoreException(e);
        }

    }

    private File getResource() {
        return _resource;
    }

    private File getResourceBackup() {
        return _resourceBackup;
    }

    private void readFile(File resource, File resourceBackup) throws ConfigurationStoreException {
        boolean read = false;
        // A missing or zero-length main file is treated like an unreadable one, and any exception
        // while reading it is logged; in every one of these cases the code falls through to the
        // backup.
        if (resource.exists() && resource.length() > 0l) {
            LOG.debug("Reading configuration file");

            try (FileInputStream fis = new FileInputStream(resource);) {
                read(fis);
                read = true;
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }
        if (!read) {
            if (resourceBackup != null) {
                if (resourceBackup.exists() && resourceBackup.length() > 0l) {
                    LOG.debug("Reading backup file");
                    try (FileInputStream fis = new FileInputStream(resourceBackup);) {
                        read(fis);
                        read = true;
                    } catch (ConfigurationStoreException ce) {
                        LOG.error(ce.getMessage(), ce);
                        // Only a parse failure reported as ConfigurationStoreException moves the
                        // backup aside, for example to conf.xml.sfc<millis>.corr, so it is not
                        // read again. Other errors leave the backup in place.
                        saveCorruptedBackupFile(resourceBackup);
                    } catch (Exception e) {
                        LOG.error(e.getMessage(), e);
                    } finally {
                        // Runs whenever the backup was tried, whether or not it succeeded, and
                        // marks the tree dirty so the next save rewrites the main file from
                        // memory.
                        setDirty(true);
                    }
                }
            }
        }
        // When neither file was read, the tree stays as SimpleXmlStore left it and no error is
        // raised.
        if (!read) {
            LOG.debug("Empty configuration file");
        }
    }

    private void saveCorruptedBackupFile(File backupFile) {
        LOG.debug("Creating corrupted file");
        try {
            // The timestamp is appended directly to the full backup path ahead of the extension,
            // which keeps each corrupted copy distinct; a failed rename is only logged.
            String backupFileName = backupFile.getAbsolutePath() + System.currentTimeMillis() + CORRUPTED_EXTENSION;

            boolean renamed = backupFile.renameTo(new File(backupFileName));
            if (!renamed) {
                LOG.error(RENAME_FILE_FAILED);
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }

    private void setConfigurationStoreId(String configurationStoreId) {
        _configurationStoreId = configurationStoreId;
    }

    private void setResource(File resource) {
        _resource = resource;
    }

    private void setResourceBackup(File resourceBackup) {
        _resourceBackup = resourceBackup;
    }

    /**
     * Reads the keys the factory produces: resPathWrite and resPathRead are required, while the
     * backups and confStoreId are optional. The write fields are set before the read path is
     * checked, so a missing read path throws after they are already assigned. Loading runs last,
     * once every field is in place.
     */
    protected void activate(Map<?, ?> startupParams) throws ConfigurationStoreException {
        String writeResourcePath = (String) startupParams.get("resPathWrite");
        if (StringUtils.isEmpty(writeResourcePath)) {
            throw new ConfigurationStoreException("Empty or null write resource");
        }

        setResource(new File(writeResourcePath));

        String writeResourcePathBackup = (String) startupParams.get("resPathWriteBackup");
        if (StringUtils.isNotEmpty(writeResourcePathBackup)) {
            setResourceBackup(new File(writeResourcePathBackup));
        }

        String readResourcePath = (String) startupParams.get("resPathRead");
        if (StringUtils.isEmpty(readResourcePath)) {
            throw new ConfigurationStoreException("Empty or null read resource");
        }

        File readResourceFile = new File(readResourcePath);
        File readBackupFile = null;

        String readResourcePathBackup = (String) startupParams.get("resPathReadBackup");
        if (StringUtils.isNotEmpty(readResourcePathBackup)) {
            readBackupFile = new File(readResourcePathBackup);
        }

        String storeId = (String) startupParams.get("confStoreId");
        setConfigurationStoreId(storeId);

        readFile(readResourceFile, readBackupFile);
    }
}
