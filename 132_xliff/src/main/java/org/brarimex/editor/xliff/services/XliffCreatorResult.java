/*
 * Immutable outcome of creating one XLIFF document, built only through static factories because
 * the constructor is private. An error result has no document and no XLIFF path, while a success
 * result takes its XLIFF path from the document's absolute file path. extractDocuments turns a
 * collection of results into a list of documents, dropping failures.
 */
package org.brarimex.editor.xliff.services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;

public class XliffCreatorResult {

	/**
	 * Builds a failure result: document and XLIFF path are null and both flags are false.
	 */
	public static XliffCreatorResult errorOccurredCreatorResult(String error, String sourceFilePath) {
		return new XliffCreatorResult(null, error, sourceFilePath, false, null, false);
	}

	/**
	 * Keeps results in the order the collection iterates them, and sizes the list to the input
	 * count up front. For example, three results where one has an error and one has a null
	 * document give a list of one document.
	 */
	public static List<Bilingment> extractDocuments(Collection<XliffCreatorResult> creatorResults) {
		List<Bilingment> xliffList = new ArrayList<Bilingment>(creatorResults.size());
		for (XliffCreatorResult singleResult : creatorResults) {
			// Both checks are needed because the success factories also accept a null document and
			// still leave the error null.
			if (singleResult.getError() == null && singleResult.getDocument() != null) {
				xliffList.add(singleResult.getDocument());
			}
		}
		return xliffList;
	}

	/**
	 * Sets useAlternativeSourceFile but always leaves standaloneXliff false.
	 */
	public static XliffCreatorResult projectStructureXliffCreatorResult(Bilingment document, String sourceFilePath,
	        boolean useAlternativeSourceFile) {
		String xliffPath = extractXliffPathFromDocument(document);
		return new XliffCreatorResult(document, null, sourceFilePath, false, xliffPath, useAlternativeSourceFile);
	}

	/**
	 * The mirror of the project factory: it sets standaloneXliff and always leaves
	 * useAlternativeSourceFile false.
	 */
	public static XliffCreatorResult standaloneXliffCreatorResult(Bilingment document, String sourceFilePath,
	        boolean standaloneXliff) {
		String xliffPath = extractXliffPathFromDocument(document);
		return new XliffCreatorResult(document, null, sourceFilePath, standaloneXliff, xliffPath, false);
	}

	/**
	 * Returns null for a null document, so the success factories can take a missing document
	 * without throwing.
	 */
	private static String extractXliffPathFromDocument(Bilingment document) {
		return document == null ? null : document.getAbsoluteFilePath();
	}

	private final Bilingment _document;

	private final String _error;

	private final String _sourceFilePath;

	private final boolean _standaloneXliff;

	private final boolean _useAlternativeSourceFile;

	private final String _xliffFilePath;

	/**
	 * Private, so only the factories above can choose which combinations of fields occur; all
	 * fields are final.
	 */
	private XliffCreatorResult(Bilingment document, String error, String sourceFilePath, boolean standaloneXliff,
	        String xlifffilePath, boolean useAlternativeSourceFile) {
		_document = document;
		_error = error;
		_sourceFilePath = sourceFilePath;
		_standaloneXliff = standaloneXliff;
		_xliffFilePath = xlifffilePath;
		_useAlternativeSourceFile = useAlternativeSourceFile;
	}

	public Bilingment getDocument() {
		return _document;
	}

	public String getError() {
		return _error;
	}

	public String getSourceFilePath() {
		return _sourceFilePath;
	}

	public String getXliffFilePath() {
		return _xliffFilePath;
	}

	public boolean isStandaloneXliff() {
		return _standaloneXliff;
	}

	public boolean isUseAlternativeSourceFile() {
		return _useAlternativeSourceFile;
	}
}
