/*
 * A mutable pair of a glossary term and a caller-supplied numeric id; the uiTermId constructor
 * argument is stored as the fake term id.
 */
package org.brarimex.editor.glossary.services;

import org.brarimex.tm3.api.glossary.Term;

public class SingleTerm {
	private long _fakeTermId;

	private Term _term;

	public SingleTerm(Term term, long uiTermId) {
		this.setTerm(term);
		this.setFakeTermId(uiTermId);
	}

	public long getFakeTermId() {
		return _fakeTermId;
	}

	public Term getTerm() {
		return _term;
	}

	public void setFakeTermId(long fakeTermId) {
		_fakeTermId = fakeTermId;
	}

	public void setTerm(Term term) {
		_term = term;
	}

}
