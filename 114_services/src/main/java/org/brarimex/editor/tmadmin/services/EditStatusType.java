/*
 * Three constants passed as the type when a misc item is prepared.
 */
package org.brarimex.editor.tmadmin.services;

public enum EditStatusType {
	BOTH, SOURCE, TARGET
}
