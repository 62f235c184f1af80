/*
 * Contract that turns a parameter string into the file path used for a transcheck report.
 */
package org.brarimex.editor.xliff.services;

public interface TranscheckAllDialogContentProviderService {
	String provideFilePathForReport(String params);
}
