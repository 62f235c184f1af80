/*
 * Enumerates operating system kinds LINUX, MAC, WIN and UNKNOWN; no behaviour attached.
 */
package org.brarimex.editor.commons.utils;

public enum OS_TYPE {
	LINUX, MAC, UNKNOWN, WIN
}
