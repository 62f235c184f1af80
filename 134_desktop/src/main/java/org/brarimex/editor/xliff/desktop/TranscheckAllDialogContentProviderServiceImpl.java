/*
 * Answers every report path request from the check-all dialog with an empty string, ignoring the
 * given file name.
 */
package org.brarimex.editor.xliff.desktop;

import org.brarimex.editor.xliff.services.TranscheckAllDialogContentProviderService;

public class TranscheckAllDialogContentProviderServiceImpl implements TranscheckAllDialogContentProviderService {

	@Override
	public String provideFilePathForReport(final String fileName) {
		return ""; //$NON-NLS-1$
	}
}
