/*
 * Marker subtype of ActionServiceHolder with no members of its own; it only names a distinct type.
 */
package org.brarimex.editor.actions.services;

public interface ActionServiceHolderStartup extends ActionServiceHolder {
}
