/*
 * Contract for per-check populators that copy settings from a properties object into a shared
 * TransCheckConfig and, in the other direction, back again.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public interface TranscheckConfigurationPopulator {

	void populateTransCheckConfig(final TransCheckConfig transcheckConfig, final TranscheckTestProperties property);

	void populateTranscheckItem(final TranscheckTestProperties property, final TransCheckConfig transcheckConfig,
			String fileName);
}
