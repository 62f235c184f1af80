/*
 * Gathers what post-processing an opened document produces: the autopropagator, a change flag,
 * translation statistics per Bilingment, a plain index, a segment-id-to-ordinal map and two
 * per-document URL-existence flags. The two flag maps are created with the object, so their add
 * and get methods work at once. Every other field is null, or false for the change flag, until its
 * setter runs.
 */
package org.brarimex.editor.xliff.services.operator;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;

public class XliffOpenerResult {

	private Autopropagator _autopropagation;

	private boolean _documentChanged;

	private Map<Bilingment, TranslationStatistics> _documentTranslationStatistics;

	private Map<Integer, Boolean> _oppUrlExists = new HashMap<>();

	private Map<Integer, Boolean> _staticContextURLExists = new HashMap<>();

	private PlainIndex _plainIndex;

	private Map<String, Integer> _segmentIdToOrdinal;

	/**
	 * Keyed by document number; adding the same number again replaces the earlier flag.
	 */
	public void addOppUrlExists(int docId, boolean oppUrlExists) {
		_oppUrlExists.put(docId, oppUrlExists);
	}

	public void addStaticContextURLExists(int docId, boolean staticContextURLExists) {
		this._staticContextURLExists.put(docId, staticContextURLExists);
	}

	public Autopropagator getAutopropagation() {
		return _autopropagation;
	}

	public Map<Bilingment, TranslationStatistics> getDocumentTranslationStatistics() {
		return _documentTranslationStatistics;
	}

	/**
	 * A number that was never added reads as false rather than failing on unboxing.
	 */
	public boolean getOppUrlExists(int docOrdinal) {
		Boolean oppExists = _oppUrlExists.get(docOrdinal);
		return oppExists == null ? false : oppExists.booleanValue();
	}

	public PlainIndex getPlainIndex() {
		return _plainIndex;
	}

	public Map<String, Integer> getSegmentIdToOrdinal() {
		return _segmentIdToOrdinal;
	}

	/**
	 * Declared as a boxed Boolean but never returns null, since a missing entry maps to false.
	 */
	public Boolean getStaticContextURLExistenceByDocOrdinal(int docOrdinal) {
		Boolean staticContextURLExist = this._staticContextURLExists.get(docOrdinal);
		return staticContextURLExist == null ? false : staticContextURLExist.booleanValue();
	}

	public boolean isDocumentChanged() {
		return _documentChanged;
	}

	public void setAutopropagation(Autopropagator autopropagation) {
		_autopropagation = autopropagation;
	}

	public void setDocumentChanged(boolean documentChanged) {
		_documentChanged = documentChanged;
	}

	public void setDocumentTranslationStatistics(Map<Bilingment, TranslationStatistics> documentTranslationStatistics) {
		_documentTranslationStatistics = documentTranslationStatistics;
	}

	public void setPlainIndex(PlainIndex plainIndex) {
		_plainIndex = plainIndex;
	}

	public void setSegmentIdToOrdinal(Map<String, Integer> segmentIdToOrdinal) {
		_segmentIdToOrdinal = segmentIdToOrdinal;
	}
}
