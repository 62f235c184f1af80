/*
 * Supplies TimeableAction instances as a Set, so equal actions appear only once.
 */
package org.brarimex.editor.actions.services;

import java.util.Set;

public interface TimeableActionServicesHolder {
    Set<TimeableAction> getServices();
}
