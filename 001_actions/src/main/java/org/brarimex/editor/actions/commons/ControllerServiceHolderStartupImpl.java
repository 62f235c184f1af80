package org.brarimex.editor.actions.commons;

import org.brarimex.editor.actions.services.ControllerServiceHolderStartup;
import org.osgi.service.component.ComponentContext;

/**
 * ServiceHolder which contains the services used by controllers.
 */
public class ControllerServiceHolderStartupImpl extends ControllerServiceHolderImpl
		implements ControllerServiceHolderStartup {

	/**
	 * Passing null to enableComponent turns on every component in this bundle when this one
	 * activates.
	 */
	public void activate(ComponentContext context) {
		// null enables all components of the bundle
		context.enableComponent(null);
	}

}
