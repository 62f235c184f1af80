/*
 * Maps stored copy-source option strings to constants through a map filled once in the static
 * block, so each parse is a single hash lookup.
 */
package org.brarimex.editor.tm.services;

import java.util.HashMap;
import java.util.Map;

public enum CopySourceStoreEnum {
	TEXT("copySource"),
	TEXT_PLAC("copyAll"),
	TEXT_PLAC_TERM_INCL("copyAllCombDupl"),
	TEXT_PLAC_TERM_REPL("copyAllComb"),
	TEXT_TERM_INCL("copySourceCombDupl"),
	TEXT_TERM_REPL("copySourceComb");

	private static final Map<String, CopySourceStoreEnum> map = new HashMap<>();

	public static CopySourceStoreEnum parse(String value) {
	    // Matching is exact-case: "copySource" gives TEXT but "copysource" finds nothing, and
	    // unknown or null input makes parse throw.
	    CopySourceStoreEnum result = map.get(value);
	    if (result == null) {
	        throw new IllegalArgumentException("CopySourceStoreOption is null for value: " + value);
	    }
	    return result;
	}

	static {
        for (CopySourceStoreEnum v : CopySourceStoreEnum.values()) {
            map.put(v.getValue(), v);
        }
	}

	private final String _value;

	private CopySourceStoreEnum(String value) {
		this._value = value;
	}

	public String getValue() {
		return _value;
	}	
}
