/*
 * Enumerates architecture kinds BITS32, BITS64 and UNKNOWN; no behaviour attached.
 */
package org.brarimex.editor.commons.utils;

public enum OS_ARCH_TYPE {
	BITS32, BITS64, UNKNOWN
}
