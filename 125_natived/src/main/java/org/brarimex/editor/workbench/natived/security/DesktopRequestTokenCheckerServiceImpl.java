/*
 * Creates one random UUID session token per instance, hands it out on request and accepts only a
 * token equal to it.
 */
package org.brarimex.editor.workbench.natived.security;

import java.util.UUID;

import org.brarimex.editor.workbench.services.RequestTokenCheckerService;

public class DesktopRequestTokenCheckerServiceImpl implements RequestTokenCheckerService {

	private final String _sessionToken;

	public DesktopRequestTokenCheckerServiceImpl() {
		_sessionToken = UUID.randomUUID().toString();
	}

	@Override
	public String getSessionToken() {
		return _sessionToken;
	}

	@Override
	public boolean isSessionTokenValid(String token) {
		// Exact, case-sensitive match on the fixed token; a null token gives false because
		// String.equals(null) is false.
		return _sessionToken.equals(token);
	}

}
