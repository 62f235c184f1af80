/*
 * Bundles the inputs for updating one XLIFF segment: the segment and its document holder, the new
 * content and the side it belongs to, an edit status, an optional score and several request flags.
 * Callers create one, set whatever applies to their update, and pass the object on instead of a
 * long argument list.
 */
package org.brarimex.editor.xliff.services;

import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;

public class UpdateParameter {

	private boolean _commitRequest;

	private boolean _conditionalUpdateParagraph;

	private TranslatableContentBuilder.TranslatableContent _content;

	private TranslatableContentScope _contentScope;

	private XliffSegmentEditStatus _editStatus;

	private boolean _forcedUpdatedParagraph;

	private boolean _ignoreTranscheck;

	private boolean _premodified;

	/**
	 * Boxed, like the unconfirmed flag, so both can be null, whereas the primitive flags always
	 * hold true or false.
	 */
	private Integer _score;

	private XliffSegment _segment;

	private boolean _transcheckRequest;

	private Boolean _unconfirmed;

	private XliffDocumentHolder _xliffHolder;

	/**
	 * Delegates with a null segment and holder, so the defaults are the same as with the
	 * two-argument constructor.
	 */
	public UpdateParameter() {
		this(null, null);
	}

	public UpdateParameter(XliffSegment segment, XliffDocumentHolder xliffHolder) {
		this.setSegment(segment);
		this.setXliffHolder(xliffHolder);

		// Defaults are conditional paragraph update on and target scope; the other primitive flags
		// start false and the remaining references null until set.
		this.setConditionalUpdateParagraph(true);
		this.setContentScope(TranslatableContentScope.TARGET);
	}

	public TranslatableContentBuilder.TranslatableContent getContent() {
		return _content;
	}

	public TranslatableContentScope getContentScope() {
		return _contentScope;
	}

	public XliffSegmentEditStatus getEditStatus() {
		return _editStatus;
	}

	public Integer getScore() {
		return _score;
	}

	public XliffSegment getSegment() {
		return _segment;
	}

	public Boolean getUnconfirmed() {
		return _unconfirmed;
	}

	public XliffDocumentHolder getXliffHolder() {
		return _xliffHolder;
	}
	public boolean isCommitRequest() {
		return _commitRequest;
	}

	public boolean isConditionalUpdateParagraph() {
		return _conditionalUpdateParagraph;
	}

	public boolean isForcedUpdatedParagraph() {
		return _forcedUpdatedParagraph;
	}

	public boolean isIgnoreTranscheck() {
		return _ignoreTranscheck;
	}

	public boolean isPremodified() {
		return _premodified;
	}

	public boolean isTranscheckRequest() {
		return _transcheckRequest;
	}

	public void setCommitRequest(boolean commitRequest) {
		_commitRequest = commitRequest;
	}

	public void setConditionalUpdateParagraph(boolean updateParagraph) {
		_conditionalUpdateParagraph = updateParagraph;
	}

	public void setContent(TranslatableContentBuilder.TranslatableContent content) {
		_content = content;
	}

	public void setContentScope(TranslatableContentScope contentScope) {
		_contentScope = contentScope;
	}

	public void setEditStatus(XliffSegmentEditStatus editStatus) {
		_editStatus = editStatus;
	}

	public void setForcedUpdatedParagraph(boolean forcedUpdatedParagraph) {
		_forcedUpdatedParagraph = forcedUpdatedParagraph;
	}

	public void setIgnoreTranscheck(boolean ignoreTranscheck) {
		_ignoreTranscheck = ignoreTranscheck;
	}

	public void setPremodified(boolean premodified) {
		_premodified = premodified;
	}

	public void setScore(Integer score) {
		_score = score;
	}

	public void setSegment(XliffSegment segment) {
		_segment = segment;
	}

	public void setTranscheckRequest(boolean transcheckRequest) {
		_transcheckRequest = transcheckRequest;
	}

	public void setUnconfirmed(Boolean unconfirmed) {
		_unconfirmed = unconfirmed;
	}

	public void setXliffHolder(XliffDocumentHolder xliffHolder) {
		_xliffHolder = xliffHolder;
	}
}
