/*
 * Marker interface with no members, used only as an element handle.
 */
package org.brarimex.editor.configuration.services;

public interface ElementReference {

}
