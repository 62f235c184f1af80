// Stand-in for the maker's foundation library (XLIFF model): a kind of automatic replacement made in a
// leveraged target, known by its numeric code.
package org.brarimex.foundation3.xliff.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class XliffTargetReplacement {

	private static final Map<Integer, XliffTargetReplacement> BY_CODE = new ConcurrentHashMap<>();

	private final int _code;

	private XliffTargetReplacement(int code) {
		_code = code;
	}

	public static XliffTargetReplacement getReplacementByCode(Integer code) {
		return code == null ? null : BY_CODE.computeIfAbsent(code, XliffTargetReplacement::new);
	}

	public int getCode() {
		return _code;
	}

	@Override
	public String toString() {
		return Integer.toString(_code);
	}
}
