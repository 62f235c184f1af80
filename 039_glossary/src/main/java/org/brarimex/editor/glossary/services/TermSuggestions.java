/*
 * A mutable holder of suggested terms with an offset and a length. The constructor takes the
 * offset before the length, and the list is stored by reference, not copied.
 */
package org.brarimex.editor.glossary.services;

import java.util.List;

public class TermSuggestions {
	private int _length;

	private int _offset;

	private List<SingleTerm> _terms;

	public TermSuggestions(int offset, int length, List<SingleTerm> terms) {
		this.setTerms(terms);
		this.setLength(length);
		this.setOffset(offset);
	}

	public int getLength() {
		return _length;
	}

	public int getOffset() {
		return _offset;
	}

	public List<SingleTerm> getTerms() {
		return _terms;
	}

	public void setLength(int length) {
		_length = length;
	}

	public void setOffset(int offset) {
		_offset = offset;
	}

	public void setTerms(List<SingleTerm> terms) {
		_terms = terms;
	}

}
