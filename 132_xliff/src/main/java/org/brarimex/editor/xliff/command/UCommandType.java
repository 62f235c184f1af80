/*
 * Command kinds that each UCommand reports through getCommandType.
 */
package org.brarimex.editor.xliff.command;

public enum UCommandType {
	ADDITIONAL_REDO, 
	MERGE, 
	RECALCULATE_FILE,
	SEGMENT_UPDATE, 
	SPLIT, 
	TABLE_FILTER
}
