/*
 * Exposes the registry of TimeableAction services through its interface, with all behaviour
 * inherited from the generic services holder base.
 */
package org.brarimex.editor.actions.commons;

import org.brarimex.editor.actions.services.TimeableAction;
import org.brarimex.editor.actions.services.TimeableActionServicesHolder;
import org.brarimex.editor.osgi.AbstractServicesHolderService;

public class TimeableActionServicesHolderImpl extends
		AbstractServicesHolderService<TimeableAction> implements
		TimeableActionServicesHolder {
}
