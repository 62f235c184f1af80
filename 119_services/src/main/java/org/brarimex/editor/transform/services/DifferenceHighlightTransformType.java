/*
 * Picks whether differences between texts are highlighted per character or per word.
 */
package org.brarimex.editor.transform.services;

public enum DifferenceHighlightTransformType
{
	CHARACTERS,
	WORDS
}
