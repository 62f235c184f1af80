/*
 * Contract for running a spellcheck on an XLIFF document from an encoded parameter string;
 * SPELLCHECK_DATA is a fixed key, implicitly public static final.
 */
package org.brarimex.editor.xliff.services;

import org.brarimex.editor.xliff.standalone.AbstractDoAsYouTypeResult;

public interface SpellAsYouTypeService {
	String SPELLCHECK_DATA = "spellcheckData";
	
	AbstractDoAsYouTypeResult processSpellcheck(XliffDocumentHolder xliffHolder, String encodedParameters)
			throws DoAsYouTypeServiceException;
}
