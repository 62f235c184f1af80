/*
 * Static string helpers for searching. One folds non-breaking spaces to plain spaces. The other
 * picks the next document id when a search moves between documents in a given direction, wrapping
 * around the list and stopping before it would return to where the search began.
 */
package org.brarimex.editor.xliff.findreplace.impl;

import java.util.List;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;

public class FindReplaceUtil {
	
	
	/**
	 * Throws even when reached through reflection, so no instance can exist.
	 */
	private FindReplaceUtil() {
		
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Only U+00A0 is folded; other space characters pass through unchanged.
	 */
	public static String processString(String string, boolean ignoreNbsp) {

		if (ignoreNbsp) {

			string = replaceNbsp(string);
		}

		return string;
	}

	/**
	 * Returns null for invalid arguments, or when the next position would be the start document or
	 * the current one. With [A, B, C] and start A: current B going down gives C, current C going
	 * down wraps to A and gives null, and a one-element list always gives null.
	 */
	public static String provideNextDocId(List<String> documents,
			final String initialDocId,
			String currentDocId, IteratableProcessorConfig.Direction direction) {

		boolean argsValid = areArgsValid(documents, initialDocId, currentDocId,
				direction);

		if (!argsValid) {

			return null;
		}

		String ret = null;

		int currentDocPos = documents.indexOf(currentDocId);
		int startDocPos = documents.indexOf(initialDocId);
		int newDocPos = currentDocPos;

		if (IteratableProcessorConfig.Direction.UP == direction) {

			--newDocPos;
			if (newDocPos < 0) {

				newDocPos = documents.size() - 1;
			}

			if (startDocPos != newDocPos && currentDocPos != newDocPos) {

				ret = documents.get(newDocPos);
			}
		} else {

			++newDocPos;
			if (newDocPos >= documents.size()) {

				newDocPos = 0;
			}

			if (startDocPos != newDocPos && currentDocPos != newDocPos) {

				ret = documents.get(newDocPos);
			}
		}

		return ret;
	}

	public static String replaceNbsp(String strSource) {

		if (strSource != null) {

			strSource = strSource.replace('\u00A0', ' ');
		}

		return strSource;
	}

	private static boolean areArgsValid(List<String> documents,
			final String initialDocId,
			String currentDocId, IteratableProcessorConfig.Direction direction) {

		boolean ret = true;

		if (documents == null || StringUtils.isEmpty(initialDocId)
				|| StringUtils.isEmpty(currentDocId) || direction == null) {

			ret = false;
		}

		return ret;
	}

}
