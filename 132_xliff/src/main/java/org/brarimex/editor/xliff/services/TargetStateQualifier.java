/*
 * Wraps each XLIFF target-state qualifier enum value in a shared instance handed out by a static
 * factory. The factory caches instances in a map keyed by the enum value. The public constants are
 * built through that factory while the class initialises, so later factory calls with the same
 * enum value return the very objects held by the constants. NONE carries a null enum value and
 * stands for no qualifier.
 */
package org.brarimex.editor.xliff.services;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class TargetStateQualifier {

	public static final TargetStateQualifier ALIGNED = provideTargetStateQualifier(XliffTargetStateQualifierEnum.ALIGNED);

	public static final TargetStateQualifier CLIENT_PROVIDED = provideTargetStateQualifier(XliffTargetStateQualifierEnum.CLIENT_PROVIDED);

	public static final TargetStateQualifier EXACT_MATCH = provideTargetStateQualifier(XliffTargetStateQualifierEnum.EXACT_MATCH);

	public static final TargetStateQualifier FUZZY_MATCH = provideTargetStateQualifier(XliffTargetStateQualifierEnum.FUZZY_MATCH);

	public static final TargetStateQualifier GOLDEN_MATCH = provideTargetStateQualifier(XliffTargetStateQualifierEnum.GOLDEN_MATCH);

	public static final TargetStateQualifier IN_CONTEXT_MATCH = provideTargetStateQualifier(
			XliffTargetStateQualifierEnum.IN_CONTEXT_MATCH);

	public static final TargetStateQualifier MT_SUGGESTION = provideTargetStateQualifier(XliffTargetStateQualifierEnum.MT_SUGGESTION);

	public static final TargetStateQualifier NO_MATCH = provideTargetStateQualifier(XliffTargetStateQualifierEnum.NO_MATCH);

	/**
	 * The factory returns NONE for null input. This constant is therefore created directly,
	 * because the factory cannot return it before it is assigned.
	 */
	public static final TargetStateQualifier NONE = new TargetStateQualifier(null);

	/**
	 * Must stay without an initializer: static fields initialise top to bottom, and the constants
	 * above already fill this map through the factory, so an initializer here would run after them
	 * and replace the filled map.
	 */
	private static Map<XliffTargetStateQualifierEnum, TargetStateQualifier> _stateQualifiers;

	private XliffTargetStateQualifierEnum _xliffTargetStateQualifier;

	public static TargetStateQualifier provideTargetStateQualifier(
			XliffTargetStateQualifierEnum xliffTargetStateQualifier) {
		if (xliffTargetStateQualifier == null) {
			return NONE;
		}

		// Created lazily on the first call, which happens while the first constant above is
		// initialised.
		if (getStateQualifiers() == null) {
			setStateQualifiers(Collections
					.synchronizedMap(new HashMap<XliffTargetStateQualifierEnum, TargetStateQualifier>()));
		}

		// Example: the first call with FUZZY_MATCH finds nothing, stores a new instance and
		// returns it; a second call with FUZZY_MATCH returns that stored instance.
		TargetStateQualifier editorTargetStateQualifier = getStateQualifiers().get(xliffTargetStateQualifier);
		if (editorTargetStateQualifier == null) {
			editorTargetStateQualifier = new TargetStateQualifier(xliffTargetStateQualifier);

			getStateQualifiers().put(xliffTargetStateQualifier, editorTargetStateQualifier);
		}

		return editorTargetStateQualifier;
	}

	private static Map<XliffTargetStateQualifierEnum, TargetStateQualifier> getStateQualifiers() {
		return TargetStateQualifier._stateQualifiers;
	}

	private static void setStateQualifiers(
			Map<XliffTargetStateQualifierEnum, TargetStateQualifier> stateQualifiers) {
		TargetStateQualifier._stateQualifiers = stateQualifiers;
	}

	/**
	 * Private, so outside code gets instances only from the factory or the constants.
	 */
	private TargetStateQualifier(XliffTargetStateQualifierEnum targetStateQualifier) {
		this.setXliffTargetStateQualifier(targetStateQualifier);
	}

	public XliffTargetStateQualifierEnum getXliffTargetStateQualifier() {
		return _xliffTargetStateQualifier;
	}

	private void setXliffTargetStateQualifier(XliffTargetStateQualifierEnum xliffTargetStateQualifier) {
		_xliffTargetStateQualifier = xliffTargetStateQualifier;
	}
}
