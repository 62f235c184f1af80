/*
 * Contract for sending a JsFunction as a message, either with no session given or to one session
 * id, failing with ActionNotifierException.
 */
package org.brarimex.editor.actions.services;

import org.brarimex.editor.commons.scripts.JsFunction;

public interface ActionNotifier {

	public void sendMessage(JsFunction function)
			throws ActionNotifierException;

	public void sendMessage(String sessionId, JsFunction function)
			throws ActionNotifierException;
}
