/*
 * Declares storing a FileHolder in return for a String, and retrieving one by String, which may
 * throw.
 */
package org.brarimex.editor.download.services;

import org.brarimex.editor.webserver.services.FileHolder;

public interface SafeFileReferencesKeeperService {

  String registerFileHolder(FileHolder fileHolder);

  FileHolder provideFileHolder(String fileId) throws SafeFileReferencesKeeperServiceException;
}
