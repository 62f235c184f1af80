/*
 * Mutable holder for the inputs of a pseudo-translation run: the bilingual documents to process, a
 * progress monitor, and the source and target locales. It does no validation, so any field left
 * unset stays null.
 */
package org.brarimex.editor.project.analyzer.services;

import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.foundation.locale.Locale;

public class PseudoTranslateConfiguration {

	private List<Bilingment> _documents;
	private ProcessMonitor _monitor;
	private Locale _source;
	private Locale _target;

	public List<Bilingment> getDocuments() {
		return _documents;
	}

	public ProcessMonitor getMonitor() {
		return _monitor;
	}

	public Locale getSource() {
		return _source;
	}

	public Locale getTarget() {
		return _target;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show up through
	 * getDocuments.
	 */
	public void setDocuments(List<Bilingment> xliffList) {
		_documents = xliffList;
	}

	public void setMonitor(ProcessMonitor monitor) {
		_monitor = monitor;
	}

	public void setSource(Locale source) {
		_source = source;
	}

	public void setTarget(Locale target) {
		_target = target;
	}

}
