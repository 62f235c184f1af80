/*
 * Lists the warning kinds an update segment operation can report; the trailing comments give each
 * constant's ordinal.
 */
package org.brarimex.editor.xliff.mvc.updatesegment;

public enum UpdateSegmentWarningsEnum {

	BAD_SOURCE_CONTENT, 		// 0
	BAD_TAGS, 					// 1
	EOF, 						// 2
	NO_TM, 						// 3
	NONE, 						// 4
	TRANSCHECK, 				// 5
	UNLOCK_SEGMENT, 			// 6
	WRITE_UNEDITED_FUZZY,		// 7
	TM_WARNING;					// 8
	
}
