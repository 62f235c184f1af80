/*
 * Holds shared header-name and JSON content-type strings; the private constructor blocks
 * instantiation.
 */
package org.brarimex.editor.http.services;

public class HttpAssistanceClientConstants {

	public static final String APPLICATION_JSON_UTF8_CONTENT_TYPE = "application/json;charset=UTF-8";

	public static final String CONTENT_TYPE_HEADER_KEY = "Content-type";

	private HttpAssistanceClientConstants() {
	}
}
