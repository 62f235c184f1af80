/*
 * Three split modes selectable in QtAdvancedConfigurationItem, whose default is SPLIT_TUs.
 */
package org.brarimex.editor.quicktools.services.items;

public enum QtAdvancedSplitFileOption {

  SPLIT_TUs,

  SPLIT_TO_PARTS,

  SPLIT_WORDS;
}
