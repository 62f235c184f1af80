/*
 * Builds a direct-view link for an HTTP descriptor. It parses the stored url for protocol, domain
 * and project, and combines them with the descriptor's source and target locale codes. When the
 * url is null or does not match, it logs a warning and returns the empty initial value. A matched
 * protocol other than the four listed raises IllegalArgumentException.
 */
package org.brarimex.editor.glossary.descriptors;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brarimex.editor.glossary.services.GlossaryUrlHelper;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TmgrDirectViewGenerator {

	private static final Logger LOG = LoggerFactory.getLogger(TmgrDirectViewGenerator.class);

	private static final String REQUEST_PARAM_PROJECT_NAME = "prj=%s";

	private static final String REQUEST_PARAM_SOURCE_LOCALE = "src=%s";

	private static final String REQUEST_PARAM_TARGET_LOCALE = "tgt=%s";

	private static final String REQUEST_PATH_DIRECT_VIEW = "directView.ter";

	/**
	 * Only urls starting with one of these four prefixes can match TMGR_URL_REGEX, since the
	 * alternatives fill its first group after the ^ anchor.
	 */
	private static final String TMGR_PROTOCOL_REGEX = String.join("|",
			"http://", "https://", GlossaryUrlHelper.TMGR_PROTOCOL, GlossaryUrlHelper.TMGRS_PROTOCOL);

	// Groups: 1 protocol, 2 domain, 4 project, 6 user, 9 password
	private static final String TMGR_URL_REGEX = "^(%s)(.*)(\\?prj=)(.*)(\\&usr=)(.*)(\\&(pass|pwd)=)(.*)";

	static final String generateDirectViewUrl(HttpGlossaryConnectionDescriptor descriptor) {
		String directViewUrl = "";

		String url = descriptor.getUrl();

		if (url != null) {

			// The pattern is compiled on every call by inserting the protocol alternatives into
			// the url template.
			Pattern tmgrUrlPattern = Pattern.compile(String.format(TMGR_URL_REGEX, TMGR_PROTOCOL_REGEX));
			Matcher urlMatch = tmgrUrlPattern.matcher(url);

			if (urlMatch.find() && urlMatch.groupCount() >= 8) {

				String domain = urlMatch.group(2);
				String prj = urlMatch.group(4);
				Locale sourceLocale = descriptor.getSourceLocale();
				Locale targetLocale = descriptor.getTargetLocale();

				String directViewProtocol;
				String protocol = urlMatch.group(1);
				// The tmgr protocol maps to plain http and the tmgrs protocol to https, so the
				// link always uses a web scheme.
				if (protocol.equals("http://") || protocol.equals(GlossaryUrlHelper.TMGR_PROTOCOL)) {
					directViewProtocol = "http://";
				} else if (protocol.equals("https://") || protocol.equals(GlossaryUrlHelper.TMGRS_PROTOCOL)) {
					directViewProtocol = "https://";
				} else {
					throw new IllegalArgumentException(String.format("Protocol %s not supported.", protocol));
				}

				String requestPath = directViewProtocol + String.join("/", domain, REQUEST_PATH_DIRECT_VIEW);

				String requestParams = String.join("&",
						String.format(REQUEST_PARAM_PROJECT_NAME, prj),
						String.format(REQUEST_PARAM_SOURCE_LOCALE, sourceLocale.getCode()),
						String.format(REQUEST_PARAM_TARGET_LOCALE, targetLocale.getCode()));

				directViewUrl = String.join("?", requestPath, requestParams);
			} else {
				LOG.warn("Cannot generate directViewUrl.");
			}
		} else {
			LOG.warn("Cannot generate directViewUrl when url is null.");
		}

		return directViewUrl;
	}

	private TmgrDirectViewGenerator() {
	};
}
