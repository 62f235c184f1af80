/*
 * Builds small string maps that describe message fragments. Each has a "type" key set to "text" or
 * "link" and the message under "content". Link fragments add either a URL or a pending id with a
 * request type. Each call returns a new mutable HashMap.
 */
package org.brarimex.editor.commons.utils;

import java.util.HashMap;
import java.util.Map;

public class MessageContentHelper {

	public static final String CONTENT = "content";

	public static final String CONTENT_TYPE = "type";

	public static final String LINK = "link";

	public static final String TEXT = "text";

	public static final String URL = "url";

	public static final String PENDING_ID = "pendingId";

	public static final String REQUEST_TYPE = "requestType";

	public static Map<String, String> prepareLinkWithUrlMessageFragment(String url, String message) {
		Map<String, String> linkMessageContent = new HashMap<String, String>();

		linkMessageContent.put(CONTENT_TYPE, LINK);

		linkMessageContent.put(CONTENT, message);

		// The "url" key is left out entirely for a null or empty URL, so consumers must test
		// whether it is present.
		if (StringUtils.isNotEmpty(url)) {
			linkMessageContent.put(URL, url);
		}

		return linkMessageContent;
	}

	public static Map<String, String> prepareRestorerLinkMessageFragment(String pendingId, String requestType,
			String message) {
		Map<String, String> linkMessageContent = new HashMap<String, String>();

		linkMessageContent.put(CONTENT_TYPE, LINK);

		linkMessageContent.put(CONTENT, message);

		// Both keys are always put, even when their values are null, which HashMap allows.
		linkMessageContent.put(PENDING_ID, pendingId);

		linkMessageContent.put(REQUEST_TYPE, requestType);

		return linkMessageContent;
	}

	public static Map<String, String> prepareTextMessageFragment(String message) {
		Map<String, String> textMessageContent = new HashMap<>();

		textMessageContent.put(CONTENT_TYPE, TEXT);

		textMessageContent.put(CONTENT, message);

		return textMessageContent;
	}

	private MessageContentHelper() {}
}
