/*
 * Enumerates the recovery actions an internal glossary service error can call for.
 */
package org.brarimex.editor.glossary.services.impl;

public enum GlossaryServiceErrorActionType {

		CONTINUE,
		DISCONNECT,
		RECONNECT,
		RECREATE_BACKUP,
		RECREATE_REPOSTORY;

}
