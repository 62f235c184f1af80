/*
 * Supplies a fixed option set for each project type, built once in a static initializer and kept
 * in an EnumMap. STANDARD and QUICK get opposite values on all eight flags.
 */
package org.brarimex.editor.project.services.mloptions;

import java.util.EnumMap;
import java.util.Map;

import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;

public class FactoryMlProjectOptionsHolder {

  /**
   * Throws so that the holder is used only through its static method.
   */
  private FactoryMlProjectOptionsHolder() {
    throw new IllegalStateException("Utility class");
  }

  private static final Map<MlProjectOptionsType, MlProjectOptions> ML_PROJECT_OPTIONS;

  static {
    ML_PROJECT_OPTIONS = new EnumMap<MlProjectOptionsType, MlProjectOptions>(
        MlProjectOptionsType.class);
    // One builder is reused for both entries. The second chain sets all eight flags again, so
    // nothing carries over, and each build call yields a separate object.
    MlProjectOptions.Builder mlProjectOptionsBuilder = new MlProjectOptions.Builder();
    ML_PROJECT_OPTIONS.put(MlProjectOptionsType.STANDARD,
        mlProjectOptionsBuilder.setImportPackageAllowed(true).setNonTxlfFilesAllowed(true)
            .setSaveProjectAllowed(false).setModifyProjectNameAllowed(true)
            .setCopySourceFilesAllowed(true).setUseProjectLocationAllowed(true)
            .setArchiveAllowed(true).setRemoveOnClose(false).build());
    ML_PROJECT_OPTIONS.put(MlProjectOptionsType.QUICK,
        mlProjectOptionsBuilder.setImportPackageAllowed(false).setNonTxlfFilesAllowed(false)
            .setSaveProjectAllowed(true).setModifyProjectNameAllowed(false)
            .setCopySourceFilesAllowed(false).setUseProjectLocationAllowed(false)
            .setArchiveAllowed(false).setRemoveOnClose(true).build());
  }

  /**
   * Returns the same shared instance on every call, so changes through its public setters are seen
   * by later callers. A type with no entry, or null, yields null.
   */
  public static MlProjectOptions provideMlProjectOptions(MlProjectOptionsType mlProjectOptionsType) {
    return ML_PROJECT_OPTIONS.get(mlProjectOptionsType);
  }
}
