/*
 * Error kinds that an import reports through ImportProjectResult.setErrorType.
 */
package org.brarimex.editor.project.exportimport.services;

public enum ImportProjectErrorEnum {
  EXCHANGER_ERROR, MULTI_LANGUAGE_UPDATE_PROJECT_ERROR, OPENED_TXLF_FILE_ERROR, SOURCE_LOCALES_DONT_MATCH, TARGET_LANGUAGE_DOESNT_MATCH;
}
