/*
 * Converts TM connection descriptors into string-keyed maps, and lists of them into lists of maps,
 * using the public key constants below. Each map holds the descriptor's name, location, id, type
 * tag, flags and locales, plus roChange set to true.
 */
package org.brarimex.editor.tm.services.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmJsonConvertorService;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;

public class TmJsonConvertorServiceImpl implements TmJsonConvertorService {
	public static final String DESCRIPTOR_TYPE = "descriptorType";

	public static final String IS_PRIMARY = "isPrimary";

	public static final String IS_SELECTED = "isSelected";

	public static final String IS_VALID = "isValid";

	public static final String READONLY = "readOnly";

	public static final String RO_CHANGE = "roChange";

	public static final String SOURCE_LOCALE = "sourceLocale";

	public static final String TARGET_LOCALE = "targetLocale";

	public static final String TM_ID = "tmId";

	public static final String TM_NAME = "tmName";

	public static final String TM_PATH = "tmPath";

	public static final String URL = "url";

	@Override
	public Map<String, Object> toJSON(TmConnectionDescriptor tmConnectionDescriptor) {
		if (tmConnectionDescriptor == null) {
			return new HashMap<>();
		}
		Map<String, Object> result = extractBasicData(tmConnectionDescriptor);
		result.put(RO_CHANGE, Boolean.TRUE);
		return result;
	}

	@Override
	public List<Object> toJSONArray(List<TmConnectionDescriptor> tmConnectionDescriptors) {
		if ((tmConnectionDescriptors == null) || tmConnectionDescriptors.isEmpty()) {
			return new ArrayList<>();
		}
		List<Object> result = new ArrayList<>();
		for (TmConnectionDescriptor connectionDescriptor : tmConnectionDescriptors) {
			result.add(toJSON(connectionDescriptor));
		}
		return result;
	}

	private Map<String, Object> extractBasicData(TmConnectionDescriptor tmConnectionDescriptor) {
		if (tmConnectionDescriptor == null) {
			return new HashMap<>();
		}
		Map<String, Object> result = new HashMap<>();
		result.put(TM_NAME, tmConnectionDescriptor.getSymbolicName());
		// TM_PATH and URL both take the descriptive location, so they always hold the same value.
		result.put(TM_PATH, tmConnectionDescriptor.getDescriptiveLocation());
		result.put(URL, tmConnectionDescriptor.getDescriptiveLocation());
		result.put(TM_ID, tmConnectionDescriptor.getTmId());
		result.put(DESCRIPTOR_TYPE, prepareTmType(tmConnectionDescriptor));
		result.put(IS_SELECTED, tmConnectionDescriptor.isSelected());
		result.put(IS_PRIMARY, tmConnectionDescriptor.isPrimary());
		result.put(IS_VALID, tmConnectionDescriptor.isValid());
		result.put(READONLY, tmConnectionDescriptor.isReadOnly());
		// Both locales must be non-null, since toString is called on them.
		result.put(SOURCE_LOCALE, tmConnectionDescriptor.getSourceLocale().toString());
		result.put(TARGET_LOCALE, tmConnectionDescriptor.getTargetLocale().toString());
		return result;
	}

	/**
	 * Maps the descriptor's runtime class to a type tag by checking instanceof in order. The first
	 * match wins, so a class extending two of these types gets the earlier tag.
	 */
	private String prepareTmType(TmConnectionDescriptor tmConnectionDescriptor) {
		String tmType;
		if (tmConnectionDescriptor instanceof LocalTmConnectionDescriptor) {
			tmType = "local";
		} else if (tmConnectionDescriptor instanceof GlTmConnectionDescriptor) {
			tmType = "gltm";
		} else if (tmConnectionDescriptor instanceof HttpTmConnectionDescriptor) {
			tmType = "http";
		} else if (tmConnectionDescriptor instanceof WfaTmConnectionDescriptor) {
			tmType = "wfa";
		} else {
			// Unknown descriptor classes throw here, and the exception propagates out of toJSON
			// and toJSONArray.
			throw new IllegalArgumentException(
					String.format("Unknown tmType for TmConnectionDescriptor: %s", tmConnectionDescriptor.getClass().getName()));
		}
		return tmType;
	}
}
