// Stand-in for the maker's foundation library (XLIFF model): a segment. An unsegmented trans-unit is one
// segment; in a segmented one (seg-source with mrk mtype="seg") each mrk is one, with the whitespace
// between the mrks kept before/after it. Segments handed out are copies: a change is stored by
// getParagraph().update() (or replaceSegment + update on a fresh paragraph), which makes a new version
// of the paragraph that undo/redo can step through.
package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.placeables.XliffInlineCodec;
import org.brarimex.foundation3.xliff.splitmerge.AlteredParagraphs;
import org.brarimex.foundation3.xliff.splitmerge.SimplifierCallback;
import org.brarimex.foundation3.xliff.splitmerge.SplitMergeException;
import org.brarimex.foundation3.xliff.splitmerge.SplitPosition;

public class XliffSegment {

	private String _id;

	private String _mid;

	private XliffParagraph _paragraph;

	private XliffSource _source;

	private XliffTarget _target;

	/** Whitespace (or tags) before the segment; only the first segment of a segmented unit has it. */
	private XliffSource _beforeWhitespace;

	/** Whitespace (or tags) between this segment and the next one (or the end of the unit). */
	private XliffSource _afterWhitespace;

	/** The target's own whitespace around the segment; null when it is the same as the source's. */
	private List<TextHolder> _targetBeforeWhitespace;

	private List<TextHolder> _targetAfterWhitespace;

	private final List<XliffSegmentNote> _notes = new ArrayList<>();

	private XliffReview _review;

	private final List<XliffAltTranslation> _altTranslations = new ArrayList<>();

	private final Map<String, String> _tempAttributes = new LinkedHashMap<>();

	private Locale _sourceLocale;

	private Locale _targetLocale;

	private XliffSegment _previousSegment;

	private XliffSegment _nextSegment;

	protected XliffSegment() {
		_source = XliffSource.empty(null);
	}

	protected XliffSegment(XliffSegment other) {
		_id = other._id;
		_mid = other._mid;
		_paragraph = other._paragraph;
		_source = new XliffSource(other._source);
		_target = other._target == null ? null : new XliffTarget(other._target);
		_beforeWhitespace = other._beforeWhitespace == null ? null : new XliffSource(other._beforeWhitespace);
		_afterWhitespace = other._afterWhitespace == null ? null : new XliffSource(other._afterWhitespace);
		_targetBeforeWhitespace = other._targetBeforeWhitespace == null ? null
				: XliffInlineCodec.copy(other._targetBeforeWhitespace);
		_targetAfterWhitespace = other._targetAfterWhitespace == null ? null
				: XliffInlineCodec.copy(other._targetAfterWhitespace);
		for (XliffSegmentNote note : other._notes) {
			_notes.add(new XliffSegmentNote(note));
		}
		_review = other._review == null ? null : new XliffReview(other._review);
		for (XliffAltTranslation alt : other._altTranslations) {
			_altTranslations.add(new XliffAltTranslation(alt));
		}
		_tempAttributes.putAll(other._tempAttributes);
		_sourceLocale = other._sourceLocale;
		_targetLocale = other._targetLocale;
		_previousSegment = other._previousSegment;
		_nextSegment = other._nextSegment;
	}

	XliffSegment(String id, String mid, XliffSource source, XliffTarget target, Locale sourceLocale,
			Locale targetLocale) {
		_id = id;
		_mid = mid;
		_source = source;
		_target = target;
		_sourceLocale = sourceLocale;
		_targetLocale = targetLocale;
		_source.setIndex(id);
		if (_target != null) {
			_target.setIndex(id);
		}
	}

	// ---- identity and place ----

	public String getId() {
		return _id;
	}

	public XliffParagraph getParagraph() {
		return _paragraph;
	}

	public Locale getSourceLocale() {
		return _sourceLocale;
	}

	public Locale getTargetLocale() {
		return _targetLocale;
	}

	/** The segment before this one, as context for a TM lookup. */
	public void setPreviousSegment(XliffSegment previousSegment) {
		_previousSegment = previousSegment;
	}

	/** The segment after this one, as context for a TM lookup. */
	public void setNextSegment(XliffSegment nextSegment) {
		_nextSegment = nextSegment;
	}

	public XliffSegment getPreviousSegment() {
		return _previousSegment;
	}

	public XliffSegment getNextSegment() {
		return _nextSegment;
	}

	// ---- content ----

	public XliffSource getSource() {
		return _source;
	}

	public XliffTarget getTarget() {
		return _target;
	}

	/** Replaces the target's content, creating the target when there is none. */
	public void updateTarget(TranslatableContent content) {
		if (_target == null) {
			_target = XliffTarget.empty(_id);
		}
		_target.setContent(content);
	}

	public AbstractXliffContent getBeforeWhitespace() {
		return _beforeWhitespace;
	}

	public AbstractXliffContent getAfterWhitespace() {
		return _afterWhitespace;
	}

	/**
	 * Fits the target's whitespace before the segment to the given target content: an empty target
	 * gets none, any other the source's.
	 */
	public void updateBeforeWhitespace(TranslatableContent targetContent) {
		if (_beforeWhitespace != null) {
			_targetBeforeWhitespace = isEmpty(targetContent) ? new ArrayList<>() : null;
		}
	}

	/**
	 * Fits the target's whitespace after the segment to the given target content: an empty target
	 * gets none, any other the source's.
	 */
	public void updateAfterWhitespace(TranslatableContent targetContent) {
		if (_afterWhitespace != null) {
			_targetAfterWhitespace = isEmpty(targetContent) ? new ArrayList<>() : null;
		}
	}

	private static boolean isEmpty(TranslatableContent content) {
		return content == null || content.isEmpty();
	}

	// ---- segment attributes (kept on the segment's source element) ----

	public XliffSegmentEditStatus getEditStatus() {
		String value = _source.attribute("tx:edit-status");
		try {
			return value == null ? null : XliffSegmentEditStatus.valueOf(value);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public void setEditStatus(XliffSegmentEditStatus editStatus) {
		_source.setAttribute("tx:edit-status", editStatus == null ? null : editStatus.name());
	}

	public boolean isHidden() {
		return Boolean.parseBoolean(_source.attribute("tx:hidden"));
	}

	public boolean isLocked() {
		return Boolean.parseBoolean(_source.attribute("tx:locked"));
	}

	public void updateLocked(Boolean locked) {
		_source.setAttribute("tx:locked", Boolean.TRUE.equals(locked) ? "true" : null);
	}

	public boolean isRepetition() {
		return Boolean.parseBoolean(_source.attribute("tx:repetition"));
	}

	public void updateRepetition(Boolean repetition) {
		_source.setAttribute("tx:repetition", Boolean.TRUE.equals(repetition) ? "true" : null);
	}

	public boolean isUnconfirmed() {
		return Boolean.parseBoolean(_source.attribute("tx:unconfirmed"));
	}

	public void setUnconfirmed(Boolean unconfirmed) {
		_source.setAttribute("tx:unconfirmed", Boolean.TRUE.equals(unconfirmed) ? "true" : null);
	}

	/** The maximum target length in characters; 0 when none is set. */
	public int getMaxlen() {
		return XliffParagraph.parseInt(_source.attribute("tx:maxlen"), 0);
	}

	public int getWordCount() {
		return XliffParagraph.parseInt(_source.attribute("tx:words"), 0);
	}

	public void setWordCount(int wordCount) {
		_source.setAttribute("tx:words", Integer.toString(wordCount));
	}

	public boolean wordCountExist() {
		return _source.attribute("tx:words") != null;
	}

	// ---- temporary attributes (kept with the unsaved data, not in the saved file) ----

	public String getTempAttribute(String name) {
		return _tempAttributes.get(name);
	}

	/** A copy of the temporary attributes. */
	public Map<String, String> getTempAttributes() {
		return new LinkedHashMap<>(_tempAttributes);
	}

	/** Sets a temporary attribute; a null value removes it. */
	public void setTempAttribute(String name, String value) {
		if (value == null) {
			_tempAttributes.remove(name);
		} else {
			_tempAttributes.put(name, value);
		}
	}

	public void setTempAttributes(Map<String, String> attributes) {
		_tempAttributes.clear();
		if (attributes != null) {
			attributes.forEach(this::setTempAttribute);
		}
	}

	public void removeTempAttribte(String name) {
		_tempAttributes.remove(name);
	}

	// ---- notes ----

	public XliffSegmentNote addSegmentNote(String from, Date timestamp, XliffSegmentNoteType type, String note) {
		XliffSegmentNote segmentNote = new XliffSegmentNote(UUID.randomUUID().toString(), from, timestamp, type, note);
		_notes.add(segmentNote);
		return segmentNote;
	}

	public XliffSegmentNote getSegmentNote(String noteId) {
		for (XliffSegmentNote note : _notes) {
			if (note.getId().equals(noteId)) {
				return note;
			}
		}
		return null;
	}

	public int getSegmentNoteCount() {
		return _notes.size();
	}

	public List<XliffSegmentNote> getSegmentNotes() {
		return Collections.unmodifiableList(_notes);
	}

	public boolean removeSegmentNote(String noteId) {
		return _notes.removeIf(note -> note.getId().equals(noteId));
	}

	// ---- review ----

	public XliffReview addSegmentReview(String from, Date timestamp, Map<String, String> gradesAndScores,
			XliffSegmentNoteType noteType, String note) {
		XliffReview review = new XliffReview();
		review.setFrom(from);
		review.setTimestamp(timestamp);
		if (gradesAndScores != null) {
			review.addGrades(gradesAndScores);
		}
		if (note != null && !note.isEmpty()) {
			review.addNote(noteType, note);
		}
		_review = review;
		return review;
	}

	public XliffReview getSegmentReview() {
		return _review;
	}

	// ---- revisions and other alt-trans ----

	/**
	 * Keeps an earlier version: with a source it is a source revision, else a target revision.
	 */
	public XliffAltTranslation addSegmentRevision(String userName, Date timestamp, TranslatableContent source,
			TranslatableContent target, String phaseName) {
		XliffAltTransTypeEnum type = source != null ? XliffAltTransTypeEnum.PREVIOUS_SOURCE_VERSION
				: XliffAltTransTypeEnum.PREVIOUS_VERSION;
		return addRevision(type, userName, timestamp, source, target, phaseName, null);
	}

	/** Keeps an earlier state of the target. */
	public XliffAltTranslation addSegmentRevision(String userName, Date timestamp, TranslatableContent target,
			String phaseName, XliffTargetStateEnum state) {
		return addRevision(XliffAltTransTypeEnum.PREVIOUS_STATE_VERSION, userName, timestamp, null, target, phaseName,
				state);
	}

	/** Keeps an earlier review. */
	public XliffAltTranslation addSegmentRevision(XliffReview review) {
		XliffAltTranslation revision = new XliffAltTranslation(XliffAltTransTypeEnum.PREVIOUS_REVIEW_VERSION.getType(),
				null, XliffTarget.empty(_id), review == null ? null : new XliffReview(review));
		_altTranslations.add(revision);
		return revision;
	}

	private XliffAltTranslation addRevision(XliffAltTransTypeEnum type, String userName, Date timestamp,
			TranslatableContent source, TranslatableContent target, String phaseName, XliffTargetStateEnum state) {
		XliffSource revisionSource = null;
		if (source != null) {
			revisionSource = XliffSource.empty(_id);
			revisionSource.setContent(source);
		}
		XliffTarget revisionTarget = XliffTarget.empty(_id);
		revisionTarget.setContent(target);
		revisionTarget.updateUserName(userName);
		revisionTarget.updateTimestamp(timestamp);
		revisionTarget.updatePhaseName(phaseName);
		revisionTarget.updateState(state);
		XliffAltTranslation revision = new XliffAltTranslation(type.getType(), revisionSource, revisionTarget, null);
		_altTranslations.add(revision);
		return revision;
	}

	public List<XliffAltTranslation> getAllAltTranslations() {
		return new ArrayList<>(_altTranslations);
	}

	/** The revisions the editor kept, oldest first. */
	public List<XliffAltTranslation> getAllSegmentRevision() {
		return revisions(XliffAltTransTypeEnum.values());
	}

	public List<XliffAltTranslation> getSourceRevisions() {
		return revisions(XliffAltTransTypeEnum.PREVIOUS_SOURCE_VERSION);
	}

	public List<XliffAltTranslation> getTargetRevisions() {
		return revisions(XliffAltTransTypeEnum.PREVIOUS_VERSION, XliffAltTransTypeEnum.PREVIOUS_STATE_VERSION);
	}

	private List<XliffAltTranslation> revisions(XliffAltTransTypeEnum... types) {
		List<XliffAltTranslation> revisions = new ArrayList<>();
		for (XliffAltTranslation alt : _altTranslations) {
			for (XliffAltTransTypeEnum type : types) {
				if (type.getType().equals(alt.getAltTransType())) {
					revisions.add(alt);
				}
			}
		}
		return revisions;
	}

	// ---- split and merge ----

	/**
	 * Splits the source after the given number of tags and then characters. The first part keeps this
	 * segment's id, target, notes and revisions; the second part becomes a new segment without target.
	 */
	public AlteredParagraphs split(SplitPosition position, SimplifierCallback callback) throws SplitMergeException {
		XliffParagraph paragraph = requireParagraph();
		List<TextHolder> holders = _source.holders();
		int[] at = findSplit(holders, position.getNumberOfTags(), position.getNumberOfCharacters());
		if (at == null) {
			throw new SplitMergeException("The split position is outside the segment");
		}
		List<TextHolder> first = new ArrayList<>(holders.subList(0, at[0]));
		List<TextHolder> second = new ArrayList<>(holders.subList(at[0], holders.size()));
		if (at[1] > 0) {
			String text = second.remove(0).getText();
			first.add(new TextHolder(text.substring(0, at[1])));
			second.add(0, new TextHolder(text.substring(at[1])));
		}
		String between = takeTrailingWhitespace(first) + takeLeadingWhitespace(second);
		if (XliffInlineCodec.isEmpty(first) || XliffInlineCodec.isEmpty(second)) {
			throw new SplitMergeException("A segment cannot be split at its first or last position");
		}
		String mid = paragraph.newMid();
		String id = paragraph.getDocument() == null ? mid : paragraph.getDocument().newSegmentId(paragraph.getId(), mid);
		Map<String, String> attributes = new LinkedHashMap<>(_source.attributes());
		attributes.remove("tx:words");
		XliffSegment part = new XliffSegment(id, mid, new XliffSource(second, attributes, id), null, _sourceLocale,
				_targetLocale);
		part._paragraph = paragraph;
		part._afterWhitespace = _afterWhitespace;
		part._targetAfterWhitespace = _targetAfterWhitespace;
		_source.setHolders(first);
		_source.setAttribute("tx:words", null);
		_afterWhitespace = between.isEmpty() ? null : whitespace(between);
		_targetAfterWhitespace = null;
		paragraph.insertAfter(this, part);
		paragraph.simplify(callback);
		return new AlteredParagraphs(paragraph, null);
	}

	/**
	 * Joins the next segment to this one: the next one of the paragraph, or the first one of the next
	 * paragraph (then the second altered paragraph is that one).
	 */
	public AlteredParagraphs merge(SimplifierCallback callback) throws SplitMergeException {
		XliffParagraph paragraph = requireParagraph();
		int index = paragraph.indexOf(this);
		XliffParagraph secondParagraph = null;
		XliffSegment next;
		if (index + 1 < paragraph.segments().size()) {
			next = paragraph.segments().get(index + 1);
		} else {
			secondParagraph = paragraph.getDocument() == null ? null : paragraph.getDocument().nextParagraph(paragraph);
			if (secondParagraph == null) {
				throw new SplitMergeException("There is no following segment to merge with");
			}
			next = secondParagraph.segments().get(0);
		}
		List<TextHolder> joint = new ArrayList<>();
		if (_afterWhitespace != null) {
			joint.addAll(_afterWhitespace.holders());
		}
		List<TextHolder> targetJoint = _targetAfterWhitespace != null ? new ArrayList<>(_targetAfterWhitespace)
				: new ArrayList<>(joint);
		if (secondParagraph != null && next._beforeWhitespace != null) {
			joint.addAll(next._beforeWhitespace.holders());
			targetJoint.addAll(next._targetBeforeWhitespace != null ? next._targetBeforeWhitespace
					: next._beforeWhitespace.holders());
		}
		if (secondParagraph != null && joint.isEmpty()) {
			// the paragraphs are joined by a space
			joint.add(new TextHolder(" "));
			targetJoint.add(new TextHolder(" "));
		}
		List<TextHolder> source = new ArrayList<>(_source.holders());
		source.addAll(joint);
		source.addAll(next._source.holders());
		_source.setHolders(source);
		if (_target != null && next._target != null) {
			List<TextHolder> target = new ArrayList<>(_target.holders());
			target.addAll(targetJoint);
			target.addAll(next._target.holders());
			_target.setHolders(target);
		} else if (next._target != null) {
			_target = new XliffTarget(next._target);
			_target.setIndex(_id);
		}
		if (wordCountExist() && next.wordCountExist()) {
			setWordCount(getWordCount() + next.getWordCount());
		} else {
			_source.setAttribute("tx:words", null);
		}
		_afterWhitespace = next._afterWhitespace;
		_targetAfterWhitespace = next._targetAfterWhitespace;
		_notes.addAll(next._notes);
		_altTranslations.addAll(next._altTranslations);
		if (_review == null) {
			_review = next._review;
		}
		if (secondParagraph == null) {
			paragraph.remove(next);
		} else {
			secondParagraph.remove(next);
			secondParagraph.simplify(callback);
		}
		paragraph.simplify(callback);
		return new AlteredParagraphs(paragraph, secondParagraph);
	}

	private XliffParagraph requireParagraph() throws SplitMergeException {
		if (_paragraph == null) {
			throw new SplitMergeException("The segment belongs to no paragraph");
		}
		return _paragraph;
	}

	/** {holder index, offset in that text holder} of the split point, or null. */
	private static int[] findSplit(List<TextHolder> holders, int tags, int characters) {
		int tagCount = 0;
		int charCount = 0;
		for (int i = 0; i < holders.size(); i++) {
			TextHolder h = holders.get(i);
			if (h instanceof TypedPlaceable) {
				if (tagCount == tags && charCount == characters) {
					return new int[] { i, 0 };
				}
				tagCount++;
			} else if (tagCount == tags) {
				int length = h.getText() == null ? 0 : h.getText().length();
				if (charCount + length >= characters) {
					int offset = characters - charCount;
					return offset == length ? new int[] { i + 1, 0 } : new int[] { i, offset };
				}
				charCount += length;
			}
		}
		return tagCount == tags && charCount == characters ? new int[] { holders.size(), 0 } : null;
	}

	private static String takeTrailingWhitespace(List<TextHolder> holders) {
		if (holders.isEmpty() || holders.get(holders.size() - 1) instanceof TypedPlaceable) {
			return "";
		}
		String text = holders.remove(holders.size() - 1).getText();
		int end = text.length();
		while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		if (end > 0) {
			holders.add(new TextHolder(text.substring(0, end)));
		}
		return text.substring(end);
	}

	private static String takeLeadingWhitespace(List<TextHolder> holders) {
		if (holders.isEmpty() || holders.get(0) instanceof TypedPlaceable) {
			return "";
		}
		String text = holders.remove(0).getText();
		int start = 0;
		while (start < text.length() && Character.isWhitespace(text.charAt(start))) {
			start++;
		}
		if (start < text.length()) {
			holders.add(0, new TextHolder(text.substring(start)));
		}
		return text.substring(0, start);
	}

	static XliffSource whitespace(String text) {
		return new XliffSource(Collections.singletonList(new TextHolder(text)), Collections.<String, String>emptyMap(),
				null);
	}

	// ---- for the model ----

	String mid() {
		return _mid;
	}

	void setMid(String mid) {
		_mid = mid;
	}

	void setParagraph(XliffParagraph paragraph) {
		_paragraph = paragraph;
	}

	void setBeforeWhitespace(XliffSource beforeWhitespace) {
		_beforeWhitespace = beforeWhitespace;
	}

	void setAfterWhitespace(XliffSource afterWhitespace) {
		_afterWhitespace = afterWhitespace;
	}

	List<TextHolder> targetBeforeWhitespace() {
		return _targetBeforeWhitespace;
	}

	List<TextHolder> targetAfterWhitespace() {
		return _targetAfterWhitespace;
	}

	void setTargetBeforeWhitespace(List<TextHolder> whitespace) {
		_targetBeforeWhitespace = whitespace;
	}

	void setTargetAfterWhitespace(List<TextHolder> whitespace) {
		_targetAfterWhitespace = whitespace;
	}

	void setTarget(XliffTarget target) {
		_target = target;
	}

	List<XliffSegmentNote> notes() {
		return _notes;
	}

	List<XliffAltTranslation> altTranslations() {
		return _altTranslations;
	}

	void setReview(XliffReview review) {
		_review = review;
	}

	Map<String, String> tempAttributes() {
		return _tempAttributes;
	}

	boolean isTranslated() {
		XliffTargetStateEnum state = _target == null ? null : _target.getState();
		return _target != null && !_target.isEmpty() && state != XliffTargetStateEnum.NEW
				&& state != XliffTargetStateEnum.NEEDS_TRANSLATION;
	}

	@Override
	public String toString() {
		return "segment " + _id + ": " + _source + (_target == null ? "" : " => " + _target);
	}
}
