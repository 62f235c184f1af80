/*
 * Contract for opening a URI string, with an untyped popup reference object.
 */
package org.brarimex.editor.workbench.services;

public interface URLOpenerService {

	void openUrl(String uri, Object popupReference);
}
