/*
 * Builds a read-only lookup once, at class load, from each listed check type's type() string to
 * the type itself, and uses it to turn a test name into a ValidationCheckType. The static block
 * fills the map from the fixed array, getTypes returns the values in that array's order, and parse
 * rejects any name not in the map.
 */
package org.brarimex.editor.transcheck.services;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.brarimex.tm3.api.transcheck.ValidationCheckType;

public class ValidationCheckTypeUtils {

	private final static Map<String, ValidationCheckType> map;

	static {
		// A LinkedHashMap keeps insertion order, so getTypes follows array order. A type listed
		// twice keeps its first position and appears once, because putting an existing key again
		// does not move it.
		Map<String, ValidationCheckType> types = new LinkedHashMap<String, ValidationCheckType>();
		for (ValidationCheckType option : getValidValidationCheckTypes()) {
			types.put(option.type(), option);
		}
		// The wrapper makes both the map and the collection that getTypes returns reject
		// modification.
		map = Collections.unmodifiableMap(types);
	}

	protected static final String INVALID_TRANSCHECK_TEST_NAME_VALUE = "ValidationCheckType is null for transcheckTestName value: ";

	public static Collection<ValidationCheckType> getTypes() {
		return map.values();
	}

	/**
	 * Lookup is an exact String match on type(). An unknown name throws IllegalArgumentException
	 * with the name appended to the message, so callers never receive null.
	 */
	public static ValidationCheckType parse(String transcheckTestName) throws IllegalArgumentException {
		ValidationCheckType transcheckValidationType = map.get(transcheckTestName);
		if (transcheckValidationType == null) {
			throw new IllegalArgumentException(INVALID_TRANSCHECK_TEST_NAME_VALUE + transcheckTestName);
		}

		return transcheckValidationType;
	}

	private static final ValidationCheckType[] getValidValidationCheckTypes() {
		return new ValidationCheckType[] { ValidationCheckType.CHECKBLACKLIST,
				ValidationCheckType.CHECKCAPITALIZATION, ValidationCheckType.CHECKDIGITMISMATCH,
				ValidationCheckType.CHECKEDITEDEXACT, ValidationCheckType.CHECKEDITEDCONTEXT,
				ValidationCheckType.CHECKEDITEDSOURCE, ValidationCheckType.CHECKEMPTYTARGET,
				ValidationCheckType.CHECKFORBIDDENCHARS, ValidationCheckType.CHECKMISTRANSLATED,
				ValidationCheckType.CHECKNOTES, ValidationCheckType.CHECKPUNCTUATION,
				ValidationCheckType.CHECKREPEATEDWORDS, ValidationCheckType.CHECKSEGMENTLENGTH,
				ValidationCheckType.CHECKPARAGRAPHLENGTH, ValidationCheckType.CHECKSOURCECOPIEDTOTARGET,
				ValidationCheckType.CHECKSPELLING, ValidationCheckType.CHECKTAGS,
				ValidationCheckType.CHECKTERMINOLOGY, ValidationCheckType.CHECKUNEDITEDEXACT,
				ValidationCheckType.CHECKUNEDITEDFUZZY, ValidationCheckType.CHECKUNEDITEDMT,
				ValidationCheckType.CHECKUNTRANSLATABLE, ValidationCheckType.CHECKUNTRANSLATED,
				ValidationCheckType.CHECKUNCONFIRMED, ValidationCheckType.CHECKWHITESPACE,
				ValidationCheckType.CHECKSMARTPUNCTUATION, ValidationCheckType.CHECKSOURCECONSISTENCY,
				ValidationCheckType.CHECKTARGETCONSISTENCY, ValidationCheckType.CHECKMISTRANSLATED };
	}

}
