/*
 * Locates application folders such as blocklist, glossaries, memories and installed jars, plus
 * per-user spellcheck and temporary XLIFF files; most lookups may throw IOException.
 */
package org.brarimex.editor.context.services;

import java.io.File;
import java.io.IOException;

public interface AppResourcesService {

    /**
     * Interface fields are implicitly public static final, so implementations and callers share
     * this one key string.
     */
    String SYSTEM_PROPERTY_APP_WORKDIR = "org.brarimex.editor.app.workdir";

    String createSecuredFilePath(String filePath);

    File getBlocklistDir() throws IOException;

    File getDeprecatedApplicationDirectory();

    File getGlossariesDir() throws IOException;

    File getInstalledJarsDirectory() throws IOException;

    File getMemoriesDir() throws IOException;

    File getSpellcheckPersonalFile(String userTempDir) throws IOException;

    TemporaryResourcesProviderService getTempResourcesProvider();

    /**
     * The only lookup here that may also throw UserDataManagerException.
     */
    File getTempXliffDirectory(String userTempDir) throws UserDataManagerException, IOException;

    File provideApplicationDirectory();

    void setTempResourcesProvider(TemporaryResourcesProviderService temporaryResourcesProvider);

}
