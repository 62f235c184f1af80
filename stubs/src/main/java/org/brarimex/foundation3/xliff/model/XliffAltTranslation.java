// Stand-in for the maker's foundation library (XLIFF model): an alt-trans element of a segment. The
// editor keeps a segment's earlier versions (target, state, source and review revisions) as alt-trans
// with its own alttranstype values; the revision's data is on the alt-trans target.
package org.brarimex.foundation3.xliff.model;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation3.xliff.placeables.XliffInlineCodec;
import org.brarimex.foundation3.xliff.splitmerge.SegmentSplitMergeType;

public class XliffAltTranslation {

	private final Map<String, String> _attributes = new LinkedHashMap<>();

	private final XliffSource _source;

	private final XliffTarget _target;

	private XliffReview _review;

	XliffAltTranslation(String altTransType, XliffSource source, XliffTarget target, XliffReview review) {
		if (altTransType != null) {
			_attributes.put("alttranstype", altTransType);
		}
		_source = source;
		_target = target == null ? XliffTarget.empty(null) : target;
		_review = review;
	}

	XliffAltTranslation(XliffAltTranslation other) {
		_attributes.putAll(other._attributes);
		_source = other._source == null ? null : new XliffSource(other._source);
		_target = new XliffTarget(other._target);
		_review = other._review == null ? null : new XliffReview(other._review);
	}

	Map<String, String> attributes() {
		return _attributes;
	}

	/** The alttranstype, "proposal" when the file gives none. */
	public String getAltTransType() {
		String type = _attributes.get("alttranstype");
		return type == null ? "proposal" : type;
	}

	public XliffSegmentEditStatus getEditStatus() {
		String value = _target.attribute("tx:edit-status");
		return value == null ? null : XliffSegmentEditStatus.valueOf(value);
	}

	public int getEngine() {
		return _target.getEngine();
	}

	public String getPhaseName() {
		return _target.getPhaseName();
	}

	public List<XliffTargetReplacement> getReplacementTypes() {
		return _target.getReplacementTypes();
	}

	public XliffReview getReview() {
		return _review;
	}

	public XliffScore getScore() {
		String quality = _attributes.get("match-quality");
		if (_target.attribute("tx:score") == null && quality != null) {
			try {
				return new XliffScore((int) Double.parseDouble(quality.replace("%", "").trim()));
			} catch (NumberFormatException e) {
				// not a number: no score
			}
		}
		return _target.getScore();
	}

	public XliffTarget.SegInfo getSegInfo() {
		return _target.getSegInfo();
	}

	public XliffSource getSource() {
		return _source;
	}

	public SegmentSplitMergeType getSplitMergeType() {
		return _target.getSplitMergeType();
	}

	public XliffTargetStateEnum getState() {
		return _target.getState();
	}

	public XliffTargetStateQualifierEnum getStateQualifier() {
		return _target.getStateQualifier();
	}

	public XliffTarget getTarget() {
		return _target;
	}

	public Date getTimestamp() {
		return _target.getTimestamp();
	}

	public String getUserName() {
		return _target.getUserName();
	}

	public boolean isLocked() {
		return Boolean.parseBoolean(_target.attribute("tx:locked"));
	}

	public boolean isReplacement() {
		return _target.isReplacement();
	}

	public boolean isSecondary() {
		return _target.isSecondaryTmMatch();
	}

	public boolean isSourceRevision() {
		return XliffAltTransTypeEnum.PREVIOUS_SOURCE_VERSION.getType().equals(getAltTransType());
	}

	public boolean isUnconfirmed() {
		return Boolean.parseBoolean(_target.attribute("tx:unconfirmed"));
	}

	public void setEditStatus(XliffSegmentEditStatus editStatus) {
		_target.setAttribute("tx:edit-status", editStatus == null ? null : editStatus.name());
	}

	public void setEngine(int engine) {
		_target.updateEngine(engine);
	}

	public void setScore(Integer score) {
		_target.setAttribute("tx:score", score == null ? null : score.toString());
	}

	public void setUnconfirmed(boolean unconfirmed) {
		_target.setAttribute("tx:unconfirmed", unconfirmed ? "true" : null);
	}

	public void updateAltTransType(String altTransType) {
		_attributes.put("alttranstype", altTransType);
	}

	public void updateLocked(boolean locked) {
		_target.setAttribute("tx:locked", locked ? "true" : null);
	}

	public void updatePhaseName(String phaseName) {
		_target.updatePhaseName(phaseName);
	}

	public void updateReplacement(List<XliffTargetReplacement> replacements) {
		_target.updateReplacement(replacements);
	}

	public void updateSecondary(boolean secondary) {
		_target.updateSecondaryTmMatch(secondary);
	}

	public void updateSET(int segmentEditingTime) {
		_target.updateSET(segmentEditingTime);
	}

	public void updateSETBreaks(short breaks) {
		_target.updateSETBreaks(breaks);
	}

	public void updateSplitMergeType(SegmentSplitMergeType splitMergeType) {
		_target.updateSplitMergeType(splitMergeType);
	}

	public void updateState(XliffTargetStateEnum state) {
		_target.updateState(state);
	}

	public void updateStateQualifier(XliffTargetStateQualifierEnum stateQualifier) {
		_target.updateStateQualifier(stateQualifier);
	}

	public void updateTimestamp(Date timestamp) {
		_target.updateTimestamp(timestamp);
	}

	public void updateToolName(String toolName) {
		_target.updateToolName(toolName);
	}

	public void updateToolVersion(String toolVersion) {
		_target.updateToolVersion(toolVersion);
	}

	public void updateUserName(String userName) {
		_target.updateUserName(userName);
	}

	@Override
	public String toString() {
		return getAltTransType() + ": " + XliffInlineCodec.toXml(_target.holders());
	}
}
