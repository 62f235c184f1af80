/*
 * Adds no members: it takes all its behaviour from TranscheckConfigurationItem and only marks it
 * as a QtApplicationConfigurationItem.
 */
package org.brarimex.editor.quicktools.services.items;

import org.brarimex.editor.project.services.QtApplicationConfigurationItem;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class QtTranscheckConfigurationItem extends TranscheckConfigurationItem
		implements QtApplicationConfigurationItem {
}
