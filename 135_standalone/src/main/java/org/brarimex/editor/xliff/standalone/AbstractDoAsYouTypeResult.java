/*
 * Contract for an as-you-type result, exposing its kind, a spellcheck exception holder and a map
 * of results.
 */
package org.brarimex.editor.xliff.standalone;

import java.util.Map;

import org.brarimex.editor.spellcheck.services.SpellcheckExceptionHolder;

public interface AbstractDoAsYouTypeResult {

	String getKindOfAsYouTypeResult();

	SpellcheckExceptionHolder getSpellcheckExceptionHolder();

	Map<String, Object> prepareMapResults();

}
