/*
 * Names three progress bar kinds, FINITE, INFINITE and INTEGRATED, as a closed set of constants.
 */
package org.brarimex.editor.actions.services;

public enum ProgressBarType {
	FINITE, INFINITE, INTEGRATED
}
