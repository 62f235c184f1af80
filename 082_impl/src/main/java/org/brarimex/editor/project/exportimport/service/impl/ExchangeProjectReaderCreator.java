/*
 * Builds an ExchangedProjectReader for an exchanged project file with the given compression and
 * encryption types. It sets the reader's custom class loader to the loader that loaded the
 * ExchangedProjectReader class itself, logs at debug level and returns the reader without opening
 * or validating the file.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import java.io.File;

import org.brarimex.editor.project.exportimport.services.ReaderCreator;
import org.brarimex.foundation3.exchangeproject.CompressType;
import org.brarimex.foundation3.exchangeproject.EncryptionType;
import org.brarimex.foundation3.exchangeproject.ExchangedProjectReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExchangeProjectReaderCreator implements ReaderCreator {

    private static final Logger LOG = LoggerFactory.getLogger(ExchangeProjectReaderCreator.class);

    @Override
    public ExchangedProjectReader createReader(File exchangedProjectFile, CompressType compressType,
                                               EncryptionType encryptionType) {
        ExchangedProjectReader reader = new ExchangedProjectReader(exchangedProjectFile, compressType, encryptionType);
        reader.setCustomClassLoader(reader.getClass().getClassLoader());
        LOG.debug("ExchangeProjectReaderCreator is ready.");
        return reader;
    }

}
