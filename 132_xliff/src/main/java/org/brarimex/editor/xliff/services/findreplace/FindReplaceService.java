/*
 * Contract for searching and replacing in an XLIFF document held by an XliffDocumentHolder. Each
 * operation takes a start and an end IndexCursorPosition, a FindReplaceServiceConfig and a match
 * pattern. Single-step calls return a FindReplaceResult. The continuous variants take a restart
 * flag and return a FindReplaceContiniousResult with a match count. Every operation can fail with
 * FindReplaceException.
 */
package org.brarimex.editor.xliff.services.findreplace;

import org.brarimex.editor.xliff.services.XliffDocumentHolder;

public interface FindReplaceService {

	FindReplaceResult find(XliffDocumentHolder holder, IndexCursorPosition position, IndexCursorPosition endPosition,
			FindReplaceServiceConfig config, String matchPattern) throws FindReplaceException;

	FindReplaceContiniousResult highlightContious(XliffDocumentHolder holder, IndexCursorPosition position,
			IndexCursorPosition endPosition, FindReplaceServiceConfig config, String matchPattern, boolean restart)
			throws FindReplaceException;

	/**
	 * Answers only whether the pattern matches at the given position. useFrom is passed through as
	 * an int alongside that position.
	 */
	boolean matches(XliffDocumentHolder holder, IndexCursorPosition position, int useFrom, String matchPattern,
			FindReplaceServiceConfig config) throws FindReplaceException;

	FindReplaceResult replace(XliffDocumentHolder holder, IndexCursorPosition position, IndexCursorPosition endPosition,
			FindReplaceServiceConfig config, String matchPattern, String replacement) throws FindReplaceException;

	FindReplaceContiniousResult replaceContinious(XliffDocumentHolder holder, IndexCursorPosition position,
			IndexCursorPosition endPosition, FindReplaceServiceConfig config, String matchPattern, String replacement,
			boolean restart) throws FindReplaceException;

}
