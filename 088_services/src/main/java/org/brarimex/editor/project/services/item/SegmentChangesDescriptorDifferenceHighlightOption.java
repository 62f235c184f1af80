/*
 * Chooses whether diff highlighting compares individual characters or whole words.
 */
package org.brarimex.editor.project.services.item;

public enum SegmentChangesDescriptorDifferenceHighlightOption {
  CHARACTER_BASED, WORD_BASED;
}
