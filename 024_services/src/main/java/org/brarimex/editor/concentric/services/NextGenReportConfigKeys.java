/*
 * Holds the boolean settings key named "nextgen.report.enabled"; the private constructor stops the
 * class from being instantiated.
 */
package org.brarimex.editor.concentric.services;

import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;

public final class NextGenReportConfigKeys {

	public static final BooleanSettingsKey NEXT_GEN_REPORT_ENABLED = new BooleanSettingsKey(
			"nextgen.report.enabled");

	private NextGenReportConfigKeys() {
	}
}
