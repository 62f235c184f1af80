/*
 * Cleans temporary resources for a user directory, or one named Glp temp folder, returning a
 * boolean result.
 */
package org.brarimex.editor.context.services;

public interface AppTempResourcesCleaner {

    boolean cleanGlpTempResources(String userTempDir, String tempDirName);

    boolean cleanTempResources(String userTempDir);
}
