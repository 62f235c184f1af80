/*
 * Mutable bundle tying one bilingual document to a source string and a target string. None of the
 * values are checked.
 */
package org.brarimex.editor.project.analyzer.services;

import org.brarimex.editor.bilingment.model.Bilingment;

public class Triplet {
	private Bilingment _document;
	private String _source;
	private String _target;

	/**
	 * Sets each field through its setter.
	 */
	public Triplet(Bilingment xliff, String source, String target) {
		setDocument(xliff);
		setSource(source);
		setTarget(target);
	}

	public Bilingment getDocument() {
		return _document;
	}

	public String getSource() {
		return _source;
	}

	public String getTarget() {
		return _target;
	}

	public void setDocument(Bilingment document) {
		_document = document;
	}

	public void setSource(String source) {
		_source = source;
	}

	public void setTarget(String target) {
		_target = target;
	}

}
