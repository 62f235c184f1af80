/*
 * Adjusts configuration items for the desktop build after the factory has set them up. Only
 * transcheck project items are changed: their download button flag is cleared, and all other items
 * are left untouched.
 */
package org.brarimex.editor.project.store.desktop;

import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.FactoryItemPostconfigurationService;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;

public class DesktopItemPostconfigurator implements FactoryItemPostconfigurationService {

	@Override
	public void postConfigureItem(final ConfigurationItem item) {
		// The instanceof check is false for null, so a null item is ignored without error.
		if (item instanceof TranscheckProjectConfigurationItem) {
			final TranscheckProjectConfigurationItem transcheckItem = (TranscheckProjectConfigurationItem) item;
			postconfigureTranscheckItem(transcheckItem);
		}
	}

	private void postconfigureTranscheckItem(TranscheckProjectConfigurationItem item) {
		// explicitly turn off showing transcheck download button for desktop
		// transcheck integration
		item.setShowDownloadTranscheckButton(false);
	}

}
