/*
 * Declares a single accessor that returns the HttpAssistanceClientService instance to use.
 */
package org.brarimex.editor.http.services;

public interface HttpAssistanceClientServiceProvider {

	HttpAssistanceClientService getHttpAssistanceClientService();
}
