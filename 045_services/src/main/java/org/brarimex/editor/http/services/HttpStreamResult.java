/*
 * Captures an Apache HttpResponse once, at construction: status code, reason phrase, all headers,
 * content length and the entity's content stream. Only getHeaderByKey computes anything, by
 * searching the captured headers case-insensitively. The stream is stored as-is, and this class
 * never reads or closes it.
 */
package org.brarimex.editor.http.services;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpStreamResult {

	private static final Logger LOG = LoggerFactory.getLogger(HttpStreamResult.class);

	private final long _contentLength;

	private final Header[] _headers;

	private final InputStream _inputStreamContent;

	private final String _reasonPhase;

	private final int _statusCode;

	public HttpStreamResult(HttpResponse httpResponse) {
		StatusLine statusLine = httpResponse.getStatusLine();
		_statusCode = statusLine.getStatusCode();
		_reasonPhase = statusLine.getReasonPhrase();
		_headers = httpResponse.getAllHeaders();
		HttpEntity httpEntity = httpResponse.getEntity();
		// With no entity the length is 0; with an entity, HttpEntity.getContentLength returns a
		// negative number when the length is unknown.
		_contentLength = httpEntity != null ? httpEntity.getContentLength() : 0;
		InputStream inputStream = null;
		// A failure to open the content is logged rather than thrown. The stream then stays null
		// while status and headers remain usable.
		try {
			if (httpEntity != null) {
				inputStream = httpEntity.getContent();
			}
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
		}
		_inputStreamContent = inputStream;
	}

	public long getContentLength() {
		return _contentLength;
	}

	public String getHeaderByKey(String key) {
		Optional<Header> header = Arrays.stream(getHeaders())
				.filter((h) -> StringUtils.equalsIgnoreCase(h.getName(), key)).findFirst();
		// Returns the value of the first match, or an empty string when nothing matches, so a
		// missing header looks the same as an empty one. For example, the key "content-type" finds
		// a "Content-Type" header.
		return header.isPresent() ? header.get().getValue() : StringUtils.EMPTY;
	}

	public InputStream getInputStreamContent() {
		return _inputStreamContent;
	}

	public String getReasonPhase() {
		return _reasonPhase;
	}

	public int getStatusCode() {
		return _statusCode;
	}

	private Header[] getHeaders() {
		return _headers;
	}

}
