/*
 * Checks SaveFileAction.checkParameter against document id arrays that are absent, empty or partly
 * blank. The ids helper builds parameters from varargs, so ids() gives an empty array, while new
 * SaveFileParameters() never calls setDocIds.
 */
package org.brarimex.editor.xliff.desktop.actions;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.brarimex.editor.webserver.services.ActionServiceException;
import org.junit.jupiter.api.Test;

/**
 * A save request names at least one document, and every id it names is non-empty.
 */
class SaveFileActionTest {

	private static SaveFileParameters ids(String... docIds) {
		SaveFileParameters param = new SaveFileParameters();
		param.setDocIds(docIds);
		return param;
	}

	@Test
	void refusesRequestsWithoutUsableDocumentIds() {
		SaveFileAction action = new SaveFileAction();
		assertThrows(ActionServiceException.class, () -> action.checkParameter(new SaveFileParameters()));
		assertThrows(ActionServiceException.class, () -> action.checkParameter(ids()));
		// One empty id among valid ones is enough for a refusal.
		assertThrows(ActionServiceException.class, () -> action.checkParameter(ids("doc1", "")));
		assertDoesNotThrow(() -> action.checkParameter(ids("doc1", "doc2")));
	}
}
