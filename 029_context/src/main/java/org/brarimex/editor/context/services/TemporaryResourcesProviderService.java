/*
 * Creates per-user temp folders and files, such as index, download, upload-preparation and stub
 * Glp areas. Because it extends AppTempResourcesCleaner, it also cleans them. Root folders are
 * supplied through setMainTempDir and setStubGlpTempDir.
 */
package org.brarimex.editor.context.services;

import java.io.File;
import java.io.IOException;

public interface TemporaryResourcesProviderService extends AppTempResourcesCleaner {

    /**
     * Folder and prefix names shared by implementations.
     */
    public static final String INDEX_DIR = "index";
    /**
     * Read once at interface initialization. Boolean.parseBoolean returns true only for "true" in
     * any letter case, so an absent property yields false.
     */
    public static final boolean PD_PAGE_ENABLED = Boolean.parseBoolean(System.getProperty("pd.page.enabled"));
    public static final String SOLR_TEMP_DIR = "solr-temp-collection";
    public static final String STUB_GLP_TEMP = "stub-glp-temp";
    public static final String TEMP_DIR = "temp";
    public static final String TEMP_PREFIX = "tmp";

    File createIndexesDir(String userTempDir) throws IOException;

    File createStubGlpTempDir(String userTempDir, String glpTempDirName, String workflowTag) throws IOException;

    File createStubGlpTempFile(String userTempDir, String glpTempDirName, String workflowTag, String filename) throws IOException;

    File createTempDir(String tempPrefix, String postfix) throws IOException;

    File createTempFile(String userTempDir, String prefix, String postfix, String filename) throws IOException;

    File createTempTmDir() throws IOException;

    File getDownloadDir(String userTempDir) throws IOException;

    File getPrepareUploadDir(String userTempDir) throws IOException;

    public void setMainTempDir(File mainTempDir);

    public void setStubGlpTempDir(File stubGlpTempDir);

}
