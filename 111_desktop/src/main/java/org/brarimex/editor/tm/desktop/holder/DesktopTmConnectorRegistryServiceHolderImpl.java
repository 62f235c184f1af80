package org.brarimex.editor.tm.desktop.holder;

import org.brarimex.editor.osgi.AbstractServicesHolderService;
import org.brarimex.editor.tm.holder.TmConnectorRegistryServiceHolder;
import org.brarimex.editor.tmadmin.services.TmConnectorRegistryService;

/**
 * An implementation of the {@link TmConnectorRegistryServiceHolder} that
 * exposes the TmConnectorRegistryService for a desktop environment.
 */
public class DesktopTmConnectorRegistryServiceHolderImpl extends
		AbstractServicesHolderService<TmConnectorRegistryService>
		implements TmConnectorRegistryServiceHolder {
}
