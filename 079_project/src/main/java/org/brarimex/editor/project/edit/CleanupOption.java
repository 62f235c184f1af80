/*
 * Three cleanup scopes: all, pairs, or a single pair.
 */
package org.brarimex.editor.project.edit;

public enum	CleanupOption {
	ALL,
	PAIRS,
	SINGLE_PAIR
}
