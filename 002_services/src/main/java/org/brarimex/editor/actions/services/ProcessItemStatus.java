/*
 * The two states of a ProcessItem: IN_PROGRESS from construction, FINISHED after endProcess or
 * setException.
 */
package org.brarimex.editor.actions.services;

public enum ProcessItemStatus {

	FINISHED, IN_PROGRESS
}
