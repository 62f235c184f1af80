/*
 * Binds the generic services-holder base to BlacklistConnectorRegistryService and exposes it
 * through the BlacklistConnectorRegistryServiceHolder interface, adding no members of its own.
 */
package org.brarimex.editor.blacklist.desktop.holder;

import org.brarimex.editor.blacklist.holder.BlacklistConnectorRegistryServiceHolder;
import org.brarimex.editor.blacklistadmin.services.BlacklistConnectorRegistryService;
import org.brarimex.editor.osgi.AbstractServicesHolderService;

public class DesktopBlacklistConnectorRegistryServiceHolderImpl
		extends AbstractServicesHolderService<BlacklistConnectorRegistryService>
		implements BlacklistConnectorRegistryServiceHolder {

}
