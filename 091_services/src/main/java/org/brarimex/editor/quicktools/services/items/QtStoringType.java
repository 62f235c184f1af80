/*
 * Three storing choices, holding no data or behaviour of their own.
 */
package org.brarimex.editor.quicktools.services.items;

public enum QtStoringType {
	NEXT_TO_SOURCE, STRUCTURE_INSIDE_SUBFOLDER, DO_NOT_CREATE
}
