/*
 * Supplies a session token and checks whether a given token is valid.
 */
package org.brarimex.editor.workbench.services;

public interface RequestTokenCheckerService {

	String getSessionToken();

	boolean isSessionTokenValid(String token);
}
