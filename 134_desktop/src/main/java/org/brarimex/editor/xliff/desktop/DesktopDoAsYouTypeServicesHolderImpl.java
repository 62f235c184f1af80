/*
 * Desktop holder for do-as-you-type services; all of its behaviour comes from
 * AbstractServicesHolderService, typed to DoAsYouTypeService.
 */
package org.brarimex.editor.xliff.desktop;

import org.brarimex.editor.osgi.AbstractServicesHolderService;
import org.brarimex.editor.xliff.services.DoAsYouTypeService;
import org.brarimex.editor.xliff.services.DoAsYouTypeServicesHolder;

public class DesktopDoAsYouTypeServicesHolderImpl extends AbstractServicesHolderService<DoAsYouTypeService>
		implements DoAsYouTypeServicesHolder {
}
