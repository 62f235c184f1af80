/*
 * Builds call strings of the form name('args'), where args is JSON text made from a map, or a
 * given string. The args are escaped so that a single quote inside cannot close the quoted
 * argument. The plain variants encode quotes as the HTML entity &#39;, and the Wui variants
 * backslash-escape them; both first double every backslash. The WebVersion variants produce the
 * same string as their counterparts, built in separate steps.
 */
package org.brarimex.editor.commons.utils;

import com.google.gson.JsonObject;

import java.util.Map;

public class ScriptUtils {

	private ScriptUtils() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Parses the given JSON text, adds or overwrites the string property under key, and serializes
	 * the result again.
	 */
	public static String addParameter(String parameters, String key, String value) {
		JsonObject jObj = JSONUtils.jsonObjectFromObject(parameters);

		jObj.addProperty(key, value);

		return jObj.toString();
	}

	public static String createScript(String scriptName, Map<String, Object> map) {
		return new StringBuilder(scriptName).append("('").append(parametersEscape(JSONUtils.putAll(map))).append("')")
				.toString();
	}

	/**
	 * Example: createScript("f", "a'b") returns "f('a&#39;b')"; null or empty parameters give
	 * "f('null')" or "f('')".
	 */
	public static String createScript(String scriptName, String scriptParam) {
		return new StringBuilder(scriptName).append("('").append(parametersEscape(scriptParam)).append("')")
				.toString();
	}

	public static String createWebVersionScript(String scriptName, Map<String, Object> map) {
		String parameters = JSONUtils.putAll(map);
		String escaped = parametersEscape(parameters);

		return new StringBuilder(scriptName).append("('").append(escaped).append("')").toString();
	}

	public static String createWuiScript(String scriptName, Map<String, Object> map) {
		return new StringBuilder(scriptName).append("('").append(parametersWuiEscape(JSONUtils.putAll(map)))
				.append("')").toString();
	}

	public static String createWuiWebVersionScript(String scriptName, Map<String, Object> map) {
		String parameters = JSONUtils.putAll(map);
		String escaped = parametersWuiEscape(parameters);

		return new StringBuilder(scriptName).append("('").append(escaped).append("')").toString();
	}

	public static String parametersEscape(String parameters) {
		if (StringUtils.isEmpty(parameters)) {
			return parameters;
		}

		// Every backslash is doubled, e.g. a\b becomes a\\b, before quotes are handled.
		parameters = parameters.replace("\\", "\\\\");
		// Quotes become the HTML entity; e.g. a'b becomes a&#39;b.
		parameters = parameters.replace("'", "&#39;");

		return parameters;
	}

	public static String parametersEscapeTrimmed(String parameters) {
		if (StringUtils.isEmpty(parameters)) {
			return parameters;
		}

		parameters = parameters.replace("\\", "\\\\");

		boolean trimmed = false;
		// A value wrapped in quotes keeps its outer pair; only inner quotes are encoded. "'x'y'"
		// becomes "'x&#39;y'".
		if (parameters.startsWith(StringUtils.APOSTROPHE) && parameters.endsWith(StringUtils.APOSTROPHE)) {
			parameters = parameters.substring(1, parameters.length() - 1);
			trimmed = true;
		}

		parameters = parameters.replace("'", "&#39;");

		if (trimmed) {
			parameters = StringUtils.APOSTROPHE + parameters + StringUtils.APOSTROPHE;
		}

		return parameters;
	}

	/*
	 * for WUI
	 */
	public static String parametersWuiEscape(String parameters) {
		if (StringUtils.isEmpty(parameters)) {
			return parameters;
		}

		parameters = parameters.replace("\\", "\\\\");
		// This must run after the backslash doubling; otherwise the backslash added here would be
		// doubled too, turning a'b into a\\'b instead of a\'b.
		parameters = parameters.replace("'", "\\'");

		return parameters;
	}

}
