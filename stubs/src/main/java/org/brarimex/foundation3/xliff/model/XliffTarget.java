// Stand-in for the maker's foundation library (XLIFF model): the target of a segment (an XLIFF target
// element, or a mrk of the target in a segmented trans-unit) with its state, state-qualifier, score and
// editing data.
package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation3.placeables.TextHolder;

public class XliffTarget extends AbstractXliffContent {

	XliffTarget(List<TextHolder> holders, Map<String, String> attributes, String index) {
		super(holders, attributes, index);
	}

	XliffTarget(XliffTarget other) {
		super(other);
	}

	static XliffTarget empty(String index) {
		return new XliffTarget(Collections.<TextHolder>emptyList(), Collections.<String, String>emptyMap(), index);
	}

	public int getEngine() {
		return intAttribute("tx:engine", 0);
	}

	public List<XliffTargetReplacement> getReplacementTypes() {
		List<XliffTargetReplacement> replacements = new ArrayList<>();
		String value = attribute("tx:replacements");
		if (value != null) {
			for (String code : value.split(",")) {
				if (!code.trim().isEmpty()) {
					replacements.add(XliffTargetReplacement.getReplacementByCode(Integer.valueOf(code.trim())));
				}
			}
		}
		return replacements;
	}

	/** The score of the match the target came from; 0 when none was stored. */
	public XliffScore getScore() {
		return new XliffScore(intAttribute("tx:score", 0));
	}

	public SegInfo getSegInfo() {
		return new SegInfo();
	}

	/** Segment editing time in milliseconds. */
	public int getSET() {
		return intAttribute("tx:set", 0);
	}

	/** Number of editing breaks counted into the segment editing time. */
	public short getSETBreaks() {
		return (short) intAttribute("tx:set-breaks", 0);
	}

	/**
	 * The state of the target. The state attribute is optional in XLIFF 1.2: a target without one
	 * (or with one the enum does not name), as one the editor has just created, needs translation.
	 */
	public XliffTargetStateEnum getState() {
		XliffTargetStateEnum state = XliffTargetStateEnum.fromState(attribute("tx:state"));
		return state == null ? XliffTargetStateEnum.NEEDS_TRANSLATION : state;
	}

	public XliffTargetStateQualifierEnum getStateQualifier() {
		return XliffTargetStateQualifierEnum.fromQualifier(attribute("tx:state-qualifier"));
	}

	/** The text of the target without its tags. */
	public String getXliffTextContent() {
		return getTextWithWhite();
	}

	public boolean isReplacement() {
		return !getReplacementTypes().isEmpty();
	}

	public boolean isSecondaryTmMatch() {
		return Boolean.parseBoolean(attribute("tx:secondary-tm"));
	}

	public void removeStateQualifier() {
		setAttribute("tx:state-qualifier", null);
	}

	public void updateEngine(Integer engine) {
		setAttribute("tx:engine", engine == null ? null : engine.toString());
	}

	public void updateReplacement(List<XliffTargetReplacement> replacements) {
		StringBuilder value = new StringBuilder();
		if (replacements != null) {
			for (XliffTargetReplacement replacement : replacements) {
				if (replacement != null) {
					value.append(value.length() == 0 ? "" : ",").append(replacement.getCode());
				}
			}
		}
		setAttribute("tx:replacements", value.length() == 0 ? null : value.toString());
	}

	public void updateScore(int score) {
		setAttribute("tx:score", Integer.toString(score));
	}

	public void updateSecondaryTmMatch(Boolean secondaryTmMatch) {
		setAttribute("tx:secondary-tm", Boolean.TRUE.equals(secondaryTmMatch) ? "true" : null);
	}

	public void updateSET(int segmentEditingTime) {
		setAttribute("tx:set", Integer.toString(segmentEditingTime));
	}

	public void updateSETBreaks(short breaks) {
		setAttribute("tx:set-breaks", Short.toString(breaks));
	}

	public void updateState(XliffTargetStateEnum state) {
		setAttribute("tx:state", state == null ? null : state.getState());
	}

	public void updateStateQualifier(XliffTargetStateQualifierEnum stateQualifier) {
		setAttribute("tx:state-qualifier", stateQualifier == null ? null : stateQualifier.getQualifier());
	}

	private int intAttribute(String key, int defaultValue) {
		String value = attribute(key);
		if (value != null) {
			try {
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/** Free-form information about where the target came from (tx:seginfo-NAME attributes). */
	public class SegInfo {

		private static final String PREFIX = "tx:seginfo-";

		SegInfo() {
		}

		public void addSegInfoAttribute(String name, String value) {
			setAttribute(PREFIX + name, value);
		}

		public String getSegInfoAttribute(String name) {
			return attribute(PREFIX + name);
		}

		public void removeSegInfoAttribute(String name) {
			setAttribute(PREFIX + name, null);
		}
	}
}
