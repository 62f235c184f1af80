/*
 * Declares the HTTP client operations. Each returns an HttpStreamResult, except
 * getStringHttpResponse, which returns a String, and each may throw IOException. The variants
 * differ by HTTP method, by whether a username and password are passed, and by payload: a
 * parameter map, a JSON string, one or many UploadableFileHolder files, or
 * UploadableInputStreamHolder streams. Most take a socket timeout, and every one except
 * getStringHttpResponse takes a header map and a ProcessStatusNotifier. The upload variants also
 * take a ProcessMonitor. The int constants are standard HTTP status codes, plus a default timeout
 * whose unit the interface does not state.
 */
package org.brarimex.editor.http.services;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;

public interface HttpAssistanceClientService {

	int DEFAULT_SOCKET_TIMEOUT = 3600;

	int RESPONSE_INTERNAL_SERVER_ERROR = 500;

	int RESPONSE_OK = 200;

	/**
	 * 302 is the standard HTTP Found status, a temporary redirect whose target comes in the
	 * Location header.
	 */
	int RESPONSE_REDIRECT = 302;

	int RESPONSE_STATUS_BAD_REQUEST = 400;

	int RESPONSE_STATUS_NOT_FOUND = 404;

	int RESPONSE_STATUS_FORBIDDEN = 403;

	String SINGLE_FILE_POST = "file";

	HttpStreamResult downloadFileGETRequest(String urlToFetch, int socketTimeout, Map<String, String> headers,
			Map<String, String> parameters, ProcessStatusNotifier status) throws IOException;

	HttpStreamResult downloadFilePOSTRequest(String urlToFetch, int socketTimeout, Map<String, String> headers,
			Map<String, String> parameters, ProcessStatusNotifier status) throws IOException;

	String getStringHttpResponse(HttpStreamResult streamResult) throws IOException;

	/**
	 * This is the only non-upload method that takes a username and password; what tryAsJson
	 * changes is left to implementations.
	 */
	HttpStreamResult postToServerWithCredentials(String urlString, int socketTimeout, String username, String password,
			Map<String, String> parameters, ProcessStatusNotifier status, boolean tryAsJson, Map<String, String> headers)
			throws IOException;

	/**
	 * Unlike every other request method here, this GET takes no socket timeout.
	 */
	HttpStreamResult requestToServerGET(String urlToFetch, Map<String, String> headers, Map<String, String> parameters,
			ProcessStatusNotifier status) throws IOException;

	/**
	 * It takes headers but no parameter map, unlike the GET variants.
	 */
	HttpStreamResult requestToServerPOST(String urlToFetch, int socketTimeout, Map<String, String> headers,
			ProcessStatusNotifier status) throws IOException;

	/**
	 * The body is one caller-supplied String rather than a parameter map.
	 */
	HttpStreamResult postJsonToServer(String urlString, int socketTimeout, String content, Map<String, String> headers,
			ProcessStatusNotifier status) throws IOException;

	HttpStreamResult uploadFileToServer(String urlString, UploadableFileHolder fileHolder, int socketTimeout,
			Map<String, String> headers, Map<String, String> parameters, ProcessStatusNotifier status,
			ProcessMonitor monitor) throws IOException;

	HttpStreamResult uploadFileToServerWithCredentials(String urlString, String username, String password,
			UploadableFileHolder fileHolder, int socketTimeout, Map<String, String> headers,
			Map<String, String> parameters, ProcessStatusNotifier status, ProcessMonitor monitor) throws IOException;

	HttpStreamResult uploadMultipleFilesToServer(String urlString, List<UploadableFileHolder> fileHolders,
			int socketTimeout, Map<String, String> headers, Map<String, String> parameters, ProcessStatusNotifier status,
			ProcessMonitor monitor) throws IOException;

	HttpStreamResult uploadMultipleFilesToServerWithCredentials(String urlString, String username, String password,
			List<UploadableFileHolder> fileHolders, int socketTimeout, Map<String, String> headers,
			Map<String, String> parameters, ProcessStatusNotifier status, ProcessMonitor monitor) throws IOException;

	/**
	 * This is the only upload variant with neither a socket timeout nor a credentials form.
	 */
	HttpStreamResult uploadMultipleStreamsToServer(String urlString, List<UploadableInputStreamHolder> streamHolders,
			Map<String, String> headers, Map<String, String> parameters, ProcessStatusNotifier status,
			ProcessMonitor monitor) throws IOException;
}
