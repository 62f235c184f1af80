package org.brarimex.editor.glossary.desktop.holder;

import org.brarimex.editor.glossary.holder.TerminologyConnectorRegistryServiceHolder;
import org.brarimex.editor.osgi.AbstractServicesHolderService;
import org.brarimex.editor.terminologyadmin.services.TerminologyConnectorRegistryService;

/**
 * OSGi service holder, contains a reference to an instance of {@link org.brarimex.editor.terminologyadmin.services.TerminologyConnectorRegistryService}
 *
 */
public class DesktopTerminologyConnectorRegistryServiceHolderImpl extends AbstractServicesHolderService<TerminologyConnectorRegistryService> implements TerminologyConnectorRegistryServiceHolder {
}
