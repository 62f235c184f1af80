/*
 * Marker subtype of ControllerServiceHolder with no members of its own; it only names a distinct
 * type.
 */
package org.brarimex.editor.actions.services;

public interface ControllerServiceHolderStartup extends
		ControllerServiceHolder {

}
