/*
 * Factory that returns an ExchangedProjectReader for a file, given the compression type and
 * encryption type to read it with.
 */
package org.brarimex.editor.project.exportimport.services;

import java.io.File;

import org.brarimex.foundation3.exchangeproject.CompressType;
import org.brarimex.foundation3.exchangeproject.EncryptionType;
import org.brarimex.foundation3.exchangeproject.ExchangedProjectReader;

public interface ReaderCreator {

  public ExchangedProjectReader createReader(File file, CompressType compressType, EncryptionType encryptionType);

}
